package com.cyvavia.util;

/**
 * Constants used throughout the horror mod to eliminate magic numbers
 * and provide centralized configuration values
 */
public class HorrorConstants {

    // Time Constants (in ticks)
    public static final long TICKS_PER_SECOND = 20L;
    /**
     * 20 × 60 = 1,200 ticks per minute. Every tick value below is built from TICKS_PER_SECOND, so
     * changing it rescales all of them. These are compile-time constants, so callers copy the
     * values in when they compile and must be recompiled to see a change.
     */
    public static final long TICKS_PER_MINUTE = TICKS_PER_SECOND * 60L;
    /**
     * 1,200 × 60 = 72,000 ticks per hour. So 10 hours is 720,000 ticks and the 75-hour trigger is
     * 5,400,000 ticks.
     */
    public static final long TICKS_PER_HOUR = TICKS_PER_MINUTE * 60L;

    /**
     * Early game threshold - 10 hours of playtime
     */
    public static final long EARLY_GAME_THRESHOLD_TICKS = TICKS_PER_HOUR * 10L;

    /**
     * Minimum playtime required for certain advanced horror effects
     */
    public static final long DREAM_REQUIRED_PLAYTIME = TICKS_PER_HOUR * 5L;
    /**
     * 3 hours is 216,000 ticks. That is less than the 5-hour dream requirement (360,000) and the
     * 10-hour early-game threshold (720,000).
     */
    public static final long TEXT_CORRUPTION_REQUIRED_PLAYTIME = TICKS_PER_HOUR * 3L;

    // Phase Progression Thresholds (in ticks)
    public static final class PhaseThresholds {
        /** Phase 0 to Phase 1: 10 hours */
        public static final long PHASE_0_TO_1 = TICKS_PER_HOUR * 10L;

        /** Phase 1 to Phase 2: 25 hours */
        public static final long PHASE_1_TO_2 = TICKS_PER_HOUR * 25L;

        /** Phase 2 to Phase 3: 50 hours */
        public static final long PHASE_2_TO_3 = TICKS_PER_HOUR * 50L;

        /** Final phase trigger: 75 hours */
        public static final long FOUND_ME_TIME = TICKS_PER_HOUR * 75L;
    }

    // Spawn Chance Probabilities
    public static final class SpawnChances {
        /** Basic Watcher spawn chance in Phase 0 (0.05%) */
        public static final double WATCHER_PHASE_0 = 0.0005;

        /** Basic Watcher spawn chance in Phase 1 (0.1%) */
        public static final double WATCHER_PHASE_1 = 0.001;

        /** Basic Watcher spawn chance in Phase 2 (0.15%) */
        public static final double WATCHER_PHASE_2 = 0.0015;

        /** Basic Watcher spawn chance in Phase 3 (0.2%) */
        public static final double WATCHER_PHASE_3 = 0.002;

        /** Peripheral entity spawn chance in Phase 0 (2%) */
        public static final double PERIPHERAL_PHASE_0 = 0.02;

        /** Peripheral entity spawn chance in Phase 1 (5%) */
        public static final double PERIPHERAL_PHASE_1 = 0.05;

        /** Peripheral entity spawn chance in Phase 2 (10%) */
        public static final double PERIPHERAL_PHASE_2 = 0.10;

        /** Peripheral entity spawn chance in Phase 3 (20%) */
        public static final double PERIPHERAL_PHASE_3 = 0.20;
    }

    // System Check Intervals (in ticks)
    public static final class CheckIntervals {
        /** Phase 0 system check frequency (200 ticks = 10 seconds) */
        public static final int PHASE_0_INTERVAL = 200;

        /** Phase 1 system check frequency (150 ticks = 7.5 seconds) */
        public static final int PHASE_1_INTERVAL = 150;

        /** Phase 2 system check frequency (100 ticks = 5 seconds) */
        public static final int PHASE_2_INTERVAL = 100;

        /** Phase 3 system check frequency (80 ticks = 4 seconds) */
        public static final int PHASE_3_INTERVAL = 80;

    }

    // Entity Spawn Cooldowns
    public static final class Cooldowns {
        /** Peripheral entity cooldown in Phase 0 (5 minutes) */
        public static final long PERIPHERAL_PHASE_0 = TICKS_PER_MINUTE * 5L;

        /** Peripheral entity cooldown in Phase 1 (3 minutes) */
        public static final long PERIPHERAL_PHASE_1 = TICKS_PER_MINUTE * 3L;

        /** Peripheral entity cooldown in Phase 2 (2 minutes) */
        public static final long PERIPHERAL_PHASE_2 = TICKS_PER_MINUTE * 2L;

        /** Peripheral entity cooldown in Phase 3 (1 minute) */
        public static final long PERIPHERAL_PHASE_3 = TICKS_PER_MINUTE;

        /** Minimum time between hallucination events (30 minutes) */
        public static final long HALLUCINATION_MIN = TICKS_PER_MINUTE * 30L;

        /** Maximum time between hallucination events (90 minutes) */
        public static final long HALLUCINATION_MAX = TICKS_PER_MINUTE * 90L;
    }

    // Distance Constants (in blocks)
    public static final class Distances {
        /** Minimum distance for Watcher spawn (15 blocks) */
        public static final double WATCHER_MIN_SPAWN = 15.0;

        /** Maximum distance for Watcher spawn (30 blocks) */
        public static final double WATCHER_MAX_SPAWN = 30.0;

        /** Minimum distance for Peripheral spawn (8 blocks) */
        public static final double PERIPHERAL_MIN_SPAWN = 8.0;

        /** Maximum distance for Peripheral spawn (20 blocks) */
        public static final double PERIPHERAL_MAX_SPAWN = 20.0;

        /** Angle threshold for peripheral despawn (45 degrees from view) */
        public static final double PERIPHERAL_DESPAWN_ANGLE = 45.0;

        /** Angle threshold for peripheral spawn (70 degrees from view) */
        public static final double PERIPHERAL_SPAWN_ANGLE = 70.0;
    }

    // Entity Limits
    public static final class EntityLimits {
        /** Maximum peripheral entities per player */
        public static final int MAX_PERIPHERAL_ENTITIES_PER_PLAYER = 3;

        /** Maximum fake player entities */
        public static final int MAX_FAKE_PLAYERS = 2;

        /** Maximum doppelganger entities */
        public static final int MAX_DOPPELGANGERS = 1;
    }

    // Corruption and Save Deletion
    public static final class CorruptionThresholds {
        /** Corruption level threshold for save deletion (0.95 = 95%) */
        public static final float CORRUPTION_DELETION_THRESHOLD = 0.95f;

        /** Minimum anomalies before considering deletion (50 anomalies) */
        public static final int ANOMALIES_DELETION_THRESHOLD = 50;

        /** Corruption increase for the found-me phase */
        public static final float FOUND_ME_CORRUPTION_INCREASE = 0.2f;

    }

    // Network Synchronization
    public static final class Network {
        /** Minimum ticks between sync operations (2 seconds) */
        public static final long MIN_SYNC_INTERVAL = TICKS_PER_SECOND * 2L;

        /** Delay before a forced sync (1 second) */
        public static final long FORCE_SYNC_DELAY = TICKS_PER_SECOND;

        /** Sync delay after a dimension change (10 ticks) */
        public static final long DIMENSION_CHANGE_SYNC_DELAY = 10L;

        /** Range of horror events (in blocks) */
        public static final double HORROR_EVENT_RANGE = 100.0;

    }

    // Dream System
    public static final class Dreams {
        /** Minimum dream duration in minutes */
        public static final int MIN_DURATION_MINUTES = 5;

        /** Maximum dream duration in minutes */
        public static final int MAX_DURATION_MINUTES = 15;

        /** Nightmare chance (0.7 = 70%) */
        public static final float NIGHTMARE_CHANCE = 0.7f;
    }

    // Meta Horror
    public static final class MetaHorror {
        /** World deletion countdown duration in seconds */
        public static final int WORLD_DELETION_COUNTDOWN_SECONDS = 30;

        /** Clipboard hijack watcher spawn chance (0.3 = 30%) */
        public static final float CLIPBOARD_HIJACK_WATCHER_CHANCE = 0.3f;

        /** Corruption world name suffix */
        public static final String CORRUPTION_WORLD_SUFFIX = "_CORRUPTED_";
    }

    // Audio Effects
    public static final class Audio {
        /** Peripheral whisper volume */
        public static final float PERIPHERAL_WHISPER_VOLUME = 0.3f;

        /** Minimum peripheral whisper pitch */
        public static final float PERIPHERAL_WHISPER_PITCH_MIN = 0.5f;

        /** Peripheral cave sound volume */
        public static final float PERIPHERAL_CAVE_VOLUME = 0.2f;

        /** Static noise volume range */
        public static final float STATIC_VOLUME_MIN = 0.02f;
        /**
         * MIN and MAX bound one range, so keep MIN at or below MAX.
         */
        public static final float STATIC_VOLUME_MAX = 0.1f;
    }

}
