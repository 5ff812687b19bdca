/*
 * Passes a player's environmental horror effects on each tick to their managers, in a fixed order.
 * Audio hallucinations need both their config flag and approval from the multiplayer coordinator.
 * Environmental anomalies need only the coordinator's approval. The tunnel loop check, time
 * manipulation and gaslighting run with no check here, and the remaining effects are each gated by
 * their own config flag.
 */
package com.cyvavia.system.handlers;

import com.cyvavia.Config;
import com.cyvavia.system.AnomalyController;
import com.cyvavia.system.BiomeDecayManager;
import com.cyvavia.system.GaslightingManager;
import com.cyvavia.system.HallucinationManager;
import com.cyvavia.system.HorrorStructureGenerator;
import com.cyvavia.system.LightingGlitchHandler;
import com.cyvavia.system.MultiplayerHorrorCoordinator;
import com.cyvavia.system.NonEuclideanTunnelManager;
import com.cyvavia.system.PerceptionHandler;
import com.cyvavia.system.RealityDistortionHandler;
import com.cyvavia.system.TimeManipulationHandler;
import com.cyvavia.system.TunnelGenerator;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles environmental horror effects (hallucinations, tunnels, lighting, etc)
 */
public class EnvironmentalEffectHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(EnvironmentalEffectHandler.class);

    /**
     * Tick environmental horror effects
     */
    public void tick(ServerPlayer player, com.cyvavia.capability.HorrorProgress.HorrorProgressData progress) {
        // Hallucinations and audio effects
        if (Config.areHallucinationsEnabled()) {
            // Coordinate audio hallucinations with other players
            if (MultiplayerHorrorCoordinator.coordinateAudioHallucination(player)) {
                // The coordinator is consulted only when hallucinations are enabled, so no
                // coordination happens while they are off.
                HallucinationManager.checkAndPlayHallucination(player);
            }
        }

        // Environmental anomalies
        if (MultiplayerHorrorCoordinator.coordinateEnvironmentalAnomaly(player)) {
            // No config flag applies at this level; the coordinator's answer alone decides whether
            // the anomaly check runs.
            AnomalyController.checkAndPerformAnomaly(player);
        }

        // Tunnel generation
        if (Config.isTunnelGenerationEnabled()) {
            TunnelGenerator.checkAndGenerateTunnel(player);
        }

        // Tunnel loop checks
        NonEuclideanTunnelManager.checkForTunnelLoop(player);

        // Lighting glitches
        if (Config.areLightingGlitchesEnabled()) {
            LightingGlitchHandler.checkAndPerformLightingGlitch(player);
        }

        // Time manipulation
        TimeManipulationHandler.checkAndPerformTimeManipulation(player);

        // Horror structures
        if (Config.areHorrorStructuresEnabled()) {
            HorrorStructureGenerator.checkAndGenerateHorrorStructure(player);
        }

        // Biome decay
        if (Config.isBiomeDecayEnabled()) {
            BiomeDecayManager.checkAndPerformBiomeDecay(player);
        }

        // Gaslighting (perception manipulation)
        GaslightingManager.getInstance().performGaslighting(player);

        // Reality distortions
        if (Config.areRealityDistortionsEnabled()) {
            RealityDistortionHandler.checkAndPerformRealityDistortion(player);
        }

        // Perception distortions
        if (Config.arePerceptionDistortionsEnabled()) {
            PerceptionHandler.checkAndPerformPerceptionDistortion(player);
        }
    }
}
