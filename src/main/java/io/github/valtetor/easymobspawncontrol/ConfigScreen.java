package io.github.valtetor.easymobspawncontrol;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

/**
 * Settings screen with a single button; pressing it calls m_7379_.
 */
public class ConfigScreen extends Screen {

	private boolean inGame;

	private static final Component TITLE = Component.m_237115_("screen.easy_mob_spawn_control.config");
	private static final Component WARNING = Component.m_237113_("Can't change while in game");


	public ConfigScreen() {
		super(TITLE);
	}

	@Override
	protected void m_7856_() {
		inGame = false;

		// The 100 by 20 button sits 20 from the left and 40 above f_96544_, so with f_96544_ at
		// 240 its top is at y 200.
		this.m_142416_(
				Button.m_253074_(Component.m_237115_("gui.done"), (button) -> this.m_7379_())
						.m_252987_(20, this.f_96544_ - 40, 100, 20)
						.m_253136_()
		);
	}

	@Override
	public void m_88315_(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY, float delta) {
		this.m_280273_(guiGraphics);

		// Draw title
		guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 15, 0xFFFFFF);

		if (inGame) {
			guiGraphics.m_280653_(this.f_96547_, WARNING, this.f_96543_ / 2, 60, 0xFF5555);
		}

		super.m_88315_(guiGraphics, mouseX, mouseY, delta);
	}
}
