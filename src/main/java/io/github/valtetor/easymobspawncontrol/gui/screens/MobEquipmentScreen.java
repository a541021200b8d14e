/*
 * Shows one row per equipment slot for a mob, with the items set for that slot and their chance,
 * and lets the user edit or clear each slot for the global set or a chosen spawn variant. The
 * slot-to-entry map comes from the PreviewDataManager. The variant button's callback swaps in the
 * map for the new variant. EquipmentEditScreen and the remove button both report back through
 * updateSlot, which changes the map and calls refreshList to rebuild every row.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.EquipmentStorage;
import io.github.valtetor.easymobspawncontrol.gui.ImageButton;
import io.github.valtetor.easymobspawncontrol.gui.NavButton;
import io.github.valtetor.easymobspawncontrol.gui.PreviewDataManager;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class MobEquipmentScreen extends Screen {
    private final SpawnControlScreen parent;
    private final PreviewDataManager data;
    /**
     * Keyed by EquipmentSlot names; a slot with no key has no equipment set.
     */
    private Map<String, EquipmentStorage.EquipmentEntry> equipment;
    private String variantId;
    private SlotList list;
    final String mobId;

    public MobEquipmentScreen(SpawnControlScreen parent, PreviewDataManager data, String mobId) {
        super(Component.translatable("gui.easy_mob_spawn_control.edit_equipment"));
        this.parent = parent; this.data = data; this.mobId = mobId;
        // Starts on the global equipment; a variant is picked later through SpawnVariantsScreen.
        this.equipment = data.equipmentFor(mobId, null);
    }

    @Override protected void init() {
        this.list = new SlotList(this.minecraft, this.width, this.height - 105, 40);
        this.addRenderableWidget(this.list);

        // A one-slot array lets the variant callback relabel the very button that opened the
        // variant screen, since the button is only assigned after build().
        Button[] variantHolder = new Button[1];
        Button variantButton = Button.builder(variantLabel(), b -> Minecraft.getInstance().setScreenAndShow(new SpawnVariantsScreen(this, data, mobId, variantId, id -> {
            variantId = id; equipment = data.equipmentFor(mobId, id);
            if (variantHolder[0] != null) variantHolder[0].setMessage(variantLabel());
            refreshList();
        }))).bounds((this.width - 160) / 2, this.height - 50, 160, 20).build();
        variantHolder[0] = variantButton;
        variantButton.setTooltip(Tooltip.create(Component.translatable("gui.easy_mob_spawn_control.tooltip.variant")));
        this.addRenderableWidget(variantButton);

        this.addRenderableWidget(NavButton.back(5, this.height - 25, b -> Minecraft.getInstance().setScreenAndShow(parent)));
        this.refreshList();
    }

    private Component variantLabel() {
        String name = (variantId != null && !variantId.isBlank()) ? variantId : Component.translatable("gui.easy_mob_spawn_control.global").getString();
        return Component.translatable("gui.easy_mob_spawn_control.variant", name);
    }

    public void refreshList() {
        this.list.clearAll();
        // Iterates over every EquipmentSlot value in enum order, so a row shows even for a slot
        // with no entry (entry is null).
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            String slotName = slot.getName();
            EquipmentStorage.EquipmentEntry entry = equipment.get(slotName);
            this.list.addItem(new SlotEntry(slotName, entry));
        }
    }

    public void updateSlot(String slot, EquipmentStorage.EquipmentEntry entry) {
        // A null entry or one with no items removes the slot's key, so clearing a slot and saving
        // an empty list end in the same state.
        if (entry == null || entry.itemIds == null || entry.itemIds.isEmpty()) equipment.remove(slot);
        else equipment.put(slot, entry);
        refreshList();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mx, int my, float pt) {
        super.extractRenderState(graphics, mx, my, pt);
        graphics.centeredText(this.font, this.title, this.width / 2, 8, -1);
        graphics.centeredText(this.font, Component.literal(mobId), this.width / 2, 22, 0xFFA0A0A0);
    }

    class SlotList extends ObjectSelectionList<SlotEntry> {
        public SlotList(Minecraft mc, int w, int h, int t) { super(mc, w, h, t, 25); }
        @Override protected void extractListBackground(GuiGraphicsExtractor graphics) {}
        @Override protected void extractListSeparators(GuiGraphicsExtractor graphics) {}
        public void clearAll() { this.clearEntries(); }
        public void addItem(SlotEntry entry) { this.addEntry(entry); }
        @Override public int getRowWidth() { return 300; }
    }


    class SlotEntry extends ObjectSelectionList.Entry<SlotEntry> {
        private final String slot; private final EquipmentStorage.EquipmentEntry entry;
        public SlotEntry(String slot, EquipmentStorage.EquipmentEntry entry) { this.slot = slot; this.entry = entry; }
        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            int t = this.getY(); int l = this.getX(); int w = this.getWidth();
            // A slot counts as set only if it has at least one item; its icon is the first item,
            // and its label turns orange.
            boolean active = entry != null && !entry.itemIds.isEmpty();
            if (active) {
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.itemIds.get(0)));
                graphics.fakeItem(new ItemStack(item), l + 5 - 25, t + 4);
            }
            graphics.text(MobEquipmentScreen.this.font, getSlotTranslation(slot), l + 5, t + 9, active ? 0xFFFFAA00 : 0xFFFFFFFF);
            // More than one item shows as a count, for example "3 items (50.0%)" for three items
            // at chance 0.5; one item shows its id.
            String display = active ? (entry.itemIds.size() > 1 ? entry.itemIds.size() + " items" : entry.itemIds.get(0)) + " (" + (entry.chance * 100.0) + "%)" : Component.translatable("gui.easy_mob_spawn_control.none").getString();
            graphics.centeredText(MobEquipmentScreen.this.font, display, l + 160, t + 9, 0xFFAAAAAA);
            // Edit is drawn on every row, including empty ones, where EquipmentEditScreen gets a
            // null entry.
            new ImageButton(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/edit.png"), l + w - 45, t + 2, 20, 20, b -> Minecraft.getInstance().setScreenAndShow(new EquipmentEditScreen(MobEquipmentScreen.this, slot, entry))).extractRenderState(graphics, mouseX, mouseY, partialTick);
            if (active) {
                ImageButton removeBtn = new ImageButton(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/back.png"), l + w - 22, t + 2, 20, 20, b -> MobEquipmentScreen.this.updateSlot(slot, null));
                removeBtn.drawBackground = false; removeBtn.extractRenderState(graphics, mouseX, mouseY, partialTick);
            }
        }
        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            double mx = event.x();
            // The click areas use the list's row left and width, matching the l + w offsets of the
            // drawn buttons: edit from l + w - 45 to l + w - 25, remove from l + w - 22 to l + w -
            // 2.
            int l = MobEquipmentScreen.this.list.getRowLeft();
            int w = MobEquipmentScreen.this.list.getRowWidth();
            if (mx >= l + w - 45 && mx <= l + w - 25) { Minecraft.getInstance().setScreenAndShow(new EquipmentEditScreen(MobEquipmentScreen.this, slot, entry)); return true; }
            // The remove area responds whenever an entry exists, while the remove button is only
            // drawn for slots with items.
            if (entry != null && mx >= l + w - 22 && mx <= l + w - 2) { MobEquipmentScreen.this.updateSlot(slot, null); return true; }
            return false;
        }
        @Override public Component getNarration() { return Component.literal(slot); }
    }

    /**
     * Slot names that have a translation key under the mod's namespace; any other slot name is
     * shown as is.
     */
    private Set<String> knownSlots = Set.of("mainhand", "offhand", "feet", "legs", "chest", "head");

    private String getSlotTranslation(String slot) {
        if (knownSlots.contains(slot)) return Component.translatable("easy_mob_spawn_control." + slot).getString();
        return slot;
    }
}
