// Stand-in for Minecraft's Options: the video settings the mod reads.
package net.minecraft.client;

public class Options {
    /**
     * Always 12 in this stub, unlike Minecraft, where the player sets it.
     */
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }
}
