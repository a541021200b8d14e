/*
 * Lists the drops of one mob and lets the user add, edit and remove custom drops, switch between
 * the global set and a spawn variant, and toggle the mob's vanilla drops in the parent screen.
 * Custom drops come from the PreviewDataManager for the chosen variant. The vanilla drops are
 * asked of the server by packet, and setDefaultDrops receives the reply, caches it and rebuilds
 * the rows. Each change goes through updateDrop or the variant callback, then refresh clears the
 * DropList and refills it. Rows handle their own clicks by checking the mouse's x position against
 * where their buttons are drawn.
 */
package io.github.valtetor.easymobspawncontrol.gui.screens;

import io.github.valtetor.easymobspawncontrol.DropStorage;
import io.github.valtetor.easymobspawncontrol.gui.ImageButton;
import io.github.valtetor.easymobspawncontrol.gui.NavButton;
import io.github.valtetor.easymobspawncontrol.gui.PreviewDataManager;
import io.github.valtetor.easymobspawncontrol.network.FabricNetworkHandler;
import io.github.valtetor.easymobspawncontrol.network.LootTableRequestPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class MobDropScreen extends Screen {
    private final SpawnControlScreen parent;
    private final PreviewDataManager data;
    private List<DropStorage.DropEntry> drops;
    private String variantId;
    private DropList list;
    public final String mobId;
    private double scrolling = 0.0;
    private List<String> defaultDropItems = new ArrayList<>();
    /**
     * Static, so it outlives each screen instance: reopening the screen for a mob whose list has
     * already arrived skips the server request.
     */
    private static final Map<String, List<String>> CLIENT_CACHE = new HashMap<>();

    public MobDropScreen(SpawnControlScreen parent, PreviewDataManager data, String mobId) {
        super(Component.translatable("gui.easy_mob_spawn_control.edit_drops"));
        this.parent = parent; this.data = data; this.mobId = mobId;
        // Starts on the global drops, since no variant is chosen yet.
        this.drops = data.dropsFor(mobId, null);
        // The default drops are asked of the server once, then kept in CLIENT_CACHE.
        List<String> cached = CLIENT_CACHE.get(mobId);
        if (cached != null) this.defaultDropItems = cached;
        else FabricNetworkHandler.sendToServer(new LootTableRequestPacket(mobId));
    }

    @Override protected void init() {
        this.list = new DropList(this.minecraft, this.width, this.height - 105, 40);
        this.addRenderableWidget(this.list);

        // The variant button's own callback has to relabel it, but the button does not exist until
        // build() returns, so a one-slot array carries the reference into the lambda and is filled
        // right after.
        Button[] variantHolder = new Button[1];
        Button variantButton = Button.builder(variantLabel(), b -> Minecraft.getInstance().setScreenAndShow(new SpawnVariantsScreen(this, data, mobId, variantId, id -> {
            // Swaps the whole drops list for the chosen variant's list, so later adds and removes
            // go to that variant.
            variantId = id; drops = data.dropsFor(mobId, id);
            if (variantHolder[0] != null) variantHolder[0].setMessage(variantLabel());
            refresh();
        }))).bounds((this.width - 160) / 2, this.height - 50, 160, 20).build();
        variantHolder[0] = variantButton;
        variantButton.setTooltip(Tooltip.create(Component.translatable("gui.easy_mob_spawn_control.tooltip.variant")));
        this.addRenderableWidget(variantButton);

        // Edits the parent's preview set in place, adding the mob id when vanilla drops are on and
        // removing it when they are off, then relabels the button from the new state.
        this.addRenderableWidget(Button.builder(Component.translatable(parent.getPreviewDisabledVanillaDrops().contains(mobId) ? "gui.easy_mob_spawn_control.vanilla_drops.disabled" : "gui.easy_mob_spawn_control.vanilla_drops.enabled"), b -> {
            if (parent.getPreviewDisabledVanillaDrops().contains(mobId)) parent.getPreviewDisabledVanillaDrops().remove(mobId);
            else parent.getPreviewDisabledVanillaDrops().add(mobId);
            b.setMessage(Component.translatable(parent.getPreviewDisabledVanillaDrops().contains(mobId) ? "gui.easy_mob_spawn_control.vanilla_drops.disabled" : "gui.easy_mob_spawn_control.vanilla_drops.enabled"));
        }).bounds(this.width - 155, this.height - 25, 150, 20).build());

        // A null drop tells DropEditScreen to make a new entry, not to edit an existing one.
        this.addRenderableWidget(Button.builder(Component.literal("+"), b -> Minecraft.getInstance().setScreenAndShow(new DropEditScreen(this, null))).bounds(this.width / 2 - 30, this.height - 25, 60, 20).build());
        this.addRenderableWidget(NavButton.back(5, this.height - 25, b -> Minecraft.getInstance().setScreenAndShow(parent)));
        this.refresh();
    }

    /**
     * The list is stored in the cache without a copy, so the screen and the cache share the same
     * list object.
     */
    public void setDefaultDrops(List<String> itemIds) { this.defaultDropItems = itemIds; CLIENT_CACHE.put(this.mobId, itemIds); refresh(); }

    @Override
    protected void rebuildWidgets() {
        // super.rebuildWidgets runs init again, which replaces the list, so the scroll offset is
        // read from the old list first and set on the new one afterwards.
        this.scrolling = this.list.scrollAmount();
        super.rebuildWidgets();
        this.list.setScrollAmount(this.scrolling);
    }

    private Component variantLabel() {
        // A null or blank variant id shows the translated global name.
        String name = (variantId != null && !variantId.isBlank()) ? variantId : Component.translatable("gui.easy_mob_spawn_control.global").getString();
        return Component.translatable("gui.easy_mob_spawn_control.variant", name);
    }

    public void refresh() {
        this.list.clearAll();
        for (String itemId : defaultDropItems) {
            // Vanilla drops become read-only rows listed before the custom drops. Only the item id
            // of these rows is drawn, so the chance, counts and "default" age given here are never
            // shown.
            DropStorage.DropEntry defaultData = new DropStorage.DropEntry(itemId, 1.0, 1, 1, 100, 100, "default");
            this.list.addItem(new DropEntry(defaultData, true));
        }
        this.drops.forEach(e -> this.list.addItem(new DropEntry(e, false)));
    }

    /**
     * A null old entry means add, and a null updated entry means delete. The removal uses
     * List.remove, so only the first equal entry is taken out.
     */
    public void updateDrop(DropStorage.DropEntry old, DropStorage.DropEntry updated) {
        if (old != null) this.drops.remove(old);
        if (updated != null) this.drops.add(updated);
        refresh();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mx, int my, float pt) {
        super.extractRenderState(graphics, mx, my, pt);
        graphics.centeredText(this.font, this.title, this.width / 2, 8, -1);
        graphics.centeredText(this.font, Component.literal(mobId), this.width / 2, 22, 0xFFA0A0A0);
    }

    class DropList extends ObjectSelectionList<DropEntry> {
        /**
         * Rows are 25 pixels high; the list starts 40 pixels down and leaves 105 pixels below for
         * the title band and the buttons.
         */
        public DropList(Minecraft mc, int w, int h, int t) { super(mc, w, h, t, 25); }
        @Override protected void extractListSeparators(GuiGraphicsExtractor graphics) {}
        @Override protected void extractListBackground(GuiGraphicsExtractor graphics) {}
        public void clearAll() { this.clearEntries(); }
        public void addItem(DropEntry entry) { this.addEntry(entry); }
        @Override public int getRowWidth() { return 300; }
        /**
         * Rows are 300 wide and centred, so their right edge is at width / 2 + 150; the scrollbar
         * sits 5 pixels beyond it.
         */
        @Override protected int scrollBarX() { return this.width / 2 + 155; }
    }

    class DropEntry extends ObjectSelectionList.Entry<DropEntry> {
        private final DropStorage.DropEntry data; private final boolean isDefault;
        public DropEntry(DropStorage.DropEntry data, boolean isDefault) { this.data = data; this.isDefault = isDefault; }
        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            int t = this.getY(); int l = this.getX(); int w = this.getWidth();
            // Parses the stored id into an Identifier and draws that item's icon 20 pixels left of
            // the row text.
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(data.itemId));
            graphics.fakeItem(new ItemStack(item), l - 20, t + 4);
            int color = isDefault ? 0xFFAAAAAA : 0xFFFFFFFF;
            graphics.text(MobDropScreen.this.font, (isDefault ? "[Vanilla] " : "") + data.itemId, l, t + 9, color);
            if (!isDefault) {
                // A null age or "default" shows as "*"; any other age is looked up as a
                // translation key under the age prefix.
                String ageText = !Objects.equals(data.age, "default") && data.age != null ? Component.translatable("gui.easy_mob_spawn_control.age." + data.age).getString() : "*";
                // The chance is a fraction printed times 100 by string concatenation, so 0.25
                // shows as "25.0%". The stats start 3 pixels after the item id text.
                graphics.text(MobDropScreen.this.font, String.format("%s | %d-%d | %s", (data.chance * 100.0) + "%", data.min, data.max, ageText), l + MobDropScreen.this.font.width(data.itemId) + 3, t + 9, 0xFFAAAAAA);
                // These ImageButtons are made fresh each frame and only drawn, never added as
                // widgets, so clicks on them are handled in mouseClicked below.
                new ImageButton(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/edit.png"), l + w - 45, t + 2, 20, 20, b -> Minecraft.getInstance().setScreenAndShow(new DropEditScreen(MobDropScreen.this, data))).extractRenderState(graphics, mouseX, mouseY, partialTick);
                ImageButton removeBtn = new ImageButton(Identifier.fromNamespaceAndPath("easy_mob_spawn_control", "textures/back.png"), l + w - 22, t + 2, 20, 20, b -> MobDropScreen.this.updateDrop(data, null));
                removeBtn.drawBackground = false; removeBtn.extractRenderState(graphics, mouseX, mouseY, partialTick);
            } else {
                graphics.text(MobDropScreen.this.font, "READ ONLY", l + w - 60, t + 9, 0xFF666666);
            }
        }
        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            double mx = event.x();
            // Vanilla rows ignore clicks and have no edit or remove action.
            if (isDefault) return false;
            // Uses the list's row left and width (300) to find the button areas, matching the l +
            // w offsets used when drawing.
            int l = MobDropScreen.this.list.getRowLeft();
            int w = MobDropScreen.this.list.getRowWidth();
            // Edit covers x from l + w - 45 to l + w - 25, and remove covers l + w - 22 to l + w -
            // 2; a click in the gap between them falls through and returns false.
            if (mx >= l + w - 45 && mx <= l + w - 25) { Minecraft.getInstance().setScreenAndShow(new DropEditScreen(MobDropScreen.this, data)); return true; }
            if (mx >= l + w - 22 && mx <= l + w - 2) { MobDropScreen.this.updateDrop(data, null); return true; }
            return false;
        }
        @Override public Component getNarration() { return Component.literal(data.itemId); }
    }
}
