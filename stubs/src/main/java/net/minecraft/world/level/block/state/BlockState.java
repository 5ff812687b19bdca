// Stand-in for Minecraft's BlockState: a block with values for its properties; setValue makes a new state.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block.properties.isAir;
    }

    public boolean isSolid() {
        BlockBehaviour.Properties props = block.properties;
        return props.forceSolid != null ? props.forceSolid : props.hasCollision;
    }

    public boolean canOcclude() {
        return block.properties.canOcclude;
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return block.properties.hasCollision && block.properties.fullCube;
    }

    public int getLightEmission() {
        return block.properties.lightEmission.applyAsInt(this);
    }

    public int getLightEmission(BlockGetter level, BlockPos pos) {
        return getLightEmission();
    }

    public FluidState getFluidState() {
        return block.getFluidState(this);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        @SuppressWarnings("unchecked")
        T typed = (T) value;
        return typed;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState other && block == other.block && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return 31 * block.hashCode() + values.hashCode();
    }

    @Override
    public String toString() {
        if (values.isEmpty()) {
            return block.toString();
        }
        StringJoiner props = new StringJoiner(",", "[", "]");
        values.entrySet().stream()
                .sorted(Map.Entry.comparingByKey((a, b) -> a.getName().compareTo(b.getName())))
                .forEach(e -> props.add(e.getKey().getName() + "=" + valueName(e.getValue())));
        return block + props.toString();
    }

    private static String valueName(Comparable<?> value) {
        return value instanceof Enum<?> e ? e.name().toLowerCase(Locale.ROOT) : String.valueOf(value);
    }
}
