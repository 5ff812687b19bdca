// Stand-in for Minecraft's PlaceCommand: `/place feature` builds a configured feature read from the data files.
package net.minecraft.server.commands;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

public class PlaceCommand {
    public static boolean placeFeature(ServerLevel level, ResourceLocation configuredFeatureId, BlockPos pos) {
        String file = "data/" + configuredFeatureId.getNamespace() + "/worldgen/configured_feature/"
                + configuredFeatureId.getPath() + ".json";
        JsonObject json;
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(file)) {
            if (in == null) {
                throw new IllegalArgumentException("Unknown configured feature: " + configuredFeatureId);
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                json = new JsonParser().parse(reader).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
        ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
        Feature<?> feature = BuiltInRegistries.FEATURE.get(type);
        if (feature == null) {
            throw new IllegalArgumentException("Unknown feature type " + type + " in " + file);
        }
        return place(feature, json.get("config"), level, pos);
    }

    private static <FC> boolean place(Feature<FC> feature, JsonElement config, ServerLevel level, BlockPos pos) {
        FC decoded = feature.codec().parse(config);
        return feature.place(new FeaturePlaceContext<>(level, pos, decoded));
    }
}
