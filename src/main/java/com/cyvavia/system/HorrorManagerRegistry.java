package com.cyvavia.system;

import com.cyvavia.system.base.IHorrorManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Central registry for all horror system managers.
 * Provides type-safe access and lifecycle management for all horror effects.
 */
@SuppressWarnings("unused")
public class HorrorManagerRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger(HorrorManagerRegistry.class);

    /**
     * The single instance is created when the class loads, so every caller shares the same manager
     * set.
     */
    private static final HorrorManagerRegistry INSTANCE = new HorrorManagerRegistry();

    // Manager storage
    private final Map<Class<? extends IHorrorManager>, IHorrorManager> managers = new ConcurrentHashMap<>();

    // Registration order, used for lifecycle management
    private final List<IHorrorManager> orderedManagers = new ArrayList<>();

    // Lifecycle state
    private boolean initialized = false;

    private HorrorManagerRegistry() {
        // Private constructor for singleton
    }

    public static HorrorManagerRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Registers a horror manager in the registry.
     *
     * @param clazz The manager interface class
     * @param manager The manager implementation
     * @throws IllegalStateException if registry has already been initialized
     */
    public <T extends IHorrorManager> void register(Class<T> clazz, T manager) {
        if (initialized) {
            throw new IllegalStateException("Cannot register managers after initialization");
        }

        // Registering a class key twice replaces the earlier manager.
        if (managers.containsKey(clazz)) {
            LOGGER.warn("Manager {} already registered, replacing", clazz.getSimpleName());
        }

        IHorrorManager previous = managers.put(clazz, manager);
        if (previous != null) {
            // The replaced instance is dropped from the ordered list so it is neither initialized
            // nor shut down.
            orderedManagers.remove(previous);
        }
        // A replacement goes to the end, so it takes the last place in initialization order, not
        // the old one.
        orderedManagers.add(manager);

        LOGGER.info("Registered manager: {}", manager.getName());
    }

    /**
     * Retrieves a manager from the registry.
     *
     * @param clazz The manager interface class
     * @return The manager instance
     * @throws IllegalArgumentException if manager is not registered
     */
    @SuppressWarnings("unchecked")
    public <T extends IHorrorManager> T getManager(Class<T> clazz) {
        // An unknown class throws instead of returning null, so callers never need a null check.
        IHorrorManager manager = managers.get(clazz);
        if (manager == null) {
            throw new IllegalArgumentException("Manager not registered: " + clazz.getSimpleName());
        }
        return (T) manager;
    }

    /**
     * Initializes all registered managers in order.
     */
    public void initializeAll() {
        if (initialized) {
            LOGGER.warn("Managers already initialized");
            return;
        }

        LOGGER.info("Initializing {} horror managers", orderedManagers.size());

        for (IHorrorManager manager : orderedManagers) {
            try {
                // A manager that fails to initialize is only logged. The registry still becomes
                // initialized, and that manager still gets shutdown and cleanup calls.
                manager.initialize();
            } catch (Exception e) {
                LOGGER.error("Failed to initialize manager: {}", manager.getName(), e);
                // Continue with other managers
            }
        }

        initialized = true;
        LOGGER.info("Horror manager initialization complete");
    }

    /**
     * Shuts down all registered managers in reverse order.
     */
    public void shutdownAll() {
        // Before initializeAll, this does nothing and registrations are kept.
        if (!initialized) {
            return;
        }

        LOGGER.info("Shutting down {} horror managers", orderedManagers.size());

        // Shutdown in reverse order
        for (int i = orderedManagers.size() - 1; i >= 0; i--) {
            IHorrorManager manager = orderedManagers.get(i);
            try {
                manager.shutdown();
            } catch (Exception e) {
                LOGGER.error("Error shutting down manager: {}", manager.getName(), e);
            }
        }

        // After shutdown, the registry is empty and accepts register calls again. getManager
        // throws until managers are registered again.
        managers.clear();
        orderedManagers.clear();
        initialized = false;

        LOGGER.info("Horror manager shutdown complete");
    }

    /**
     * Cleans up player data across all managers.
     *
     * @param playerId The player's UUID
     */
    public void cleanupPlayer(UUID playerId) {
        // This runs whether or not the registry is initialized. A failure in one manager does not
        // stop the others.
        for (IHorrorManager manager : orderedManagers) {
            try {
                manager.cleanupPlayer(playerId);
            } catch (Exception e) {
                LOGGER.error("Error cleaning up player {} in manager {}",
                    playerId, manager.getName(), e);
            }
        }
    }

    /**
     * Gets all active managers.
     *
     * @return Collection of active managers
     */
    public Collection<IHorrorManager> getActiveManagers() {
        // Returns an unmodifiable snapshot of the managers active at call time, in registration
        // order.
        return orderedManagers.stream()
            .filter(IHorrorManager::isActive)
            .toList();
    }
}
