package io.github.valtetor.easymobspawncontrol.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

@OnlyIn(Dist.CLIENT)
public class MobSpawnDisableSelectScreen extends Screen {
    private final SpawnControlScreen parentScreen;
    private final String mobId;
    private final String mobName;
    private MobSpawnListWidget spawnTypeList;
    private Button confirmButton;
    private Button cancelButton;

    private final Set<MobSpawnType> selectedSpawnTypes = new HashSet<>();
    /**
     * Every spawn type is offered, whether or not it is already disabled.
     */
    private final List<MobSpawnType> availableSpawnTypes = new ArrayList<>(Arrays.stream(MobSpawnType.values()).toList());

    public MobSpawnDisableSelectScreen(SpawnControlScreen parentScreen, String mobId) {
        super(Component.m_237115_("screen.easy_mob_spawn_control.spawn_type_disable_select"));
        this.parentScreen = parentScreen;
        this.mobId = mobId;

        String name;
        // A malformed id makes the parse throw, so the raw id is shown as the name. A well-formed
        // id with no registered entity shows "unknown".
        try {
            EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.parse(mobId));
            name = entityType != null ? entityType.m_20676_().getString() : "unknown";
        } catch (Exception e) {
            name = mobId;
        }
        this.mobName = name;

        // Pre-checks every spawn type whose disabled set already holds this mob, so the list opens
        // showing the parent's current preview state.
        for (var spawnType : parentScreen.previewDisabledSpawnTypes.entrySet()) {
            var spawnTypeMobs = spawnType.getValue();
            if (spawnTypeMobs.contains(mobId))
                selectedSpawnTypes.add(spawnType.getKey());
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        this.spawnTypeList = new MobSpawnListWidget(this);
        this.m_142416_(this.spawnTypeList);

        // Кнопки управления
        this.confirmButton = Button.m_253074_(Component.m_237115_("gui.easy_mob_spawn_control.confirm"),
                        button -> addDisable())
                .m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ - 60, 200, 20)
                .m_253136_();
        this.m_142416_(this.confirmButton);

        this.cancelButton = Button.m_253074_(Component.m_237115_("gui.easy_mob_spawn_control.cancel"),
                        button -> Minecraft.m_91087_().m_91152_(parentScreen))
                .m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ - 35, 200, 20)
                .m_253136_();
        this.m_142416_(this.cancelButton);

        refreshSpawnTypeList();
    }

    private void refreshSpawnTypeList() {
        spawnTypeList.m_93410_(0.0);
        List<SpawnTypeEntry> spawnTypes = getSpawnTypeEntries();
        spawnTypeList.refresh(spawnTypes);
    }

    private List<SpawnTypeEntry> getSpawnTypeEntries() {
        List<SpawnTypeEntry> entries = new ArrayList<>();

        for (MobSpawnType spawnType : availableSpawnTypes) {
            entries.add(new SpawnTypeEntry(spawnType, getSpawnTypeDescription(spawnType), selectedSpawnTypes.contains(spawnType)));
        }

        // Sorted by enum constant name rather than translated text, so the order is the same in
        // every language.
        entries.sort(Comparator.comparing(s -> s.type.name(), String.CASE_INSENSITIVE_ORDER));
        return entries;
    }

    /**
     * The lookup key is the enum name lower-cased with Locale.ROOT, so locale rules cannot change
     * the key; for example, NATURAL gives "...entity_spawn_type.natural".
     */
    private String getSpawnTypeDescription(MobSpawnType spawnType) {
        String key = "easy_mob_spawn_control.entity_spawn_type." + spawnType.name().toLowerCase(Locale.ROOT);
        return Component.m_237115_(key).getString();
    }

    /**
     * Edits only the parent's preview map. Cancel returns without calling this, so the map is
     * untouched until confirm. Every set is first cleared of this mob, so types that were
     * unchecked no longer list it; the checked types are then added back.
     */
    private void addDisable() {
        parentScreen.previewDisabledSpawnTypes.forEach((disabledSpawnType, mobs) -> mobs.remove(mobId));
        for (MobSpawnType spawnType : selectedSpawnTypes) {
            Set<String> existingMobs = parentScreen.previewDisabledSpawnTypes.get(spawnType);
            if (existingMobs == null) {
                existingMobs = new HashSet<>();
                existingMobs.add(mobId);
                parentScreen.previewDisabledSpawnTypes.put(spawnType, existingMobs);
            } else {
                existingMobs.add(mobId);
            }
        }
        // Drops sets left empty by the removal pass, so the map never keeps a spawn type that
        // disables no mob.
        parentScreen.previewDisabledSpawnTypes.entrySet().removeIf(entry -> entry.getValue().isEmpty());

        Minecraft.m_91087_().m_91152_(parentScreen);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        this.spawnTypeList.m_88315_(graphics, mouseX, mouseY, partialTick);

        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 10, 0xFFFFFF);
        graphics.m_280653_(this.f_96547_, Component.m_237110_("screen.easy_mob_spawn_control.spawn_type_disable_select_mob", mobName, mobId), this.f_96543_ / 2, 25, 0xA0A0A0);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    public void onSpawnTypeSelected(SpawnTypeEntry spawnType, boolean selected) {
        if (selected) {
            selectedSpawnTypes.add(spawnType.type);
        } else {
            selectedSpawnTypes.remove(spawnType.type);
        }
    }

    /**
     * Row model kept across redraws. isSelected carries the checkbox state, because the checkbox
     * itself is rebuilt each frame.
     */
    public static class SpawnTypeEntry {
        public final String description;
        public final MobSpawnType type;
        public boolean isSelected;

        public SpawnTypeEntry(MobSpawnType type, String description, boolean isSelected) {
            this.description = description;
            this.type = type;
            this.isSelected = isSelected;
        }
    }

    private class MobSpawnListWidget extends ObjectSelectionList<MobSpawnListWidget.SpawnTypeEntryWidget> {
        private final MobSpawnDisableSelectScreen screen;

        public MobSpawnListWidget(MobSpawnDisableSelectScreen screen) {
            super(screen.getMinecraft(), 240, screen.f_96544_, 50, screen.f_96544_ - 60, 25);
            this.m_93488_(false);
            this.m_93496_(false);
            this.screen = screen;
            this.m_93471_(false);
        }

        @Override
        public int m_5759_() {
            return 220;
        }

        public void refresh(List<SpawnTypeEntry> spawnTypes) {
            this.m_93516_();

            for (SpawnTypeEntry spawnType : spawnTypes) {
                this.m_7085_(new SpawnTypeEntryWidget(this, spawnType));
            }
        }

        private class SpawnTypeEntryWidget extends ObjectSelectionList.Entry<SpawnTypeEntryWidget> {
            private final MobSpawnListWidget list;
            private final SpawnTypeEntry spawnType;
            private Checkbox checkbox;

            public SpawnTypeEntryWidget(MobSpawnListWidget list, SpawnTypeEntry spawnType) {
                this.list = list;
                this.spawnType = spawnType;
            }

            @Override
            public void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick) {
                graphics.m_280488_(MobSpawnDisableSelectScreen.this.f_96547_, spawnType.type.name(), left + 5, top + 5, 0xFFFFFF);
                graphics.m_280488_(MobSpawnDisableSelectScreen.this.f_96547_, spawnType.description, left + 5, top + 15, 0xA0A0A0);

                // A new checkbox is built on every draw, seeded from the entry's isSelected. The
                // entry therefore holds the lasting state, not the checkbox.
                checkbox = new Checkbox(left + width - 30, top + 2, 20, 20, Component.m_237119_(), spawnType.isSelected, false) {
                    @Override
                    public void m_5691_() {
                        super.m_5691_();
                        // Runs after the superclass handler, so the checkbox value read here is
                        // the new one. It is mirrored into both the entry and the screen's
                        // selected set.
                        SpawnTypeEntryWidget.this.spawnType.isSelected = SpawnTypeEntryWidget.this.checkbox.m_93840_();
                        MobSpawnListWidget.this.screen.onSpawnTypeSelected(SpawnTypeEntryWidget.this.spawnType, SpawnTypeEntryWidget.this.spawnType.isSelected);
                    }
                };

                checkbox.m_88315_(graphics, mouseX, mouseY, partialTick);
            }

            @Override
            public boolean m_6375_(double mouseX, double mouseY, int button) {
                // Clicks go to the checkbox from the latest draw, whose bounds match where it was
                // last painted.
                if (checkbox.m_6375_(mouseX, mouseY, button)) {
                    return true;
                }

                return false;
            }


            @Override
            public Component m_142172_() {
                return Component.m_237113_(spawnType.description);
            }
        }

    }
}
