package com.cyvavia.world.features;

import com.mojang.serialization.Codec;
import com.cyvavia.Config;
import com.cyvavia.capability.HorrorProgress;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public abstract class BaseHorrorFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * One shared Random is used instead of the context's random. Placement rolls therefore do not
     * follow the world seed.
     */
    protected static final Random random = new Random();

    public BaseHorrorFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // Check if horror structures are enabled in config
        if (!Config.areHorrorStructuresEnabled() || !Config.isHorrorEnabled()) {
            return false;
        }

        WorldGenLevel level = context.level();
        BlockPos pos = context.origin();

        // Check phase requirements
        int minPhase = getMinimumPhase();
        // The phase is the highest among players in this level right now. With no players present,
        // orElse(0) gives phase 0, so any feature with a minimum above 0 is skipped.
        int currentPhase = level.getLevel().players().stream()
                .mapToInt(player -> HorrorProgress.getProgress(player).getPhase()).max().orElse(0);

        // Phase-0 features skip the phase roll entirely.
        if (minPhase > 0) {
            if (currentPhase < minPhase) {
                return false; // No player has reached this phase yet
            }
            // Roll dice for spawn chance at higher phases
            float chance = getPhaseChance(minPhase);
            if (random.nextFloat() > chance) {
                return false; // Don't generate in this chunk
            }
        }

        // Rare chance to generate at all
        if (isRareStructure() && random.nextFloat() > 0.3f) {
            return false;
        }

        // The rolls multiply. A rare phase-1 structure passes 0.30 × 0.3 = 9% of attempts. A
        // non-rare phase-0 structure passes every attempt.
        return generateStructure(level, pos);
    }

    /**
     * Override this method to implement the actual structure generation
     */
    protected abstract boolean generateStructure(WorldGenLevel level, BlockPos pos);

    /**
     * Override this to specify minimum phase for this structure
     */
    protected abstract int getMinimumPhase();

    /**
     * Override this to mark certain structures as rare
     */
    protected boolean isRareStructure() {
        return true; // By default, horror structures are rare
    }

    /**
     * Get spawn chance based on phase
     */
    private float getPhaseChance(int minPhase) {
        // nextFloat() lies in [0, 1), so 1.0 always passes. Any phase outside 1–3 gets no phase
        // roll.
        return switch (minPhase) {
            case 1 -> 0.30f; // 30% chance at phase 1+
            case 2 -> 0.15f; // 15% chance at phase 2+
            case 3 -> 0.05f; // 5% chance at phase 3+
            default -> 1.0f; // 100% chance by default
        };
    }
}
