/*
 * Declares fifteen sound events on a deferred register: six ambient sounds, six cassette logs and
 * three for the Flat One. Each goes through registerSoundEvent, which pairs the name with the mod
 * id into a resource location and supplies a variable-range event, whose audible distance follows
 * the playback volume. register hooks the queue onto an event bus.
 */
package com.cyvavia;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {
    /**
     * Declared before the holders because their initializers call registerSoundEvent, which uses
     * this field; if it were moved below them it would still be null at that point.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(Registries.SOUND_EVENT, "cyvavia");

    // Ambient sounds
    public static final DeferredHolder<SoundEvent, SoundEvent> WHISPERS = registerSoundEvent("whispers");
    public static final DeferredHolder<SoundEvent, SoundEvent> BREATHING = registerSoundEvent("breathing");
    public static final DeferredHolder<SoundEvent, SoundEvent> KNOCKING = registerSoundEvent("knocking");
    public static final DeferredHolder<SoundEvent, SoundEvent> STATIC = registerSoundEvent("static");
    public static final DeferredHolder<SoundEvent, SoundEvent> DISTANT_SCREAMS = registerSoundEvent("distant_screams");
    public static final DeferredHolder<SoundEvent, SoundEvent> MACHINERY = registerSoundEvent("machinery");

    // Cassette log sounds
    public static final DeferredHolder<SoundEvent, SoundEvent> CASSETTE_LOG_001 = registerSoundEvent("cassette_log_001");
    public static final DeferredHolder<SoundEvent, SoundEvent> CASSETTE_LOG_002 = registerSoundEvent("cassette_log_002");
    public static final DeferredHolder<SoundEvent, SoundEvent> CASSETTE_LOG_003 = registerSoundEvent("cassette_log_003");
    public static final DeferredHolder<SoundEvent, SoundEvent> CASSETTE_LOG_004 = registerSoundEvent("cassette_log_004");
    public static final DeferredHolder<SoundEvent, SoundEvent> CASSETTE_LOG_005 = registerSoundEvent("cassette_log_005");
    public static final DeferredHolder<SoundEvent, SoundEvent> CASSETTE_LOG_FINAL = registerSoundEvent("cassette_log_final");

    // Flat One sounds
    public static final DeferredHolder<SoundEvent, SoundEvent> FLAT_ONE_GLITCH = registerSoundEvent("flat_one_glitch");
    public static final DeferredHolder<SoundEvent, SoundEvent> FLAT_ONE_AMBIENT = registerSoundEvent("flat_one_ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> FLAT_ONE_JUMPSCARE = registerSoundEvent("flat_one_jumpscare");

    /**
     * The same name is both the registry path and the id's path, so "whispers", for example,
     * becomes an id in the mod's namespace with the path whispers.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> registerSoundEvent(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(cyvavia.MODID, name);
        // The id is computed once outside the supplier, which only runs when the register fires.
        return SOUND_EVENTS.register(name, () -> SoundEvent.createVariableRangeEvent(id));
    }

    /**
     * Without this call, none of these holders is ever filled.
     */
    public static void register(IEventBus eventBus) {
        SOUND_EVENTS.register(eventBus);
    }
}
