package io.github.valtetor.easymobspawncontrol;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * discard <mobId> shows and discard <mobId> <percent> sets one mob's discard chance, the chance
 * that a mob of that type is removed as it is added to the world. The same tree sits under
 * easymsc, easymobspawncontrol and at root level.
 */
public class DiscardCommand {

    /** Returns a fresh builder on every call, so the trees it is added to share no builders. */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("discard")
                .requires(RegisterServerCommands::canUseCommands)
                .then(Commands.argument("mobId", StringArgumentType.string())
                        .executes(ctx -> {
                            String mobId = StringArgumentType.getString(ctx, "mobId");
                            // Rounded to a whole percent, as the mob panel's slider shows it.
                            int percent = (int) Math.round(Storage.getDiscardChance(mobId) * 100);
                            ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.discard.show", mobId, percent), false);
                            return 1;
                        })
                        .then(Commands.argument("percent", IntegerArgumentType.integer(0, 100))
                                .executes(ctx -> {
                                    String mobId = StringArgumentType.getString(ctx, "mobId");
                                    int percent = IntegerArgumentType.getInteger(ctx, "percent");
                                    Map<String, Double> chances = new HashMap<>(Storage.discardChances);
                                    // Stored as a fraction like spawnrate: 25 becomes 0.25. As with
                                    // the mob panel's slider, 0 removes the mob's entry.
                                    if (percent > 0) chances.put(mobId, percent / 100.0);
                                    else chances.remove(mobId);
                                    Storage.saveDiscardChances(chances);
                                    ctx.getSource().sendSuccess(() -> Component.translatable("easymobspawncontrol.command.discard.set", mobId, percent), true);
                                    return 1;
                                })));
    }

    /** Registers the same discard tree as the root command /discard. */
    public static void registerRoot(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(build());
    }
}
