/*
 * Keeps a single static copy of the player's horror progression on the client. updateFromServer
 * overwrites every field in one call and reset restores every field to its default. The getters
 * read the fields without any locking, so they return whatever the last update or reset left.
 * ClientEventHandler calls reset on client level unload and on logout.
 */
package com.cyvavia.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-side storage for player horror progression data, synced from server
 */
@OnlyIn(Dist.CLIENT)
public class ClientHorrorProgressData {
    /**
     * These initial values equal what reset writes, so reads before the first sync, or after
     * leaving a world, return zero or false.
     */
    private static long totalPlaytime = 0;
    private static int phase = 0;
    private static float corruptionLevel = 0.0f;
    private static int totalAnomaliesExperienced = 0;
    private static boolean foundMeTriggered = false;
    private static boolean worldDeletionTriggered = false;
    
    /**
     * Update client data from server sync packet
     */
    public static void updateFromServer(long playtime, int phaseValue, float corruption,
                                      int anomalies, boolean foundMe, boolean worldDeletion) {
        // Values are stored exactly as received, with no range checks, so for example a negative
        // corruption level or a phase outside the expected range is kept as is.
        totalPlaytime = playtime;
        phase = phaseValue;
        corruptionLevel = corruption;
        totalAnomaliesExperienced = anomalies;
        foundMeTriggered = foundMe;
        worldDeletionTriggered = worldDeletion;
    }
    
    /**
     * Reset all data (called on disconnect)
     */
    public static void reset() {
        totalPlaytime = 0;
        phase = 0;
        corruptionLevel = 0.0f;
        totalAnomaliesExperienced = 0;
        foundMeTriggered = false;
        worldDeletionTriggered = false;
    }
    
    // Getters
    public static long getTotalPlaytime() { return totalPlaytime; }
    public static int getPhase() { return phase; }
    public static float getCorruptionLevel() { return corruptionLevel; }
    public static int getTotalAnomaliesExperienced() { return totalAnomaliesExperienced; }
    public static boolean isFoundMeTriggered() { return foundMeTriggered; }
    public static boolean isWorldDeletionTriggered() { return worldDeletionTriggered; }
}
