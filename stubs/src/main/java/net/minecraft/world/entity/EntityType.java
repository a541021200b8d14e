// Plain stand-in of Minecraft's EntityType for running Easy Mob Spawn Control here: the small vanilla-like set of
// types the stand-in world knows, each with its category, size and default loot table.
package net.minecraft.world.entity;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import org.jetbrains.annotations.Nullable;

public class EntityType<T extends Entity> {
    /**
     * Bats, cod, squid and villagers are built as plain PathfinderMob objects here, not as their
     * own game classes, so they keep none of those classes' behaviour.
     */
    public static final EntityType<PathfinderMob> BAT = register("bat", PathfinderMob::new, MobCategory.AMBIENT, 0.5F, 0.9F);
    public static final EntityType<Monster> BLAZE = register("blaze", Monster::new, MobCategory.MONSTER, 0.6F, 1.8F);
    public static final EntityType<Animal> CHICKEN = register("chicken", Animal::new, MobCategory.CREATURE, 0.4F, 0.7F);
    public static final EntityType<PathfinderMob> COD = register("cod", PathfinderMob::new, MobCategory.WATER_AMBIENT, 0.5F, 0.3F);
    public static final EntityType<Animal> COW = register("cow", Animal::new, MobCategory.CREATURE, 0.9F, 1.4F);
    public static final EntityType<Monster> CREEPER = register("creeper", Monster::new, MobCategory.MONSTER, 0.6F, 1.7F);
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", EnderDragon::new, MobCategory.MONSTER, 16.0F, 8.0F);
    public static final EntityType<Monster> ENDERMAN = register("enderman", Monster::new, MobCategory.MONSTER, 0.6F, 2.9F);
    public static final EntityType<Raider> EVOKER = register("evoker", Raider::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Monster> GHAST = register("ghast", Monster::new, MobCategory.MONSTER, 4.0F, 4.0F);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<Animal> PIG = register("pig", Animal::new, MobCategory.CREATURE, 0.9F, 0.9F);
    public static final EntityType<Raider> PILLAGER = register("pillager", Raider::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Raider> RAVAGER = register("ravager", Raider::new, MobCategory.MONSTER, 1.95F, 2.2F);
    public static final EntityType<Animal> SHEEP = register("sheep", Animal::new, MobCategory.CREATURE, 0.9F, 1.3F);
    public static final EntityType<Monster> SKELETON = register("skeleton", Monster::new, MobCategory.MONSTER, 0.6F, 1.99F);
    public static final EntityType<Monster> SPIDER = register("spider", Monster::new, MobCategory.MONSTER, 1.4F, 0.9F);
    public static final EntityType<PathfinderMob> SQUID = register("squid", PathfinderMob::new, MobCategory.WATER_CREATURE, 0.8F, 0.8F);
    public static final EntityType<PrimedTnt> TNT = register("tnt", PrimedTnt::new, MobCategory.MISC, 0.98F, 0.98F);
    public static final EntityType<PathfinderMob> VILLAGER = register("villager", PathfinderMob::new, MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<Raider> VINDICATOR = register("vindicator", Raider::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Raider> WITCH = register("witch", Raider::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<TamableAnimal> WOLF = register("wolf", TamableAnimal::new, MobCategory.CREATURE, 0.6F, 0.85F);
    public static final EntityType<Monster> ZOMBIE = register("zombie", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Monster> ZOMBIFIED_PIGLIN = register("zombified_piglin", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC, 0.6F, 1.8F);

    static {
        // The raiders tag is bound in code, and only to these five types, when the class loads;
        // the game fills its tags from data packs when it loads them.
        for (EntityType<?> type : List.of(EVOKER, PILLAGER, RAVAGER, VINDICATOR, WITCH)) {
            type.builtInRegistryHolder.bindTags(List.of(TagKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("raiders"))));
        }
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final String descriptionId;
    private final Optional<ResourceKey<LootTable>> lootTable;
    private Holder.Reference<EntityType<?>> builtInRegistryHolder;

    private EntityType(String id, @Nullable EntityFactory<T> factory, MobCategory category, float width, float height) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.descriptionId = "entity.minecraft." + id;
        this.lootTable = factory == null || category == MobCategory.MISC
                ? Optional.empty()
                : Optional.of(ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace("entities/" + id)));
    }

    private static <T extends Entity> EntityType<T> register(String id, @Nullable EntityFactory<T> factory, MobCategory category, float width, float height) {
        EntityType<T> type = new EntityType<>(id, factory, category, width, height);
        type.builtInRegistryHolder = Registry.registerForHolder(BuiltInRegistries.ENTITY_TYPE,
                ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(id)), type);
        return type;
    }

    /** Loads the class, which registers every type. */
    public static void bootstrap() {
    }

    public static Identifier getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    /** A new entity of this type in the level, or null for a type that cannot be created (the player). */
    @Nullable
    public T create(Level level, EntitySpawnReason reason) {
        // The reason is ignored, as in the game, but this stub also skips the game's check that
        // the type is enabled by the level's feature flags.
        return factory == null ? null : factory.create(this, level);
    }

    /** Creates the entity at the block, finishes its spawn with the reason and adds it, as spawn eggs do. */
    @Nullable
    public T spawn(ServerLevel level, BlockPos pos, EntitySpawnReason reason) {
        T entity = create(level, reason);
        if (entity == null) return null;
        // Only the position and a random yaw are set here; the game's spawn also sets head and
        // body rotation, plays the ambient sound and can offset the position and apply item data.
        entity.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) {
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), reason, null);
        }
        level.addFreshEntityWithPassengers(entity);
        return entity;
    }

    public MobCategory getCategory() {
        return category;
    }

    public Optional<ResourceKey<LootTable>> getDefaultLootTable() {
        return lootTable;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public Component getDescription() {
        return Component.translatable(descriptionId);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        return builtInRegistryHolder;
    }

    @Override
    public String toString() {
        return descriptionId;
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
