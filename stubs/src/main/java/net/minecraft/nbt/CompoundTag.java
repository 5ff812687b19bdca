// Stand-in for Minecraft's CompoundTag: named typed values, written and read back as SNBT text.
package net.minecraft.nbt;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

public class CompoundTag implements Tag {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    final Map<String, Object> values = new TreeMap<>();

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putUUID(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        values.put(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    public Tag put(String key, Tag value) {
        values.put(key, value);
        return value;
    }

    public long getLong(String key) {
        return values.get(key) instanceof Number n ? n.longValue() : 0L;
    }

    public int getInt(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    public float getFloat(String key) {
        return values.get(key) instanceof Number n ? n.floatValue() : 0.0F;
    }

    public double getDouble(String key) {
        return values.get(key) instanceof Number n ? n.doubleValue() : 0.0;
    }

    public boolean getBoolean(String key) {
        return values.get(key) instanceof Number n && n.byteValue() != 0;
    }

    public String getString(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public UUID getUUID(String key) {
        if (!(values.get(key) instanceof int[] ints) || ints.length != 4) {
            throw new IllegalArgumentException("No UUID under " + key);
        }
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public Tag get(String key) {
        return values.get(key) instanceof Tag tag ? tag : null;
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public Set<String> getAllKeys() {
        return values.keySet();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key,
                value instanceof Tag tag ? tag.copy() : value instanceof int[] ints ? ints.clone() : value));
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (out.length() > 1) {
                out.append(',');
            }
            String key = entry.getKey();
            out.append(SIMPLE_KEY.matcher(key).matches() ? key : quote(key)).append(':');
            Object value = entry.getValue();
            if (value instanceof Byte b) {
                out.append(b).append('b');
            } else if (value instanceof Long l) {
                out.append(l).append('L');
            } else if (value instanceof Float f) {
                out.append(f).append('f');
            } else if (value instanceof Double d) {
                out.append(d).append('d');
            } else if (value instanceof String s) {
                out.append(quote(s));
            } else if (value instanceof int[] ints) {
                out.append("[I;");
                for (int i = 0; i < ints.length; i++) {
                    out.append(i > 0 ? "," : "").append(ints[i]);
                }
                out.append(']');
            } else {
                out.append(value);
            }
        }
        return out.append('}').toString();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
    }
}
