/*
 * Keeps each player's horror progression as a NeoForge data attachment: one mutable
 * HorrorProgressData per player holds a playtime counter, a phase from 0 to 3 derived from it, a
 * corruption level capped at 1.0, timestamps of past events, event counters, dream state and
 * world-deletion flags. Callers fetch the instance through getProgress or get and change it in
 * place. Counting methods such as incrementAnomaliesExperienced also raise corruption, scaled by
 * the current phase. Corruption, the anomaly count and the phase together gate
 * shouldTriggerWorldDeletion. The nested Serializer writes every saved field to a CompoundTag and
 * reads it back.
 */
package com.cyvavia.capability;

import com.cyvavia.Config;

import javax.annotation.Nonnull;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class HorrorProgress {
    /**
     * HORROR_PROGRESS only resolves once this register has been added to the mod event bus, so
     * that step has to happen before any player data is read.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "cyvavia");

    /**
     * The default supplier builds a fresh, zeroed HorrorProgressData the first time a player
     * without this attachment is queried. Attaching the serializer makes the data save and load
     * with the player.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<HorrorProgressData>> HORROR_PROGRESS =
            ATTACHMENT_TYPES.register("horror_progress", () ->
                    AttachmentType.builder(() -> new HorrorProgressData())
                            .serialize(new HorrorProgressData.Serializer())
                            .build());

    public static class HorrorProgressData {
        /**
         * Goes up by exactly one per incrementPlaytime call, so its unit is however often the
         * caller calls that. recordLogManipulation and increaseCorruption also use it as their
         * clock.
         */
        private long totalPlaytime = 0;
        /**
         * triggerFoundMe also sets this. After loadFromNBT it keeps the stored value until the
         * next incrementPlaytime recomputes it.
         */
        private int phase = 0; // 0 to 3, derived from playtime
        /**
         * This and the other last* timestamps stay at 0 until a caller sets them. Their units are
         * whatever values the callers pass in.
         */
        private long lastWatcherSpawn = 0;
        private long lastHallucinationTime = 0;
        private long lastFakePlayerSpawn = 0;
        private long lastDoppelgangerSpawn = 0;
        private long lastJournalPageSpawn = 0;
        private long lastNPCMimicSpawn = 0;
        private long lastBrokenDeathTime = 0;
        private long lastFakeDeathTime = 0;
        /**
         * Once true, updatePhase pins phase at 3 no matter what the playtime is.
         */
        private boolean foundMeTriggered = false;

        /**
         * Ranges from 0.0 upward and is capped at 1.0 by increaseCorruption. No method here lowers
         * it except loading a saved value or passing a negative amount.
         */
        private float corruptionLevel = 0.0f;
        /**
         * Stamped with totalPlaytime rather than a time passed in by a caller.
         */
        private long lastCorruptionIncrease = 0;
        private int totalAnomaliesExperienced = 0;
        
        private boolean worldDeletionTriggered = false;
        /**
         * Not written by saveToNBT, so it is false again after every reload.
         */
        private boolean worldDeletionInProgress = false;

        private long lastCassetteSpawn = 0;
        private long lastClipboardHijack = 0;
        private int totalClipboardHijacks = 0;
        private long lastLogManipulation = 0;
        private int totalLogManipulations = 0;
        private long lastStaticSound = 0;
        private long lastGlobalHorrorEvent = 0;
        
        public long getLastGlobalHorrorEvent() {
            return lastGlobalHorrorEvent;
        }
        
        public void setLastGlobalHorrorEvent(long time) {
            this.lastGlobalHorrorEvent = time;
        }

        private long lastFlatOneSpawn = 0;
        
        private boolean isInDream = false;
        private long dreamStartTime = 0;
        private int dreamIntensityLevel = 0;
        private int totalDreamsExperienced = 0;
        private long lastDreamTime = 0;
        private boolean hasExperiencedNightmare = false;
        
        private long lastTunnelLoop = 0;
        private int totalTunnelLoops = 0;

        public long getTotalPlaytime() {
            return totalPlaytime;
        }

        /**
         * The phase is recomputed on every call. A threshold is therefore reached on the same tick
         * the playtime crosses it.
         */
        public void incrementPlaytime() {
            this.totalPlaytime++;
            updatePhase();
        }

        public int getPhase() {
            return phase;
        }

        /**
         * Thresholds are checked from the highest down and the first match wins. For example, with
         * phase-1, phase-2 and found-me times of 100, 200 and 300, a playtime of 250 fails the
         * first check, passes the second, and gives phase 2. Phase 3 reached through playtime
         * alone is recomputed on each call. Phase 3 set by triggerFoundMe is permanent.
         */
        private void updatePhase() {
            if (foundMeTriggered) {
                phase = 3;
                return;
            }

            if (totalPlaytime >= Config.getFoundMeTime()) {
                phase = 3;
            } else if (totalPlaytime >= Config.getPhase2Time()) {
                phase = 2;
            } else if (totalPlaytime >= Config.getPhase1Time()) {
                phase = 1;
            } else {
                phase = 0;
            }
        }

        public long getLastWatcherSpawn() {
            return lastWatcherSpawn;
        }

        public void setLastWatcherSpawn(long time) {
            this.lastWatcherSpawn = time;
        }

        public long getLastHallucinationTime() {
            return lastHallucinationTime;
        }

        public void setLastHallucinationTime(long time) {
            this.lastHallucinationTime = time;
        }

        public long getLastFakePlayerSpawn() {
            return lastFakePlayerSpawn;
        }

        public void setLastFakePlayerSpawn(long time) {
            this.lastFakePlayerSpawn = time;
        }

        public long getLastDoppelgangerSpawn() {
            return lastDoppelgangerSpawn;
        }

        public void setLastDoppelgangerSpawn(long time) {
            this.lastDoppelgangerSpawn = time;
        }

        public long getLastJournalPageSpawn() {
            return lastJournalPageSpawn;
        }

        public void setLastJournalPageSpawn(long time) {
            this.lastJournalPageSpawn = time;
        }

        public long getLastNPCMimicSpawn() {
            return lastNPCMimicSpawn;
        }

        public long getLastFlatOneSpawn() {
            return lastFlatOneSpawn;
        }

        public void setLastFlatOneSpawn(long time) {
            this.lastFlatOneSpawn = time;
        }

        public void setLastNPCMimicSpawn(long time) {
            this.lastNPCMimicSpawn = time;
        }

        public long getLastBrokenDeathTime() {
            return lastBrokenDeathTime;
        }

        public void setLastBrokenDeathTime(long time) {
            this.lastBrokenDeathTime = time;
        }

        public long getLastFakeDeathTime() {
            return lastFakeDeathTime;
        }

        public void setLastFakeDeathTime(long time) {
            this.lastFakeDeathTime = time;
        }

        public boolean isFoundMeTriggered() {
            return foundMeTriggered;
        }

        public void triggerFoundMe() {
            // Sets the phase here directly, so callers see 3 at once instead of waiting for the
            // next incrementPlaytime.
            this.foundMeTriggered = true;
            this.phase = 3;
        }

        public float getCorruptionLevel() {
            return corruptionLevel;
        }

        /**
         * Capped with Math.min: 0.995 plus 0.01 gives 1.0, not 1.005. A negative amount is not
         * rejected and lowers the level.
         */
        public void increaseCorruption(float amount) {
            this.corruptionLevel = Math.min(1.0f, this.corruptionLevel + amount);
            this.lastCorruptionIncrease = totalPlaytime;
        }

        public long getLastCorruptionIncrease() {
            return lastCorruptionIncrease;
        }

        public int getTotalAnomaliesExperienced() {
            return totalAnomaliesExperienced;
        }

        public void incrementAnomaliesExperienced() {
            // This is the only counter that shouldTriggerWorldDeletion checks.
            this.totalAnomaliesExperienced++;
            
            // Scales with phase: 0.01 per anomaly in phase 0, and 0.01 + 3 × 0.005 = 0.025 in
            // phase 3.
            increaseCorruption(0.01f + (phase * 0.005f));
        }

        public boolean isWorldDeletionTriggered() {
            return worldDeletionTriggered;
        }

        public void triggerWorldDeletion() {
            this.worldDeletionTriggered = true;
        }
        
        public boolean isWorldDeletionInProgress() {
            return worldDeletionInProgress;
        }
        
        public void setWorldDeletionInProgress(boolean inProgress) {
            this.worldDeletionInProgress = inProgress;
        }
        
        public long getLastCassetteSpawn() {
            return lastCassetteSpawn;
        }
        
        public void setLastCassetteSpawn(long time) {
            this.lastCassetteSpawn = time;
        }
        
        public long getLastClipboardHijack() {
            return lastClipboardHijack;
        }
        
        public void setLastClipboardHijack(long time) {
            this.lastClipboardHijack = time;
        }
        
        public int getTotalClipboardHijacks() {
            return totalClipboardHijacks;
        }
        
        /**
         * Unlike the anomaly, dream, tunnel-loop and log counters, this adds no corruption.
         */
        public void incrementClipboardHijacks() {
            this.totalClipboardHijacks++;
        }
        
        public long getLastLogManipulation() {
            return lastLogManipulation;
        }
        
        public void setLastLogManipulation(long time) {
            this.lastLogManipulation = time;
        }
        
        public int getTotalLogManipulations() {
            return totalLogManipulations;
        }
        
        /**
         * Stamps the time with totalPlaytime, while setLastLogManipulation stores whatever time
         * the caller passes. Use only one of the two so the timestamp stays on the same scale.
         */
        public void recordLogManipulation() {
            this.lastLogManipulation = totalPlaytime;
            this.totalLogManipulations++;
            
            // In phase 2 this adds 0.008 + 2 × 0.003 = 0.014.
            increaseCorruption(0.008f + (phase * 0.003f));
        }
        
        public long getLastStaticSound() {
            return lastStaticSound;
        }
        
        public void setLastStaticSound(long time) {
            this.lastStaticSound = time;
        }
        
        public boolean isInDream() {
            return isInDream;
        }
        
        public void setInDream(boolean inDream) {
            this.isInDream = inDream;
        }
        
        public long getDreamStartTime() {
            return dreamStartTime;
        }
        
        public void setDreamStartTime(long time) {
            this.dreamStartTime = time;
        }
        
        public int getDreamIntensityLevel() {
            return dreamIntensityLevel;
        }
        
        public void setDreamIntensityLevel(int level) {
            this.dreamIntensityLevel = level;
        }
        
        public int getTotalDreamsExperienced() {
            return totalDreamsExperienced;
        }
        
        public void incrementTotalDreams() {
            // Raises the dream count but not totalAnomaliesExperienced, so dreams push corruption
            // toward the deletion threshold without adding to the anomaly count.
            this.totalDreamsExperienced++;
            
            // In phase 3 this adds 0.015 + 3 × 0.005 = 0.03, the largest per-event increase in
            // this class.
            increaseCorruption(0.015f + (phase * 0.005f));
        }
        
        public long getLastDreamTime() {
            return lastDreamTime;
        }
        
        public void setLastDreamTime(long time) {
            this.lastDreamTime = time;
        }
        
        public boolean hasExperiencedNightmare() {
            return hasExperiencedNightmare;
        }
        
        public void setHasExperiencedNightmare(boolean experienced) {
            this.hasExperiencedNightmare = experienced;
        }
        
        public long getLastTunnelLoop() {
            return lastTunnelLoop;
        }
        
        public void setLastTunnelLoop(long time) {
            this.lastTunnelLoop = time;
        }
        
        public int getTotalTunnelLoops() {
            return totalTunnelLoops;
        }
        
        public void incrementTunnelLoops() {
            // Like dreams, tunnel loops add corruption but do not add to the anomaly count.
            this.totalTunnelLoops++;
            
            // In phase 1 this adds 0.012 + 0.004 = 0.016.
            increaseCorruption(0.012f + (phase * 0.004f));
        }

        /**
         * Check if conditions are met to trigger world deletion.
         * Requires: near-maximum corruption, significant anomaly experience, and final phase.
         */
        public boolean shouldTriggerWorldDeletion() {
            // All three conditions must hold at the same time. The method does not read
            // worldDeletionTriggered, so it keeps returning true after triggerWorldDeletion;
            // callers must check that flag themselves. In phase 3 each anomaly adds 0.025 from
            // zero, so reaching 50 anomalies on its own already carries corruption to the 1.0 cap.
            return corruptionLevel >= 0.95f && totalAnomaliesExperienced >= 50 && phase >= 3;
        }

        /**
         * Each key here must match the key read in loadFromNBT. A renamed key loads as its zero
         * default. worldDeletionInProgress is left out on purpose and is not stored.
         */
        public void saveToNBT(CompoundTag tag) {
            tag.putLong("TotalPlaytime", totalPlaytime);
            tag.putInt("Phase", phase);
            tag.putLong("LastWatcherSpawn", lastWatcherSpawn);
            tag.putLong("LastHallucinationTime", lastHallucinationTime);
            tag.putLong("LastFakePlayerSpawn", lastFakePlayerSpawn);
            tag.putLong("LastDoppelgangerSpawn", lastDoppelgangerSpawn);
            tag.putLong("LastJournalPageSpawn", lastJournalPageSpawn);
            tag.putLong("LastNPCMimicSpawn", lastNPCMimicSpawn);
            tag.putLong("LastBrokenDeathTime", lastBrokenDeathTime);
            tag.putLong("LastFakeDeathTime", lastFakeDeathTime);
            tag.putLong("LastFlatOneSpawn", lastFlatOneSpawn);
            tag.putBoolean("FoundMeTriggered", foundMeTriggered);

            tag.putFloat("CorruptionLevel", corruptionLevel);
            tag.putLong("LastCorruptionIncrease", lastCorruptionIncrease);
            tag.putInt("TotalAnomaliesExperienced", totalAnomaliesExperienced);
            tag.putBoolean("WorldDeletionTriggered", worldDeletionTriggered);

            tag.putLong("LastCassetteSpawn", lastCassetteSpawn);
            tag.putLong("LastClipboardHijack", lastClipboardHijack);
            tag.putInt("TotalClipboardHijacks", totalClipboardHijacks);
            tag.putLong("LastLogManipulation", lastLogManipulation);
            tag.putInt("TotalLogManipulations", totalLogManipulations);
            tag.putLong("LastStaticSound", lastStaticSound);
            tag.putLong("LastGlobalHorrorEvent", lastGlobalHorrorEvent);
            
            tag.putBoolean("IsInDream", isInDream);
            tag.putLong("DreamStartTime", dreamStartTime);
            tag.putInt("DreamIntensityLevel", dreamIntensityLevel);
            tag.putInt("TotalDreamsExperienced", totalDreamsExperienced);
            tag.putLong("LastDreamTime", lastDreamTime);
            tag.putBoolean("HasExperiencedNightmare", hasExperiencedNightmare);
            
            tag.putLong("LastTunnelLoop", lastTunnelLoop);
            tag.putInt("TotalTunnelLoops", totalTunnelLoops);
        }

        /**
         * The CompoundTag getters return 0, 0.0 or false for absent keys, so a tag saved before a
         * field existed loads that field as its default. The phase is taken as stored, not derived
         * from totalPlaytime.
         */
        public void loadFromNBT(CompoundTag tag) {
            totalPlaytime = tag.getLong("TotalPlaytime");
            phase = tag.getInt("Phase");
            lastWatcherSpawn = tag.getLong("LastWatcherSpawn");
            lastHallucinationTime = tag.getLong("LastHallucinationTime");
            lastFakePlayerSpawn = tag.getLong("LastFakePlayerSpawn");
            lastDoppelgangerSpawn = tag.getLong("LastDoppelgangerSpawn");
            lastJournalPageSpawn = tag.getLong("LastJournalPageSpawn");
            lastNPCMimicSpawn = tag.getLong("LastNPCMimicSpawn");
            lastBrokenDeathTime = tag.getLong("LastBrokenDeathTime");
            lastFakeDeathTime = tag.getLong("LastFakeDeathTime");
            lastFlatOneSpawn = tag.getLong("LastFlatOneSpawn");
            foundMeTriggered = tag.getBoolean("FoundMeTriggered");

            corruptionLevel = tag.getFloat("CorruptionLevel");
            lastCorruptionIncrease = tag.getLong("LastCorruptionIncrease");
            totalAnomaliesExperienced = tag.getInt("TotalAnomaliesExperienced");
            worldDeletionTriggered = tag.getBoolean("WorldDeletionTriggered");

            lastCassetteSpawn = tag.getLong("LastCassetteSpawn");
            lastClipboardHijack = tag.getLong("LastClipboardHijack");
            totalClipboardHijacks = tag.getInt("TotalClipboardHijacks");
            lastLogManipulation = tag.getLong("LastLogManipulation");
            totalLogManipulations = tag.getInt("TotalLogManipulations");
            lastStaticSound = tag.getLong("LastStaticSound");
            lastGlobalHorrorEvent = tag.getLong("LastGlobalHorrorEvent");
            
            isInDream = tag.getBoolean("IsInDream");
            dreamStartTime = tag.getLong("DreamStartTime");
            dreamIntensityLevel = tag.getInt("DreamIntensityLevel");
            totalDreamsExperienced = tag.getInt("TotalDreamsExperienced");
            lastDreamTime = tag.getLong("LastDreamTime");
            hasExperiencedNightmare = tag.getBoolean("HasExperiencedNightmare");
            
            lastTunnelLoop = tag.getLong("LastTunnelLoop");
            totalTunnelLoops = tag.getInt("TotalTunnelLoops");
        }

        /**
         * The attachment system uses this to turn the data into a CompoundTag and back. The holder
         * and registry-lookup arguments are not used.
         */
        public static class Serializer implements IAttachmentSerializer<CompoundTag, HorrorProgressData> {
            @Override
            public HorrorProgressData read(@Nonnull IAttachmentHolder holder, @Nonnull CompoundTag tag, @Nonnull HolderLookup.Provider provider) {
                // Builds a fresh instance so no state is kept between reads. Every field that
                // loadFromNBT does not set keeps its initial value.
                HorrorProgressData data = new HorrorProgressData();
                data.loadFromNBT(tag);
                return data;
            }

            @Override
            public CompoundTag write(@Nonnull HorrorProgressData data, @Nonnull HolderLookup.Provider provider) {
                // Writes into a new tag on each call rather than reusing one.
                CompoundTag tag = new CompoundTag();
                data.saveToNBT(tag);
                return tag;
            }
        }
    }

    /**
     * getData returns the player's existing instance or, if the player has none yet, creates and
     * attaches one from the default supplier. Changes made through the returned object change the
     * player's stored state directly.
     */
    public static HorrorProgressData getProgress(Player player) {
        return player.getData(HORROR_PROGRESS);
    }

    public static HorrorProgressData get(Player player) {
        // Plain alias of getProgress, returning the same instance.
        return getProgress(player);
    }
}
