/*
 * Runs per-player time effects that rewrite the server level's day clock. Each call to
 * checkAndPerformTimeManipulation first ticks and possibly expires the player's current effect.
 * Once a phase-based cooldown has passed, it rolls for a 3 AM freeze or for a random manipulation.
 * activeManipulations holds at most one TimeManipulationData per player, and starting a new effect
 * restores and replaces the old one. Effects write the level's day time directly, so players
 * sharing a level also share, and overwrite, one clock.
 */
package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.capability.HorrorProgress;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public class TimeManipulationHandler {
    private static final Random random = new Random();
    /**
     * One live effect per player UUID; a put replaces whatever effect was there.
     */
    private static final Map<UUID, TimeManipulationData> activeManipulations = new ConcurrentHashMap<>();
    /**
     * Game time (not day time) at which the player's last effect started. A missing entry reads as
     * 0, so in a world older than the cooldown the first check is not blocked.
     */
    private static final Map<UUID, Long> lastManipulationTime = new ConcurrentHashMap<>();

    private static final long THREE_AM_TIME = 21000;
    private static final long FREEZE_DURATION = 1200;

    /**
     * Order per call: tick the current effect, check the cooldown, try the 3 AM freeze, then try a
     * random manipulation. At most one new effect starts per call.
     */
    public static void checkAndPerformTimeManipulation(ServerPlayer player) {
        if (!isAnyTimeManipulationEnabled())
            return;
        if (!Config.isHorrorEnabled())
            return;

        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        ServerLevel level = (ServerLevel) player.level();
        long currentTime = level.getGameTime();
        UUID playerId = player.getUUID();

        // Uses game time rather than day time, so clock jumps made by the effects themselves do
        // not shorten or lengthen the cooldown.
        long timeSinceLastManipulation = currentTime - lastManipulationTime.getOrDefault(playerId, 0L);

        // Cooldown in game ticks halves with each phase (phase 2 gives 3000). Unknown phases fall
        // back to the phase 0 values, as in the chance tables below.
        long cooldown = switch (progress.getPhase()) {
            case 0 -> 12000;
            case 1 -> 6000;
            case 2 -> 3000;
            case 3 -> 1500;
            default -> 12000;
        };

        // Runs before the cooldown check so the active effect keeps progressing and can expire
        // even while no new one may start.
        updateActiveManipulations(player);

        if (timeSinceLastManipulation < cooldown)
            return;

        long dayTime = level.getDayTime() % 24000;

        // The window is day time 20901 to 21099. An ongoing freeze is not restarted, so it lasts
        // its full FREEZE_DURATION.
        if (Config.isTimeFreezeEnabled() && isNear3AM(dayTime) && !isTimeCurrentlyFrozen(playerId)) {
            float freezeChance = switch (progress.getPhase()) {
                case 0 -> 0.01f;
                case 1 -> 0.03f;
                case 2 -> 0.06f;
                case 3 -> 0.12f;
                default -> 0.01f;
            };

            // Rolled on every eligible call: in phase 3 each call inside the window has a 12%
            // chance.
            if (random.nextFloat() < freezeChance) {
                // The old effect is restored before being replaced, so an active sky corruption
                // puts its clock change back instead of being dropped.
                restoreActiveManipulation(playerId, level);
                triggerTimeFreezeAt3AM(player, level);
                lastManipulationTime.put(playerId, currentTime);
                // Returning here keeps a freeze and a random manipulation from starting in the
                // same call.
                return;
            }
        }

        float manipulationChance = switch (progress.getPhase()) {
            case 0 -> 0.002f;
            case 1 -> 0.005f;
            case 2 -> 0.008f;
            case 3 -> 0.015f;
            default -> 0.002f;
        };

        // The cooldown restarts only when a roll succeeds; failed rolls simply repeat on later
        // calls.
        if (random.nextFloat() < manipulationChance) {
            restoreActiveManipulation(playerId, level);
            performRandomTimeManipulation(player, level, progress);
            lastManipulationTime.put(playerId, currentTime);
        }
    }

    private static void performRandomTimeManipulation(ServerPlayer player, ServerLevel level,
            HorrorProgress.HorrorProgressData progress) {
        // Picks uniformly over every constant, FREEZE_3AM included. FREEZE_3AM matches no case
        // below and starts nothing, but the caller has already restored the old effect and still
        // resets the cooldown.
        TimeManipulationType manipulationType = TimeManipulationType.values()[random
                .nextInt(TimeManipulationType.values().length)];

        long dayTime = level.getDayTime() % 24000;
        boolean isNight = dayTime >= 12000 && dayTime < 24000;

        // At night in phase 2 or later, the uniform pick is overridden by a coin flip between
        // these two types.
        if (isNight && progress.getPhase() >= 2) {
            manipulationType = random.nextBoolean() ? TimeManipulationType.EXTEND_NIGHT
                    : TimeManipulationType.SKY_CORRUPTION;
        }

        // Each case checks its own config flag or phase. A refused case starts nothing, with the
        // same caller effects as an unmatched pick. SLOW_TIME has no gate at all, and REVERSE_TIME
        // is gated by phase 3 only.
        switch (manipulationType) {
            case EXTEND_NIGHT:
                if (Config.isNightExtensionEnabled()) {
                    extendNight(player, level);
                }
                break;
            case SKY_CORRUPTION:
                if (Config.isSkyCorruptionEnabled()) {
                    corruptSky(player, level);
                }
                break;
            case SLOW_TIME:
                slowTimeFlow(player, level);
                break;
            case REVERSE_TIME:
                if (progress.getPhase() >= 3) {
                    reverseTime(player, level);
                }
                break;
            case TIME_DILATION:
                if (Config.isTimeDilationEnabled()) {
                    triggerTimeDilation(player, level, progress);
                }
                break;
            case TIME_LOOP:
                if (Config.isTimeLoopEnabled() && progress.getPhase() >= 1) {
                    triggerTimeLoop(player, level);
                }
                break;
            case TEMPORAL_ECHO:
                if (Config.isTemporalEchoEnabled() && progress.getPhase() >= 2) {
                    triggerTemporalEcho(player, level);
                }
                break;
            case CHRONOMETER_CORRUPTION:
                if (Config.isChronometerCorruptionEnabled()) {
                    triggerChronometerCorruption(player, level);
                }
                break;
        }
    }

    private static void triggerTimeFreezeAt3AM(ServerPlayer player, ServerLevel level) {
        // Snaps to 21000 within the current day: day time 50950 lies in day 2, so it becomes 48000
        // + 21000 = 69000.
        long targetTime = (level.getDayTime() / 24000) * 24000 + THREE_AM_TIME;
        level.setDayTime(targetTime);

        // originalTime holds the target itself, so tick re-derives the same value each tick and
        // pins the clock there.
        TimeManipulationData manipulation = new TimeManipulationData(
                TimeManipulationType.FREEZE_3AM,
                (int) FREEZE_DURATION,
                targetTime,
                player.getUUID());

        activeManipulations.put(player.getUUID(), manipulation);

        // A null player argument excludes no one from hearing the sound, so the triggering player
        // hears it too.
        player.level().playSound(null, player.blockPosition(),
                SoundEvents.NOTE_BLOCK_CHIME.value(),
                SoundSource.AMBIENT, 0.5f, 0.1f);
    }

    private static void extendNight(ServerPlayer player, ServerLevel level) {
        // Lasts 2400 to 4799 ticks. Tick steps the clock back one on every third tick during the
        // night half, and restore undoes nothing.
        TimeManipulationData manipulation = new TimeManipulationData(
                TimeManipulationType.EXTEND_NIGHT,
                2400 + random.nextInt(2400),
                level.getDayTime(),
                player.getUUID());

        activeManipulations.put(player.getUUID(), manipulation);
    }

    private static void corruptSky(ServerPlayer player, ServerLevel level) {

        long currentDayTime = level.getDayTime() % 24000;

        long corruptedTime;
        // Swaps to the opposite half of the same day. Day time 30000 (offset 6000, day) becomes
        // 24000 + 18000 = 42000.
        if (currentDayTime < 12000) {
            corruptedTime = (level.getDayTime() / 24000) * 24000 + 18000;
        } else {

            // From the night half, the clock moves back to 6000 of the same day.
            corruptedTime = (level.getDayTime() / 24000) * 24000 + 6000;
        }

        level.setDayTime(corruptedTime);

        TimeManipulationData manipulation = new TimeManipulationData(
                TimeManipulationType.SKY_CORRUPTION,
                800 + random.nextInt(800),
                currentDayTime,
                player.getUUID());

        activeManipulations.put(player.getUUID(), manipulation);
    }

    private static void slowTimeFlow(ServerPlayer player, ServerLevel level) {

        TimeManipulationData manipulation = new TimeManipulationData(
                TimeManipulationType.SLOW_TIME,
                1200 + random.nextInt(1200),
                level.getDayTime(),
                player.getUUID());

        // Tick steps the clock back one with probability 0.7 per tick, so day time advances at
        // roughly 30% of its usual pace.
        manipulation.setTimeMultiplier(0.3f);

        activeManipulations.put(player.getUUID(), manipulation);
    }

    private static void reverseTime(ServerPlayer player, ServerLevel level) {

        // Lasts 200 to 399 ticks. Tick subtracts 3 on every second tick, a fixed step that does
        // not depend on the multiplier set here.
        TimeManipulationData manipulation = new TimeManipulationData(
                TimeManipulationType.REVERSE_TIME,
                200 + random.nextInt(200),
                level.getDayTime(),
                player.getUUID());

        manipulation.setTimeMultiplier(-0.5f);

        activeManipulations.put(player.getUUID(), manipulation);

        player.level().playSound(null, player.blockPosition(),
                SoundEvents.UI_BUTTON_CLICK.value(),
                SoundSource.MASTER, 0.3f, -1.0f);
    }

    private static void triggerTimeDilation(ServerPlayer player, ServerLevel level,
            HorrorProgress.HorrorProgressData progress) {
        float dilationFactor = switch (progress.getPhase()) {
            // Ranges widen with phase around 1.0: phase 0 spans 0.8 to 1.2, phase 3 spans 0.2 to
            // 1.8.
            case 0 -> 0.8f + random.nextFloat() * 0.4f;
            case 1 -> 0.6f + random.nextFloat() * 0.8f;
            case 2 -> 0.4f + random.nextFloat() * 1.2f;
            case 3 -> 0.2f + random.nextFloat() * 1.6f;
            default -> 1.0f;
        };

        TimeManipulationData manipulation = new TimeManipulationData(
                TimeManipulationType.TIME_DILATION,
                1800 + random.nextInt(1800),
                level.getDayTime(),
                player.getUUID());

        // In tick, the chance per tick of a one-step move is |factor - 1|. A factor of 1.6 adds a
        // tick 60% of the time, and 0.4 removes one 60% of the time.
        manipulation.setTimeMultiplier(dilationFactor);

        activeManipulations.put(player.getUUID(), manipulation);

        // Factors from 0.9 to 1.1 play no sound.
        if (dilationFactor < 0.9f) {
            player.playSound(SoundEvents.BELL_RESONATE, 0.3f, 0.5f);
        } else if (dilationFactor > 1.1f) {
            player.playSound(SoundEvents.STONE_BUTTON_CLICK_ON, 0.2f, 2.0f);
        }
    }

    private static void triggerTimeLoop(ServerPlayer player, ServerLevel level) {

        long currentTime = level.getDayTime();
        // Steps back 300 to 899 ticks, clamped so the clock never goes below 0.
        long loopBackTime = 300 + random.nextInt(600);
        long revertTime = Math.max(0, currentTime - loopBackTime);

        TimeManipulationData manipulation = new TimeManipulationData(
                TimeManipulationType.TIME_LOOP,
                400,
                currentTime,
                player.getUUID());

        // Only the end time is used by tick, which jumps forward to it at tick 200 of 400.
        // Starting at 10000 with a 500-tick step back, the clock runs on from 9500 and is then
        // snapped to 10000.
        manipulation.setLoopData(revertTime, currentTime);

        activeManipulations.put(player.getUUID(), manipulation);

        level.setDayTime(revertTime);

        player.level().playSound(null, player.blockPosition(),
                SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.AMBIENT, 0.3f, 0.7f);
    }

    private static void triggerTemporalEcho(ServerPlayer player, ServerLevel level) {

        TimeManipulationData manipulation = new TimeManipulationData(
                TimeManipulationType.TEMPORAL_ECHO,
                600 + random.nextInt(600),
                level.getDayTime(),
                player.getUUID());

        // Tick has no branch for this type: the effect is only this position and rotation
        // snapshot, readable through getActiveManipulation.
        manipulation.setEchoData(player.position(), player.getYRot(), player.getXRot());

        activeManipulations.put(player.getUUID(), manipulation);

        player.level().playSound(null, player.blockPosition(),
                SoundEvents.AMBIENT_SOUL_SAND_VALLEY_MOOD.value(),
                SoundSource.AMBIENT, 0.4f, 0.8f);
    }

    private static void triggerChronometerCorruption(ServerPlayer player, ServerLevel level) {

        TimeManipulationData manipulation = new TimeManipulationData(
                TimeManipulationType.CHRONOMETER_CORRUPTION,
                2400 + random.nextInt(2400),
                level.getDayTime(),
                player.getUUID());

        // Either 0 or negative down to -999999, or from 24000 up to 1023999. It is only stored
        // here and never written to the level.
        long corruptedTime = random.nextBoolean() ? -random.nextInt(1000000)
                : 24000 + random.nextInt(1000000);

        manipulation.setCorruptedTime(corruptedTime);

        activeManipulations.put(player.getUUID(), manipulation);
    }

    /**
     * Ticking here is what drives every effect. The call that starts an effect does not tick it,
     * because this runs before the start.
     */
    private static void updateActiveManipulations(ServerPlayer player) {
        TimeManipulationData manipulation = activeManipulations.get(player.getUUID());
        if (manipulation == null)
            return;

        ServerLevel level = (ServerLevel) player.level();
        manipulation.tick(level);

        if (manipulation.isExpired()) {
            // Restored before removal so a sky corruption's clock swap is undone when it ends on
            // its own.
            manipulation.restore(level);
            activeManipulations.remove(player.getUUID());
        }
    }

    private static void restoreActiveManipulation(UUID playerId, ServerLevel level) {
        // Removed first so the caller's subsequent put is the only entry left for the player.
        TimeManipulationData manipulation = activeManipulations.remove(playerId);
        if (manipulation != null)
            manipulation.restore(level);
    }

    private static boolean isNear3AM(long dayTime) {
        // Strict bound: 21000 ± 99 qualifies, 21100 does not.
        return Math.abs(dayTime - THREE_AM_TIME) < 100;
    }

    private static boolean isTimeCurrentlyFrozen(UUID playerId) {
        TimeManipulationData manipulation = activeManipulations.get(playerId);
        return manipulation != null && manipulation.getType() == TimeManipulationType.FREEZE_3AM;
    }

    /**
     * SLOW_TIME and REVERSE_TIME have no flag of their own, so they can occur only while at least
     * one of these flags is on.
     */
    private static boolean isAnyTimeManipulationEnabled() {
        return Config.isTimeFreezeEnabled() ||
                Config.isNightExtensionEnabled() ||
                Config.isSkyCorruptionEnabled() ||
                Config.isTimeDilationEnabled() ||
                Config.isTimeLoopEnabled() ||
                Config.isTemporalEchoEnabled() ||
                Config.isChronometerCorruptionEnabled();
    }

    /**
     * Drops the entries without calling restore, so an active sky corruption leaves the clock
     * where it put it.
     */
    public static void cleanupPlayer(UUID playerId) {
        activeManipulations.remove(playerId);
        lastManipulationTime.remove(playerId);
    }

    public static TimeManipulationData getActiveManipulation(UUID playerId) {
        // Returns the live object, not a copy; null when the player has no effect.
        return activeManipulations.get(playerId);
    }

    private enum TimeManipulationType {
        FREEZE_3AM,
        EXTEND_NIGHT,
        SKY_CORRUPTION,
        SLOW_TIME,
        REVERSE_TIME,
        TIME_DILATION,
        TIME_LOOP,
        TEMPORAL_ECHO,
        CHRONOMETER_CORRUPTION
    }

    /**
     * State and per-tick behaviour of one effect. The fields used depend on type, and unused ones
     * keep their defaults.
     */
    public static class TimeManipulationData {
        private final TimeManipulationType type;
        private final UUID playerId;
        /**
         * Meaning depends on type: the frozen target for FREEZE_3AM, the within-day offset for
         * SKY_CORRUPTION, and full day time at start for the rest.
         */
        private final long originalTime;
        /**
         * Counted in calls to tick; the effect expires when tickCounter reaches it.
         */
        private int duration;
        private int tickCounter = 0;
        /**
         * Read in tick only by SLOW_TIME and TIME_DILATION.
         */
        private float timeMultiplier = 1.0f;
        private long lastGameTime = 0;
        private long loopStartTime = 0;
        private long loopEndTime = 0;
        private Vec3 echoPosition;
        private float echoYRot;
        private float echoXRot;
        private long corruptedTime = 0;

        public TimeManipulationData(TimeManipulationType type, int duration, long originalTime, UUID playerId) {
            this.type = type;
            this.duration = duration;
            this.originalTime = originalTime;
            this.playerId = playerId;
        }

        public void tick(ServerLevel level) {
            // Counted before the switch, so types without a branch still expire on schedule.
            tickCounter++;

            switch (type) {
                case FREEZE_3AM:
                    // Recomputed from the stored value, not the live clock, so the freeze holds
                    // even if something else moves the clock mid-freeze.
                    long targetTime = (originalTime / 24000) * 24000 + THREE_AM_TIME;
                    level.setDayTime(targetTime);
                    break;

                case EXTEND_NIGHT:
                    long currentTime = level.getDayTime() % 24000;
                    // Only during the night half; daytime ticks of this effect leave the clock
                    // alone.
                    if (currentTime >= 12000 && tickCounter % 3 == 0) {
                        level.setDayTime(level.getDayTime() - 1);
                    }
                    break;

                case SLOW_TIME:
                    // With a multiplier of 0.3, the test passes 70% of the time.
                    if (random.nextFloat() >= timeMultiplier) {
                        level.setDayTime(level.getDayTime() - 1);
                    }
                    break;

                case REVERSE_TIME:
                    if (tickCounter % 2 == 0) {
                        level.setDayTime(level.getDayTime() - 3);
                    }
                    break;

                case TIME_DILATION:
                    if (random.nextFloat() < Math.abs(timeMultiplier - 1)) {
                        if (timeMultiplier > 1) {
                            level.setDayTime(level.getDayTime() + 1);
                        } else {
                            level.setDayTime(level.getDayTime() - 1);
                        }
                    }
                    break;

                case TIME_LOOP:
                    // Integer division: a duration of 400 jumps at tick 200. The remaining ticks
                    // change nothing.
                    if (tickCounter == duration / 2) {
                        level.setDayTime(loopEndTime);
                    }
                    break;
            }
        }

        public void restore(ServerLevel level) {

            switch (type) {
                case SKY_CORRUPTION:

                    long currentDay = (level.getDayTime() / 24000);
                    // Keeps the current day and reapplies the stored offset. Clock 42500 with
                    // offset 6000 becomes 24000 + 6000 = 30000.
                    level.setDayTime(currentDay * 24000 + (originalTime % 24000));
                    break;
            }
        }

        public boolean isExpired() {
            return tickCounter >= duration;
        }

        public TimeManipulationType getType() {
            return type;
        }

        public void setTimeMultiplier(float multiplier) {
            this.timeMultiplier = multiplier;
        }

        public float getIntensity() {
            // Ramps linearly to 1 over the first 30% of the duration: with a duration of 1000 it
            // reaches 1 at tick 300, then stays capped.
            return Math.min(1.0f, tickCounter / (duration * 0.3f));
        }

        public void setLoopData(long startTime, long endTime) {
            this.loopStartTime = startTime;
            this.loopEndTime = endTime;
        }

        public void setEchoData(Vec3 position, float yRot, float xRot) {
            this.echoPosition = position;
            this.echoYRot = yRot;
            this.echoXRot = xRot;
        }

        public void setCorruptedTime(long time) {
            this.corruptedTime = time;
        }

        public long getLoopStartTime() {
            return loopStartTime;
        }

        public long getLoopEndTime() {
            return loopEndTime;
        }

        public Vec3 getEchoPosition() {
            return echoPosition;
        }

        public float getEchoYRot() {
            return echoYRot;
        }

        public float getEchoXRot() {
            return echoXRot;
        }

        public long getCorruptedTime() {
            return corruptedTime;
        }
    }
}
