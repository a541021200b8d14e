package io.github.valtetor.easymobspawncontrol;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

/**
 * Settings screen with a single button; pressing it calls onClose.
 */
public class ConfigScreen extends Screen {

	private boolean inGame;

	private static final Component TITLE = Component.translatable("screen.easy_mob_spawn_control.config");
	private static final Component WARNING = Component.literal("Can't change while in game");


	public ConfigScreen() {
		super(TITLE);
	}

	@Override
	protected void init() {
		inGame = false;

		// The 100 by 20 button sits 20 from the left and 40 above height, so with height at
		// 240 its top is at y 200.
		this.addRenderableWidget(
				Button.builder(Component.translatable("gui.done"), (button) -> this.onClose())
						.bounds(20, this.height - 40, 100, 20)
						.build()
		);
	}

	@Override
	public void extractRenderState(@NotNull GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float delta) {
		super.extractRenderState(guiGraphics, mouseX, mouseY, delta);

		// Draw title
		guiGraphics.centeredText(this.font, this.title, this.width / 2, 15, 0xFFFFFFFF);

		if (inGame) {
			guiGraphics.centeredText(this.font, WARNING, this.width / 2, 60, 0xFFFF5555);
		}
	}
}
