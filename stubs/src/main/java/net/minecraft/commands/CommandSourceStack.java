// Plain stand-in of Minecraft's CommandSourceStack for running Easy Mob Spawn Control here: only what the mod calls.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Who runs a command. Built by the stand-in server as
 * {@code new CommandSourceStack(server, playerOrNullForConsole, permissionLevel, output)}: a player's source
 * passes {@code player::sendSystemMessage} as output, the console its own sink. Replies (success and
 * failure alike) go to output; the broadcast to other operators is left out.
 */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final Consumer<Component> output;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel, Consumer<Component> output) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Null when the console runs the command. */
    public ServerPlayer getPlayer() {
        return player;
    }

    public boolean isPlayer() {
        return player != null;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        output.accept(message.get());
    }

    public void sendFailure(Component message) {
        output.accept(message);
    }
}
