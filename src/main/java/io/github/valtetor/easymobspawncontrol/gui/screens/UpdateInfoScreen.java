/*
 * Shows a notice for an available mod update, with buttons that open two download pages, skip this
 * version, or go back. Skip and Back both return to parent, which stays null until setParent is
 * called. Skip writes latestVersion to CommonConfig.skipUpdate and saves the config. init and
 * extractRenderState both measure from y = height / 5, so buttons and text stay lined up.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import com.mojang.blaze3d.Blaze3D;

import io.github.valtetor.easymobspawncontrol.CommonConfig;
import io.github.valtetor.easymobspawncontrol.UpdateChecker;
import io.github.valtetor.easymobspawncontrol.gui.NavButton;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class UpdateInfoScreen extends Screen {
    private final UpdateChecker.UpdateInfo updateInfo;
    private Screen parent;

    public UpdateInfoScreen(UpdateChecker.UpdateInfo updateInfo) {
        super(Component.literal("Update Available"));
        this.updateInfo = updateInfo;
    }

    public void setParent(Screen parent) {
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        int centerX = width / 2;
        // All offsets are measured from this y; for a height of 240, y is 48 and the first button
        // sits at 148.
        int y = height / 5;

        // Opens the project's download page in the system browser; the screen stays open.
        addRenderableWidget(Button.builder(Component.literal("CurseForge"), btn ->
                        Blaze3D.openUri(java.net.URI.create("https://www.curseforge.com/minecraft/mc-mods/easy-mob-spawn-control"))
                ).bounds(centerX - 100, y + 100, 200, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Modrinth"), btn ->
                        Blaze3D.openUri(java.net.URI.create("https://modrinth.com/mod/easy-mob-spawn-control"))
                ).bounds(centerX - 100, y + 125, 200, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Skip This Version"), btn -> {
            // The version string is stored and saved at once, before returning to parent.
            CommonConfig.skipUpdate = updateInfo.latestVersion;
            CommonConfig.save();
            minecraft.setScreenAndShow(parent);
        }).bounds(centerX - 100, y + 150, 200, 20).build());

        addRenderableWidget(NavButton.back(centerX - 50, y + 180, 100, 20, btn -> minecraft.setScreenAndShow(parent)));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int centerX = width / 2;
        int y = height / 5;

        graphics.centeredText(font, Component.literal("\u00a76\u00a7lUpdate Available"), centerX, y, 0xFFFFAA00);
        graphics.centeredText(font, Component.literal("Latest Version: " + updateInfo.latestVersion), centerX, y + 25, 0xFFFFFFFF);
        graphics.centeredText(font, Component.literal("Released: " + updateInfo.releaseDate), centerX, y + 45, 0xFFFFFFFF);

        // Lines step 12 px from y+70, and the first button sits at y+100, so three lines (y+70,
        // 82, 94) fit above it; later lines are not drawn.
        String[] lines = updateInfo.details.split("\n");
        int textY = y + 70;
        for (String line : lines) {
            if (textY >= y + 100) break;
            graphics.centeredText(font, Component.literal(line), centerX, textY, 0xFFDDDDDD);
            textY += 12;
        }
    }
}
