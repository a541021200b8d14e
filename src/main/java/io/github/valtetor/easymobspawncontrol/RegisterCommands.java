/*
 * Registers two client-side chat commands, easymobspawncontrol and the shorter easymsc, with
 * identical trees: the bare command or "gui" opens the main control GUI, and "misc" opens the misc
 * screen. Each handler queues the screen change on the client thread and returns at once.
 */
package io.github.valtetor.easymobspawncontrol;

import com.mojang.brigadier.CommandDispatcher;

import io.github.valtetor.easymobspawncontrol.gui.screens.MiscScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Listens on the Forge event bus only in the client distribution.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT)
public class RegisterCommands {

    @SubscribeEvent
    public static void registerClientCommands(RegisterClientCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        dispatcher.register(Commands.literal("easymobspawncontrol")
            .then(Commands.literal("gui")
                .executes(ctx -> openMainGui()))
            .then(Commands.literal("misc")
                .executes(ctx -> openMiscGui()))
            .executes(ctx -> openMainGui()));
            
        // Duplicates the first tree as an alias, so any subcommand change must be made in both.
        dispatcher.register(Commands.literal("easymsc")
            .then(Commands.literal("gui")
                .executes(ctx -> openMainGui()))
            .then(Commands.literal("misc")
                .executes(ctx -> openMiscGui()))
            .executes(ctx -> openMainGui()));
    }
    
    private static int openMainGui() {
        // Queues the open via execute instead of opening during command dispatch.
        Minecraft.getInstance().execute(() -> ModClient.tryOpenControlGui(true));
        // Returning 1 reports one success to Brigadier.
        return 1;
    }
    
    private static int openMiscGui() {
        Minecraft.getInstance().execute(() -> Minecraft.getInstance().setScreenAndShow(new MiscScreen()));
        return 1;
    }
}
