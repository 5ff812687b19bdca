/*
 * Stages fake deaths. The server-side shouldTriggerFakeDeath rolls a phase-based chance once a
 * phase-based cooldown since the player's last fake death has passed. triggerFakeDeath restarts
 * that cooldown, blinds and confuses the player, and stores a message and a tick duration under
 * the player's UUID. On the client, checkFakeDeathTrigger opens an imitation death screen while
 * the local player's entry is under 100 ms old, and onScreenOpen cancels the real death screen
 * until the entry's duration has elapsed. Entries are dropped after 10 seconds by
 * checkFakeDeathTrigger, or all at once by clearFakeDeathStates.
 */
package com.cyvavia.system;

import com.cyvavia.Config;
import com.cyvavia.capability.HorrorProgress;
import com.cyvavia.cyvavia;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "cyvavia", value = Dist.CLIENT)
public class FakeDeathHandler {
    
    private static final Random random = new Random();
    /**
     * Holds at most one pending fake death per player UUID; a new trigger for the same player
     * overwrites the earlier entry.
     */
    private static final Map<UUID, FakeDeathData> fakeDeathStates = new ConcurrentHashMap<>();
    
    /**
     * startTime is wall-clock milliseconds, while duration is in ticks and is converted at 50 ms
     * per tick in onScreenOpen.
     */
    private static class FakeDeathData {
        public final long startTime;
        public final int duration;
        public final String deathMessage;
        
        public FakeDeathData(long startTime, int duration, String deathMessage) {
            this.startTime = startTime;
            this.duration = duration;
            this.deathMessage = deathMessage;
        }
    }
    
    /**
     * The cooldown is counted in game ticks from the stored last fake death time, and both
     * cooldown and chance depend on the horror phase. Nothing is recorded here, so the cooldown
     * only restarts when the caller goes on to call triggerFakeDeath.
     */
    public static boolean shouldTriggerFakeDeath(ServerPlayer player) {
        if (!Config.areFakeDeathsEnabled() || !Config.isHorrorEnabled()) {
            return false;
        }
        
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        long currentTime = player.level().getGameTime();
        long timeSinceLastFakeDeath = currentTime - progress.getLastFakeDeathTime();
        
        long cooldown = Config.getFakeDeathCooldown(progress.getPhase());
        if (timeSinceLastFakeDeath < cooldown) {
            return false;
        }
        
        double chance = Config.getFakeDeathChance(progress.getPhase());
        return random.nextDouble() < chance;
    }
    
    public static void triggerFakeDeath(ServerPlayer player) {
        HorrorProgress.HorrorProgressData progress = HorrorProgress.getProgress(player);
        // Stamping the time first makes later shouldTriggerFakeDeath calls fail the cooldown
        // check.
        progress.setLastFakeDeathTime(player.level().getGameTime());

        // Blindness lasts 100 ticks and nausea 200 ticks, both at amplifier 0.
        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0));
        player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 200, 0));
        
        String deathMessage = getRandomFakeDeathMessage(player.getName().getString(), progress.getPhase());
        // The duration ranges from 80 to 199 ticks, so the 40-tick fade-out never starts before
        // the 20-tick fade-in has finished.
        int duration = 80 + random.nextInt(120);
        
        FakeDeathData fakeDeathData = new FakeDeathData(System.currentTimeMillis(), duration, deathMessage);
        fakeDeathStates.put(player.getUUID(), fakeDeathData);

        cyvavia.LOGGER.debug("Triggered fake death for player {}", player.getName().getString());
    }
    
    private static String getRandomFakeDeathMessage(String playerName, int phase) {
        String[] basicMessages = {
            playerName + " was consumed by the void",
            playerName + " couldn't escape their fate",
            playerName + " fell out of reality",
            playerName + " was erased from existence",
            playerName + " dissolved into shadows"
        };
        
        String[] advancedMessages = {
            playerName + " was claimed by something that shouldn't exist",
            playerName + " experienced a fatal error in reality.exe",
            playerName + " was deleted by an unknown process",
            playerName + " became one with the corruption",
            playerName + " was overwritten by null data",
            playerName + " suffered a segmentation fault in their soul",
            playerName + " was caught in an infinite death loop",
            playerName + " experienced stack overflow while dying"
        };
        
        // Phase 2 and above draw from the eight advanced messages; lower phases draw from the five
        // basic ones.
        String[] messages = phase >= 2 ? advancedMessages : basicMessages;
        return messages[random.nextInt(messages.length)];
    }

    @OnlyIn(Dist.CLIENT)
    public static class FakeDeathScreen extends Screen {
        private final String deathMessage;
        private final int maxDuration;
        private int ticksShown = 0;
        private int fadeAlpha = 0;
        private boolean fadingOut = false;
        
        public FakeDeathScreen(String deathMessage, int duration) {
            super(Component.literal("Game Over"));
            this.deathMessage = deathMessage;
            this.maxDuration = duration;
        }
        
        @Override
        public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            super.render(guiGraphics, mouseX, mouseY, partialTick);
            
            // At tick 10 the fade-in alpha is 10*255/20 = 127. With maxDuration 120, fading starts
            // at tick 80, and at tick 100 fadeOutTicks is 20, giving 255 - 127 = 128.
            if (!fadingOut && ticksShown < 20) {
                fadeAlpha = Math.min(255, ticksShown * 255 / 20);
            } else if (fadingOut) {
                int fadeOutTicks = ticksShown - (maxDuration - 40);
                fadeAlpha = Math.max(0, 255 - (fadeOutTicks * 255 / 40));
            } else {
                fadeAlpha = 255;
            }
            
            // Alpha goes into the top byte of the ARGB colour, so the fill is black at that
            // opacity.
            guiGraphics.fill(0, 0, this.width, this.height, (fadeAlpha << 24) | 0x000000);
            
            if (fadeAlpha > 0) {
                Component message = Component.literal(deathMessage);
                int textColor = (fadeAlpha << 24) | 0xFF0000;
                guiGraphics.drawCenteredString(this.font, message, this.width / 2, this.height / 2 - 20, textColor);
                
                // A new random score is drawn on every render call, so the shown number keeps
                // changing.
                Component scoreText = Component.literal("Score: " + random.nextInt(10000));
                int scoreColor = (fadeAlpha << 24) | 0xFFFFFF;
                guiGraphics.drawCenteredString(this.font, scoreText, this.width / 2, this.height / 2 + 10, scoreColor);
                
                // The Respawn label is plain text, not a button, and disappears once fading out
                // begins.
                if (!fadingOut) {
                    Component respawnText = Component.literal("Respawn");
                    int respawnColor = (fadeAlpha << 24) | 0xFFFFFF;
                    guiGraphics.drawCenteredString(this.font, respawnText, this.width / 2, this.height / 2 + 40, respawnColor);
                }
            }
        }
        
        @Override
        public void tick() {
            super.tick();
            ticksShown++;
            
            // fadingOut is set only here, so the fade-out branch in render starts on the tick that
            // reaches maxDuration - 40.
            if (ticksShown >= maxDuration - 40 && !fadingOut) {
                fadingOut = true;
            }
            
            // This is the only way the screen closes, because Escape is disabled and all clicks
            // and keys are consumed.
            if (ticksShown >= maxDuration) {
                Minecraft.getInstance().setScreen(null);
            }
        }
        
        @Override
        public boolean isPauseScreen() {
            return false;
        }
        
        @Override
        public boolean shouldCloseOnEsc() {
            return false;
        }
        
        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            return true;
        }
        
        @Override
        public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
            return true;
        }
    }
    
    /**
     * The screen opens only if this runs within 100 ms of startTime, so a later call never shows
     * it; this is also the only place a single entry is removed, once it is older than 10 seconds.
     */
    @OnlyIn(Dist.CLIENT)
    public static void checkFakeDeathTrigger() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null) {
            UUID playerUUID = minecraft.player.getUUID();
            FakeDeathData fakeDeathData = fakeDeathStates.get(playerUUID);
            
            if (fakeDeathData != null) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - fakeDeathData.startTime < 100) {
                    minecraft.setScreen(new FakeDeathScreen(fakeDeathData.deathMessage, fakeDeathData.duration));
                }

                if (currentTime - fakeDeathData.startTime > 10000) {
                    fakeDeathStates.remove(playerUUID);
                }
            }
        }
    }
    
    @OnlyIn(Dist.CLIENT)
    @SubscribeEvent
    public static void onScreenOpen(ScreenEvent.Opening event) {
        if (event.getScreen() instanceof DeathScreen) {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.player != null) {
                UUID playerUUID = minecraft.player.getUUID();
                FakeDeathData fakeDeathData = fakeDeathStates.get(playerUUID);
                
                if (fakeDeathData != null) {
                    long currentTime = System.currentTimeMillis();
                    // duration counts ticks at 50 ms each, so a 120-tick fake death suppresses the
                    // real death screen for 6000 ms after startTime.
                    if (currentTime - fakeDeathData.startTime < fakeDeathData.duration * 50) {
                        event.setCanceled(true);
                    }
                }
            }
        }
    }
    
    /**
     * Drops every pending entry, including any whose screen has not opened yet.
     */
    public static void clearFakeDeathStates() {
        fakeDeathStates.clear();
    }
}
