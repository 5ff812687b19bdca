// Stand-in for Minecraft's Style: colour, bold, italic and obfuscation of a piece of text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null);

    private final Integer color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean obfuscated;

    private Style(Integer color, Boolean bold, Boolean italic, Boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.obfuscated = obfuscated;
    }

    public Style withColor(int rgb) {
        return new Style(rgb, bold, italic, obfuscated);
    }

    public Style withColor(ChatFormatting formatting) {
        return formatting.isColor() ? new Style(formatting.getColor(), bold, italic, obfuscated) : this;
    }

    public Style withBold(Boolean bold) {
        return new Style(color, bold, italic, obfuscated);
    }

    public Style withItalic(Boolean italic) {
        return new Style(color, bold, italic, obfuscated);
    }

    public Style withObfuscated(Boolean obfuscated) {
        return new Style(color, bold, italic, obfuscated);
    }

    public Style applyFormat(ChatFormatting formatting) {
        return switch (formatting) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            default -> withColor(formatting);
        };
    }
}
