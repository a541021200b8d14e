/*
 * Edits an existing biome spawn entry, or creates a new one, in the preview map held by
 * SpawnControlScreen, then returns to the BiomeSpawnsScreen it came from. The constructor picks
 * the title and the availability selector, loads biome ids for completion and starts the hint at
 * the player's current biome. init builds the form and fills it from the existing entry, from a
 * preset mob id, or with blanks. rebuildWidgets stashes field text before the widgets are
 * recreated and puts it back afterwards, so values survive both resizes and the round trip through
 * BiomeSelectScreen. save checks the text, stores a new Storage.BiomeSpawn under the typed name,
 * moves assignments on a rename and tells the parent screen what changed.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.Storage;
import io.github.valtetor.easymobspawncontrol.gates.MobSelector;
import io.github.valtetor.easymobspawncontrol.gui.FilteredEditBox;
import io.github.valtetor.easymobspawncontrol.gui.ImageButton;
import io.github.valtetor.easymobspawncontrol.gui.MobAvailability;
import io.github.valtetor.easymobspawncontrol.gui.NavButton;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class BiomeSpawnEditScreen extends Screen {
	private final SpawnControlScreen spawnControlScreen;
	private final BiomeSpawnsScreen parent;
	/**
	 * Null means a new entry is being created; this choice drives the title, how init fills the
	 * form, the duplicate check and rename handling in save.
	 */
	private final String originalSpawnId;



	/**
	 * When set, it seeds the availability selector, the default name and the category, and lets
	 * the category button turn red when the chosen category differs from this mob's category.
	 */
	@Nullable
	private final String presetMobId;

	private EditBox spawnNameField;
	private EditBox biomeField;
	private EditBox weightField;
	private EditBox minField;
	private EditBox maxField;
	private Button categoryButton;
	private Button saveButton;
	private net.minecraft.client.gui.components.Button availabilityButton;
	/**
	 * May stay null when there is no existing entry and no preset mob; it is passed as is to
	 * MobAvailability.describe and open.
	 */
	private MobSelector availability;
	/**
	 * Candidate ids for prefix completion; the first id in list order that matches wins.
	 */
	private final java.util.List<String> allBiomeIds = new java.util.ArrayList<>();
	/**
	 * The remaining suffix of the first biome id that starts with the typed text; it is drawn in
	 * grey after the text and appended on Tab, and empty means there is no suggestion.
	 */
	private String biomeHint = "";
	private String playerBiomeId = "";

	/**
	 * Set by the BiomeSelectScreen callback and used exactly once by rebuildWidgets, which then
	 * resets it to null.
	 */
	private @Nullable String selectScreenBiomes = null;

	/**
	 * selectedCategory is the value saved; defaultCategory is only the reference that
	 * refreshCategoryButton compares against.
	 */
	private MobCategory selectedCategory;
	private MobCategory defaultCategory;

	private Component status;

	/**
	 * These copies carry values across rebuildWidgets, because init recreates every field and
	 * would otherwise lose the typed text.
	 */
	private String savedSpawnName = "";
	private String savedBiomeText = "";
	private String savedWeight = "";
	private String savedMin = "";
	private String savedMax = "";
	private MobCategory savedSelectedCategory = null;
	private MobCategory savedDefaultCategory = null;

	public BiomeSpawnEditScreen(SpawnControlScreen spawnControlScreen, BiomeSpawnsScreen parent, String groupId) {
		this(spawnControlScreen, parent, groupId, null);
	}

	public BiomeSpawnEditScreen(SpawnControlScreen spawnControlScreen, BiomeSpawnsScreen parent, String groupId,
	                            @Nullable String presetMobId) {
		super(groupId != null
				? Component.translatable("screen.easy_mob_spawn_control.edit_biome_spawn")
				: Component.translatable("screen.easy_mob_spawn_control.new_biome_spawn"));
		this.spawnControlScreen = spawnControlScreen;
		this.parent = parent;
		this.originalSpawnId = groupId;
		this.presetMobId = presetMobId;

		// Only an entry already in the preview map supplies its selector; otherwise a non-blank
		// preset mob id yields a selector for that single type.
		if (groupId != null && spawnControlScreen.getPreviewBiomeSpawns().containsKey(groupId)) {
			Storage.BiomeSpawn existing = spawnControlScreen.getPreviewBiomeSpawns().get(groupId);
			this.availability = existing.availability == null ? null : existing.availability.copy();
		} else if (presetMobId != null && !presetMobId.isBlank()) {
			this.availability = MobSelector.ofType(presetMobId);
		}

		loadAllBiomeIds();
		updateBiomeHint("");

		// With a level loaded, the hint starts as the player's current biome id and replaces the
		// empty hint set just above; if there is no player, both stay empty.
		if (Minecraft.getInstance().level != null) {
			var player = Minecraft.getInstance().player;
			if (player != null) {
				var biomeHolder = player.level().getBiome(player.blockPosition());
				var biomeKey = biomeHolder.unwrapKey();
				if (biomeKey.isPresent()) {
					playerBiomeId = biomeKey.get().identifier().toString();
				} else {
					playerBiomeId = "";
				}
			}

			biomeHint = playerBiomeId;
		}
	}

	/**
	 * Takes the ids from the refreshed cache. Only when the cache is empty and a level is loaded
	 * does it fall back to the biome registry keys, sorted as strings, so "minecraft:badlands"
	 * comes before "minecraft:beach".
	 */
	private void loadAllBiomeIds() {
		allBiomeIds.clear();
		io.github.valtetor.easymobspawncontrol.gui.BiomeListCache.refresh();
		allBiomeIds.addAll(io.github.valtetor.easymobspawncontrol.gui.BiomeListCache.get());
		if (allBiomeIds.isEmpty() && Minecraft.getInstance().level != null) {
			var biomeRegistry = Minecraft.getInstance().level.registryAccess()
					.lookupOrThrow(net.minecraft.core.registries.Registries.BIOME);

			allBiomeIds.addAll(biomeRegistry.keySet().stream()
					.map(Identifier::toString)
					.sorted()
					.collect(java.util.stream.Collectors.toList()));
		}
	}

	@Override
	protected void init() {
		super.init();
		// Widgets sit in a 150-wide column centred on the screen, with rows 24 apart starting at y
		// 25; for example, a width of 400 gives x 125 and puts the category row at y 169.
		int x = this.width / 2 - 75;
		int y = 25;
		int w = 150;
		int gap = 24;

		spawnNameField = new FilteredEditBox(this.font, x, y, w, 20, Component.empty(),
				t -> t.isEmpty() || t.matches("[a-zA-Z0-9_.:\\-]+"));
		spawnNameField.setTooltip(Tooltip.create(Component.translatable("gui.easy_mob_spawn_control.tooltip.name_id_field")));
		spawnNameField.setMaxLength(128);
		this.addRenderableWidget(spawnNameField);

		availabilityButton = net.minecraft.client.gui.components.Button.builder(
						Component.literal(MobAvailability.describe(availability)),
						b -> MobAvailability.open(this, availability, selector -> {
							availability = selector;
							if (availabilityButton != null) availabilityButton.setMessage(Component.literal(MobAvailability.describe(selector)));
						}))
				.bounds(x, y + gap, w, 20)
				.build();
		availabilityButton.setTooltip(Tooltip.create(Component.translatable("gui.easy_mob_spawn_control.availability_tip")));
		this.addRenderableWidget(availabilityButton);

		// Accepts lower-case ids, commas and the characters # * / ; as typed; each accepted edit
		// also recomputes the completion hint from the candidate text.
		biomeField = new FilteredEditBox(this.font, x, y + gap * 2, w, 20, Component.empty(), t -> {
			boolean allowed = t.isEmpty() || t.matches("[a-z0-9_:,.#*/;\\-]+");
			if (allowed) {
				updateBiomeHint(t.toLowerCase(Locale.ROOT));
			}
			return allowed;
		});
		biomeField.setMaxLength(Integer.MAX_VALUE);
		biomeField.setTooltip(Tooltip.create(Component.translatable("easy_mob_spawn_control.tooltip.biome_field")));
		this.addRenderableWidget(biomeField);

		// Opens BiomeSelectScreen with the biomes currently typed. Its callback stores the joined
		// selection and returns this screen, and rebuildWidgets then writes that selection into
		// the field.
		ImageButton biomeSelectBtn = new io.github.valtetor.easymobspawncontrol.gui.ImageButton(
				Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/select.png"),
				biomeField.getX() + biomeField.getWidth() + 3,
				biomeField.getY(),
				b -> Minecraft.getInstance()
						.setScreenAndShow(new io.github.valtetor.easymobspawncontrol.gui.screens.BiomeSelectScreen(
								this,
								Integer.MAX_VALUE,
								this.parseBiomeList(biomeField.getValue()),
								(l) -> {
									selectScreenBiomes = String.join(",", l);
									// Keeping savedBiomeText in step means restoreFields already
									// shows the new selection before rebuildWidgets applies it
									// again.
									savedBiomeText = selectScreenBiomes;
									return this;
								}
						)));
		this.addRenderableWidget(biomeSelectBtn);

		weightField = new FilteredEditBox(this.font, x, y + gap * 3, w, 20, Component.empty(),
				t -> t.isEmpty() || t.matches("\\d+"));
		weightField.setTooltip(Tooltip.create(Component.translatable("gui.easy_mob_spawn_control.spawn_weight_tip")));
		// Limits of four digits for weight and three for min and max keep Integer.parseInt in save
		// from overflowing; the largest values are 9999 and 999.
		weightField.setMaxLength(4);
		this.addRenderableWidget(weightField);

		minField = new FilteredEditBox(this.font, x, y + gap * 4, w, 20, Component.empty(),
				t -> t.isEmpty() || t.matches("\\d+"));
		minField.setTooltip(Tooltip.create(Component.translatable("gui.easy_mob_spawn_control.tooltip.biome_spawn_min")));
		minField.setMaxLength(3);
		this.addRenderableWidget(minField);

		maxField = new FilteredEditBox(this.font, x, y + gap * 5, w, 20, Component.empty(),
				t -> t.isEmpty() || t.matches("\\d+"));
		maxField.setTooltip(Tooltip.create(Component.translatable("gui.easy_mob_spawn_control.tooltip.biome_spawn_max")));
		maxField.setMaxLength(3);
		this.addRenderableWidget(maxField);

		categoryButton = Button.builder(Component.translatable("gui.easy_mob_spawn_control.category"),
						btn -> toggleCategory())
				.bounds(x, y + gap * 6, w, 20)
				.build();
		this.addRenderableWidget(categoryButton);

		saveButton = NavButton.checkmark(5, this.height - 25, 60, 20, "gui.easy_mob_spawn_control.save",
				b -> save());
		this.addRenderableWidget(saveButton);
		this.addRenderableWidget(NavButton.cancel(70, this.height - 25,
				b -> Minecraft.getInstance().setScreenAndShow(parent)));

		// There are three fill paths: an existing entry, a new entry for a preset mob, or a blank
		// new entry that defaults to CREATURE.
		if (originalSpawnId != null && spawnControlScreen.getPreviewBiomeSpawns().containsKey(originalSpawnId)) {
			fillFromGroup(originalSpawnId, spawnControlScreen.getPreviewBiomeSpawns().get(originalSpawnId));
			// When editing an existing entry with a preset mob, the category comes from the entry
			// but the default becomes the mob's own category, so a mismatch shows red.
			if (presetMobId != null) {
				EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.tryParse(presetMobId)).orElse(null);
				if (type != null) defaultCategory = type.getCategory();
				refreshCategoryButton();
			} else {
				resetCategory();
			}
		} else {
			clearFields();
			if (presetMobId != null) {
				// Picks a name not yet in the preview map, starting from the mob id itself.
				spawnNameField.setValue(defaultGroupId(presetMobId));
				try {
					EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.tryParse(presetMobId)).orElse(null);
					// An unknown mob id, or any failure during the lookup, falls back to CREATURE.
					selectedCategory = type != null ? type.getCategory() : MobCategory.CREATURE;
				} catch (Exception ignored) {
					selectedCategory = MobCategory.CREATURE;
				}
				defaultCategory = selectedCategory;
				refreshCategoryButton();
			} else {
				resetCategory();
			}
		}
	}

	/**
	 * The order matters. Values are captured before super rebuilds and re-runs init, which would
	 * overwrite them, then restored over whatever init filled in. Any pending selection from the
	 * biome select screen is applied last.
	 */
	@Override
	protected void rebuildWidgets() {

		saveCurrentValues();
		
		super.rebuildWidgets();
		
		restoreFields();

		if (selectScreenBiomes != null) {
			biomeField.setValue(selectScreenBiomes);
			selectScreenBiomes = null;
			savedBiomeText = biomeField.getValue();
		}

		refreshCategoryButton();
	}

	/**
	 * The null checks cover a call made before init has created the fields; a null category never
	 * overwrites an earlier saved one.
	 */
	private void saveCurrentValues() {
		if (spawnNameField != null) savedSpawnName = spawnNameField.getValue();
		if (biomeField != null) savedBiomeText = biomeField.getValue();
		if (weightField != null) savedWeight = weightField.getValue();
		if (minField != null) savedMin = minField.getValue();
		if (maxField != null) savedMax = maxField.getValue();

		if (selectedCategory != null) savedSelectedCategory = selectedCategory;
		if (defaultCategory != null) savedDefaultCategory = defaultCategory;
	}

	private void restoreFields() {
		clearFields();
		spawnNameField.setValue(savedSpawnName);
		biomeField.setValue(savedBiomeText);
		weightField.setValue(savedWeight);
		minField.setValue(savedMin);
		maxField.setValue(savedMax);

		if (savedSelectedCategory != null) selectedCategory = savedSelectedCategory;
		if (savedDefaultCategory != null) defaultCategory = savedDefaultCategory;
		
		// This runs only when no category has been set so far; it then applies the same preset
		// defaults that init uses.
		if (presetMobId != null && originalSpawnId == null && (savedSelectedCategory == null && selectedCategory == null)) {
			spawnNameField.setValue(defaultGroupId(presetMobId));
			try {
				EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.tryParse(presetMobId)).orElse(null);
				selectedCategory = type != null ? type.getCategory() : MobCategory.CREATURE;
			} catch (Exception ignored) {
				selectedCategory = MobCategory.CREATURE;
			}
			defaultCategory = selectedCategory;
		}
		refreshCategoryButton();
	}

	private void fillFromGroup(String groupId, Storage.BiomeSpawn spawn) {
		spawnNameField.setValue(groupId);
		// Ids are sorted and joined with commas, so the set {"b", "a"} is shown as "a,b".
		biomeField.setValue(spawn.biomeIds != null && !spawn.biomeIds.isEmpty()
				? spawn.biomeIds.stream().sorted().collect(Collectors.joining(","))
				: "");
		weightField.setValue(String.valueOf(spawn.weight));
		minField.setValue(String.valueOf(spawn.minCount));
		maxField.setValue(String.valueOf(spawn.maxCount));
		selectedCategory = spawn.getCategory();
		defaultCategory = spawn.getCategory();
		refreshCategoryButton();
	}

	private void clearFields() {
		spawnNameField.setValue("");
		biomeField.setValue("");
		weightField.setValue("");
		minField.setValue("");
		maxField.setValue("");
	}

	/**
	 * For example, with "minecraft:plains" in the list, the text "minecraft:pl" gives the hint
	 * "ains"; empty text or no match clears the hint.
	 */
	private void updateBiomeHint(String text) {
		if (text.isEmpty()) {
			biomeHint = "";
			return;
		}
		java.util.List<String> matches = allBiomeIds.stream()
				.filter(b -> b.toLowerCase(java.util.Locale.ROOT).startsWith(text))
				.limit(1)
				.toList();
		biomeHint = matches.isEmpty() ? "" : matches.get(0).substring(text.length());
	}

	/**
	 * Only fills values that are still null, so a category that was already chosen is kept.
	 */
	private void resetCategory() {
		if (selectedCategory == null) selectedCategory = MobCategory.CREATURE;
		if (defaultCategory == null) defaultCategory = selectedCategory;
		refreshCategoryButton();
	}

	private void refreshCategoryButton() {
		if (categoryButton == null || selectedCategory == null) return;
		// Red appears only in preset mob mode, when the selected category differs from the
		// default; otherwise the label is white.
		ChatFormatting color = presetMobId != null
				? (defaultCategory != null && selectedCategory != defaultCategory ? ChatFormatting.RED : ChatFormatting.WHITE)
				: ChatFormatting.WHITE;
		categoryButton.setMessage(Component.literal(selectedCategory.getName()).withStyle(color));
	}

	/**
	 * Steps through MobCategory in declaration order and wraps from the last value to the first.
	 * If the current value is null, idx stays 0, so the second constant is chosen.
	 */
	private void toggleCategory() {
		MobCategory[] categories = MobCategory.values();
		int idx = 0;
		for (int i = 0; i < categories.length; i++) {
			if (categories[i] == selectedCategory) {
				idx = i;
				break;
			}
		}
		selectedCategory = categories[(idx + 1) % categories.length];
		refreshCategoryButton();
	}

	private void save() {
		String groupId = spawnNameField.getValue().trim();
		String biomeText = biomeField.getValue().trim();
		String weightStr = weightField.getValue().trim();
		String minStr = minField.getValue().trim();
		String maxStr = maxField.getValue().trim();

		// All fields except the biome list are required; an empty biome set is allowed, and the
		// form labels it as "any".
		if (groupId.isEmpty() || weightStr.isEmpty() || minStr.isEmpty() || maxStr.isEmpty()) {
			status = Component.translatable("gui.easy_mob_spawn_control.invalid_entry");
			return;
		}
		// The duplicate check is skipped when the name is unchanged, so an entry can be saved over
		// itself.
		if (!groupId.equals(originalSpawnId) && spawnControlScreen.getPreviewBiomeSpawns().containsKey(groupId)) {
			status = Component.translatable("gui.easy_mob_spawn_control.duplicate_entry");
			return;
		}

		try {
			Set<String> biomeIds = parseBiomeList(biomeText);
			int weight = Integer.parseInt(weightStr);
			// Min is raised to at least 1 and max to at least min, and both are written back to
			// the fields. For example, min "0" and max "0" become 1 and 1. A weight of 0 is
			// rejected.
			int minCount = Math.max(1, Integer.parseInt(minStr));
			int maxCount = Math.max(minCount, Integer.parseInt(maxStr));
			if (weight <= 0) {
				status = Component.translatable("gui.easy_mob_spawn_control.invalid_entry");
				return;
			}
			minField.setValue(String.valueOf(minCount));
			maxField.setValue(String.valueOf(maxCount));
			if (selectedCategory == null) {
				return;
			}

			Storage.BiomeSpawn spawn = new Storage.BiomeSpawn(biomeIds, selectedCategory, weight, minCount, maxCount);
			spawn.name = groupId;
			spawn.availability = availability == null ? null : availability.copy();
			Storage.BiomeSpawn original = originalSpawnId == null ? null : spawnControlScreen.getPreviewBiomeSpawns().get(originalSpawnId);
			// An entry that removes default spawns keeps that type after editing.
			if (original != null && original.isDefaultSpawnsRemover()) {
				spawn.type = Storage.BiomeSpawn.BiomeSpawnType.REMOVE_DEFAULT;
			}

			String finalId = groupId;
			// On a rename, the old key is dropped and every assignment set that held the old id
			// gets the new id in its place.
			if (originalSpawnId != null && !originalSpawnId.equals(finalId)) {
				spawnControlScreen.getPreviewBiomeSpawns().remove(originalSpawnId);
				for (Set<String> set : spawnControlScreen.getPreviewBiomeSpawnAssignments().values()) {
					if (set.remove(originalSpawnId)) set.add(finalId);
				}
			}

			spawnControlScreen.getPreviewBiomeSpawns().put(finalId, spawn);

			// The parent is shown before it is notified, and it receives either afterRename or
			// afterEdit.
			Minecraft.getInstance().setScreenAndShow(parent);
			if (parent != null) {
				if (originalSpawnId != null && !originalSpawnId.equals(finalId)) {
					parent.afterRename(originalSpawnId, finalId);
				} else parent.afterEdit(finalId);

				// Only new entries made for a preset mob are marked as created and selected in the
				// parent.
				if (originalSpawnId == null && presetMobId != null) {
					parent.markCreated(finalId);
					parent.selectSpawn(finalId);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing for a new entry; otherwise it removes the entry through SpawnControlScreen and
	 * returns to the parent.
	 */
	private void deleteGroup() {
		if (originalSpawnId == null) {
			return;
		}
		spawnControlScreen.removeBiomeSpawn(originalSpawnId);
		Minecraft.getInstance().setScreenAndShow(parent);
	}

	/**
	 * Appends _2, _3 and so on until the key is free; if "minecraft:zombie" and
	 * "minecraft:zombie_2" are taken, it returns "minecraft:zombie_3".
	 */
	private String defaultGroupId(String base) {
		String id = base;
		int counter = 2;
		while (spawnControlScreen.getPreviewBiomeSpawns().containsKey(id)) {
			id = base + "_" + counter++;
		}
		return id;
	}

	/**
	 * Trims each comma-separated part and drops blanks and duplicates while keeping first-seen
	 * order, so " a, ,b,a" becomes [a, b].
	 */
	private Set<String> parseBiomeList(String text) {
		Set<String> out = new LinkedHashSet<>();
		for (String part : text.split(",")) {
			String s = part.trim();
			if (!s.isEmpty()) {
				out.add(s);
			}
		}
		return out;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		int keyCode = event.key();
		// Tab accepts the suggested biome id completion
		if (keyCode == GLFW.GLFW_KEY_TAB && biomeField.isFocused() && !biomeHint.isEmpty()) {
			// Appends the suffix and recomputes the hint from the completed text; returning true
			// stops Tab from also moving focus.
			biomeField.setValue(biomeField.getValue() + biomeHint);
			biomeHint = "";
			updateBiomeHint(biomeField.getValue().toLowerCase(Locale.ROOT));
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);

		graphics.centeredText(this.font, title, this.width / 2, 8, -1);

		// Grey text starts 5 pixels after the typed text. A blank field shows the "any"
		// placeholder instead of a hint.
		if (biomeField.getValue().isBlank()) {
			graphics.text(this.font, Component.translatable("easy_mob_spawn_control.any"),
					biomeField.getX() + font.width(biomeField.getValue()) + 5,
					biomeField.getY() + 6,
					0xFF808080);
		} else if (!biomeHint.isEmpty()) {
			graphics.text(this.font, Component.literal(biomeHint),
					biomeField.getX() + font.width(biomeField.getValue()) + 5,
					biomeField.getY() + 6,
					0xFF808080);
		}

		drawLeftLabel(graphics, spawnNameField, Component.translatable("gui.easy_mob_spawn_control.spawn_name"));
		drawLeftLabel(graphics, availabilityButton, Component.translatable("gui.easy_mob_spawn_control.available_to_label"));
		drawLeftLabel(graphics, biomeField, Component.translatable("gui.easy_mob_spawn_control.biome_id"));
		drawLeftLabel(graphics, weightField, Component.translatable("gui.easy_mob_spawn_control.weight"));
		drawLeftLabel(graphics, minField, Component.translatable("gui.easy_mob_spawn_control.min_count"));
		drawLeftLabel(graphics, maxField, Component.translatable("gui.easy_mob_spawn_control.max_count"));
		drawLeftLabel(graphics, categoryButton, Component.translatable("gui.easy_mob_spawn_control.category"));



		// status is set only by failed save attempts and is drawn in red above the bottom buttons.
		if (status != null) {
			graphics.centeredText(this.font, status, this.width / 2, this.height - 68, 0xFFFF5555);
		}
	}

	/**
	 * Right-aligns the label so it ends 8 pixels left of the widget; the offset of 6 centres the
	 * text on a widget 20 pixels high.
	 */
	private void drawLeftLabel(GuiGraphicsExtractor graphics, net.minecraft.client.gui.components.AbstractWidget field, Component text) {
		int labelX = field.getX() - 8 - this.font.width(text);
		int labelY = field.getY() + 6;
		graphics.text(this.font, text, labelX, labelY, -1);
	}
}
