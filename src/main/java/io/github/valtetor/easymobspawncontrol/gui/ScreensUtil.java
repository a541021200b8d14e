/*
 * Opens a warning-style Cleanup screen that reports how many preview mob ids the parent
 * SpawnControlScreen lists as missing. It offers a button that removes them and an OK button that
 * returns to the parent. init stores the parent's list before super.init runs, and both the footer
 * and the message read that stored list.
 */
package io.github.valtetor.easymobspawncontrol.gui;

import io.github.valtetor.easymobspawncontrol.gui.screens.SpawnControlScreen;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.layouts.Layout;
import net.minecraft.client.gui.layouts.LinearLayout;
import net.minecraft.client.gui.screens.multiplayer.WarningScreen;
import net.minecraft.network.chat.Component;

public class ScreensUtil {

    public static void openCleanupScreen(SpawnControlScreen parent) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreenAndShow(new WarningScreen(Component.literal("Cleanup"), Component.literal(""), Component.literal(""), Component.literal("")) {
            // Starts as an empty list instead of null, so the isEmpty checks are safe before init
            // runs.
            private List<String> missingMobs = List.of();

            // Only switches the message to its "done" wording; missingMobs is not reloaded, so the
            // count still shows how many ids were removed.
            private boolean removed = false;

            protected Layout addFooterButtons() {
                LinearLayout layout = new LinearLayout(100, 45, LinearLayout.Orientation.VERTICAL);
                int buttonWidth = 200;
                int buttonHeight = 20;
                int buttonY = height - 60;
                int centerX = width / 2;

                // Hides and disables the warning screen's stopShowing control, which this screen
                // does not use.
                if (stopShowing != null) {
                    stopShowing.visible = false;
                    stopShowing.active = false;
                }

                // The clear-all button appears only when something is missing, and it sits 25 px
                // above the OK button.
                if (!missingMobs.isEmpty()) {
                    layout.addChild(Button.builder(Component.translatable("easy_mob_spawn_control.clear_all"), (button) -> {
                        parent.removeMissingPreviewMobIds();
                        removed = true;
                    }).bounds(centerX - buttonWidth / 2, buttonY - 25, buttonWidth, buttonHeight).build());
                }

                layout.addChild(
                        Button.builder(Component.translatable("gui.ok"), (button) -> {
                            minecraft.setScreenAndShow(parent);
                        }).bounds(centerX - buttonWidth / 2, buttonY, buttonWidth, buttonHeight).build());
                return layout;
            }

            @Override
            protected void init() {
                missingMobs = parent.getMissingPreviewMobIds();
                super.init();
            }

            @Override
            public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
                super.extractRenderState(graphics, mouseX, mouseY, partialTick);

                // An empty list shows the "not found" text; otherwise the count is shown with the
                // found wording until removal, then with the done wording.
                if (missingMobs.isEmpty()) {
                    graphics.centeredText(font, Component.translatable("gui.easy_mob_spawn_control.missing_mob_ids_not_found"), width / 2, height / 2, -1);
                } else {
                    if (!removed) {
                        graphics.centeredText(font, Component.translatable("gui.easy_mob_spawn_control.missing_mob_ids_found", missingMobs.size()), width / 2, height / 2, -1);
                    } else {
                        graphics.centeredText(font, Component.translatable("gui.easy_mob_spawn_control.missing_mob_ids_found_done", missingMobs.size()), width / 2, height / 2, -1);
                    }
                }
            }
        });
    }
}
