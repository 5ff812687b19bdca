// Stand-in for Minecraft's CycleButton: shows "name: value" and steps to the next value when clicked.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class CycleButton<T> extends AbstractWidget {
    private static final ResourceLocation SPRITE = ResourceLocation.withDefaultNamespace("widget/button");
    private static final ResourceLocation SPRITE_DISABLED = ResourceLocation.withDefaultNamespace("widget/button_disabled");

    private final Component name;
    private final List<T> values;
    private final Supplier<T> getter;
    private final Consumer<T> setter;
    private final Function<T, String> valueName;

    public CycleButton(int x, int y, int width, int height, Component name, List<T> values,
                       Supplier<T> getter, Consumer<T> setter, Function<T, String> valueName) {
        super(x, y, width, height, name);
        this.name = name;
        this.values = values;
        this.getter = getter;
        this.setter = setter;
        this.valueName = valueName;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int index = this.values.indexOf(this.getter.get());
        this.setter.accept(this.values.get((index + 1) % this.values.size()));
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The value shown is read back from its owner each frame
        setMessage(Component.literal(this.name.getString() + ": " + this.valueName.apply(this.getter.get())));
        guiGraphics.blitSprite(this.active ? SPRITE : SPRITE_DISABLED, getX(), getY(), this.width, this.height);
        guiGraphics.drawCenteredString(Minecraft.getInstance().font, getMessage(), getX() + this.width / 2,
                getY() + (this.height - 8) / 2, this.active ? 0xFFFFFF : 0xA0A0A0);
    }
}
