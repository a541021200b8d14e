/*
 * Shows one mob's attributes in a scrolling list, each row holding either the registry default
 * base value or the override stored in mobPreviewAttributes, with overrides drawn in orange. The
 * override map comes from PreviewDataManager.attributesFor for the chosen variant (null at
 * construction). The variant button opens SpawnVariantsScreen, whose callback swaps in that
 * variant's map and rebuilds the list. Edits come back through updateAttribute, which drops values
 * equal to the default and then calls refreshList, so rows are recreated from scratch after every
 * change. Row buttons are drawn in extractContent, but clicks on them are resolved by x position
 * in mouseClicked.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.gui.ImageButton;
import io.github.valtetor.easymobspawncontrol.gui.NavButton;
import io.github.valtetor.easymobspawncontrol.gui.PreviewDataManager;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;

public class MobAttributeScreen extends Screen {
    private final SpawnControlScreen parent;
    final String mobId;
    private final PreviewDataManager data;
    /**
     * Overrides for the current variant, keyed by attribute id string; updateAttribute edits this
     * map directly with put and remove, and refreshList reads it.
     */
    private Map<String, Double> mobPreviewAttributes;
    /**
     * Null or blank means no variant is picked, which variantLabel shows as the global label.
     */
    private String variantId;
    private AttributeList list;

    public MobAttributeScreen(SpawnControlScreen parent, PreviewDataManager data, String mobId) {
        super(Component.translatable("screen.easy_mob_spawn_control.attributes"));
        this.parent = parent;
        this.data = data;
        this.mobId = mobId;
        this.mobPreviewAttributes = data.attributesFor(mobId, null);
    }

    @Override
    protected void init() {
        super.init();
        // Top 40 leaves room for the title at y 8 and the mob id at y 22, and height - 105 keeps
        // the list above the buttons at height - 50 and height - 25.
        list = new AttributeList(minecraft, width, height - 105, 40);
        addRenderableWidget(list);

        // The lambda cannot name variantButton because the variable is assigned only after build
        // returns, so it reaches the button through this one-slot array; the null check covers a
        // callback before the slot is filled.
        Button[] variantHolder = new Button[1];
        Button variantButton = Button.builder(variantLabel(), b -> minecraft.setScreenAndShow(
                new SpawnVariantsScreen(this, data, mobId, variantId, id -> {
                    // variantId is set before variantLabel runs so the button shows the new id,
                    // and the map is swapped before refreshList so rows use the variant's
                    // overrides.
                    variantId = id;
                    mobPreviewAttributes = data.attributesFor(mobId, id);
                    if (variantHolder[0] != null) variantHolder[0].setMessage(variantLabel());
                    refreshList();
                }))).bounds((width - 160) / 2, height - 50, 160, 20).build();
        variantHolder[0] = variantButton;
        variantButton.setTooltip(Tooltip.create(Component.translatable("gui.easy_mob_spawn_control.tooltip.variant")));
        addRenderableWidget(variantButton);

        addRenderableWidget(NavButton.back(5, height - 25, btn -> minecraft.setScreenAndShow(parent)));
        addRenderableWidget(Button.builder(Component.translatable("gui.easy_mob_spawn_control.add_attribute"), btn -> {
            // Opens the editor with an empty attribute id and 0.0, passing this screen so the
            // editor can return here.
            minecraft.setScreenAndShow(new AttributeValueEditScreen(this, "", 0.0, true, false));
        }).bounds(width - 105, height - 25, 100, 20).build());

        // init runs again on every rebuild, so the new list is filled here each time.
        refreshList();
    }

    private Component variantLabel() {
        // With variantId null or "  " the label uses the translated global text; with "foo" it
        // uses "foo".
        String name = variantId == null || variantId.isBlank() ? Component.translatable("gui.easy_mob_spawn_control.global").getString() : variantId;
        return Component.translatable("gui.easy_mob_spawn_control.variant", name);
    }

    /**
     * Clears and rebuilds every row; if mobId does not resolve to an entity type, or that type has
     * no default attribute supplier, the list stays empty even when overrides exist.
     */
    public void refreshList() {
        list.clearAll();
        Identifier rl = Identifier.parse(mobId);
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(rl).orElse(null);

        if (type != null && DefaultAttributes.hasSupplier(type)) {
            AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
            // TreeMap sorts rows by id string, so "minecraft:armor" comes before
            // "minecraft:max_health".
            Map<String, Double> allAttributes = new TreeMap<>();
            
            BuiltInRegistries.ATTRIBUTE.entrySet().forEach(entry -> {
                Identifier attrId = entry.getKey().identifier();
                // The supplier is queried by Holder, so each registry key is turned back into its
                // holder here.
                Holder<Attribute> holder = BuiltInRegistries.ATTRIBUTE.get(attrId).orElse(null);
                if (holder != null && supplier.hasAttribute(holder)) {
                    allAttributes.put(attrId.toString(), supplier.getBaseValue(holder));
                }
            });

            allAttributes.forEach((attrId, defaultValue) -> {
                boolean isEdited = mobPreviewAttributes.containsKey(attrId);
                // An override replaces the default in the row, and isEdited switches the row to
                // orange.
                double displayValue = isEdited ? mobPreviewAttributes.get(attrId) : defaultValue;
                list.addItem(new AttributeEntry(attrId, displayValue, isEdited));
            });

            // Add edited attributes not in the default set (if any)
            mobPreviewAttributes.forEach((attrId, value) -> {
                // Extra rows are appended after the sorted default rows, in the override map's own
                // iteration order.
                if (!allAttributes.containsKey(attrId)) {
                    list.addItem(new AttributeEntry(attrId, value, true));
                }
            });
        }
    }

    /**
     * A null value reverts the attribute by deleting its override. A value within 0.0001 of the
     * base is also deleted rather than stored: with base 20.0, 20.00005 removes the key while 20.5
     * is put. When the type or attribute has no default, the value is stored as given.
     */
    public void updateAttribute(String attrId, Double value) {
        if (value == null) {
            mobPreviewAttributes.remove(attrId);
            refreshList();
            return;
        }

        Identifier rl = Identifier.parse(mobId);
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(rl).orElse(null);
        if (type != null && DefaultAttributes.hasSupplier(type)) {
            AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
            Identifier attrRl = Identifier.parse(attrId);
            Holder<Attribute> holder = BuiltInRegistries.ATTRIBUTE.get(attrRl).orElse(null);
            if (holder != null && supplier.hasAttribute(holder)) {
                double base = supplier.getBaseValue(holder);
                if (Math.abs(base - value) < 0.0001) {
                    mobPreviewAttributes.remove(attrId);
                    refreshList();
                    return;
                }
            }
        }
        
        mobPreviewAttributes.put(attrId, value);
        refreshList();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        // Drawn after super so the text sits above the widgets; the mob id is grey beneath the
        // title.
        graphics.centeredText(this.font, this.title, this.width / 2, 8, 0xFFFFFFFF);
        graphics.centeredText(this.font, Component.literal(mobId), this.width / 2, 22, 0xFFA0A0A0);
    }

    class AttributeList extends ObjectSelectionList<AttributeEntry> {
        public AttributeList(Minecraft client, int width, int height, int top) {
            // Each row is 25 pixels high, which fits the 20-pixel row buttons placed at y + 2.
            super(client, width, height, top, 25);
        }

        @Override
        protected void extractListBackground(net.minecraft.client.gui.GuiGraphicsExtractor graphics) {
            // Suppress default background
        }

        @Override
        protected void extractListSeparators(net.minecraft.client.gui.GuiGraphicsExtractor graphics) {
            // Suppress separators
        }

        public void clearAll() {
            this.clearEntries();
        }

        public void addItem(AttributeEntry entry) {
            this.addEntry(entry);
        }

        /**
         * mouseClicked also reads this width to find the edit and revert areas.
         */
        public int getRowWidth() {
            return 300;
        }

        @Override
        protected int scrollBarX() {
            // Half of the 300-pixel row is 150, so the scrollbar sits 5 pixels right of the
            // centred rows.
            return this.width / 2 + 155;
        }
    }

    /**
     * Each entry holds a fixed snapshot of one row; a change creates new entries through
     * refreshList instead of updating old ones.
     */
    class AttributeEntry extends ObjectSelectionList.Entry<AttributeEntry> {
        private final String attrId;
        private final Double value;
        private final boolean isEdited;

        public AttributeEntry(String attrId, Double value, boolean isEdited) {
            this.attrId = attrId;
            this.value = value;
            this.isEdited = isEdited;
        }

        @Override
        public void extractContent(net.minecraft.client.gui.GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float delta) {
            graphics.text(MobAttributeScreen.this.font, attrId, this.getX() + 5, this.getY() + 9, isEdited ? 0xFFFFAA00 : 0xFFFFFFFF);
            // "%.2f" shows 20 as "20.00" and 0.1 as "0.10".
            graphics.text(MobAttributeScreen.this.font, String.format("%.2f", value), this.getX() + 200, this.getY() + 9, isEdited ? 0xFFFFAA00 : 0xFFAAAAAA);
            
            // Both buttons are built anew every frame and only drawn; they are not added to the
            // screen, so mouseClicked repeats their actions by position.
            ImageButton editBtn = new ImageButton(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/edit.png"), this.getX() + this.getWidth() - 45, this.getY() + 2, 20, 20, b -> {
                minecraft.setScreenAndShow(new AttributeValueEditScreen(MobAttributeScreen.this, attrId, value, false, isEdited));
            });

            ImageButton revertBtn = new ImageButton(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/back.png"), this.getX() + this.getWidth() - 22, this.getY() + 2, 20, 20, b -> {
                updateAttribute(attrId, null);
            });
            revertBtn.drawBackground = false;
            // Rows without an override get no revert button, neither drawn nor active.
            revertBtn.active = isEdited;
            revertBtn.visible = isEdited;

            editBtn.extractRenderState(graphics, mouseX, mouseY, delta);
            revertBtn.extractRenderState(graphics, mouseX, mouseY, delta);
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            double mouseX = event.x();

            // Manual click handling for buttons in this entry
            int left = MobAttributeScreen.this.list.getRowLeft();
            int width = MobAttributeScreen.this.list.getRowWidth();
            
            // Only x is tested. With row left 100 and width 300, the edit area is 355 to 375 and
            // the revert area is 378 to 398, both inclusive and matching the button offsets used
            // when drawing.
            if (mouseX >= left + width - 45 && mouseX <= left + width - 25) {
                minecraft.setScreenAndShow(new AttributeValueEditScreen(MobAttributeScreen.this, attrId, value, false, isEdited));
                return true;
            }
            if (mouseX >= left + width - 22 && mouseX <= left + width - 2) {
                updateAttribute(attrId, null);
                return true;
            }
            // Clicks outside both areas return false and are left to the list.
            return false;
        }

        @Override
        public Component getNarration() {
            return Component.literal(attrId);
        }
    }
}
