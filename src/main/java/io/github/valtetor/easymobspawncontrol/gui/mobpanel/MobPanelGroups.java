/*
 * Builds the edit sections of the mob panel for one mob. Each static factory returns a SliderGroup
 * or a ButtonGroup that is bound to the PreviewDataManager draft taken from host.previewData().
 * Slider sections read the draft through row getters and write it through row setters or a commit
 * callback. Button sections rebuild their labels from the draft through suppliers. Their click
 * handlers either change the draft and call host.refreshPanel(), or hand the mob id to the host's
 * matching open* dialog method.
 */
package io.github.valtetor.easymobspawncontrol.gui.mobpanel;

import io.github.valtetor.easymobspawncontrol.SpawnDataStorage;
import io.github.valtetor.easymobspawncontrol.gui.MobColors;
import io.github.valtetor.easymobspawncontrol.gui.PreviewDataManager;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.DoubleFunction;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * The concrete mob edit sections, as {@link MobPanelContent}s. Each method builds content bound to
 * one concern of a single mob, wiring its draft state ({@code PreviewDataManager} fields, via
 * {@link MobPanelHost#previewData()}) to widgets.
 */
public final class MobPanelGroups {

    /**
     * Only static factories and helpers; never instantiated.
     */
    private MobPanelGroups() {}

    /** Selected mob's spawn rate (%). */
    public static MobPanelContent spawnRate(MobPanelHost host, String selectedMob) {
        PreviewDataManager previewData = host.previewData();

        // The draft keeps the rate as a fraction, so the getter multiplies by 100 and the setter
        // divides. The slider covers 0–100, but fieldBeyond lets the value box accept up to
        // 100000, which is stored as 1000.0.
        SliderGroup.Row row = SliderGroup.row()
                .range(0, 100).defaultValue(100).step(1).precision(0).arrowHint().fieldBeyond(100000)
                .valueMessage(v -> Component.translatable("gui.easy_mob_spawn_control.spawn_rate_value", (int) v))
                .getter(() -> previewData.getSpawnRate(selectedMob) * 100)
                .setter(v -> previewData.setSpawnRate(selectedMob, v / 100.0))
                .build();

        // The title is rebuilt from the draft each time it is asked for. For example, a stored 0.5
        // reads as the translated text followed by "50%".
        Supplier<Component> title = () -> Component.literal(Component.translatable("gui.easy_mob_spawn_control.spawn_rate_slider_text").getString() + (int) Math.round(previewData.getSpawnRate(selectedMob) * 100) + "%");
        // The heading colour comes from the same rounded percent shown in the title, so the two
        // always agree.
        Supplier<Integer> titleColor = () -> MobColors.getColorFromPercent((int) Math.round(previewData.getSpawnRate(selectedMob) * 100));
        return new SliderGroup(host, title, titleColor, Component.translatable("easy_mob_spawn_control.tooltip.spawn_rate_slider_tip"), List.of(row), null);
    }

    /** Selected mob's discard chance (%). */
    public static MobPanelContent discardChance(MobPanelHost host, String selectedMob) {
        PreviewDataManager previewData = host.previewData();

        SliderGroup.Row row = SliderGroup.row()
                .range(0, 100).defaultValue(0).step(1).precision(0)
                .valueMessage(v -> Component.translatable("gui.easy_mob_spawn_control.spawn_rate_value", (int) v))
                .getter(() -> previewData.discardChances.getOrDefault(selectedMob, 0.0) * 100)
                .setter(v -> {
                    // Zero is never stored: at 0 the entry is removed, and the getter's default of
                    // 0.0 reads a missing entry back as 0. Reset sends the default 0 through here,
                    // so it also removes the entry.
                    if (v > 0) previewData.discardChances.put(selectedMob, v / 100.0);
                    else previewData.discardChances.remove(selectedMob);
                }).build();

        Supplier<Component> title = () -> Component.literal(Component.translatable("gui.easy_mob_spawn_control.discard_chance_slider_text").getString() + (int) Math.round(previewData.discardChances.getOrDefault(selectedMob, 0.0) * 100) + "%");
        // No title colour is given, so the heading is drawn in plain white.
        return new SliderGroup(host, title, null, Component.translatable("easy_mob_spawn_control.tooltip.discard_chance_slider_tip"), List.of(row), null);
    }

    /** Selected mob's custom spawn weight / min / max count. */
    public static MobPanelContent spawnData(MobPanelHost host, String selectedMob) {
        PreviewDataManager previewData = host.previewData();
        // A one-element holder lets the colour and commit lambdas reach the group before it
        // exists. They need all three rows, but the group can only be built after them.
        SliderGroup[] holder = new SliderGroup[1];

        // The row's own value is ignored. The colour depends on the whole weight/min/max
        // combination, so all three labels change colour together.
        DoubleFunction<Integer> color = v -> {
            SliderGroup g = holder[0];
            // Until the holder is filled, labels fall back to white.
            if (g == null) return 0xFFFFFFFF;
            int w = (int) Math.round(g.value(0));
            int mi = (int) Math.round(g.value(1));
            int ma = (int) Math.round(g.value(2));
            // All three at -1 means "no override", which counts as valid even though
            // isValidSpawnData would reject it.
            boolean reset = (w == -1 && mi == -1 && ma == -1);
            boolean valid = reset || isValidSpawnData(w, mi, ma);
            // A valid combination is white; otherwise the warning colour marks every label.
            return valid ? 0xFFFFFFFF : 0xFFCF1F2B;
        };

        // -1 is the "unset" sentinel, and the getter also returns it when no override is stored.
        // The setter does nothing on purpose, because the draft is written only by commit, which
        // sees all three values at once.
        SliderGroup.Row weight = SliderGroup.row().label(Component.translatable("gui.easy_mob_spawn_control.weight_slider_text"))
                .labelColor(color).range(-1, 150).defaultValue(-1).step(1).precision(0).field().arrowHint()
                .getter(() -> { SpawnDataStorage.SpawnDataOverride o = previewData.spawnData.get(selectedMob); return o == null ? -1.0 : o.weight(); })
                .setter(v -> { }).build();
        // Counts run from -1 (unset) to 64. Typed values clamp to this range, because field() does
        // not allow values beyond it.
        SliderGroup.Row min = SliderGroup.row().label(Component.translatable("gui.easy_mob_spawn_control.min_slider_text"))
                .labelColor(color).range(-1, 64).defaultValue(-1).step(1).precision(0).field().arrowHint()
                .getter(() -> { SpawnDataStorage.SpawnDataOverride o = previewData.spawnData.get(selectedMob); return o == null ? -1.0 : o.min(); })
                .setter(v -> { }).build();
        SliderGroup.Row max = SliderGroup.row().label(Component.translatable("gui.easy_mob_spawn_control.max_slider_text"))
                .labelColor(color).range(-1, 64).defaultValue(-1).step(1).precision(0).field().arrowHint()
                .getter(() -> { SpawnDataStorage.SpawnDataOverride o = previewData.spawnData.get(selectedMob); return o == null ? -1.0 : o.max(); })
                .setter(v -> { }).build();

        // Runs after every row change, once SliderGroup has updated that row's current value, so
        // value(0..2) already holds the new combination.
        Runnable commit = () -> {
            SliderGroup g = holder[0];
            if (g == null) return;
            int w = (int) Math.round(g.value(0));
            int mi = (int) Math.round(g.value(1));
            int ma = (int) Math.round(g.value(2));
            // For example, (10, 2, 4) stores an override. (-1, -1, -1) removes it. (10, 3, -1) is
            // invalid and also removes it, while the rows keep showing what was typed.
            if (w == -1 && mi == -1 && ma == -1) previewData.spawnData.remove(selectedMob);
            else if (isValidSpawnData(w, mi, ma)) previewData.spawnData.put(selectedMob, new SpawnDataStorage.SpawnDataOverride(w, mi, ma));
            else previewData.spawnData.remove(selectedMob);
        };

        // commit is passed as afterChange, so it runs on slider moves, on parsed field input and
        // on reset. Reset sets every row to -1 and so clears the override.
        SliderGroup group = new SliderGroup(host, null, null, Component.translatable("easy_mob_spawn_control.tooltip.weight_slider_tip"), List.of(weight, min, max), commit);
        // Filled right after construction, so any later callback finds the group.
        holder[0] = group;
        return group;
    }

    /** Ban checkbox. Refreshes the panel on toggle. */
    public static MobPanelContent banToggle(MobPanelHost host, String selectedMob) {
        PreviewDataManager previewData = host.previewData();
        // There is no extra enabling condition here, unlike the dialog buttons below.
        return new ButtonGroup(host, null, () -> true, null,
                () -> {
                    // The label is recomputed from the bans set each time, showing red "checked"
                    // text while the mob is banned.
                    boolean banned = previewData.bans.contains(selectedMob);
                    return Component.translatable(banned ? "gui.easy_mob_spawn_control.ban_checkbox_checked" : "gui.easy_mob_spawn_control.ban_checkbox_unchecked")
                            .withStyle(banned ? ChatFormatting.RED : ChatFormatting.WHITE);
                },
                b -> {
                    // Flips the current ban state. The refresh follows because several other
                    // sections read the bans set in their conditions and labels.
                    previewData.setBanned(selectedMob, !previewData.bans.contains(selectedMob));
                    host.refreshPanel();
                });
    }

    /** Opens the dimension-ban dialog. Red when banned in any dimension. */
    public static MobPanelContent dimensionBans(MobPanelHost host, String selectedMob) {
        PreviewDataManager previewData = host.previewData();
        // Like the other dialog buttons, this one passes a condition that is false while the mob
        // is banned outright.
        return new ButtonGroup(host, null, () -> true, () -> !previewData.bans.contains(selectedMob),
                () -> {
                    // Red means at least one dimension ban exists; a full ban is tracked
                    // separately in bans.
                    boolean banned = previewData.isBannedInAnyDimension(selectedMob);
                    return Component.translatable(banned ? "gui.easy_mob_spawn_control.dim_ban_button_banned" : "gui.easy_mob_spawn_control.dim_ban_button_unbanned").withStyle(banned ? ChatFormatting.RED : ChatFormatting.WHITE);
                },
                b -> host.openDimensionBans(selectedMob));
    }

    /** Opens the biome-ban dialog. Red when banned in any biome. */
    public static MobPanelContent biomeBans(MobPanelHost host, String selectedMob) {
        PreviewDataManager previewData = host.previewData();
        return new ButtonGroup(host, null, () -> true, () -> !previewData.bans.contains(selectedMob),
                () -> {
                    // Red means at least one biome ban exists for this mob.
                    boolean banned = previewData.isBannedInAnyBiome(selectedMob);
                    return Component.translatable(banned ? "gui.easy_mob_spawn_control.biome_ban_button_banned" : "gui.easy_mob_spawn_control.biome_ban_button_unbanned").withStyle(banned ? ChatFormatting.RED : ChatFormatting.WHITE);
                },
                b -> host.openBiomeBans(selectedMob));
    }

    /** Opens the spawn-type disable dialog. */
    public static MobPanelContent spawnTypeDisable(MobPanelHost host, String selectedMob) {
        PreviewDataManager previewData = host.previewData();
        return new ButtonGroup(host, null, () -> true, () -> !previewData.bans.contains(selectedMob),
                () -> {
                    // Red once any spawn type is disabled for this mob.
                    boolean disabled = previewData.hasDisabledSpawnType(selectedMob);
                    return Component.translatable(disabled ? "gui.easy_mob_spawn_control.disabled_spawn_types" : "gui.easy_mob_spawn_control.disable_spawn_types").withStyle(disabled ? ChatFormatting.RED : ChatFormatting.WHITE);
                },
                b -> host.openSpawnTypeDisable(selectedMob));
    }

    /** Opens the biome-spawn-control dialog, with the assigned biome count shown. */
    public static MobPanelContent biomeSpawns(MobPanelHost host, String selectedMob) {
        PreviewDataManager previewData = host.previewData();
        return new ButtonGroup(host, null, () -> true, () -> !previewData.bans.contains(selectedMob),
                () -> {
                    // A mob with no entry counts as 0 assigned biomes.
                    int count = previewData.biomeSpawnAssignments.getOrDefault(selectedMob, Set.of()).size();
                    // The label is plain text made of the translated key and the count, for
                    // example "<text> (3)".
                    return Component.literal(styledLabel("gui.easy_mob_spawn_control.select_biome_spawns", previewData.isBannedInAnyDimension(selectedMob)) + " (" + count + ")");
                },
                b -> host.openBiomeSpawns(selectedMob));
    }

    /** Opens the spawn-rules-control dialog, with the assigned rule count shown. */
    public static MobPanelContent spawnRules(MobPanelHost host, String selectedMob) {
        PreviewDataManager previewData = host.previewData();
        return new ButtonGroup(host, null, () -> true, () -> !previewData.bans.contains(selectedMob),
                () -> {
                    // A missing entry counts as 0 rules.
                    int count = previewData.spawnRuleAssignments.getOrDefault(selectedMob, Set.of()).size();
                    return Component.literal(styledLabel("gui.easy_mob_spawn_control.select_spawn_rules", previewData.isBannedInAnyDimension(selectedMob)) + " (" + count + ")");
                },
                b -> host.openSpawnRules(selectedMob));
    }

    /** Opens the spawn-gates dialog, with the direct gate count shown when there are any. */
    public static MobPanelContent spawnGates(MobPanelHost host, String selectedMob) {
        PreviewDataManager previewData = host.previewData();
        return new ButtonGroup(host, null, () -> true, () -> !previewData.bans.contains(selectedMob),
                () -> {
                    int count = previewData.directGateIds(selectedMob).size();
                    // Unlike the other counted buttons, the count is omitted at zero: 0 gates
                    // shows the bare text, and 2 shows "<text> (2)".
                    return Component.literal(styledLabel("gui.easy_mob_spawn_control.spawn_gates_select", previewData.isBannedInAnyDimension(selectedMob)) + (count > 0 ? " (" + count + ")" : ""));
                },
                b -> host.openSpawnGates(selectedMob));
    }

    /** Opens the structure-spawn-control dialog, with the assigned structure count shown. */
    public static MobPanelContent structureSpawns(MobPanelHost host, String selectedMob) {
        PreviewDataManager previewData = host.previewData();
        return new ButtonGroup(host, null, () -> true, () -> !previewData.bans.contains(selectedMob),
                () -> {
                    // A missing entry counts as 0 structures.
                    int count = previewData.structureSpawnAssignments.getOrDefault(selectedMob, Set.of()).size();
                    return Component.literal(styledLabel("gui.easy_mob_spawn_control.select_structure_spawns", previewData.isBannedInAnyDimension(selectedMob)) + " (" + count + ")");
                },
                b -> host.openStructureSpawns(selectedMob));
    }

    /** Opens the attributes dialog. Marked with {@code *} when any base or variant attribute is set. */
    public static MobPanelContent attributes(MobPanelHost host, String selectedMob) {
        PreviewDataManager previewData = host.previewData();
        return new ButtonGroup(host, null, () -> true, null,
                () -> {
                    // Marked when the mob's base attribute map has entries, or when any variant
                    // holds attributes for this mob.
                    boolean has = hasEntries(previewData.attributes.get(selectedMob)) || hasVariantEntries(previewData.variantAttributes, selectedMob);
                    return Component.literal(Component.translatable("gui.easy_mob_spawn_control.attributes_button").getString() + (has ? "*" : ""));
                },
                b -> host.openAttributes(selectedMob));
    }

    /** Opens the equipment dialog. Marked with {@code *} when any base or variant equipment is set. */
    public static MobPanelContent equipment(MobPanelHost host, String selectedMob) {
        PreviewDataManager previewData = host.previewData();
        return new ButtonGroup(host, null, () -> true, null,
                () -> {
                    // Same test as attributes, applied to the equipment maps.
                    boolean has = hasEntries(previewData.equipment.get(selectedMob)) || hasVariantEntries(previewData.variantEquipment, selectedMob);
                    return Component.literal(Component.translatable("gui.easy_mob_spawn_control.equipment_button").getString() + (has ? "*" : ""));
                },
                b -> host.openEquipment(selectedMob));
    }

    /** Opens the drops dialog. Marked with {@code *} when drops, disabled vanilla drops or variant drops are set. */
    public static MobPanelContent drops(MobPanelHost host, String selectedMob) {
        PreviewDataManager previewData = host.previewData();
        return new ButtonGroup(host, null, () -> true, null,
                () -> {
                    // A missing drops entry counts as an empty list.
                    boolean hasBaseDrops = !previewData.drops.getOrDefault(selectedMob, List.of()).isEmpty();
                    // Disabling vanilla drops counts as a change even when no custom drops are
                    // set.
                    boolean hasDisabledVanillaDrops = previewData.disabledVanillaDrops.contains(selectedMob);
                    boolean hasVariantDrops = hasVariantEntries(previewData.variantDrops, selectedMob);
                    boolean has = hasBaseDrops || hasDisabledVanillaDrops || hasVariantDrops;
                    return Component.literal(Component.translatable("gui.easy_mob_spawn_control.drops_button").getString() + (has ? "*" : ""));
                },
                b -> host.openDrops(selectedMob));
    }

    private static boolean hasEntries(Map<?, ?> map) {
        // A null map, meaning the mob has no entry, counts as empty.
        return map != null && !map.isEmpty();
    }

    /**
     * The outer map's keys are never examined; only each value is searched for the mob's entry.
     */
    private static boolean hasVariantEntries(Map<String, ?> variantData, String mobId) {
        // With no variant data or no mob id, there is nothing to find.
        if (variantData == null || mobId == null) return false;
        for (Object value : variantData.values()) {
            // Values that are not maps are skipped.
            if (value instanceof Map<?, ?> byMob) {
                Object entries = byMob.get(mobId);
                // A non-empty Map, List or Set under the mob id counts as set. Any other type,
                // null or an empty collection does not.
                if (entries instanceof Map<?, ?> map && !map.isEmpty()) return true;
                if (entries instanceof List<?> list && !list.isEmpty()) return true;
                if (entries instanceof Set<?> set && !set.isEmpty()) return true;
            }
        }
        return false;
    }

    /** Opens the despawn dialog. Green when an override exists for this mob. */
    public static MobPanelContent despawn(MobPanelHost host, String selectedMob) {
        return new ButtonGroup(host, null, () -> true, null,
                () -> {
                    // Green only needs a key in despawn; the override's contents are not checked.
                    boolean enabled = host.previewData().despawn.containsKey(selectedMob);
                    return Component.translatable("gui.easy_mob_spawn_control.edit_despawn").withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.WHITE);
                },
                b -> host.openDespawn(selectedMob));
    }

    /** Opens the mob-cap dialog. Green when an override exists for this mob. */
    public static MobPanelContent mobCap(MobPanelHost host, String selectedMob) {
        PreviewDataManager previewData = host.previewData();
        return new ButtonGroup(host, null, () -> true, null,
                () -> {
                    // Green only needs a key in customMobCaps, whatever its value.
                    boolean enabled = previewData.customMobCaps.containsKey(selectedMob);
                    return Component.translatable("gui.easy_mob_spawn_control.edit_mob_cap").withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.WHITE);
                },
                b -> host.openMobCap(selectedMob));
    }

    /** Removes this mob from the world. One-shot: afterwards the label gains a checkmark. */
    public static MobPanelContent removeFromWorld(MobPanelHost host, String selectedMob) {
        // The flag lives in a one-element array so the lambdas can change it. It belongs to this
        // content object only, so each new call to removeFromWorld starts again at false.
        boolean[] removed = {false};
        // Availability follows host.inWorld(). After one removal the second condition turns false.
        return new ButtonGroup(host, null, host::inWorld, () -> !removed[0],
                () -> removed[0]
                        ? Component.literal("✓ ").append(Component.translatable("gui.easy_mob_spawn_control.remove_from_world").withStyle(ChatFormatting.RED))
                        : Component.translatable("gui.easy_mob_spawn_control.remove_from_world").withStyle(ChatFormatting.RED),
                b -> {
                    // The same checks are repeated here, so a second press, or a press outside a
                    // world, does nothing.
                    if (!removed[0] && host.inWorld()) {
                        host.removeMobFromWorld(selectedMob);
                        // The flag is set after the removal call. If that call throws, the flag
                        // stays false and the button can be pressed again.
                        removed[0] = true;
                        // The refresh picks up the "✓ " prefix that the label supplier now adds.
                        host.refreshPanel();
                    }
                });
    }

    /** Translated text of {@code key}; the style applied here does not survive {@code getString()}. */
    private static String styledLabel(String key, boolean override) {
        return Component.translatable(key).withStyle(override ? ChatFormatting.RED : ChatFormatting.WHITE).getString();
    }

    /**
     * -1 means unset for each value. Weight must be -1 or positive.
     */
    private static boolean isValidSpawnData(int weight, int min, int max) {
        boolean validWeight = weight > 0 || weight == -1;
        boolean minSet = min > -1, maxSet = max > -1;
        boolean validCounts = true;
        // If either count is set, both must be set, both must be at least 1, and max must not be
        // below min. For example, (1, 2, 2) passes, while (5, 0, 3), (5, 4, 2) and (5, 3, -1) all
        // fail.
        if (minSet || maxSet) validCounts = minSet && maxSet && min > 0 && max > 0 && max >= min;
        return validWeight && validCounts;
    }
}
