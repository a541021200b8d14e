// Plain stand-in of Minecraft's Commands for running Easy Mob Spawn Control here: the server's dispatcher, no vanilla commands.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;

import org.slf4j.Logger;

public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int CONTEXT_AMOUNT = 10;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public enum CommandSelection {
        ALL,
        DEDICATED,
        INTEGRATED
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /**
     * Runs a chat command (leading '/' optional). Syntax errors go back to the source as in the game:
     * the message, then a line with up to ten characters before the error and "<--[HERE]".
     */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(e.getRawMessage() instanceof Component c ? c : Component.literal(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                String context = (cursor > CONTEXT_AMOUNT ? "..." : "")
                        + e.getInput().substring(Math.max(0, cursor - CONTEXT_AMOUNT), cursor)
                        + e.getInput().substring(cursor) + "<--[HERE]";
                source.sendFailure(Component.literal(context));
            }
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", input, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }
}
