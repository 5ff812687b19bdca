/*
 * Gives managers a shared lifecycle built on two atomic flags: initialized stops a second
 * initialize, and active gates shutdown and per-player cleanup. initialize sets initialized before
 * running onInitialize and sets active only after the hook succeeds. If the hook fails,
 * initialized is reset, so a later call can retry. shutdown clears both flags before calling
 * onShutdown, so the manager can be initialized again.
 */
package com.cyvavia.system.base;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation for horror managers
 */
public abstract class BaseHorrorManager implements IHorrorManager {

    protected final Logger logger;
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private final AtomicBoolean active = new AtomicBoolean(false);

    protected BaseHorrorManager() {
        this.logger = LoggerFactory.getLogger(getClass());
    }

    @Override
    public void initialize() {
        // compareAndSet lets only one caller run the hook, even under concurrency; a call made
        // while the first is still running takes the warning branch.
        if (initialized.compareAndSet(false, true)) {
            logger.info("Initializing {}", getName());
            try {
                onInitialize();
                // Until this point cleanupPlayer ignores calls and isActive reports false.
                active.set(true);
                logger.info("{} initialized successfully", getName());
            } catch (Exception e) {
                logger.error("Failed to initialize {}", getName(), e);
                initialized.set(false);
                // The cause is rethrown unchecked after the flag is reset.
                throw new RuntimeException("Failed to initialize " + getName(), e);
            }
        } else {
            logger.warn("{} already initialized", getName());
        }
    }

    @Override
    public void shutdown() {
        // A manager that was never initialized, or whose initialization failed, never becomes
        // active, so onShutdown is skipped for it.
        if (active.compareAndSet(true, false)) {
            initialized.set(false);
            logger.info("Shutting down {}", getName());
            try {
                onShutdown();
                logger.info("{} shut down successfully", getName());
            } catch (Exception e) {
                // Shutdown errors are logged, not rethrown, and the manager stays inactive.
                logger.error("Error during {} shutdown", getName(), e);
            }
        }
    }

    @Override
    public void cleanupPlayer(java.util.UUID playerId) {
        if (!active.get()) return;

        try {
            onCleanupPlayer(playerId);
        } catch (Exception e) {
            // Hook errors are swallowed here, so the caller's cleanup loop keeps going.
            logger.error("Error cleaning up player {} in {}", playerId, getName(), e);
        }
    }

    @Override
    public boolean isActive() {
        return active.get() && initialized.get();
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    /**
     * Called during initialization
     */
    protected abstract void onInitialize();

    /**
     * Called during shutdown
     */
    protected abstract void onShutdown();

    /**
     * Called when a player's resources are cleaned up
     */
    protected abstract void onCleanupPlayer(java.util.UUID playerId);
}
