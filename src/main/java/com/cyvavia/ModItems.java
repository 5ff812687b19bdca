/*
 * Queues the mod's seven items, one journal page and six cassettes, on a deferred item register
 * keyed by the mod id. Each supplier builds its item with a stack size of 1, and register attaches
 * the queue to the given event bus so the holders can be resolved.
 */
package com.cyvavia;

import com.cyvavia.item.CassetteItem;
import com.cyvavia.item.JournalPageItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    /**
     * Must stay above the holders, since their static initializers call register on it.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM,
            cyvavia.MODID);

    public static final DeferredHolder<Item, JournalPageItem> JOURNAL_PAGE = ITEMS.register("journal_page",
            () -> new JournalPageItem(new Item.Properties().stacksTo(1)));

    // Cassette tapes
    public static final DeferredHolder<Item, CassetteItem> CASSETTE_001 = ITEMS.register("cassette_001",
            () -> new CassetteItem(new Item.Properties().stacksTo(1), 1));

    public static final DeferredHolder<Item, CassetteItem> CASSETTE_002 = ITEMS.register("cassette_002",
            () -> new CassetteItem(new Item.Properties().stacksTo(1), 2));

    public static final DeferredHolder<Item, CassetteItem> CASSETTE_003 = ITEMS.register("cassette_003",
            () -> new CassetteItem(new Item.Properties().stacksTo(1), 3));

    public static final DeferredHolder<Item, CassetteItem> CASSETTE_004 = ITEMS.register("cassette_004",
            () -> new CassetteItem(new Item.Properties().stacksTo(1), 4));

    public static final DeferredHolder<Item, CassetteItem> CASSETTE_005 = ITEMS.register("cassette_005",
            () -> new CassetteItem(new Item.Properties().stacksTo(1), 5));

    /**
     * The final tape continues the numbering with 6.
     */
    public static final DeferredHolder<Item, CassetteItem> CASSETTE_FINAL = ITEMS.register("cassette_final",
            () -> new CassetteItem(new Item.Properties().stacksTo(1), 6));

    /**
     * Must run before the item registry event fires, or none of these entries are added.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
