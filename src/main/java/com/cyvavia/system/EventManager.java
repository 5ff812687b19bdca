package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.HorrorConfig;
import com.cyvavia.client.ClientEventHandler;
import com.cyvavia.event.HorrorEventHandler;
import com.cyvavia.event.ServerEventHandler;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Centralized event management system that handles registration and unregistration of event handlers
 * based on configuration settings and game state.
 */
public class EventManager {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(EventManager.class);
    
    /**
     * Created lazily on first use. shutdown() sets this back to null, so the next getInstance()
     * builds a fresh manager with an empty tracking list and high-frequency events off.
     */
    private static EventManager instance;
    
    // Track registered event handlers
    private final List<Object> registeredHandlers = new ArrayList<>();
    
    // Configuration-based event registration flags
    private boolean highFrequencyEventsEnabled = false;
    
    // Event handler instances
    private HorrorEventHandler horrorEventHandler;
    private ClientEventHandler clientEventHandler;
    private ServerEventHandler serverEventHandler;
    
    /**
     * Private constructor for singleton pattern
     */
    private EventManager() {
    }
    
    /**
     * Gets the singleton instance of the EventManager
     */
    public static EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }
    
    /**
     * Initializes the event manager and registers essential event handlers
     */
    public void initialize() {
        if (horrorEventHandler != null) {
            return; // Already initialized: commonSetup and each server start both call this
        }
        LOGGER.info("Initializing EventManager");
        
        // Create event handler instances
        horrorEventHandler = new HorrorEventHandler();
        serverEventHandler = new ServerEventHandler();
        
        // Only create client event handler on client side
        if (FMLEnvironment.dist.isClient()) {
            clientEventHandler = new ClientEventHandler();
        }
        
        // Register essential event handlers (always needed)
        registerEssentialEvents();
        updateEventRegistrations(); // a new instance after a server restart registers the high-frequency handlers again
    }
    
    /**
     * Registers essential event handlers that are always needed
     */
    private void registerEssentialEvents() {
        LOGGER.debug("Registering essential events");
        
        // The HorrorEventHandler instance is registered here, not its class. The contains check
        // keeps repeated calls from registering it twice.
        IEventBus eventBus = NeoForge.EVENT_BUS;
        
        // Register HorrorEventHandler for basic horror mechanics
        if (horrorEventHandler != null && !registeredHandlers.contains(horrorEventHandler)) {
            eventBus.register(horrorEventHandler);
            registeredHandlers.add(horrorEventHandler);
            LOGGER.debug("Registered HorrorEventHandler for essential events");
        }
    }
    
    /**
     * Updates event registrations based on current configuration and game state
     */
    public void updateEventRegistrations() {
        // Don't update if config is not loaded yet
        if (!HorrorConfig.isConfigLoaded()) {
            LOGGER.debug("Skipping event registration update - config not loaded yet");
            return;
        }
        
        // Only a change in the desired state does anything. Calling this repeatedly with unchanged
        // config registers and unregisters nothing.
        boolean shouldEnableHighFrequency = shouldEnableHighFrequencyEvents();
        
        if (shouldEnableHighFrequency != highFrequencyEventsEnabled) {
            if (shouldEnableHighFrequency) {
                registerHighFrequencyEvents();
            } else {
                // This unregisters and clears every tracked handler, including the essential one.
                // The essential handler must be registered again straight after, or horror
                // mechanics would stop.
                unregisterHighFrequencyEvents();
                registerEssentialEvents();
            }
            highFrequencyEventsEnabled = shouldEnableHighFrequency;
        }
    }
    
    /**
     * Determines if high-frequency events should be enabled based on configuration and game state
     */
    private boolean shouldEnableHighFrequencyEvents() {
        // Check if config is loaded first
        if (!HorrorConfig.isConfigLoaded()) {
            return false;
        }
        
        // Check if horror is enabled globally
        if (!Config.isHorrorEnabled()) {
            return false;
        }
        
        // Check if high-frequency events are enabled in config
        if (!HorrorConfig.CONFIG.enableHighFrequencyEvents.get()) {
            return false;
        }
        
        // Check horror intensity - disable high-frequency events for subtle intensity
        HorrorConfig.HorrorIntensity intensity = HorrorConfig.CONFIG.horrorIntensity.get();
        // SUBTLE intensity turns off high-frequency events even when the config flag is on.
        if (intensity == HorrorConfig.HorrorIntensity.SUBTLE) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Registers high-frequency event handlers
     */
    private void registerHighFrequencyEvents() {
        LOGGER.info("Registering high-frequency event handlers");
        
        IEventBus eventBus = NeoForge.EVENT_BUS;
        
        // Register ServerEventHandler for server tick events
        if (serverEventHandler != null && !registeredHandlers.contains(ServerEventHandler.class)) {
            eventBus.register(ServerEventHandler.class); // its @SubscribeEvent methods are static
            registeredHandlers.add(ServerEventHandler.class);
            LOGGER.debug("Registered ServerEventHandler for server tick events");
        }
        
        // Register ClientEventHandler for client tick events (if on client)
        if (clientEventHandler != null && FMLEnvironment.dist.isClient() && !registeredHandlers.contains(ClientEventHandler.class)) {
            eventBus.register(ClientEventHandler.class);
            registeredHandlers.add(ClientEventHandler.class);
            LOGGER.debug("Registered ClientEventHandler for client tick events");
        }
    }
    
    /**
     * Unregisters all tracked event handlers, including the essential one
     */
    private void unregisterHighFrequencyEvents() {
        LOGGER.info("Unregistering high-frequency event handlers");
        
        IEventBus eventBus = NeoForge.EVENT_BUS;
        
        // Unregister every tracked handler
        for (Object handler : registeredHandlers) {
            // The list holds both instances and Class objects. Clearing it afterwards lets later
            // register calls pass their contains checks.
            eventBus.unregister(handler);
            LOGGER.debug("Unregistered handler: {}", handler.getClass().getSimpleName());
        }
        
        registeredHandlers.clear();
    }
    
    /**
     * Shuts down the event manager and unregisters all handlers
     */
    public void shutdown() {
        // Unregisters everything, including the essential handler, and drops the singleton.
        LOGGER.info("Shutting down EventManager");
        
        // Unregister all handlers
        unregisterHighFrequencyEvents();
        
        // Clear state
        instance = null;
    }
    
    /**
     * Checks if high-frequency events are currently enabled
     */
    public boolean areHighFrequencyEventsEnabled() {
        // Returns the last applied state, not a fresh check. It stays false until the config has
        // loaded and updateEventRegistrations() has run.
        return highFrequencyEventsEnabled;
    }
    
}
