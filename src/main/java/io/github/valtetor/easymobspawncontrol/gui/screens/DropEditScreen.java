/*
 * Edits one mob drop entry: item id, drop chance in percent, min and max amount, min and max
 * damage, and an age filter. init fills every field from the given entry, or from fixed defaults
 * when the entry is null. The select button opens ItemSelectScreen limited to one pick; its
 * callback parks the id in savedId and returns this screen, and rebuildWidgets later writes it
 * into the id field on top of the restored edits. Confirm parses all fields into a new DropEntry
 * and passes the old and new entries to the parent's updateDrop before returning there, while
 * cancel returns without calling it.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.DropStorage;
import io.github.valtetor.easymobspawncontrol.gui.ImageButton;
import io.github.valtetor.easymobspawncontrol.gui.NavButton;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class DropEditScreen extends Screen {

    /**
     * Receives the edited entry through updateDrop and is shown again on confirm or cancel; its
     * mobId is drawn under the title.
     */
    private final MobDropScreen parent;
    /**
     * Null when a new drop is being added, in which case every field gets its default and null is
     * passed to updateDrop as the old entry.
     */
    private final DropStorage.DropEntry entry;

    private EditBox idField;
    private EditBox chanceField;
    private EditBox min;
    private EditBox max;
    private EditBox minDamage;
    private EditBox maxDamage;
    private CycleButton<String> ageButton;

    /**
     * Id picked in the item selection screen that has not yet been written into idField; null
     * means nothing is pending.
     */
    private String savedId = null;

    public DropEditScreen(MobDropScreen parent, DropStorage.DropEntry entry) {
        super(Component.translatable("gui.easy_mob_spawn_control.edit_drops"));
        this.parent = parent;
        this.entry = entry;
    }

    @Override
    protected void init() {
        int cx = width / 2;

        idField = new EditBox(font, cx - 40, 40, 160, 20, Component.empty());
        // Raises the length cap so long namespaced ids are not cut off when set or typed.
        idField.setMaxLength(9999);
        idField.setValue(entry != null ? entry.itemId : "minecraft:dirt");

        addRenderableWidget(idField);
        addRenderableWidget(new ImageButton(
                Identifier.fromNamespaceAndPath("easy_mob_spawn_control","textures/select.png"),
                idField.getX() + idField.getWidth() + 3, idField.getY(),
                b -> Minecraft.getInstance().setScreenAndShow(
                        new ItemSelectScreen(this, 1, Set.of(idField.getValue()), list -> {
                            // An empty list leaves savedId as it is, so the id field keeps its
                            // text; returning this screen makes the selection screen come back
                            // here.
                            if (!list.isEmpty()) savedId = list.get(0);
                            return this;
                        })
                )
        ));

        chanceField = new EditBox(font, cx - 40, 70, 80, 20, Component.empty());
        // The stored chance is a fraction shown as a percent, so 0.25 appears as "25.0"; confirm
        // divides by 100 to turn it back.
        chanceField.setValue(entry != null ? String.valueOf(entry.chance * 100.0) : "100.0");
        addRenderableWidget(chanceField);

        min = new EditBox(font, cx - 40, 100, 60, 20, Component.empty());
        min.setValue(entry != null ? String.valueOf(entry.min) : "1");
        addRenderableWidget(min);

        max = new EditBox(font, cx + 60, 100, 60, 20, Component.empty());
        max.setValue(entry != null ? String.valueOf(entry.max) : "1");
        addRenderableWidget(max);

        minDamage = new EditBox(font, cx - 40, 130, 60, 20, Component.empty());
        minDamage.setValue(entry != null ? String.valueOf(entry.minDamage) : "100");
        addRenderableWidget(minDamage);

        maxDamage = new EditBox(font, cx + 60, 130, 60, 20, Component.empty());
        maxDamage.setValue(entry != null ? String.valueOf(entry.maxDamage) : "100");
        addRenderableWidget(maxDamage);

        // Starts at the entry's age, or "default" when there is no entry or its age is null; each
        // value's label is the age translation key with the value appended.
        ageButton = CycleButton.builder(
                        (s) -> Component.translatable("gui.easy_mob_spawn_control.age." + s),
                        entry != null && entry.age != null ? entry.age : "default")
                .displayOnlyValue()
                .withValues("default", "any", "baby", "adult")
                .create(cx - 40, 160, 100, 20, Component.empty());
        addRenderableWidget(ageButton);

        addRenderableWidget(NavButton.cancel(cx + 55, 185,
                b -> Minecraft.getInstance().setScreenAndShow(parent)));

        addRenderableWidget(NavButton.back(cx - 50, 185, 100, 20,
                b -> {
                    // Any parse error is printed and swallowed, so the screen stays open with the
                    // typed text and the parent is not updated.
                    try {
                        DropStorage.DropEntry newEntry = new DropStorage.DropEntry(
                                idField.getValue(),
                                Double.parseDouble(chanceField.getValue()) / 100.0,
                                Integer.parseInt(min.getValue()),
                                Integer.parseInt(max.getValue()),
                                Integer.parseInt(minDamage.getValue()),
                                Integer.parseInt(maxDamage.getValue()),
                                ageButton.getValue()
                        );

                        parent.updateDrop(entry, newEntry);
                        Minecraft.getInstance().setScreenAndShow(parent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }));
    }

    @Override
    protected void rebuildWidgets() {
        // init() resets every field from entry, so the unsaved edits are copied out first and put
        // back afterwards.
        String id = idField.getValue(), chance = chanceField.getValue(), minText = min.getValue(), maxText = max.getValue();
        String minDamageText = minDamage.getValue(), maxDamageText = maxDamage.getValue(), age = ageButton.getValue();
        // super.rebuildWidgets clears the widgets and runs init again, which builds fresh field
        // objects; the values copied out above are the only link to the old ones.
        super.rebuildWidgets();
        idField.setValue(id);
        chanceField.setValue(chance);
        min.setValue(minText);
        max.setValue(maxText);
        minDamage.setValue(minDamageText);
        maxDamage.setValue(maxDamageText);
        ageButton.setValue(age);
        // Apply the id picked in the item selection screen
        if (savedId != null) {
            // This must run after the fields are put back, or the id copied out above would
            // overwrite it. Clearing savedId keeps a later rebuild from applying it again.
            idField.setValue(savedId);
            savedId = null;
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mx, int my, float pt) {
        super.extractRenderState(graphics, mx, my, pt);
        graphics.centeredText(font, title, width / 2, 8, 0xFFFFFFFF);
        // The parent's mob id is drawn in grey under the title as context.
        graphics.centeredText(font, Component.literal(parent.mobId), width / 2, 22, 0xFFA0A0A0);

        drawLeftLabel(graphics, idField, Component.translatable("gui.easy_mob_spawn_control.item_id"));
        drawLeftLabel(graphics, chanceField, Component.translatable("gui.easy_mob_spawn_control.chance"));
        drawLeftLabel(graphics, min, Component.translatable("gui.easy_mob_spawn_control.min"));
        drawLeftLabel(graphics, max, Component.translatable("gui.easy_mob_spawn_control.max"));
        drawLeftLabel(graphics, minDamage, Component.translatable("gui.easy_mob_spawn_control.min_damage"));
        drawLeftLabel(graphics, maxDamage, Component.translatable("gui.easy_mob_spawn_control.max_damage"));
        drawLeftLabel(graphics, ageButton, Component.translatable("gui.easy_mob_spawn_control.age"));

        // Draws a "%" sign just right of the chance field, level with its text.
        graphics.text(font, "%", chanceField.getX() + chanceField.getWidth() + 3, chanceField.getY() + 6, 0xFFFFFFFF);
    }

    /**
     * Right-aligns the label 8 px left of the widget and 6 px down to sit on its text line; a 40
     * px wide label next to a widget at x 100 starts at x 52.
     */
    private void drawLeftLabel(GuiGraphicsExtractor graphics, AbstractWidget field, Component text) {
        int labelX = field.getX() - 8 - font.width(text);
        int labelY = field.getY() + 6;
        graphics.text(font, text, labelX, labelY, 0xFFFFFFFF);
    }

}
