// Stand-in for Minecraft's ChatFormatting: the chat colours and formats the mod names.
package net.minecraft;

public enum ChatFormatting {
    BLACK('0', 0x000000),
    DARK_GREEN('2', 0x00AA00),
    DARK_RED('4', 0xAA0000),
    DARK_PURPLE('5', 0xAA00AA),
    GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555),
    GREEN('a', 0x55FF55),
    RED('c', 0xFF5555),
    YELLOW('e', 0xFFFF55),
    BOLD('l', null),
    ITALIC('o', null);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    public boolean isColor() {
        return color != null;
    }

    public Integer getColor() {
        return color;
    }
}
