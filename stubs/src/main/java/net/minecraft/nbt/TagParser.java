// Stand-in for Minecraft's TagParser: reads back the SNBT text CompoundTag.toString() writes.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class TagParser {
    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    public static CompoundTag parseTag(String text) {
        TagParser parser = new TagParser(text);
        CompoundTag tag = parser.readCompound();
        parser.skipWhitespace();
        if (parser.pos != text.length()) {
            throw parser.error("Trailing data");
        }
        return tag;
    }

    private CompoundTag readCompound() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        if (peek() == '}') {
            pos++;
            return tag;
        }
        do {
            skipWhitespace();
            String key = peek() == '"' ? readQuoted() : readToken();
            if (key.isEmpty()) {
                throw error("Expected key");
            }
            expect(':');
            tag.values.put(key, readValue());
            skipWhitespace();
        } while (accept(','));
        expect('}');
        return tag;
    }

    private Object readValue() {
        skipWhitespace();
        char c = peek();
        if (c == '{') {
            return readCompound();
        }
        if (c == '"') {
            return readQuoted();
        }
        if (c == '[') {
            return readIntArray();
        }
        String token = readToken();
        if (token.isEmpty()) {
            throw error("Expected value");
        }
        char suffix = token.charAt(token.length() - 1);
        String number = token.substring(0, token.length() - 1);
        try {
            return switch (suffix) {
                case 'b', 'B' -> Byte.parseByte(number);
                case 'L', 'l' -> Long.parseLong(number);
                case 'f', 'F' -> Float.parseFloat(number);
                case 'd', 'D' -> Double.parseDouble(number);
                default -> Integer.parseInt(token);
            };
        } catch (NumberFormatException e) {
            throw error("Bad number " + token);
        }
    }

    private int[] readIntArray() {
        expect('[');
        expect('I');
        expect(';');
        List<Integer> ints = new ArrayList<>();
        skipWhitespace();
        if (peek() != ']') {
            do {
                skipWhitespace();
                try {
                    ints.add(Integer.parseInt(readToken()));
                } catch (NumberFormatException e) {
                    throw error("Bad int");
                }
                skipWhitespace();
            } while (accept(','));
        }
        expect(']');
        return ints.stream().mapToInt(Integer::intValue).toArray();
    }

    private String readQuoted() {
        expect('"');
        StringBuilder out = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '"') {
                return out.toString();
            }
            if (c == '\\' && pos < text.length()) {
                char escaped = text.charAt(pos++);
                out.append(escaped == 'n' ? '\n' : escaped);
            } else {
                out.append(c);
            }
        }
        throw error("Unterminated string");
    }

    private String readToken() {
        int start = pos;
        while (pos < text.length() && ",:{}[]\" \t\r\n".indexOf(text.charAt(pos)) < 0) {
            pos++;
        }
        return text.substring(start, pos);
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private char peek() {
        return pos < text.length() ? text.charAt(pos) : '\0';
    }

    private boolean accept(char c) {
        skipWhitespace();
        if (peek() == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!accept(c)) {
            throw error("Expected '" + c + "'");
        }
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at position " + pos + ": " + text);
    }
}
