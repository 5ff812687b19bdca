package com.cyvavia.system.base;

import java.util.UUID;

/**
 * Base interface for all horror system managers
 */
public interface IHorrorManager {

    /**
     * Initialize the manager
     */
    void initialize();

    /**
     * Shutdown the manager
     */
    void shutdown();

    /**
     * Clean up resources for a player
     */
    void cleanupPlayer(UUID playerId);

    /**
     * Check if the manager is active
     *
     * @return True if the manager is initialized and running
     */
    boolean isActive();

    /**
     * Get the manager name
     *
     * @return The manager's identifier
     */
    String getName();
}
