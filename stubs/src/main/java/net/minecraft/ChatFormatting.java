// Stand-in for Minecraft's ChatFormatting: the chat colours and formats the mod names.
package net.minecraft;

public enum ChatFormatting {
    BLACK(0x000000),
    DARK_GREEN(0x00AA00),
    DARK_RED(0xAA0000),
    DARK_PURPLE(0xAA00AA),
    GRAY(0xAAAAAA),
    DARK_GRAY(0x555555),
    GREEN(0x55FF55),
    RED(0xFF5555),
    YELLOW(0xFFFF55),
    BOLD(null),
    ITALIC(null);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    public boolean isColor() {
        return color != null;
    }

    public Integer getColor() {
        return color;
    }
}
