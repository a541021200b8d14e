/*
 * A screen that lets the user choose which spawn-control settings to wipe, using ten category
 * checkboxes and a select-all box. init builds the boxes and two buttons. The reset button runs
 * applyResets, which either clears the chosen categories through Storage and then reloads it, or,
 * when joined to a remote server, sends one ResetConfigPacket carrying all ten flags. Cancel shows
 * the screen this one was opened from. The checkbox fields are only assigned in init, so
 * applyResets depends on init having run first.
 */
package io.github.valtetor.easymobspawncontrol.client.screen;

import io.github.valtetor.easymobspawncontrol.Storage;
import io.github.valtetor.easymobspawncontrol.network.FabricNetworkHandler;
import io.github.valtetor.easymobspawncontrol.network.ResetConfigPacket;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class ResetConfigScreen extends Screen {

    /**
     * Shown again by the cancel button. It may be null, which is the same value applyResets passes
     * when it closes the screen.
     */
    private final Screen parent;
    /**
     * Each of these ten fields stays null until init runs. applyResets reads each one twice: once
     * to clear its category locally and once to fill the packet.
     */
    private Checkbox bannedMobsCheckbox;
    private Checkbox dimensionBansCheckbox;
    private Checkbox disabledSpawnTypesCheckbox;
    private Checkbox biomeBansCheckbox;
    private Checkbox biomeSpawnsCheckbox;
    private Checkbox biomeSpawnAssignmentsCheckbox;
    private Checkbox spawnRulesCheckbox;
    private Checkbox spawnRuleAssignmentsCheckbox;
    private Checkbox spawnRatesCheckbox;
    private Checkbox spawnCapsCheckbox;

    public ResetConfigScreen(@Nullable Screen parent) {
        super(Component.translatable("screen.easy_mob_spawn_control.reset"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();

        // Worked example for a 480x270 screen: startY = 270/4 = 67 after integer division and colX
        // = 160. The left column then sits at x 140 with rows at 67, 89, 111 and so on, down to 67
        // + 22*7 = 221. Select-all sits one row above, at y 45.
        int startY = this.height / 4, colX = this.width / 3, spacingY = 22;

        bannedMobsCheckbox = addRenderableWidget(Checkbox.builder(Component.translatable("gui.easy_mob_spawn_control.reset.banned_mobs"), font).pos(colX - 20, startY).build());
        dimensionBansCheckbox = addRenderableWidget(Checkbox.builder(Component.translatable("gui.easy_mob_spawn_control.reset.dimension_bans"), font).pos(colX - 20, startY + spacingY).build());
        disabledSpawnTypesCheckbox = addRenderableWidget(Checkbox.builder(Component.translatable("gui.easy_mob_spawn_control.reset.disabled_spawn_types"), font).pos(colX - 20, startY + spacingY * 2).build());
        biomeBansCheckbox = addRenderableWidget(Checkbox.builder(Component.translatable("gui.easy_mob_spawn_control.reset.biome_bans"), font).pos(colX - 20, startY + spacingY * 3).build());
        biomeSpawnsCheckbox = addRenderableWidget(Checkbox.builder(Component.translatable("gui.easy_mob_spawn_control.reset.biome_spawns"), font).pos(colX - 20, startY + spacingY * 4).build());
        biomeSpawnAssignmentsCheckbox = addRenderableWidget(Checkbox.builder(Component.translatable("gui.easy_mob_spawn_control.reset.biome_spawn_assignments"), font).pos(colX - 20, startY + spacingY * 5).build());
        spawnRulesCheckbox = addRenderableWidget(Checkbox.builder(Component.translatable("gui.easy_mob_spawn_control.reset.spawn_rules"), font).pos(colX - 20, startY + spacingY * 6).build());
        spawnRuleAssignmentsCheckbox = addRenderableWidget(Checkbox.builder(Component.translatable("gui.easy_mob_spawn_control.reset.spawn_rule_assignments"), font).pos(colX - 20, startY + spacingY * 7).build());

        // The second column starts at colX + 120, which is x 280 in the example. It reuses the
        // first two row heights, so it lines up with the top of the left column.
        spawnRatesCheckbox = addRenderableWidget(Checkbox.builder(Component.translatable("gui.easy_mob_spawn_control.reset.spawn_rates"), font).pos(colX + 120, startY).build());
        spawnCapsCheckbox = addRenderableWidget(Checkbox.builder(Component.translatable("gui.easy_mob_spawn_control.reset.spawn_caps"), font).pos(colX + 120, startY + spacingY).build());

        // Added after all ten fields are assigned, so toggleCheckboxTo always receives those boxes
        // rather than null. val is this box's state after
        // the click, and every listed box is brought to match it.
        addRenderableWidget(Checkbox.builder(Component.translatable("gui.easy_mob_spawn_control.select_all"), font).pos(colX - 20, startY - spacingY).onValueChange((box, val) -> {
                toggleCheckboxTo(bannedMobsCheckbox, val);
                toggleCheckboxTo(dimensionBansCheckbox, val);
                toggleCheckboxTo(disabledSpawnTypesCheckbox, val);
                toggleCheckboxTo(biomeBansCheckbox, val);
                toggleCheckboxTo(biomeSpawnsCheckbox, val);
                toggleCheckboxTo(biomeSpawnAssignmentsCheckbox, val);
                toggleCheckboxTo(spawnRulesCheckbox, val);
                toggleCheckboxTo(spawnRuleAssignmentsCheckbox, val);
                toggleCheckboxTo(spawnRatesCheckbox, val);
                toggleCheckboxTo(spawnCapsCheckbox, val);
        }).build());

        // Two 98-wide buttons at width/2 - 100 and width/2 + 2 leave a 4-pixel gap centred on the
        // screen, 60 pixels above the bottom edge. For width 480 they span 140..238 and 242..340.
        addRenderableWidget(Button.builder(Component.translatable("gui.easy_mob_spawn_control.reset.button.reset"), btn -> applyResets())
                .bounds(width / 2 - 100, height - 60, 98, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), btn -> minecraft.setScreenAndShow(parent))
                .bounds(width / 2 + 2, height - 60, 98, 20).build());
    }

    /** A keyboard press, the input that onPress takes when the code flips a box. */
    private static final KeyEvent PRESS = new KeyEvent(GLFW.GLFW_KEY_ENTER, 0, 0);

    /**
     * Goes through onPress instead of setting state, so each box flips the same way a user key
     * press would.
     */
    private void toggleCheckboxTo(Checkbox cb, boolean target) {
        // Calls onPress only when the state differs from target, so a box already at target is
        // left alone.
        if (cb != null && cb.selected() != target) cb.onPress(PRESS);
    }

    private void applyResets() {
        // No world or singleplayer: reset local storage directly; otherwise ask the server
        if (Minecraft.getInstance().level == null || Minecraft.getInstance().hasSingleplayerServer()) {
            // The first eight categories are overwritten with an empty list or map. Spawn rates
            // and caps go through their own reset methods instead.
            if (bannedMobsCheckbox.selected()) Storage.saveBannedMobs(List.of());
            if (dimensionBansCheckbox.selected()) Storage.saveDimensionBans(Map.of());
            if (disabledSpawnTypesCheckbox.selected()) Storage.saveDisabledMobSpawnTypes(Map.of());
            if (biomeBansCheckbox.selected()) Storage.saveBannedMobsByBiome(Map.of());
            if (biomeSpawnsCheckbox.selected()) Storage.saveBiomeSpawns(Map.of());
            if (biomeSpawnAssignmentsCheckbox.selected())
                Storage.saveBiomeSpawnAssignments(Map.of());
            if (spawnRulesCheckbox.selected()) Storage.saveSpawnRules(Map.of());
            if (spawnRuleAssignmentsCheckbox.selected())
                Storage.saveSpawnRuleAssignments(Map.of());

            if (spawnRatesCheckbox.selected()) Storage.resetSpawnRates();
            if (spawnCapsCheckbox.selected()) {
                Storage.resetToDefaultCaps();
            }

            // Runs once, after all the chosen saves, not after each one.
            Storage.reload();
        } else {
            // Unlike the local branch, this branch does nothing when no box is ticked. It returns
            // before sending and before the close call below, so the screen stays open. The local
            // branch still reloads and closes when nothing is ticked.
            boolean noneSelected = Stream.of(bannedMobsCheckbox.selected(), dimensionBansCheckbox.selected(),
                    disabledSpawnTypesCheckbox.selected(), biomeBansCheckbox.selected(), biomeSpawnsCheckbox.selected(),
                    biomeSpawnAssignmentsCheckbox.selected(), spawnRulesCheckbox.selected(), spawnRuleAssignmentsCheckbox.selected(),
                    spawnRatesCheckbox.selected(), spawnCapsCheckbox.selected()).noneMatch(b -> b);
            if (noneSelected) {
                return;
            }
            // The ten flags follow the field order, banned mobs through spawn caps. Their
            // positions must match the ResetConfigPacket constructor, because all ten are plain
            // booleans and a swap would not be caught by the compiler.
            FabricNetworkHandler.sendToServer(new ResetConfigPacket(bannedMobsCheckbox.selected(), dimensionBansCheckbox.selected(),
                    disabledSpawnTypesCheckbox.selected(), biomeBansCheckbox.selected(), biomeSpawnsCheckbox.selected(), biomeSpawnAssignmentsCheckbox.selected(),
                    spawnRulesCheckbox.selected(), spawnRuleAssignmentsCheckbox.selected(), spawnRatesCheckbox.selected(), spawnCapsCheckbox.selected()));
        }
        // Reached after a local reset or after the packet is sent, and passes null instead of the
        // parent screen.
        minecraft.setScreenAndShow(null);
    }

    /**
     * Only delegates to the base screen, which draws the widgets registered in init.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
