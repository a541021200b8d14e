/*
 * Edits one equipment slot of a mob: a comma-separated list of item ids and a chance in percent.
 * The constructor replaces a null entry with an empty list at chance 1.0, so init can read it
 * without null checks. The select button opens ItemSelectScreen with no cap, preselected from the
 * ids in the field; its callback stores the chosen list in savedIds and rebuildWidgets writes it
 * back into the field. Confirm splits the text into trimmed, non-blank ids and sends a new
 * EquipmentEntry for this slot to the parent's updateSlot.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.EquipmentStorage;
import io.github.valtetor.easymobspawncontrol.gui.ImageButton;
import io.github.valtetor.easymobspawncontrol.gui.NavButton;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class EquipmentEditScreen extends Screen {

    private final MobEquipmentScreen parent;
    private final String slot;
    private final EquipmentStorage.EquipmentEntry entry;

    private EditBox idField;
    private EditBox chanceField;
    private List<String> savedIds = null;

    public EquipmentEditScreen(MobEquipmentScreen parent, String slot, EquipmentStorage.EquipmentEntry entry) {
        super(Component.translatable("gui.easy_mob_spawn_control.edit_slot", slot));
        this.parent = parent;
        this.slot = slot;
        // A missing entry becomes an empty id list at chance 1.0, which the chance field shows as
        // "100.0".
        this.entry = entry != null ? entry : new EquipmentStorage.EquipmentEntry(List.of(), 1.0);
    }

    @Override
    protected void init() {
        int cx = width / 2;

        idField = new EditBox(font, cx - 40, 60, 160, 20, Component.empty());
        idField.setMaxLength(9999);
        // Ids are joined with a bare comma, so ["minecraft:bow","minecraft:stick"] shows as
        // "minecraft:bow,minecraft:stick".
        idField.setValue(String.join(",", entry.itemIds));

        addRenderableWidget(idField);
        addRenderableWidget(new ImageButton(
                Identifier.fromNamespaceAndPath("easy_mob_spawn_control","textures/select.png"),
                idField.getX() + idField.getWidth() + 3, idField.getY(),
                b -> Minecraft.getInstance().setScreenAndShow(
                        new ItemSelectScreen(this, Integer.MAX_VALUE, Arrays.stream(idField.getValue().split(","))
                                .map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toCollection(HashSet::new)),
                                list -> {
                                    // Even an empty list is stored, so confirming with nothing
                                    // selected clears the field on the next rebuild.
                                    savedIds = list;
                                    return this;
                                })
                )
        ));

        chanceField = new EditBox(font, cx - 40, 100, 80, 20, Component.empty());
        chanceField.setValue(String.valueOf(entry.chance * 100.0));
        addRenderableWidget(chanceField);

        addRenderableWidget(NavButton.cancel(cx + 55, 140,
                b -> Minecraft.getInstance().setScreenAndShow(parent)));

        addRenderableWidget(NavButton.back(cx - 50, 140, 100, 20,
                b -> {
                    // A chance that does not parse as a number is ignored silently and the screen
                    // stays open unchanged.
                    try {
                        // " minecraft:bow, ,minecraft:stick" yields
                        // ["minecraft:bow","minecraft:stick"]; the ids are not checked against the
                        // item registry.
                        List<String> ids = Arrays.stream(idField.getValue().split(","))
                                .map(String::trim)
                                .filter(s -> !s.isEmpty())
                                .collect(Collectors.toList());
                        // Divides the percent by 100, so "50" is stored as 0.5.
                        parent.updateSlot(slot, new EquipmentStorage.EquipmentEntry(ids, Double.parseDouble(chanceField.getValue()) / 100.0));
                        Minecraft.getInstance().setScreenAndShow(parent);
                    } catch (Exception ignored) {}
                }));
    }

    @Override
    protected void rebuildWidgets() {
        // init() resets both fields from entry, so the unsaved edits are copied out first and put
        // back afterwards.
        String ids = idField.getValue(), chance = chanceField.getValue();
        super.rebuildWidgets();
        idField.setValue(ids);
        chanceField.setValue(chance);
        // Apply the ids picked in the item selection screen
        if (savedIds != null) {
            // This must follow the fields being put back, otherwise the copied-out text would
            // overwrite the picked ids.
            idField.setValue(String.join(",", savedIds));
            savedIds = null;
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mx, int my, float pt) {
        super.extractRenderState(graphics, mx, my, pt);
        graphics.centeredText(font, title, width / 2, 8, 0xFFFFFFFF);
        graphics.centeredText(font, Component.literal(parent.mobId), width / 2, 22, 0xFFA0A0A0);

        drawLeftLabel(graphics, idField, Component.translatable("gui.easy_mob_spawn_control.item_id"));
        drawLeftLabel(graphics, chanceField, Component.translatable("gui.easy_mob_spawn_control.chance"));

        graphics.text(font, "%", chanceField.getX() + chanceField.getWidth() + 3, chanceField.getY() + 6, 0xFFFFFFFF);
    }

    /**
     * Places the label 8 px left of the field and 6 px down, right-aligned by the text's measured
     * width.
     */
    private void drawLeftLabel(GuiGraphicsExtractor graphics, EditBox field, Component text) {
        int labelX = field.getX() - 8 - font.width(text);
        int labelY = field.getY() + 6;
        graphics.text(font, text, labelX, labelY, 0xFFFFFFFF);
    }
}
