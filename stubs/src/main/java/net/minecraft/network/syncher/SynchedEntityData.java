// Stand-in for Minecraft's SynchedEntityData: per-entity values the client keeps in step with the server.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final Map<Integer, DataItem<?>> items;

    private SynchedEntityData(Map<Integer, DataItem<?>> items) {
        this.items = items;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
            if (ID_COUNTS.containsKey(c)) {
                id = ID_COUNTS.get(c);
                break;
            }
        }
        id = Math.max(id, ID_COUNTS.getOrDefault(owner, 0));
        ID_COUNTS.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        return ((DataItem<T>) items.get(accessor.id())).value;
    }

    @SuppressWarnings("unchecked")
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        ((DataItem<T>) items.get(accessor.id())).value = value;
    }

    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> values = new ArrayList<>();
        items.forEach((id, item) -> {
            if (!item.value.equals(item.initial)) {
                values.add(new DataValue<>(id, item.value));
            }
        });
        return values;
    }

    @SuppressWarnings("unchecked")
    public void assignValues(List<DataValue<?>> values) {
        items.forEach((id, item) -> ((DataItem<Object>) item).value = item.initial);
        for (DataValue<?> value : values) {
            DataItem<Object> item = (DataItem<Object>) items.get(value.id());
            if (item != null) {
                item.value = value.value();
            }
        }
    }

    public record DataValue<T>(int id, T value) {
    }

    private static class DataItem<T> {
        private final T initial;
        private T value;

        DataItem(T initial) {
            this.initial = initial;
            this.value = initial;
        }
    }

    public static class Builder {
        private final Map<Integer, DataItem<?>> items = new TreeMap<>();

        public Builder(Object owner) {
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            items.put(accessor.id(), new DataItem<>(value));
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(items);
        }
    }
}
