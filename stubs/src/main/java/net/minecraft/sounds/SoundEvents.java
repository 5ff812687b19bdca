// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays, registered with minecraft: ids.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    /**
     * These fields are Holder.direct wrappers around the registered event; in Minecraft they are
     * registry references, so the holders are not equal.
     */
    public static final Holder<SoundEvent> AMBIENT_BASALT_DELTAS_MOOD = Holder.direct(register("ambient.basalt_deltas.mood"));
    public static final Holder<SoundEvent> AMBIENT_CAVE = Holder.direct(register("ambient.cave"));
    public static final Holder<SoundEvent> AMBIENT_NETHER_WASTES_MOOD = Holder.direct(register("ambient.nether_wastes.mood"));
    public static final Holder<SoundEvent> AMBIENT_SOUL_SAND_VALLEY_MOOD = Holder.direct(register("ambient.soul_sand_valley.mood"));
    public static final SoundEvent BELL_RESONATE = register("block.bell.resonate");
    public static final SoundEvent BUNDLE_DROP_CONTENTS = register("item.bundle.drop_contents");
    public static final SoundEvent CHORUS_FRUIT_TELEPORT = register("item.chorus_fruit.teleport");
    public static final SoundEvent ELDER_GUARDIAN_CURSE = register("entity.elder_guardian.curse");
    public static final SoundEvent ELYTRA_FLYING = register("item.elytra.flying");
    public static final SoundEvent ENDERMAN_STARE = register("entity.enderman.stare");
    public static final SoundEvent ENDERMAN_TELEPORT = register("entity.enderman.teleport");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = register("entity.experience_orb.pickup");
    public static final SoundEvent FIRE_EXTINGUISH = register("block.fire.extinguish");
    public static final SoundEvent GLASS_BREAK = register("block.glass.break");
    public static final SoundEvent GRASS_STEP = register("block.grass.step");
    public static final SoundEvent GRAVEL_BREAK = register("block.gravel.break");
    public static final SoundEvent GRAVEL_STEP = register("block.gravel.step");
    public static final SoundEvent IRON_DOOR_CLOSE = register("block.iron_door.close");
    public static final SoundEvent IRON_DOOR_OPEN = register("block.iron_door.open");
    public static final Holder<SoundEvent> NOTE_BLOCK_BASS = Holder.direct(register("block.note_block.bass"));
    public static final Holder<SoundEvent> NOTE_BLOCK_CHIME = Holder.direct(register("block.note_block.chime"));
    public static final SoundEvent PHANTOM_AMBIENT = register("entity.phantom.ambient");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("entity.player.attack.sweep");
    public static final SoundEvent PLAYER_HURT = register("entity.player.hurt");
    public static final SoundEvent PORTAL_TRIGGER = register("block.portal.trigger");
    public static final SoundEvent STONE_BREAK = register("block.stone.break");
    public static final SoundEvent STONE_BUTTON_CLICK_ON = register("block.stone_button.click_on");
    public static final SoundEvent STONE_PRESSURE_PLATE_CLICK_ON = register("block.stone_pressure_plate.click_on");
    public static final SoundEvent STONE_STEP = register("block.stone.step");
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(register("ui.button.click"));
    public static final SoundEvent WARDEN_HEARTBEAT = register("entity.warden.heartbeat");
    public static final SoundEvent WITHER_DEATH = register("entity.wither.death");
    public static final SoundEvent WITHER_SPAWN = register("entity.wither.spawn");
    public static final SoundEvent WOODEN_DOOR_CLOSE = register("block.wooden_door.close");
    public static final SoundEvent WOODEN_DOOR_OPEN = register("block.wooden_door.open");
    public static final SoundEvent WOOD_BREAK = register("block.wood.break");
    public static final SoundEvent WOOD_STEP = register("block.wood.step");

    private static SoundEvent register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
