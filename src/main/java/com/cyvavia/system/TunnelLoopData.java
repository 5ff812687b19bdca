/*
 * Plain mutable holder, with public fields and no logic, for one tunnel loop's start, checkpoints,
 * loop counts and look-back counter.
 */
package com.cyvavia.system;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

public class TunnelLoopData {
    public Vec3 startPosition;
    public long startTime;
    public List<NonEuclideanTunnelManager.TunnelCheckpoint> checkpoints = new ArrayList<>();
    public int loopCount = 0;
    public int maxLoops;
    public int backwardsLookTime = 0;
}
