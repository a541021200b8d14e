/*
 * Builds the option list for picking which mobs something applies to, and converts the chosen id
 * back into a MobSelector. The list begins with an empty-id "all mobs" entry, followed by one
 * "category:"-prefixed entry per mob category, followed by the individual mobs from
 * GateCatalogs.mobs(). open shows these options and runs the picked id through parse before
 * handing it to the callback. A null selector stands for all mobs throughout: parse returns null
 * for blank or invalid input, and describe turns null back into the all-mobs text.
 */
package io.github.valtetor.easymobspawncontrol.gui;

import io.github.valtetor.easymobspawncontrol.gates.MobSelector;
import io.github.valtetor.easymobspawncontrol.gui.screens.ValueSelectScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.MobCategory;

public final class MobAvailability {
	private static final String CATEGORY_PREFIX = "category:";

	private MobAvailability() {
	}

	public static List<ValueSelectScreen.Option> options() {
		List<ValueSelectScreen.Option> result = new ArrayList<>();
		String all = Component.translatable("gui.easy_mob_spawn_control.all_mobs").getString();
		// The empty id is what parse maps back to null, meaning all mobs.
		result.add(new ValueSelectScreen.Option("", all, all));

		String categoryText = Component.translatable("gui.easy_mob_spawn_control.mob_category").getString();
		for (MobCategory category : MobCategory.values()) {
			result.add(new ValueSelectScreen.Option(CATEGORY_PREFIX + category.getName(),
					category.getName(), categoryText));
		}

		result.addAll(GateCatalogs.mobs());
		return result;
	}

	public static MobSelector parse(String value) {
		if (value == null || value.isBlank()) {
			return null;
		}

		// For example, "category:monster" becomes a selector whose category is "monster". Any
		// other text is treated as an entity type id.
		if (value.startsWith(CATEGORY_PREFIX)) {
			MobSelector selector = new MobSelector();
			selector.category = value.substring(CATEGORY_PREFIX.length());
			// A selector that fails validation is returned as null, so bad input falls back to all
			// mobs instead of an unusable selector.
			return selector.isValid() ? selector : null;
		}

		MobSelector selector = MobSelector.ofType(value);
		return selector.isValid() ? selector : null;
	}

	public static String describe(MobSelector selector) {
		// Both null and invalid selectors are shown as the all-mobs text, matching what parse
		// produces.
		if (selector == null || !selector.isValid()) {
			return Component.translatable("gui.easy_mob_spawn_control.all_mobs").getString();
		}
		return selector.describe();
	}

	public static Component label(MobSelector selector) {
		return Component.translatable("gui.easy_mob_spawn_control.available_to", describe(selector));
	}

	public static void open(Screen parent, MobSelector current, Consumer<MobSelector> onSelect) {
		// The callback receives a MobSelector, or null for all mobs or an unparsable id.
		Minecraft.getInstance().setScreenAndShow(new ValueSelectScreen(parent,
				Component.translatable("screen.easy_mob_spawn_control.variants.select_mob"),
				options(),
				id -> onSelect.accept(parse(id))));
	}
}
