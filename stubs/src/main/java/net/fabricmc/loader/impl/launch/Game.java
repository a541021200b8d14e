// Plain stand-in of the game's start-up for running Easy Mob Spawn Control here: the mod's entrypoints, a server with
// one player "Player" and the client connected to it over the in-process loopback; tests and the launcher drive it.
package net.fabricmc.loader.impl.launch;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.fabricmc.loader.impl.Loopback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.ScreenDriver;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.level.Level;

public final class Game {
    private static final NameAndId PROFILE = new NameAndId(
            UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player");

    private final MinecraftServer server;
    private final ServerPlayer player;
    private final Minecraft client;
    private int serverChatRead;
    private int clientChatRead;

    private Game(boolean integrated, int permissionLevel) {
        client = new Minecraft();
        FabricLoaderImpl.INSTANCE.runEntrypoints();
        server = integrated ? new IntegratedServer(0L) : new DedicatedServer(0L);
        BiomeModifications.apply(server.registryAccess().lookupOrThrow(Registries.BIOME));
        server.start();
        if (permissionLevel > 0) server.getPlayerList().op(PROFILE, PermissionLevel.byId(permissionLevel));
        player = new ServerPlayer(server, server.overworld(), PROFILE);
        server.getPlayerList().placeNewPlayer(player);

        ClientLevel level = new ClientLevel(Level.OVERWORLD, server.registryAccess(), server.getWorldData(), 0L);
        LocalPlayer localPlayer = new LocalPlayer(level, PROFILE.id(), PROFILE.name());
        localPlayer.setPos(player.getX(), player.getY(), player.getZ());
        client.joinWorld(new ClientPacketListener(), level, localPlayer, new MultiPlayerGameMode(),
                integrated ? (IntegratedServer) server : null);
        Loopback.connect(server, player, client);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.getConnection(), ClientPlayNetworking::send, client);
    }

    /** The client with its integrated server; the player is an op of level 4. */
    public static Game integrated() {
        return new Game(true, 4);
    }

    public static Game integrated(int permissionLevel) {
        return new Game(true, permissionLevel);
    }

    /** A dedicated server and a client without a singleplayer server; the player is an op of level 4. */
    public static Game remote() {
        return new Game(false, 4);
    }

    public static Game remote(int permissionLevel) {
        return new Game(false, permissionLevel);
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    public Minecraft client() {
        return client;
    }

    /** Runs a chat command (with or without the slash) as the player, delivers the packets, returns the new chat lines. */
    public List<String> command(String command) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        deliverAll();
        return chat();
    }

    /** The chat lines the player got since the last call: from the server, then the client's own. */
    public List<String> chat() {
        List<String> lines = new ArrayList<>();
        serverChatRead = read(player.messages, serverChatRead, lines);
        if (client.player != null) clientChatRead = read(client.player.messages, clientChatRead, lines);
        return lines;
    }

    private static int read(List<Component> messages, int from, List<String> into) {
        for (int i = from; i < messages.size(); i++) into.add(messages.get(i).getString());
        return messages.size();
    }

    /** Each tick: a server tick, delivery of the queued packets both ways, a client tick. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            Loopback.deliver();
            client.tick();
        }
    }

    /** Presses the key of the named mapping (e.g. "key.easy_mob_spawn_control.openspawncrontrolscreen"), then ticks once. */
    public void pressKey(String name) {
        if (!client.keyboardHandler.pressMapping(name)) throw new IllegalArgumentException("No key mapping named " + name);
        tick(1);
    }

    public Screen screen() {
        return client.gui.screen();
    }

    /** The open screen's widgets, one line each, starting with the index that click and type take. */
    public List<String> widgets() {
        return ScreenDriver.describe();
    }

    /** Clicks the widget with this index, or else with exactly this text, then delivers the packets. */
    public void click(String textOrIndex) {
        boolean clicked = textOrIndex.matches("\\d+") ? ScreenDriver.click(Integer.parseInt(textOrIndex)) : ScreenDriver.click(textOrIndex);
        if (!clicked) throw new IllegalArgumentException("No widget " + textOrIndex + " to click");
        deliverAll();
    }

    /** Clicks the widget with this index to focus it, types the text into it, then delivers the packets. */
    public void type(int index, String text) {
        if (!ScreenDriver.click(index)) throw new IllegalArgumentException("No widget " + index + " to type into");
        ScreenDriver.type(text);
        deliverAll();
    }

    /** The client leaves: both sides' disconnect events fire and the player leaves the server. */
    public void disconnect() {
        if (!Loopback.isConnected()) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.getConnection(), client);
        client.disconnect();
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        server.getPlayerList().remove(player);
        Loopback.disconnect();
    }

    public void stop() {
        disconnect();
        server.stop();
    }

    /** Delivers packets both ways until none are left (answers to answers included). */
    private static void deliverAll() {
        for (int round = 0; round < 100 && Loopback.deliver() > 0; round++) {
        }
    }
}
