/*
 * Lets the user enter or change one numeric attribute value for the mob shown by the parent
 * MobAttributeScreen, and hands the result back through parent.updateAttribute before reopening
 * that screen. The constructor captures the attribute id, the starting value and two flags, and
 * init builds the widgets from them each time the screen is laid out. isNew decides whether the id
 * can be typed and which field takes focus. isEdited adds a revert button that passes null as the
 * value. Rendering adds only the title, the parent's mob id and a label left of each field.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.gui.FilteredEditBox;
import io.github.valtetor.easymobspawncontrol.gui.ImageButton;
import io.github.valtetor.easymobspawncontrol.gui.NavButton;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class AttributeValueEditScreen extends Screen {
    private final MobAttributeScreen parent;
    private final String attrId;
    private final Double initialValue;
    private final boolean isNew;
    private final boolean isEdited;
    private EditBox idField;
    private EditBox valueField;

    public AttributeValueEditScreen(MobAttributeScreen parent, String attrId, Double value, boolean isNew, boolean isEdited) {
        super(Component.translatable("gui.easy_mob_spawn_control.edit_attribute_value"));
        this.parent = parent;
        this.attrId = attrId;
        this.initialValue = value;
        this.isNew = isNew;
        this.isEdited = isEdited;
    }

    @Override
    protected void init() {
        super.init();
        int centerX = this.width / 2;

        // The id field starts at the same x as the value field, so the two line up, and the high
        // length limit keeps long namespaced ids from being cut off.
        this.idField = new EditBox(this.font, centerX - 40, 60, 160, 20, Component.empty());
        this.idField.setMaxLength(9999);
        this.idField.setValue(attrId);

        this.idField.setEditable(isNew);
        this.idField.setFocused(isNew);
        this.addRenderableWidget(idField);
        // Focusing the screen as well as the box sends keystrokes to the id field straight away.
        if (isNew) this.setFocused(idField);

        // The filter accepts an optional minus, digits, and an optional dot with more digits:
        // "-1.5" and "3." pass, while "1e3" and "1.2.3" are rejected as typed.
        this.valueField = new FilteredEditBox(this.font, centerX - 40, 100, 100, 20, Component.empty(), s -> s.isEmpty() || s.matches("-?\\d*(\\.\\d*)?"));
        this.valueField.setValue(String.valueOf(initialValue));

        if (!isNew) {
            valueField.setFocused(true);
            setFocused(valueField);
        }

        this.addRenderableWidget(valueField);

        // Cancel reopens the parent without calling updateAttribute, so nothing typed here is
        // kept.
        this.addRenderableWidget(NavButton.cancel(centerX + 55, 140, b -> Minecraft.getInstance().setScreenAndShow(parent)));

        this.addRenderableWidget(NavButton.back(centerX - 50, 140, 100, 20, b -> {
            try {
                String id = idField.getValue().trim();
                // Text such as "-", "." or "" passes the filter but makes parseDouble throw; the
                // catch below then swallows it and the screen stays open.
                double val = Double.parseDouble(valueField.getValue());
                // A blank id skips the update but still returns to the parent.
                if (!id.isEmpty()) {
                    parent.updateAttribute(id, val);
                }
                Minecraft.getInstance().setScreenAndShow(parent);
            } catch (Exception ignored) {
            }
        }));

        if (isEdited) {
            ImageButton revertButton = new ImageButton(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/back.png"), centerX + 90, 140, 20, 20, b -> {
                // Revert uses the id this screen was opened with, not the id field's current text,
                // and passes null as the value.
                parent.updateAttribute(attrId, null);
                Minecraft.getInstance().setScreenAndShow(parent);
            });
            revertButton.drawBackground = false;
            this.addRenderableWidget(revertButton);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, this.width / 2, 8, 0xFFFFFFFF);
        graphics.centeredText(this.font, Component.literal(parent.mobId), this.width / 2, 22, 0xFFA0A0A0);

        drawLeftLabel(graphics, idField, Component.translatable("gui.easy_mob_spawn_control.attribute_id"));
        drawLeftLabel(graphics, valueField, Component.translatable("gui.easy_mob_spawn_control.attribute_value"));
    }

    private void drawLeftLabel(GuiGraphicsExtractor graphics, EditBox field, Component text) {
        // The label ends 8 px left of its field, and +6 roughly centres the text on the 20 px box;
        // a field at x 100 with text 50 px wide puts the label at x 42.
        int labelX = field.getX() - 8 - this.font.width(text);
        int labelY = field.getY() + 6;
        graphics.text(this.font, text, labelX, labelY, 0xFFFFFFFF);
    }
}
