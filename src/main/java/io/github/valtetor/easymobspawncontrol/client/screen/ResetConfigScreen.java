package io.github.valtetor.easymobspawncontrol.client.screen;

import io.github.valtetor.easymobspawncontrol.Storage;
import io.github.valtetor.easymobspawncontrol.network.NetworkHandler;
import io.github.valtetor.easymobspawncontrol.network.ResetConfigPacket;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Lets the user choose which stored config groups to clear, either locally or through a request to
 * the server.
 */
public class ResetConfigScreen extends Screen {

    private final Screen parent;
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
        super(Component.m_237115_("screen.easy_mob_spawn_control.reset"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // The left column holds eight boxes from startY to startY + 154 (7 * 22). Select-all sits
        // one row above, at startY - 22, and the right column starts at colX + 120.
        int boxW = 20, startY = this.f_96544_ / 4, colX = this.f_96543_ / 3, spacingY = 22;

        bannedMobsCheckbox = m_142416_(new Checkbox(colX - 20, startY, boxW, boxW, Component.m_237115_("gui.easy_mob_spawn_control.reset.banned_mobs"), false));
        dimensionBansCheckbox = m_142416_(new Checkbox(colX - 20, startY + spacingY, boxW, boxW, Component.m_237115_("gui.easy_mob_spawn_control.reset.dimension_bans"), false));
        disabledSpawnTypesCheckbox = m_142416_(new Checkbox(colX - 20, startY + spacingY * 2, boxW, boxW, Component.m_237115_("gui.easy_mob_spawn_control.reset.disabled_spawn_types"), false));
        biomeBansCheckbox = m_142416_(new Checkbox(colX - 20, startY + spacingY * 3, boxW, boxW, Component.m_237115_("gui.easy_mob_spawn_control.reset.biome_bans"), false));
        biomeSpawnsCheckbox = m_142416_(new Checkbox(colX - 20, startY + spacingY * 4, boxW, boxW, Component.m_237115_("gui.easy_mob_spawn_control.reset.biome_spawns"), false));
        biomeSpawnAssignmentsCheckbox = m_142416_(new Checkbox(colX - 20, startY + spacingY * 5, boxW, boxW, Component.m_237115_("gui.easy_mob_spawn_control.reset.biome_spawn_assignments"), false));
        spawnRulesCheckbox = m_142416_(new Checkbox(colX - 20, startY + spacingY * 6, boxW, boxW, Component.m_237115_("gui.easy_mob_spawn_control.reset.spawn_rules"), false));
        spawnRuleAssignmentsCheckbox = m_142416_(new Checkbox(colX - 20, startY + spacingY * 7, boxW, boxW, Component.m_237115_("gui.easy_mob_spawn_control.reset.spawn_rule_assignments"), false));

        spawnRatesCheckbox = m_142416_(new Checkbox(colX + 120, startY, boxW, boxW, Component.m_237115_("gui.easy_mob_spawn_control.reset.spawn_rates"), false));
        spawnCapsCheckbox = m_142416_(new Checkbox(colX + 120, startY + spacingY, boxW, boxW, Component.m_237115_("gui.easy_mob_spawn_control.reset.spawn_caps"), false));

        // Added after all ten fields are assigned, so toggleCheckboxTo always receives those boxes
        // rather than null. val is read after super.m_5691_(), so it holds this box's state after
        // the click, and every listed box is brought to match it.
        m_142416_(new Checkbox(colX - 20, startY - spacingY, boxW, boxW, Component.m_237115_("gui.easy_mob_spawn_control.select_all"), false) {
            @Override
            public void m_5691_() {
                super.m_5691_();
                boolean val = this.m_93840_();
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
            }
        });

        m_142416_(Button.m_253074_(Component.m_237115_("gui.easy_mob_spawn_control.reset.button.reset"), btn -> applyResets())
                .m_252987_(f_96543_ / 2 - 100, f_96544_ - 60, 98, 20).m_253136_());
        // parent may be null, as the constructor allows.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), btn -> f_96541_.m_91152_(parent))
                .m_252987_(f_96543_ / 2 + 2, f_96544_ - 60, 98, 20).m_253136_());
    }

    private void toggleCheckboxTo(Checkbox cb, boolean target) {
        // Calls m_5691_ only when the state differs from target, so a box already at target is
        // left alone.
        if (cb != null && cb.m_93840_() != target) cb.m_5691_();
    }

    private void applyResets() {
        // No world or singleplayer: reset local storage directly; otherwise ask the server
        if (Minecraft.m_91087_().f_91073_ == null || Minecraft.m_91087_().m_91091_()) {
            if (bannedMobsCheckbox.m_93840_()) Storage.saveBannedMobs(List.of());
            if (dimensionBansCheckbox.m_93840_()) Storage.saveDimensionBans(Map.of());
            if (disabledSpawnTypesCheckbox.m_93840_()) Storage.saveDisabledMobSpawnTypes(Map.of());
            if (biomeBansCheckbox.m_93840_()) Storage.saveBannedMobsByBiome(Map.of());
            if (biomeSpawnsCheckbox.m_93840_()) Storage.saveBiomeSpawns(Map.of());
            if (biomeSpawnAssignmentsCheckbox.m_93840_())
                Storage.saveBiomeSpawnAssignments(Map.of());
            if (spawnRulesCheckbox.m_93840_()) Storage.saveSpawnRules(Map.of());
            if (spawnRuleAssignmentsCheckbox.m_93840_())
                Storage.saveSpawnRuleAssignments(Map.of());

            // Spawn rates and caps go through reset methods rather than being saved as empty
            // collections.
            if (spawnRatesCheckbox.m_93840_()) Storage.resetSpawnRates();
            if (spawnCapsCheckbox.m_93840_()) {
                Storage.resetToDefaultCaps();
            }

            // Runs once after all chosen saves, even when no box is checked.
            Storage.reload();
        } else {
            // Only the server path checks for an empty selection. With nothing checked it returns
            // early, sending no packet and leaving the screen open.
            boolean noneSeleted = Stream.of(bannedMobsCheckbox.m_93840_(), dimensionBansCheckbox.m_93840_(),
                    disabledSpawnTypesCheckbox.m_93840_(), biomeBansCheckbox.m_93840_(), biomeSpawnsCheckbox.m_93840_(),
                    biomeSpawnAssignmentsCheckbox.m_93840_(), spawnRulesCheckbox.m_93840_(), spawnRuleAssignmentsCheckbox.m_93840_(),
                    spawnRatesCheckbox.m_93840_(), spawnCapsCheckbox.m_93840_()).noneMatch(b -> b);
            if (noneSeleted) {
                return;
            }
            // The flags are positional booleans, so their order must stay in step with
            // ResetConfigPacket's parameter order.
            NetworkHandler.INSTANCE.sendToServer(new ResetConfigPacket(bannedMobsCheckbox.m_93840_(), dimensionBansCheckbox.m_93840_(),
                    disabledSpawnTypesCheckbox.m_93840_(), biomeBansCheckbox.m_93840_(), biomeSpawnsCheckbox.m_93840_(), biomeSpawnAssignmentsCheckbox.m_93840_(),
                    spawnRulesCheckbox.m_93840_(), spawnRuleAssignmentsCheckbox.m_93840_(), spawnRatesCheckbox.m_93840_(), spawnCapsCheckbox.m_93840_()));
        }
        f_96541_.m_91152_(null);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawn before super.m_88315_, so anything super draws lands on top.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
