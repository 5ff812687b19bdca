/*
 * Adds horror effects to the singleplayer world-selection and world-creation screens, and only
 * does anything while Config.isHorrorEnabled() is true. Screen-init events pick a random
 * translated message and start a countdown. On world creation, reflection also hides the screen's
 * game-mode and difficulty cycle buttons. Screen-render events draw that message until the
 * countdown ends, add occasional red or grey glitch text, and relabel mode and difficulty widgets.
 * Every path shares the static timer and message fields, so both screens feed one message slot.
 * Public helpers report Survival and Hard as the forced settings, and cleanup() clears the shared
 * state.
 */
package com.cyvavia.client;

import com.cyvavia.Config;

import java.lang.reflect.Field;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "cyvavia", value = Dist.CLIENT)
public class SingleplayerCorruptionHandler {
    
    private static final Random random = new Random();
    /**
     * Shared timestamp: corruptWorldCreationScreen and handleSingleplayerCorruption both read and
     * reset it, so each one's cooldown also delays the other.
     */
    private static long lastCorruptionTime = 0;
    private static boolean showCorruptedMessage = false;
    /**
     * Counts rendered frames, not milliseconds; renderCorruptedMessage removes one per frame while
     * the message shows.
     */
    private static int corruptionTimer = 0;
    private static String currentCorruptedMessage = "";
    
    // Mensages corruptuts que es mostraran en la pantalla de mode de joc
    private static final String[] SINGLEPLAYER_MESSAGE_KEYS = {
        "cyvavia.singleplayer.forced",
        "cyvavia.singleplayer.chosen",
        "cyvavia.singleplayer.locked_mode",
        "cyvavia.singleplayer.no_escape",
        "cyvavia.singleplayer.difficulty_forced"
    };
    
    private static final String[] WORLD_CREATION_MESSAGE_KEYS = {
        "cyvavia.world_creation.nightmare",
        "cyvavia.world_creation.entities",
        "cyvavia.world_creation.fears",
        "cyvavia.world_creation.prison",
        "cyvavia.world_creation.protocol"
    };
    
    /**
     * Runs after a screen has built its widgets, so the reflective button lookups below find
     * fields that are already filled.
     */
    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!Config.isHorrorEnabled()) return;
        
        Screen screen = event.getScreen();
        
        // Detecta quan s'obre la pantalla de selecció de món (mode singleplayer)
        if (screen instanceof SelectWorldScreen) {
            corruptSingleplayerMenu();
        }
        
        // Detecta quan es crea un nou món
        if (screen instanceof CreateWorldScreen createWorldScreen) {
            // Both calls can schedule a message, and each use of scheduleCorruptedMessage
            // overwrites the one before, so at most one message is ever pending.
            restrictWorldCreationToSurvival(createWorldScreen);
            corruptWorldCreationScreen();
        }
    }
    
    /**
     * Runs after the screen has drawn itself, so everything drawn here lies on top of the vanilla
     * screen.
     */
    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        if (!Config.isHorrorEnabled()) return;
        
        Screen screen = event.getScreen();
        
        if (screen instanceof SelectWorldScreen || screen instanceof CreateWorldScreen) {
            handleSingleplayerCorruption(event.getGuiGraphics(), screen);
            renderCorruptedMessage(event.getGuiGraphics(), screen);
        }
    }
    
    /**
     * With a 0.7 chance, about seven of every ten openings show a message from the singleplayer
     * key set.
     */
    private static void corruptSingleplayerMenu() {
        // 70% de probabilitat que mostri un missatge corrupte quan s'obre el menú de singleplayer
        if (random.nextFloat() < 0.7f) {
            scheduleCorruptedMessage();
        }
    }
    
    public static void restrictWorldCreationToSurvival(CreateWorldScreen createWorldScreen) {
        try {
            // Scans every field CreateWorldScreen declares and matches cycle buttons by a
            // lowercased field name, because the screen offers no public handle to those widgets.
            Field[] fields = CreateWorldScreen.class.getDeclaredFields();
            
            for (Field field : fields) {
                // Can throw when module access is denied; the outer catch then ends the scan
                // early, but the message scheduling below still runs.
                field.setAccessible(true);
                Object value = field.get(createWorldScreen);
                
                // Busca el botó de mode de joc pel nom del camp
                if (value instanceof net.minecraft.client.gui.components.CycleButton<?> cycleButton) {
                    String fieldName = field.getName().toLowerCase();
                    // The substring "mode" also covers "gamemode", so any cycle-button field with
                    // "mode" anywhere in its name is disabled and hidden.
                    if (fieldName.contains("gamemode") || fieldName.contains("mode")) {
                        // Desactiva el botó de joc per a fer que el mode sigui només Supervivència
                        try {
                            cycleButton.active = false;
                            cycleButton.visible = false;
                        } catch (Exception e) {
                            // Ignora si no funciona
                        }
                    }
                }
                
                // Busca botó de dificultat també
                if (value instanceof net.minecraft.client.gui.components.CycleButton<?> cycleButton) {
                    String fieldName = field.getName().toLowerCase();
                    if (fieldName.contains("difficulty")) {
                        // Desactiva el botó de dificultat perquè la dificultat HARD sigui la única possible
                        try {
                            cycleButton.active = false;
                            cycleButton.visible = false;
                        } catch (Exception e) {
                            // Ignora si no funciona
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Ignora errors
        }
        
        // Programa el missatge corrupte
        if (random.nextFloat() < 0.8f) {
            // Sits outside the try, so a failed reflection scan still leaves this 0.8 chance of a
            // world-creation message.
            scheduleCorruptedMessage(true);
        }
    }
    
    private static void corruptWorldCreationScreen() {
        // Pot programar un missatge corrupte, com a màxim un cop cada 2 segons
        long currentTime = System.currentTimeMillis();
        // The 2000 ms gate uses strict greater-than; the timestamp is reset even when the 0.6 roll
        // fails, so a failed roll still starts a new cooldown.
        if (currentTime - lastCorruptionTime > 2000) { // 2 segons d'espera (cooldown)
            if (random.nextFloat() < 0.6f) {
                scheduleCorruptedMessage(true);
            }
            lastCorruptionTime = currentTime;
        }
    }
    
    private static void handleSingleplayerCorruption(GuiGraphics graphics, Screen screen) {
        // The threshold is redrawn on every frame as 3000 plus 0 to 6999, so 3000 to 9999 ms; with
        // 4000 ms elapsed and a draw of 500, the 3500 threshold is passed and a glitch may fire.
        long currentTime = System.currentTimeMillis();
        
        // Apareixen periòdicament fallades visuals
        if (currentTime - lastCorruptionTime > 3000 + random.nextInt(7000)) {
            if (random.nextFloat() < 0.5f) {
                triggerSingleplayerGlitch(graphics, screen);
            }
            // Reset whether or not the 0.5 roll drew the glitch, so each window yields at most one
            // glitch.
            lastCorruptionTime = currentTime;
        }
        
        // De tant en tant corromp els botons visibles
        if (random.nextFloat() < 0.1f) {
            // Rolled once per rendered frame, so at about 60 frames per second the buttons are
            // relabelled several times a second.
            corruptVisibleButtons(screen);
        }
    }
    
    private static void triggerSingleplayerGlitch(GuiGraphics graphics, Screen screen) {
        String[] glitchTexts = {
            "SURVIVAL ONLY",
            "NO OTHER OPTIONS",
            "CHOICE REMOVED",
            "LOCKED MODE",
            "FORCED SELECTION",
            "YOU HAVE NO POWER HERE",
            "THE GAME DECIDES",
            "SURVIVAL = PERMANENT",
            "MODE: UNCHANGEABLE",
            "LOCKED BY ENTITY_404"
        };
        
        String glitchText = glitchTexts[random.nextInt(glitchTexts.length)];
        // nextInt needs a positive bound, so the screen must be wider than 200 and taller than
        // 100; x then falls in 50 to width minus 151.
        int x = random.nextInt(screen.width - 200) + 50;
        int y = random.nextInt(screen.height - 100) + 50;
        int color = random.nextBoolean() ? 0xFFFF0000 : 0xFF666666;
        
        graphics.drawString(Minecraft.getInstance().font, glitchText, x, y, color);
    }
    
    private static void corruptVisibleButtons(Screen screen) {
        try {
            // Renderables are matched by their lowercased label text, so the matching ignores
            // case.
            for (Renderable renderable : screen.renderables) {
                if (renderable instanceof net.minecraft.client.gui.components.AbstractWidget button) {
                    String buttonText = button.getMessage().getString().toLowerCase();
                    
                    // Corrupting button text based on what it contains
                    if (buttonText.contains("creative")) {
                        // The branches are checked in order and only the first match changes a
                        // label; new labels such as "[LOCKED]" contain no keyword, so later passes
                        // skip them, while "Survival" and "Hard" labels still match and are set
                        // again each time.
                        button.setMessage(net.minecraft.network.chat.Component.literal("█████████ [LOCKED]"));
                        button.active = false;
                    } else if (buttonText.contains("spectator")) {
                        button.setMessage(net.minecraft.network.chat.Component.literal("█████████ [REMOVED]"));
                        button.active = false;
                    } else if (buttonText.contains("adventure")) {
                        button.setMessage(net.minecraft.network.chat.Component.literal("█████████ [DENIED]"));
                        button.active = false;
                    } else if (buttonText.contains("peaceful")) {
                        button.setMessage(net.minecraft.network.chat.Component.literal("███████ [NOT ALLOWED]"));
                        button.active = false;
                    } else if (buttonText.contains("easy")) {
                        button.setMessage(net.minecraft.network.chat.Component.literal("███ [DISABLED]"));
                        button.active = false;
                    } else if (buttonText.contains("normal")) {
                        button.setMessage(net.minecraft.network.chat.Component.literal("██████ [UNAVAILABLE]"));
                        button.active = false;
                    } else if (buttonText.contains("survival")) {
                        // Deixa supervivència activada però amb etiqueta forçada
                        button.setMessage(net.minecraft.network.chat.Component.literal("Survival [ONLY OPTION]"));
                    } else if (buttonText.contains("hard")) {
                        // Keep hard visible but mark it as forced
                        button.setMessage(net.minecraft.network.chat.Component.literal("Hard [FORCED]"));
                    }
                }
            }
        } catch (Exception e) {
            // Ignora errors
        }
    }
    
    private static void scheduleCorruptedMessage() {
        scheduleCorruptedMessage(false);
    }
    
    private static void scheduleCorruptedMessage(boolean worldCreation) {
        showCorruptedMessage = true;
        // Lasts 80 to 139 frames, for example 80 plus a draw of 59 gives 139.
        corruptionTimer = 80 + random.nextInt(60); // frames de renderitzat
        
        String[] messageKeys = worldCreation ? WORLD_CREATION_MESSAGE_KEYS : SINGLEPLAYER_MESSAGE_KEYS;
        String selectedKey = messageKeys[random.nextInt(messageKeys.length)];
        // Resolved to a string now, in the language active at scheduling time, and not looked up
        // again while rendering.
        currentCorruptedMessage = net.minecraft.network.chat.Component.translatable(selectedKey).getString();
    }
    
    private static void renderCorruptedMessage(GuiGraphics graphics, Screen screen) {
        // Both the flag and a positive timer are needed, so a cleared timer hides the message even
        // if the flag is still set.
        if (showCorruptedMessage && corruptionTimer > 0) {
            // The backing strip is drawn from y 20 to 60 across the full width, with 0x80 alpha
            // for a half-transparent black behind the text.
            int centerX = screen.width / 2;
            int topY = 30;
            
            // Renderitza el missatge corrupte amb efectes visuals
            graphics.fill(0, topY - 10, screen.width, topY + 30, 0x80000000);
            
            // Renderiza missatge amb format especial
            graphics.drawCenteredString(
                Minecraft.getInstance().font,
                currentCorruptedMessage,
                centerX,
                topY,
                0xFFFF6666
            );
            
            // Apareix corrupcions aleatòries
            if (random.nextFloat() < 0.3f) {
                // Half as many blocks as the message has characters, so a 20-character message
                // gives 10 blocks, jittered by -3 to +2 pixels on each axis.
                String glitchLine = "█".repeat(currentCorruptedMessage.length() / 2);
                graphics.drawCenteredString(
                    Minecraft.getInstance().font,
                    glitchLine,
                    centerX + random.nextInt(6) - 3,
                    topY + random.nextInt(6) - 3,
                    0xFF333333
                );
            }
            
            // Only frames on which the message is actually rendered use up the countdown, so
            // leaving both screens pauses it.
            corruptionTimer--;
            if (corruptionTimer <= 0) {
                showCorruptedMessage = false;
            }
        }
    }
    
    // Mètodes públics
    public static GameType getForcedGameType() {
        // Returns null when horror is off, so callers must treat null as "no forced mode";
        // getForcedDifficulty follows the same rule.
        if (Config.isHorrorEnabled()) {
            return GameType.SURVIVAL;
        }
        return null;
    }
    
    public static Difficulty getForcedDifficulty() {
        if (Config.isHorrorEnabled()) {
            return Difficulty.HARD;
        }
        return null;
    }
    
    public static boolean isGameModeSelectionDisabled() {
        return Config.isHorrorEnabled();
    }
    
    public static boolean isDifficultySelectionDisabled() {
        return Config.isHorrorEnabled();
    }
    
    /**
     * Returns the original text when horror is off; otherwise, with a 0.4 chance, it returns a
     * translated world-creation message instead.
     */
    public static String getCorruptedWorldCreationMessage(String original) {
        if (!Config.isHorrorEnabled()) return original;
        
        if (random.nextFloat() < 0.4f) {
            String selectedKey = WORLD_CREATION_MESSAGE_KEYS[random.nextInt(WORLD_CREATION_MESSAGE_KEYS.length)];
            return net.minecraft.network.chat.Component.translatable(selectedKey).getString();
        }
        return original;
    }
    
    public static void forceWorldSettings(CreateWorldScreen createWorldScreen) {
        // Força supervivència i dificultat HARD als camps de la pantalla de creació del món
        try {
            // Works field by field: a value already holding a GameType or Difficulty is replaced
            // by type, and fields whose names mention gamemode, gametype or difficulty are then
            // also set by name.
            Field[] fields = CreateWorldScreen.class.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                Object value = field.get(createWorldScreen);
                
                // Força el camp de GameType a SURVIVAL
                if (value instanceof GameType && value != GameType.SURVIVAL) {
                    // Reading into a local first means these type checks test the old value; the
                    // name-based writes that follow may then overwrite the same field again.
                    field.set(createWorldScreen, GameType.SURVIVAL);
                }
                
                // Força el camp de dificultat a HARD
                if (value instanceof Difficulty && value != Difficulty.HARD) {
                    field.set(createWorldScreen, Difficulty.HARD);
                }
                
                // També força els camps segons el seu nom
                if (field.getName().toLowerCase().contains("gamemode") || 
                    field.getName().toLowerCase().contains("gametype")) {
                    try {
                        // A name match whose field type does not fit GameType throws here, and the
                        // inner catch lets the loop carry on to the other fields.
                        field.set(createWorldScreen, GameType.SURVIVAL);
                    } catch (Exception e) {
                        // Ignora errors
                    }
                }
                
                if (field.getName().toLowerCase().contains("difficulty")) {
                    try {
                        field.set(createWorldScreen, Difficulty.HARD);
                    } catch (Exception e) {
                        // Ignora errors
                    }
                }
            }
        } catch (Exception e) {
            // Fallo silenciós
        }
    }
    
    /**
     * Resets every mutable static field, so the next init starts with no message and no cooldown;
     * the Random is not reset.
     */
    public static void cleanup() {
        showCorruptedMessage = false;
        corruptionTimer = 0;
        currentCorruptedMessage = "";
        lastCorruptionTime = 0;
    }
}
