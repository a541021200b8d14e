// Plain stand-in of Minecraft's Minecraft (the client) for running Easy Mob Spawn Control here: no window, no rendering.
// Boot (launcher): `Minecraft mc = new Minecraft();` makes the singleton; then `mc.joinWorld(connection, level, player,
// gameMode, integratedServerOrNull)` (null = remote server, hasSingleplayerServer() false) and `mc.disconnect()`.
// `mc.tick()` is one client tick. Screens open with setScreenAndShow; ScreenDriver lists and drives the open one;
// `mc.keyboardHandler.keyPress(key)` / `pressMapping(name)` press keys. Everything runs inline on the calling thread.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.server.IntegratedServer;

public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    private final Window window = new Window();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private ClientPacketListener connection;
    private IntegratedServer singleplayerServer;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Runs the task at once: the stand-in has one thread. */
    public void execute(Runnable task) {
        task.run();
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public Window getWindow() {
        return window;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    /** Opens the screen (null closes it): the first time it runs init(), when shown again it rebuilds, as in the game. */
    public void setScreenAndShow(Screen screen) {
        gui.setScreen(screen);
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Stand-in only: the client is now in a world. singleplayerServer is null when playing on a remote server. */
    public void joinWorld(ClientPacketListener connection, ClientLevel level, LocalPlayer player, MultiPlayerGameMode gameMode,
            IntegratedServer singleplayerServer) {
        this.connection = connection;
        this.level = level;
        this.player = player;
        this.gameMode = gameMode;
        this.singleplayerServer = singleplayerServer;
    }

    /** Stand-in only: leaves the world and closes any screen. */
    public void disconnect() {
        setScreenAndShow(null);
        connection = null;
        level = null;
        player = null;
        gameMode = null;
        singleplayerServer = null;
    }

    /** One client tick: Fabric's end-of-tick event, then the open screen's tick. */
    public void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        Screen screen = gui.screen();
        if (screen != null) {
            screen.tick();
        }
    }
}
