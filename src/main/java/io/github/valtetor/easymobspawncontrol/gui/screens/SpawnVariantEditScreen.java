/*
 * Builds a form for creating or editing one spawn-variant rule, made up of an id, an integer
 * priority, an optional mob, an optional dimension list and a list of gate conditions. Text values
 * and conditions live in the screen's own fields. Every rebuild replaces the widgets, so syncAll
 * first copies widget text back into those fields, and the ConditionsPanel rebuild then reads them
 * again, with the scroll offset carried across in pendingScroll. Each condition gets a
 * ConditionBlock whose UiType decides which rows it shows, and the block's sync writes those rows
 * onto its GateCondition. Picker screens open on top and deliver results through callbacks. Save
 * validates everything, hands a copied SpawnVariant to PreviewDataManager and returns to the
 * parent screen.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.gates.GateCondition;
import io.github.valtetor.easymobspawncontrol.gui.FilteredEditBox;
import io.github.valtetor.easymobspawncontrol.gui.GateCatalogs;
import io.github.valtetor.easymobspawncontrol.gui.ImageButton;
import io.github.valtetor.easymobspawncontrol.gui.MiscScrollPanel;
import io.github.valtetor.easymobspawncontrol.gui.NavButton;
import io.github.valtetor.easymobspawncontrol.gui.PreviewDataManager;
import io.github.valtetor.easymobspawncontrol.variants.SpawnVariant;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntitySpawnReason;
import org.lwjgl.glfw.GLFW;

/**
 * Edits one spawn-variant rule (see {@link SpawnVariant}).
 */
public final class SpawnVariantEditScreen extends Screen {

	/**
	 * Icon for the small select buttons placed at cx + 180, beside the dimensions field and beside
	 * value fields that have a picker.
	 */
	private static final Identifier SELECT_TEXTURE = Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/select.png");

	/**
	 * Screen shown again by back(), whether the form was saved or cancelled.
	 */
	private final Screen parent;
	private final PreviewDataManager data;
	/**
	 * Id the variant had when editing began, or empty for a new one; save uses it to let an
	 * unchanged id pass the duplicate check and to rename the stored variant when the id changes.
	 */
	private final String originalId;
	private final boolean isNew;
	/**
	 * Receives the final id after a successful save; may be null.
	 */
	private final Consumer<String> onSaved;
	/**
	 * Working copies of the rule's conditions in display order; ConditionBlocks edit these objects
	 * in place, and save copies them again into the new variant.
	 */
	private final List<GateCondition> conditions = new ArrayList<>();
	/**
	 * Text of the id and priority rows kept between rebuilds; priority stays a string until save
	 * parses it, so half-typed input is not lost.
	 */
	private String idValue;
	private String priorityValue;
	// null = applies to every mob
	private String mobValue;
	// blank = every dimension; otherwise saved as a list
	private String dimensionsValue;
	/**
	 * Current widgets, replaced by each ConditionsPanel rebuild; syncAll reads them before they
	 * are thrown away.
	 */
	private EditBox idField;
	private EditBox priorityField;
	private EditBox dimensionsField;
	private net.minecraft.client.gui.components.Button mobButton;
	private ConditionsPanel panel;
	private ImageButton saveButton;
	private ImageButton cancelButton;
	private net.minecraft.client.gui.components.Button addButton;
	/**
	 * The panel EditBox that receives key and character input, set by clicks inside the panel;
	 * null when no field has focus.
	 */
	private EditBox focusedField;
	/**
	 * Red message shown above the bottom buttons, set by a failed save and cleared by edits; null
	 * shows nothing.
	 */
	private Component status;
	/**
	 * Scroll offset captured before a rebuild and applied once the new panel exists; a negative
	 * value means nothing is pending.
	 */
	private float pendingScroll = -1.0f;

	/**
	 * Opens the form with no preset mob; for a new variant the default id is then based on
	 * "variant".
	 */
	public SpawnVariantEditScreen(Screen parent, PreviewDataManager data, SpawnVariant source, Consumer<String> onSaved) {
		this(parent, data, source, null, onSaved);
	}

	/**
	 * Add flow: the mob was picked first, so the variant applies to it and the id is derived from it.
	 * Edit flow ({@code source} non-null): {@code mobId} is ignored and the stored mob is kept.
	 */
	public SpawnVariantEditScreen(Screen parent, PreviewDataManager data, SpawnVariant source, String mobId, Consumer<String> onSaved) {
		super(Component.translatable(source == null
			? "screen.easy_mob_spawn_control.variants.new_title"
			: "screen.easy_mob_spawn_control.variants.edit_title"));
		this.parent = parent;
		this.data = data;
		this.onSaved = onSaved;
		this.isNew = source == null;
		// An empty originalId marks the add flow, and save only renames when it is non-empty.
		this.originalId = source == null ? "" : source.id;
		if (source == null) {
			// New variants get a free id, priority 100 and a blank dimension list, which means
			// every dimension.
			this.idValue = defaultId(mobId);
			this.priorityValue = "100";
			this.dimensionsValue = "";
			// A blank mob id is stored as null, which mobLabel shows as all mobs.
			this.mobValue = mobId == null || mobId.isBlank() ? null : mobId;
			// Start from one rule to fill in.
			GateCondition day = new GateCondition();
			day.type = "day";
			this.conditions.add(day);
		} else {
			this.idValue = source.id;
			this.priorityValue = String.valueOf(source.priority);
			this.mobValue = source.mob;
			// A null list and a list holding "*" both mean every dimension and show as a blank
			// field; otherwise, for example, [minecraft:overworld, minecraft:the_nether] becomes
			// "minecraft:overworld, minecraft:the_nether".
			this.dimensionsValue = source.dimensions == null || source.dimensions.contains("*") ? "" : String.join(", ", source.dimensions);
			if (source.conditions != null) {
				for (GateCondition condition : source.conditions) {
					// Conditions are copied, so edits made here and then cancelled leave the
					// source variant's conditions as they were.
					conditions.add(copy(condition));
				}
			}
		}
	}

	@Override
	protected void init() {
		super.init();
		// A rebuild discards the old fields, so any focus one of them held is dropped before the
		// panel creates new ones.
		focusedField = null;
		// Bottom bar: save at x 5, cancel at 70 and add condition at 140, each 25 pixels above the
		// bottom edge.
		saveButton = NavButton.checkmark(5, height - 25, 60, 20, "gui.easy_mob_spawn_control.save", b -> save());
		addRenderableWidget(saveButton);
		cancelButton = NavButton.cancel(70, height - 25, b -> back());
		addRenderableWidget(cancelButton);
		addButton = net.minecraft.client.gui.components.Button.builder(Component.translatable("screen.easy_mob_spawn_control.gates.add_condition"), b -> addCondition())
			.bounds(140, height - 25, 110, 20)
			.build();
		addRenderableWidget(addButton);
		// The panel fills the space between the 30-pixel title strip and the bottom bar, and its
		// constructor builds every row from the stored values.
		panel = new ConditionsPanel(0, 30, width, height - 60);
		// Restores the offset saved by rebuildWidgets once the new content height is known, then
		// resets the marker to -1 so it is applied only once.
		if (pendingScroll >= 0f) {
			panel.setScroll(pendingScroll);
			pendingScroll = -1f;
		}
	}

	@Override
	protected void rebuildWidgets() {
		// Typed text must reach the stored values first, because super.rebuildWidgets ends in
		// init, which builds new widgets from those values.
		syncAll();
		if (panel != null) {
			// The current scroll is kept so the rebuilt panel opens at the same place instead of
			// at the top.
			pendingScroll = panel.scrollDistance();
		}
		super.rebuildWidgets();
	}

	/**
	 * Copies every widget's text into the screen's values and each block's rows into its
	 * GateCondition; picker openers, add, remove and save all call this first so nothing typed is
	 * lost.
	 */
	private void syncAll() {
		if (idField != null) {
			idValue = idField.getValue();
		}
		if (priorityField != null) {
			priorityValue = priorityField.getValue();
		}
		if (dimensionsField != null) {
			dimensionsValue = dimensionsField.getValue();
		}
		if (panel != null) {
			panel.sync();
		}
	}

	/**
	 * New conditions start as day with no bounds; the rebuild then gives the new condition a block
	 * at the end of the list.
	 */
	private void addCondition() {
		syncAll();
		GateCondition condition = new GateCondition();
		condition.type = "day";
		conditions.add(condition);
		status = null;
		rebuildWidgets();
	}

	private void removeBlock(ConditionBlock block) {
		syncAll();
		// The block holds the very GateCondition stored in conditions, so removing it drops that
		// entry; the rebuild then renumbers the remaining blocks.
		conditions.remove(block.condition);
		status = null;
		rebuildWidgets();
	}

	private void openTypeSelect(ConditionBlock block) {
		syncAll();
		// One option per UiType: the enum name as the value, the translated label, and the
		// translated tooltip text.
		List<ValueSelectScreen.Option> options = new ArrayList<>();
		for (UiType type : UiType.values()) {
			options.add(new ValueSelectScreen.Option(type.name(), type.label().getString(), Component.translatable(type.tooltipKey).getString()));
		}
		Minecraft.getInstance().setScreenAndShow(new ValueSelectScreen(
				this,
				Component.translatable("screen.easy_mob_spawn_control.gates.type"),
				options,
				name -> {
					// The enum name round-trips through the picker, so valueOf gets back the
					// chosen type; applyTo stamps its JSON type and target, and clearValue wipes
					// the previous type's id or phases before the rebuild lays out the new rows.
					block.uiType = UiType.valueOf(name);
					block.uiType.applyTo(block.condition);
					block.clearValue();
					status = null;
					rebuildWidgets();
				}
		));
	}

	private void openSelect(ConditionBlock block) {
		syncAll();
		// Each select kind opens its matching picker; pickers that return a list use only the
		// first entry, and NONE opens nothing.
		switch (block.uiType.selectKind) {
			case CATEGORY ->
					Minecraft.getInstance().setScreenAndShow(new ValueSelectScreen(this, Component.translatable("screen.easy_mob_spawn_control.gates.select_category"), GateCatalogs.categories(), block::setValue));
			case MOB -> {
				Set<String> initial = new LinkedHashSet<>();
				// The mob picker is preselected with the current id only when that id resolves to
				// an entity type, so a mistyped id starts with nothing chosen.
				if (block.condition.id != null && GateCondition.entityType(block.condition.id) != null) {
					initial.add(block.condition.id);
				}
				Minecraft.getInstance().setScreenAndShow(new MobSelectScreen(this, 1, initial, null, selection -> {
					// An empty selection leaves the current value unchanged.
					if (!selection.isEmpty()) {
						block.setValue(selection.get(0));
					}
					return this;
				}));
			}
			case ADVANCEMENT ->
					Minecraft.getInstance().setScreenAndShow(new ValueSelectScreen(this, Component.translatable("screen.easy_mob_spawn_control.gates.select_advancement"), GateCatalogs.advancements(), block::setValue));
			case WEATHER ->
					Minecraft.getInstance().setScreenAndShow(new ValueSelectScreen(this, Component.translatable("screen.easy_mob_spawn_control.gates.select_weather"), GateCatalogs.weathers(), block::setValue));
			case BIOME ->
					Minecraft.getInstance().setScreenAndShow(new ValueSelectScreen(this, Component.translatable("screen.easy_mob_spawn_control.gates.select_biome"), GateCatalogs.biomes(), block::setValue));
			case STRUCTURE -> {
				// Unlike the mob picker, the structure picker always starts with nothing selected.
				StructureSelectScreen screen = new StructureSelectScreen(this, 1, Set.of(), selection -> {
					if (!selection.isEmpty()) {
						block.setValue(selection.get(0));
					}
					return this;
				});
				Minecraft.getInstance().setScreenAndShow(screen);
			}
			case SPAWN_REASON ->
					Minecraft.getInstance().setScreenAndShow(new ValueSelectScreen(this, Component.translatable("screen.easy_mob_spawn_control.gates.select_spawn_reason"), GateCatalogs.spawnReasons(), block::setValue));
			default -> {
			}
		}
	}

	private void openMobSelect() {
		syncAll();
		List<ValueSelectScreen.Option> options = new ArrayList<>();
		// The empty-string option comes first and stands for every mob; the catalog's mobs follow
		// in catalog order.
		options.add(new ValueSelectScreen.Option("", Component.translatable("screen.easy_mob_spawn_control.variants.all_mobs").getString()));
		options.addAll(GateCatalogs.mobs());
		Minecraft.getInstance().setScreenAndShow(new ValueSelectScreen(
				this,
				Component.translatable("screen.easy_mob_spawn_control.variants.select_mob"),
				options,
				id -> {
					// The picked id is stored and the mob button is relabelled directly, without a
					// rebuild; an empty id goes back to null, meaning every mob.
					mobValue = id == null || id.isEmpty() ? null : id;
					if (mobButton != null) {
						mobButton.setMessage(mobLabel());
					}
				}
		));
	}

	private Component mobLabel() {
		String name = mobValue == null || mobValue.isBlank()
				? Component.translatable("screen.easy_mob_spawn_control.variants.all_mobs").getString()
				: mobValue;
		return Component.translatable("screen.easy_mob_spawn_control.variants.mob_value", name);
	}

	private void openDimensionSelect() {
		syncAll();
		// The dimension picker works on a set: the field is split on commas and trimmed, and a
		// blank field preselects "*"; for example "a, , b" gives {a, b}.
		Set<String> selected = new LinkedHashSet<>();
		if (dimensionsValue != null && !dimensionsValue.isBlank()) {
			for (String part : dimensionsValue.split(",")) {
				String trimmed = part.trim();
				if (!trimmed.isEmpty()) {
					selected.add(trimmed);
				}
			}
		} else {
			selected.add("*");
		}
		Minecraft.getInstance().setScreenAndShow(new DimensionSelectScreen(this, selected, result -> {
			// An empty result, or one containing "*", is stored as a blank field, the same form
			// the constructor uses for every dimension.
			if (result.isEmpty() || result.contains("*")) {
				dimensionsValue = "";
			} else {
				dimensionsValue = String.join(", ", result);
			}
			if (dimensionsField != null) {
				// The field is updated as well, because the next syncAll copies dimensionsField
				// back into dimensionsValue and would otherwise restore the old text.
				dimensionsField.setValue(dimensionsValue);
			}
		}));
	}

	private void save() {
		// Checks run in this order, and the first failure sets status and keeps the form open: id,
		// priority, mob, at least one condition, duplicate id, then each block.
		syncAll();
		String id = idValue == null ? "" : idValue.trim();
		if (id.isEmpty()) {
			status = Component.translatable("screen.easy_mob_spawn_control.variants.invalid_id");
			return;
		}
		int priority;
		try {
			// Any text that is not a whole int fails, such as "1.5" or an empty field; the
			// nine-character limit keeps typed digits at most 999999999, inside the int range.
			priority = Integer.parseInt(priorityValue == null ? "" : priorityValue.trim());
		} catch (NumberFormatException e) {
			status = Component.translatable("screen.easy_mob_spawn_control.variants.invalid_priority");
			return;
		}
		// A mob is optional, but a non-blank one must resolve to an entity type.
		if (mobValue != null && !mobValue.isBlank() && GateCondition.entityType(mobValue) == null) {
			status = Component.translatable("screen.easy_mob_spawn_control.gates.invalid_mob");
			return;
		}
		if (conditions.isEmpty()) {
			status = Component.translatable("screen.easy_mob_spawn_control.gates.invalid_conditions");
			return;
		}
		// Keeping the original id is allowed; any other id already in the map is rejected, so a
		// new variant cannot take an existing variant's key.
		if (!id.equals(originalId) && data.spawnVariants.containsKey(id)) {
			status = Component.translatable("screen.easy_mob_spawn_control.variants.duplicate_id");
			return;
		}
		// syncAll above has already synced the blocks, so validate sees the latest typed values
		// and invalidNumber flags.
		for (ConditionBlock block : panel.blocks) {
			Component error = validate(block);
			if (error != null) {
				status = error;
				return;
			}
		}

		// The saved variant gets fresh copies of the conditions, not the objects the blocks keep
		// editing.
		SpawnVariant variant = new SpawnVariant();
		variant.id = id;
		variant.priority = priority;
		variant.mob = mobValue == null || mobValue.isBlank() ? null : mobValue.trim();
		variant.dimensions = parseDimensions(dimensionsValue);
		variant.conditions = new ArrayList<>();
		for (GateCondition condition : conditions) {
			variant.conditions.add(copy(condition));
		}
		// Rename runs only in the edit flow when the id changed, and it runs before upsertVariant
		// writes the variant under its new id.
		if (!originalId.isEmpty() && !originalId.equals(id)) {
			data.renameVariant(originalId, id);
		}
		data.upsertVariant(variant);
		if (onSaved != null) {
			onSaved.accept(id);
		}
		back();
	}

	/**
	 * Returns the message for the first problem found in one block, or null when it passes; number
	 * parsing comes first, then the shared isValid check, then checks per JSON type.
	 */
	private Component validate(ConditionBlock block) {
		GateCondition condition = block.condition;
		if (block.invalidNumber) {
			return Component.translatable("screen.easy_mob_spawn_control.gates.invalid_number");
		}
		if (!condition.isValid()) {
			return Component.translatable("screen.easy_mob_spawn_control.gates.invalid_condition");
		}
		if ("kills".equals(condition.type)) {
			// kills with target category must name a known category, and kills with target type
			// must name a known entity type; target total needs no id.
			if ("category".equals(condition.target) && !GateCatalogs.categoryExists(condition.id)) {
				return Component.translatable("screen.easy_mob_spawn_control.gates.invalid_category");
			}
			if ("type".equals(condition.target) && GateCondition.entityType(condition.id) == null) {
				return Component.translatable("screen.easy_mob_spawn_control.gates.invalid_mob");
			}
		}
		if ("advancement".equals(condition.type) && !GateCatalogs.advancementExists(condition.id)) {
			return Component.translatable("screen.easy_mob_spawn_control.gates.invalid_advancement");
		}
		if ("moon_phase".equals(condition.type)) {
			if (condition.phases == null || condition.phases.isEmpty()) {
				return Component.translatable("screen.easy_mob_spawn_control.gates.invalid_moon");
			}
			// Each phase must lie in 0..7; for example "0, 9" parses to [0, 9] and fails on 9.
			for (int phase : condition.phases) {
				if (phase < 0 || phase > 7) {
					return Component.translatable("screen.easy_mob_spawn_control.gates.invalid_moon");
				}
			}
		}
		// Weather ids are compared ignoring case, so "Rain" passes; a null id fails.
		if ("weather".equals(condition.type)
				&& (condition.id == null
				|| (!condition.id.equalsIgnoreCase("clear")
				&& !condition.id.equalsIgnoreCase("rain")
				&& !condition.id.equalsIgnoreCase("thunder")))) {
			return Component.translatable("screen.easy_mob_spawn_control.gates.invalid_weather");
		}
		if ("spawn_reason".equals(condition.type)) {
			boolean known = false;
			// A spawn reason must match an EntitySpawnReason constant name ignoring case, so
			// "natural" matches NATURAL; a null id matches none and fails.
			for (EntitySpawnReason type : EntitySpawnReason.values()) {
				if (type.name().equalsIgnoreCase(condition.id)) {
					known = true;
					break;
				}
			}
			if (!known) {
				return Component.translatable("screen.easy_mob_spawn_control.gates.invalid_spawn_reason");
			}
		}
		return null;
	}

	/**
	 * Returns to the parent screen; used by cancel, onClose and a successful save.
	 */
	private void back() {
		if (minecraft != null) {
			minecraft.setScreenAndShow(parent);
		}
	}

	@Override
	public void onClose() {
		back();
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// super draws the bottom-bar widgets; the title, the panel and any status line are drawn
		// after it, with status in red 40 pixels above the bottom.
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.centeredText(font, title, width / 2, 8, 0xFFFFFFFF);
		if (panel != null) {
			panel.extractRenderState(graphics, mouseX, mouseY, partialTick);
		}
		if (status != null) {
			graphics.centeredText(font, status, width / 2, height - 40, 0xFFFF5555);
		}
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// A click goes to the bottom buttons first, then to the panel, which also handles its own
		// widgets and focus, and only then to the base screen.
		if (saveButton.mouseClicked(event, doubleClick)) {
			return true;
		}
		if (cancelButton.mouseClicked(event, doubleClick)) {
			return true;
		}
		if (addButton.mouseClicked(event, doubleClick)) {
			return true;
		}
		if (panel != null && panel.mouseClicked(event, doubleClick)) {
			return true;
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		// The release goes to the panel and then to the base screen, without stopping early, so a
		// drag that started in either one ends.
		if (panel != null) {
			panel.mouseReleased(event);
		}
		return super.mouseReleased(event);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		if (panel != null && panel.mouseDragged(event, dragX, dragY)) {
			return true;
		}
		return super.mouseDragged(event, dragX, dragY);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		// Scrolling goes to the panel only when the pointer is over it; elsewhere the base screen
		// handles it.
		if (panel != null && panel.isMouseOver(mouseX, mouseY)) {
			return panel.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
		}
		return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
	}

	@Override
	public boolean keyPressed(KeyEvent keyEvent) {
		int keyCode = keyEvent.key();
		// A focused, active and visible field gets keys first; Backspace and Escape are consumed
		// even when the field ignores them, so Escape does not reach the base screen's close
		// handling while a field is focused.
		if (focusedField != null && focusedField.active && focusedField.visible) {
			if (focusedField.keyPressed(keyEvent)) {
				return true;
			}
			if (keyCode == GLFW.GLFW_KEY_BACKSPACE || keyCode == GLFW.GLFW_KEY_ESCAPE) {
				return true;
			}
		}
		return super.keyPressed(keyEvent);
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		// Typed characters go only to the focused field; with no field focused they go to the base
		// screen.
		if (focusedField != null && focusedField.active && focusedField.visible) {
			return focusedField.charTyped(event);
		}
		return super.charTyped(event);
	}

	/**
	 * Unfocuses the previous field before focusing the new one, so at most one EditBox holds
	 * focus; null clears focus.
	 */
	private void setScreenFocus(EditBox field) {
		if (focusedField != null) {
			focusedField.setFocused(false);
		}
		focusedField = field;
		if (field != null) {
			field.setFocused(true);
		}
	}

	private String defaultId(String mobId) {
		// Tries the base name, then appends _2, _3 and so on until the id is unused; for example,
		// with minecraft:zombie and minecraft:zombie_2 taken it returns minecraft:zombie_3.
		String base = mobId == null || mobId.isBlank() ? "variant" : mobId;
		String id = base;
		int counter = 2;
		while (data.spawnVariants.containsKey(id)) {
			id = base + "_" + counter++;
		}
		return id;
	}

	private static GateCondition copy(GateCondition source) {
		// Copies field by field; phases gets its own list, so editing the copy's phases leaves the
		// source's list alone.
		GateCondition copy = new GateCondition();
		copy.type = source.type;
		copy.min = source.min;
		copy.max = source.max;
		copy.id = source.id;
		copy.target = source.target;
		copy.source = source.source;
		copy.radius = source.radius;
		copy.holder = source.holder;
		copy.phases = source.phases == null ? null : new ArrayList<>(source.phases);
		return copy;
	}

	/**
	 * Scrolling area holding the fixed rows and every condition block; widgets are kept with their
	 * unscrolled y, and labels carry their own base y, so scrolling only shifts positions.
	 */
	private final class ConditionsPanel extends MiscScrollPanel {
		/**
		 * allWidgets and baseYs are parallel lists: entry i of baseYs is the y that widget i has
		 * at scroll 0.
		 */
		private final List<AbstractWidget> allWidgets = new ArrayList<>();
		private final List<Integer> baseYs = new ArrayList<>();
		private final List<Label> labels = new ArrayList<>();
		private final List<Hint> hints = new ArrayList<>();
		private final List<ConditionBlock> blocks = new ArrayList<>();
		/**
		 * Height of the laid-out content measured from the panel top, including 8 pixels of bottom
		 * padding.
		 */
		private int totalHeight;

		private ConditionsPanel(int x, int y, int width, int height) {
			super(x, y, width, height);
			rebuild();
		}

		/**
		 * Clears every list and recreates all rows from the screen's stored values, pointing the
		 * screen's field references at the new widgets; each y is the panel top plus a running
		 * contentY.
		 */
		private void rebuild() {
			allWidgets.clear();
			baseYs.clear();
			labels.clear();
			hints.clear();
			blocks.clear();

			// Centres a 200-pixel column; labels sit to its left, and select and remove buttons to
			// its right.
			int cx = (this.width - 200) / 2;
			int contentY = 10;

			// The filter admits only letters, digits, underscore, dot, colon and hyphen, and
			// allows empty text so the field can be cleared.
			idField = new FilteredEditBox(font, cx, y + contentY, 200, 20, Component.empty(), str -> str.isEmpty() || str.matches("[a-zA-Z0-9_.:\\-]+"));
			idField.setMaxLength(64);
			idField.setValue(idValue);
			idField.setTooltip(Tooltip.create(Component.translatable("screen.easy_mob_spawn_control.variants.tooltip.id")));
			// Rows step 25 pixels: id at 10, priority at 35, mob at 60, dimensions at 85; after a
			// 30-pixel step the conditions heading sits at 115 and the first block starts at 135.
			addFixed(idField, Component.translatable("screen.easy_mob_spawn_control.variants.id"), cx, contentY);
			contentY += 25;

			priorityField = new EditBox(font, cx, y + contentY, 200, 20, Component.empty());
			priorityField.setMaxLength(9);
			priorityField.setValue(priorityValue);
			priorityField.setTooltip(Tooltip.create(Component.translatable("screen.easy_mob_spawn_control.variants.tooltip.priority")));
			addFixed(priorityField, Component.translatable("screen.easy_mob_spawn_control.variants.priority"), cx, contentY);
			contentY += 25;

			mobButton = net.minecraft.client.gui.components.Button.builder(mobLabel(), b -> openMobSelect())
				.bounds(cx, y + contentY, 200, 20)
				.build();
			mobButton.setTooltip(Tooltip.create(Component.translatable("screen.easy_mob_spawn_control.variants.tooltip.mob")));
			addFixed(mobButton, Component.translatable("screen.easy_mob_spawn_control.variants.mob"), cx, contentY);
			contentY += 25;

			// 176 pixels wide so the select button at cx + 180 sits beside it, the same split used
			// by value fields that have a picker.
			dimensionsField = new EditBox(font, cx, y + contentY, 176, 20, Component.empty());
			dimensionsField.setMaxLength(256);
			dimensionsField.setValue(dimensionsValue);
			dimensionsField.setTooltip(Tooltip.create(Component.translatable("screen.easy_mob_spawn_control.variants.tooltip.dimensions")));
			addFixed(dimensionsField, Component.translatable("screen.easy_mob_spawn_control.gates.dimensions"), cx, contentY);
			// Shown only while the field is empty and unfocused; a blank field saves as every
			// dimension.
			addHint(dimensionsField, Component.translatable("screen.easy_mob_spawn_control.gates.all_dimensions"));
			ImageButton dimensionSelect = new ImageButton(SELECT_TEXTURE, cx + 180, y + contentY, b -> openDimensionSelect());
			dimensionSelect.setTooltip(Tooltip.create(Component.translatable("screen.easy_mob_spawn_control.gates.select")));
			panelAdd(dimensionSelect);
			contentY += 30;

			labels.add(new Label(Component.translatable("screen.easy_mob_spawn_control.gates.conditions_title"), cx, y + contentY, 0xFFFFFFFF));
			contentY += 20;

			for (int i = 0; i < conditions.size(); i++) {
				// Each block registers its own widgets and labels into this panel as it is built,
				// and its height plus an 8-pixel gap advances contentY; a day block is 14 + 25 +
				// 25 + 25 = 89 pixels tall.
				ConditionBlock block = new ConditionBlock(this, conditions.get(i), i, cx, y + contentY);
				blocks.add(block);
				contentY += block.height + 8;
			}

			totalHeight = contentY + 8;
			// Applies the current scroll to the new widgets right away.
			updatePositions((int) scrollDistance);
		}

		/**
		 * Adds a widget together with a label drawn to its left.
		 */
		private void addFixed(AbstractWidget widget, Component label, int cx, int contentY) {
			allWidgets.add(widget);
			baseYs.add(widget.getY());
			// Right-aligns the label so it ends 8 pixels left of the column; the +6 lowers it into
			// the 20-pixel row.
			int labelX = cx - 8 - font.width(label);
			labels.add(new Label(label, labelX, widget.getY() + 6, 0xFFFFFFFF));
		}

		/**
		 * A scrolled widget with no label of its own (e.g. a select button in a row).
		 */
		private void panelAdd(AbstractWidget widget) {
			allWidgets.add(widget);
			baseYs.add(widget.getY());
		}

		private void addHint(EditBox field, Component text) {
			hints.add(new Hint(field, text));
		}

		/**
		 * Writes every block back into its GateCondition; called from syncAll.
		 */
		private void sync() {
			for (ConditionBlock block : blocks) {
				block.sync();
			}
		}

		private void setScroll(float value) {
			// Clamps to 0..totalHeight − height, or to 0 alone when the content fits; for example,
			// content of 400 in a 200-pixel panel allows 0 to 200.
			float max = Math.max(0, totalHeight - height);
			scrollDistance = Math.max(0, Math.min(value, max));
			updatePositions((int) scrollDistance);
		}

		@Override
		protected int contentHeight() {
			return totalHeight;
		}

		@Override
		protected List<AbstractWidget> widgets() {
			return allWidgets;
		}

		@Override
		protected void updatePositions(int scroll) {
			// Moves widgets and labels to base y minus scroll; hints need no step because they
			// read their field's position when drawn.
			for (int i = 0; i < allWidgets.size(); ++i) {
				allWidgets.get(i).setY(baseYs.get(i) - scroll);
			}
			for (Label label : labels) {
				label.y = label.baseY - scroll;
			}
		}

		@Override
		protected void renderContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
			// Labels are drawn first, then visible widgets, then grey hints over their empty
			// fields; the focused field shows no hint.
			for (Label label : labels) {
				graphics.text(font, label.text, label.x, label.y, label.color, false);
			}
			for (AbstractWidget widget : allWidgets) {
				if (!widget.visible) {
					continue;
				}
				widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
			}
			for (Hint hint : hints) {
				if (hint.field.getValue().isEmpty() && hint.field != focusedField) {
					graphics.text(font, hint.text, hint.field.getX() + 4, hint.field.getY() + 6, 0xFF808080, false);
				}
			}
		}

		@Override
		public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
			// Everything drawn between enable and disable is clipped to the panel, so rows
			// scrolled past an edge do not spill over the title or the bottom bar.
			graphics.enableScissor(x, y, x + width, y + height);
			// Positions are refreshed every frame, so widgets always match scrollDistance however
			// it was changed.
			updatePositions((int) scrollDistance);
			renderContent(graphics, mouseX, mouseY, partialTick);
			graphics.disableScissor();
			int content = contentHeight();
			int extra = content - height;
			if (extra > 0) {
				// The thumb is proportional to the visible share, with a 24-pixel minimum, and
				// sits at scroll / extra of the free track; for example, height 200 and content
				// 400 give a 100-pixel thumb, and scroll 100 puts it 50 pixels down.
				int barHeight = Math.max(24, height * height / Math.max(1, content));
				barHeight = Math.min(barHeight, height);
				int barY = y + (int) ((height - barHeight) * (scrollDistance / extra));
				graphics.fill(x + width - 6, y, x + width, y + height, 0x80000000);
				graphics.fill(x + width - 6, barY, x + width, barY + barHeight, 0xFFC0C0C0);
			}
		}

		@Override
		protected void onWidgetClicked(AbstractWidget widget) {
			// Clicking an EditBox focuses it; clicking any other panel widget clears focus, so
			// keys stop going to the old field.
			setScreenFocus(widget instanceof EditBox field ? field : null);
		}
	}

	/**
	 * One label inside the panel; its drawn y follows the scroll offset from its base y.
	 */
	private final class Label {
		private final Component text;
		private final int x;
		private final int baseY;
		private final int color;
		private int y;

		private Label(Component text, int x, int baseY, int color) {
			this.text = text;
			this.x = x;
			this.baseY = baseY;
			this.color = color;
			this.y = baseY;
		}
	}

	/**
	 * A hint drawn over an empty, unfocused field.
	 */
	private final class Hint {
		private final EditBox field;
		private final Component text;

		private Hint(EditBox field, Component text) {
			this.field = field;
			this.text = text;
		}
	}

	/**
	 * What each displayed condition type means. The gate/variant JSON stores one {@code kills} type with a
	 * {@code target} (total/category/type), but as separate pickable types here, so the list and the buttons
	 * show an unambiguous name instead of "kills + total". Choosing a type stamps its JSON fields onto the
	 * condition via {@link #applyTo}.
	 */
	private enum UiType {
		/**
		 * Arguments in order: label key suffix, JSON type, kills target, hint text, whether the
		 * min/max, value and source rows are shown, picker kind, and tooltip key.
		 */
		DAY("day", "day", null, null, true, false, false, SelectKind.NONE, "screen.easy_mob_spawn_control.gates.tooltip.day"),
		WORLD_AGE("world_age", "world_age", null, null, true, false, false, SelectKind.NONE, "screen.easy_mob_spawn_control.gates.tooltip.world_age"),
		DISTANCE("distance", "distance_from_center", null, null, true, false, false, SelectKind.NONE, "screen.easy_mob_spawn_control.gates.tooltip.distance"),
		PLAYER_Y("player_y", "player_height", null, null, true, false, false, SelectKind.NONE, "screen.easy_mob_spawn_control.gates.tooltip.player_height"),
		MOB_Y("mob_y", "mob_height", null, null, true, false, false, SelectKind.NONE, "screen.easy_mob_spawn_control.gates.tooltip.mob_height"),
		PLAYERS("players", "player_count", null, null, true, false, false, SelectKind.NONE, "screen.easy_mob_spawn_control.gates.tooltip.player_count"),
		KILLS_TOTAL("kills_total", "kills", "total", null, true, false, true, SelectKind.NONE, "screen.easy_mob_spawn_control.gates.tooltip.kills_total"),
		KILLS_CATEGORY("kills_category", "kills", "category", "monster", true, true, true, SelectKind.CATEGORY, "screen.easy_mob_spawn_control.gates.tooltip.kills_category"),
		KILLS_TYPE("kills_type", "kills", "type", "minecraft:zombie", true, true, true, SelectKind.MOB, "screen.easy_mob_spawn_control.gates.tooltip.kills_type"),
		XP("xp_level", "xp_level", null, null, true, false, false, SelectKind.NONE, "screen.easy_mob_spawn_control.gates.tooltip.xp_level"),
		ADVANCEMENT("advancement", "advancement", null, "minecraft:story/enter_the_nether", false, true, false, SelectKind.ADVANCEMENT, "screen.easy_mob_spawn_control.gates.tooltip.advancement"),
		SCOREBOARD("scoreboard", "scoreboard", null, "objective", true, true, false, SelectKind.NONE, "screen.easy_mob_spawn_control.gates.tooltip.scoreboard"),
		FLAG("flag", "flag", null, "flag_name", false, true, false, SelectKind.NONE, "screen.easy_mob_spawn_control.gates.tooltip.flag"),
		/**
		 * MOON stores the JSON type moon_phase, which is the name validate checks, and its value
		 * row edits phases rather than id.
		 */
		MOON("moon", "moon_phase", null, "0, 4", false, true, false, SelectKind.NONE, "screen.easy_mob_spawn_control.gates.tooltip.moon_phase"),
		LIGHT("light", "light", null, null, true, false, false, SelectKind.NONE, "screen.easy_mob_spawn_control.gates.tooltip.light"),
		BLOCK_LIGHT("block_light", "block_light", null, null, true, false, false, SelectKind.NONE, "screen.easy_mob_spawn_control.gates.tooltip.block_light"),
		SKY_LIGHT("sky_light", "sky_light", null, null, true, false, false, SelectKind.NONE, "screen.easy_mob_spawn_control.gates.tooltip.sky_light"),
		TIME_OF_DAY("time_of_day", "time_of_day", null, null, true, false, false, SelectKind.NONE, "screen.easy_mob_spawn_control.gates.tooltip.time_of_day"),
		WEATHER("weather", "weather", null, "clear", false, true, false, SelectKind.WEATHER, "screen.easy_mob_spawn_control.gates.tooltip.weather"),
		BIOME("biome", "biome", null, "minecraft:plains", false, true, false, SelectKind.BIOME, "screen.easy_mob_spawn_control.gates.tooltip.biome"),
		STRUCTURE("structure", "structure", null, "minecraft:village_plains", false, true, false, SelectKind.STRUCTURE, "screen.easy_mob_spawn_control.gates.tooltip.structure"),
		SPAWN_REASON("spawn_reason", "spawn_reason", null, "natural", false, true, false, SelectKind.SPAWN_REASON, "screen.easy_mob_spawn_control.gates.tooltip.spawn_reason");

		private final String labelKey;
		private final String jsonType;
		private final String target;
		/**
		 * Literal placeholder drawn in an empty value field; every type with a value row has one,
		 * and types without one leave it null.
		 */
		private final String hint;
		private final boolean bounds;
		private final boolean usesValue;
		private final boolean usesSource;
		private final SelectKind selectKind;
		private final String tooltipKey;

		UiType(String labelKey, String jsonType, String target, String hint, boolean bounds, boolean usesValue, boolean usesSource, SelectKind selectKind, String tooltipKey) {
			this.labelKey = labelKey;
			this.jsonType = jsonType;
			this.target = target;
			this.hint = hint;
			this.bounds = bounds;
			this.usesValue = usesValue;
			this.usesSource = usesSource;
			this.selectKind = selectKind;
			this.tooltipKey = tooltipKey;
		}

		private boolean usesBounds() {
			return bounds;
		}

		private boolean usesValue() {
			return usesValue;
		}

		private boolean usesSource() {
			return usesSource;
		}

		/**
		 * Label keys end in labelKey rather than the JSON type, so the three kills entries get
		 * distinct names.
		 */
		private Component label() {
			return Component.translatable("screen.easy_mob_spawn_control.gates.type." + labelKey);
		}

		/**
		 * Label for the value row; the types listed here get a specific key, and all others get
		 * empty text.
		 */
		private Component valueLabel() {
			return switch (this) {
				case KILLS_CATEGORY -> Component.translatable("screen.easy_mob_spawn_control.gates.category");
				case KILLS_TYPE -> Component.translatable("screen.easy_mob_spawn_control.gates.mob");
				case ADVANCEMENT -> Component.translatable("screen.easy_mob_spawn_control.gates.advancement");
				case SCOREBOARD -> Component.translatable("screen.easy_mob_spawn_control.gates.objective");
				case FLAG -> Component.translatable("screen.easy_mob_spawn_control.gates.flag");
				case MOON -> Component.translatable("screen.easy_mob_spawn_control.gates.phases");
				case WEATHER -> Component.translatable("screen.easy_mob_spawn_control.gates.weather");
				case BIOME -> Component.translatable("screen.easy_mob_spawn_control.gates.biome");
				case STRUCTURE -> Component.translatable("screen.easy_mob_spawn_control.gates.structure");
				case SPAWN_REASON -> Component.translatable("screen.easy_mob_spawn_control.gates.spawn_reason");
				default -> Component.empty();
			};
		}

		/**
		 * Stamps this type's JSON type and target onto {@code condition} and clears radius and holder.
		 * Types with a source row default a missing source to "credited"; other types clear it.
		 */
		private void applyTo(GateCondition condition) {
			condition.type = jsonType;
			condition.target = target;
			condition.radius = null;
			condition.holder = null;
			// Keeping an existing source lets a switch between kills types keep the chosen source;
			// for example, any stays any when KILLS_TOTAL becomes KILLS_TYPE.
			if (usesSource) {
				if (condition.source == null) {
					condition.source = "credited";
				}
			} else {
				condition.source = null;
			}
		}

		/**
		 * Maps a stored condition to its displayed type: kills splits on target, with any target
		 * other than category or type shown as total, and an absent or unknown type falls back to
		 * DAY.
		 */
		private static UiType from(GateCondition condition) {
			String type = condition.type == null ? "" : condition.type;
			// kills is resolved here first; otherwise the loop below would always return
			// KILLS_TOTAL, the first entry with that JSON type.
			if ("kills".equals(type)) {
				if ("category".equals(condition.target)) {
					return KILLS_CATEGORY;
				}
				if ("type".equals(condition.target)) {
					return KILLS_TYPE;
				}
				return KILLS_TOTAL;
			}
			for (UiType value : values()) {
				if (value.jsonType.equals(type)) {
					return value;
				}
			}
			return DAY;
		}
	}

	/**
	 * Which select picker this type opens.
	 */
	private enum SelectKind {
		NONE, CATEGORY, MOB, ADVANCEMENT, WEATHER, BIOME, STRUCTURE, SPAWN_REASON
	}

	/**
	 * One condition's rows inside the panel; its widgets are created once per rebuild from the
	 * condition, and the widgets its UiType does not use stay null, which sync treats as clearing
	 * the matching condition fields.
	 */
	private final class ConditionBlock {
		private final GateCondition condition;
		private UiType uiType;
		private final EditBox minField;
		private final EditBox maxField;
		private final EditBox valueField;
		private final net.minecraft.client.gui.components.Button sourceButton;
		private String sourceValue;
		/**
		 * Pixels from the block's heading to the end of its last row, not counting the 8-pixel gap
		 * the panel adds.
		 */
		private final int height;
		/**
		 * Set by sync when a non-blank min or max does not parse; validate reports it before any
		 * other check.
		 */
		private boolean invalidNumber;

		private ConditionBlock(ConditionsPanel owner, GateCondition condition, int index, int cx, int screenY) {
			this.condition = condition;
			this.uiType = UiType.from(condition);
			Component typeTooltip = Component.translatable(uiType.tooltipKey);
			Component boundsTooltip = Component.translatable("screen.easy_mob_spawn_control.gates.tooltip.bounds");

			// Heading numbered from 1, drawn in yellow at the block's top; the rows begin 14
			// pixels below it.
			Component conditionLabel = Component.translatable("screen.easy_mob_spawn_control.gates.condition", index + 1);
			owner.labels.add(new Label(conditionLabel, cx, screenY, 0xFFFFFF00));
			int rowY = screenY + 14;

			// Displayed condition type: every type has the same unambiguous entry, including the ones split out
			// of kills (total / category / type).
			net.minecraft.client.gui.components.Button typeButton = net.minecraft.client.gui.components.Button
				.builder(uiType.label(), b -> openTypeSelect(this))
				.bounds(cx, rowY, 200, 20)
				.build();
			typeButton.setTooltip(Tooltip.create(typeTooltip));
			owner.panelAdd(typeButton);
			addLeftLabel(owner, Component.translatable("screen.easy_mob_spawn_control.gates.type"), cx, rowY);
			rowY += 25;

			if (uiType.usesSource()) {
				// A null source starts as credited, the same default that applyTo gives.
				sourceValue = condition.source == null ? "credited" : condition.source;
				// A miswritten value reads as "credited".
				if (!sourceValue.equals("player") && !sourceValue.equals("credited") && !sourceValue.equals("any")) {
					sourceValue = "credited";
				}
				sourceButton = net.minecraft.client.gui.components.Button.builder(sourceLabel(), b -> cycleSource())
						.bounds(cx, rowY, 200, 20)
						.build();
				sourceButton.setTooltip(Tooltip.create(Component.translatable("screen.easy_mob_spawn_control.gates.tooltip.source")));
				owner.panelAdd(sourceButton);
				addLeftLabel(owner, Component.translatable("screen.easy_mob_spawn_control.gates.source"), cx, rowY);
				rowY += 25;
			} else {
				sourceButton = null;
			}

			if (uiType.usesBounds()) {
				minField = new EditBox(font, cx, rowY, 200, 20, Component.empty());
				minField.setMaxLength(32);
				// number prints whole values without a decimal part, so 64.0 shows as 64.
				minField.setValue(number(condition.min));
				minField.setTooltip(Tooltip.create(boundsTooltip));
				owner.panelAdd(minField);
				owner.addHint(minField, Component.translatable("screen.easy_mob_spawn_control.gates.hint.no_limit"));
				addLeftLabel(owner, Component.translatable("screen.easy_mob_spawn_control.gates.min"), cx, rowY);
				rowY += 25;

				maxField = new EditBox(font, cx, rowY, 200, 20, Component.empty());
				maxField.setMaxLength(32);
				maxField.setValue(number(condition.max));
				maxField.setTooltip(Tooltip.create(boundsTooltip));
				owner.panelAdd(maxField);
				owner.addHint(maxField, Component.translatable("screen.easy_mob_spawn_control.gates.hint.no_limit"));
				addLeftLabel(owner, Component.translatable("screen.easy_mob_spawn_control.gates.max"), cx, rowY);
				rowY += 25;
			} else {
				minField = null;
				maxField = null;
			}

			if (uiType.usesValue()) {
				boolean hasSelect = uiType.selectKind != SelectKind.NONE;
				// With a picker the field narrows to 176 pixels so the select button fits at cx +
				// 180.
				int valueWidth = hasSelect ? 176 : 200;
				valueField = new EditBox(font, cx, rowY, valueWidth, 20, Component.empty());
				valueField.setMaxLength(160);
				// Moon conditions show their phase list as text such as "0, 4"; every other type
				// shows its id, or nothing when the id is null.
				valueField.setValue(uiType == UiType.MOON ? phasesText(condition.phases) : condition.id == null ? "" : condition.id);
				valueField.setTooltip(Tooltip.create(typeTooltip));
				owner.panelAdd(valueField);
				owner.addHint(valueField, Component.literal(uiType.hint));
				addLeftLabel(owner, uiType.valueLabel(), cx, rowY);

				if (hasSelect) {
					ImageButton selectButton = new ImageButton(SELECT_TEXTURE, cx + 180, rowY, b -> openSelect(this));
					selectButton.setTooltip(Tooltip.create(Component.translatable("screen.easy_mob_spawn_control.gates.select")));
					owner.panelAdd(selectButton);
				}
				rowY += 25;
			} else {
				valueField = null;
			}

			// The height depends on which rows the type shows; KILLS_CATEGORY has all five rows,
			// giving 14 + 5 × 25 = 139.
			height = rowY - screenY;

			// The remove button sits to the right of the type row and removes this block's
			// condition.
			Button removeButton = Button.builder(Component.literal("X"), b -> removeBlock(this)).bounds(cx + 205, screenY + 14, 18, 18).build();
			owner.panelAdd(removeButton);
		}

		private void addLeftLabel(ConditionsPanel owner, Component label, int cx, int y) {
			owner.labels.add(new Label(label, cx - 8 - font.width(label), y + 6, 0xFFFFFFFF));
		}

		/**
		 * Cycles player -> credited -> any -> player.
		 */
		private void cycleSource() {
			String next;
			// Any value other than player or credited moves to player; the constructor limits
			// sourceValue to the three known values.
			switch (sourceValue) {
				case "player" -> next = "credited";
				case "credited" -> next = "any";
				default -> next = "player";
			}
			sourceValue = next;
			// The condition is updated at once along with the button label, so no rebuild is
			// needed.
			condition.source = sourceValue;
			if (sourceButton != null) {
				sourceButton.setMessage(sourceLabel());
			}
			status = null;
		}

		private Component sourceLabel() {
			return Component.translatable("screen.easy_mob_spawn_control.gates.source." + sourceValue);
		}

		/**
		 * Writes this block's editable state onto {@link #condition}, clearing fields the displayed type
		 * does not own so a type switch can never leave a stale value behind.
		 */
		private void sync() {
			// applyTo runs first, then the source is overwritten from the button state, so a type
			// without a source row always ends with no source.
			uiType.applyTo(condition);
			if (sourceButton != null) {
				condition.source = sourceValue;
			} else {
				condition.source = null;
			}
			invalidNumber = false;
			// Blank bounds mean no limit and become null; text that does not parse also becomes
			// null but sets invalidNumber, so "abc" is reported rather than saved as no limit.
			if (minField != null && maxField != null) {
				String minText = minField.getValue().trim();
				if (minText.isEmpty()) {
					condition.min = null;
				} else {
					condition.min = parseDouble(minText);
					if (condition.min == null) {
						invalidNumber = true;
					}
				}
				String maxText = maxField.getValue().trim();
				if (maxText.isEmpty()) {
					condition.max = null;
				} else {
					condition.max = parseDouble(maxText);
					if (condition.max == null) {
						invalidNumber = true;
					}
				}
			} else {
				condition.min = null;
				condition.max = null;
			}
			if (valueField != null) {
				// Moon phases go to phases and id is cleared; other types store the trimmed text
				// as id, with blank stored as null, and clear phases.
				if (uiType == UiType.MOON) {
					condition.id = null;
					condition.phases = parsePhases(valueField.getValue());
				} else {
					condition.id = blankToNull(valueField.getValue());
					condition.phases = null;
				}
			} else {
				condition.id = null;
				condition.phases = null;
			}
		}

		/**
		 * Selector result: writes the picked value into both the condition and its visible field.
		 */
		private void setValue(String id) {
			// The id is stored as given, and the field gets the same text so the next sync reads
			// it back.
			condition.id = id;
			if (valueField != null) {
				valueField.setValue(id);
			}
		}

		/**
		 * Clears the per-type value (id/phases) when the displayed type changes, so the old type's value
		 * can never carry into a condition where it means something else.
		 */
		private void clearValue() {
			condition.id = null;
			condition.phases = null;
			if (valueField != null) {
				valueField.setValue("");
			}
		}
	}

	/**
	 * Returns null for blank or unparsable text, which sync tells apart by checking for blank
	 * first; Java number syntax is accepted, so "1e3" gives 1000.0.
	 */
	private static Double parseDouble(String value) {
		if (value == null || value.isBlank()) {
			return null;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String number(Double value) {
		if (value == null) {
			return "";
		}
		// Whole finite values print without a decimal part, so 5.0 gives "5" while 2.5 stays
		// "2.5"; infinities keep their Double text.
		if (value == Math.floor(value) && !Double.isInfinite(value)) {
			return String.valueOf(value.longValue());
		}
		return String.valueOf(value);
	}

	private static String blankToNull(String value) {
		if (value == null) {
			return null;
		}
		// Trims, then maps an empty result to null, so "  minecraft:plains " gives
		// "minecraft:plains".
		String trimmed = value.trim();
		return trimmed.isEmpty() ? null : trimmed;
	}

	/**
	 * A blank string or "*" is null ("every dimension"); otherwise the comma separated ids.
	 */
	private static List<String> parseDimensions(String value) {
		if (value == null || value.isBlank()) {
			return null;
		}
		List<String> dimensions = new ArrayList<>();
		// Empty parts are skipped, and a "*" anywhere makes the whole list null: "a, *, b" gives
		// null, and ", ," also gives null.
		for (String part : value.split(",")) {
			String trimmed = part.trim();
			if (trimmed.isEmpty()) {
				continue;
			}
			if ("*".equals(trimmed)) {
				return null;
			}
			dimensions.add(trimmed);
		}
		return dimensions.isEmpty() ? null : dimensions;
	}

	/**
	 * Accepts phases separated by commas and/or whitespace; unparsable parts are skipped.
	 */
	private static List<Integer> parsePhases(String value) {
		if (value == null || value.isBlank()) {
			return null;
		}
		List<Integer> phases = new ArrayList<>();
		// Splits on runs of commas and whitespace, so "0, 4 6" gives [0, 4, 6]; a part such as "x"
		// is dropped, and range checks are left to validate.
		for (String part : value.split("[,\\s]+")) {
			if (part.isBlank()) {
				continue;
			}
			try {
				phases.add(Integer.parseInt(part));
			} catch (NumberFormatException ignored) {
			}
		}
		return phases.isEmpty() ? null : phases;
	}

	/**
	 * Joins with ", ", the same form the moon hint shows, so [0, 4] prints as "0, 4" and parses
	 * back to the same list.
	 */
	private static String phasesText(List<Integer> phases) {
		if (phases == null || phases.isEmpty()) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < phases.size(); i++) {
			if (i > 0) {
				builder.append(", ");
			}
			builder.append(phases.get(i));
		}
		return builder.toString();
	}
}
