// Plain stand-in of Minecraft's LivingEntity for running Easy Mob Spawn Control here: health, attributes,
// equipment, damage and death with loot drops, as far as the mod's hooks need them.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    protected boolean dead;
    protected boolean baby;
    protected int noActionTime;
    @Nullable
    protected UUID lastHurtByPlayer;
    protected int lastHurtByPlayerMemoryTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        if (DefaultAttributes.hasSupplier(type)) {
            AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
            supplier.forEach((holder, value) -> attributes.put(holder.value(), new AttributeInstance(holder, value)));
        }
        this.health = getMaxHealth();
    }

    @Override
    public void tick() {
        super.tick();
        if (lastHurtByPlayerMemoryTime > 0) lastHurtByPlayerMemoryTime--;
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute.value());
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        return instance == null ? attribute.value().getDefaultValue() : instance.getValue();
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    public boolean isBaby() {
        return baby;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /** The world has no blocks above the ground, so only the game's 128-block limit applies. */
    public boolean hasLineOfSight(Entity other) {
        return other.level() == level() && distanceToSqr(other) < 128.0 * 128.0;
    }

    public int getNoActionTime() {
        return noActionTime;
    }

    public void setNoActionTime(int noActionTime) {
        this.noActionTime = noActionTime;
    }

    /** Damage as the game deals it on the server: Fabric's ALLOW_DAMAGE may refuse it; death at zero health. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // The amount goes straight to health: no invulnerability ticks, armor, effects or
        // absorption reduce it, unlike the game.
        if (isRemoved() || dead || isDeadOrDying()) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        if (source.getEntity() instanceof Player player) {
            lastHurtByPlayer = player.getUUID();
            lastHurtByPlayerMemoryTime = 100;
        }
        setHealth(getHealth() - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Kills the entity as the /kill command does. */
    public void kill(ServerLevel level) {
        hurtServer(level, level.damageSources().genericKill(), Float.MAX_VALUE);
    }

    /**
     * The death: loot drops, then Fabric's AFTER_DEATH. A player stays in the world; any other entity is
     * removed at once (the game waits for the 20-tick death animation).
     */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        dead = true;
        health = 0.0F;
        if (level() instanceof ServerLevel serverLevel) {
            dropAllDeathLoot(serverLevel, source);
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        }
        if (!(this instanceof Player)) remove(RemovalReason.KILLED);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // Only loot-table items drop here: no equipment or experience, and the doMobLoot game rule
        // is not consulted, as it is in the game.
        boolean playerKill = lastHurtByPlayerMemoryTime > 0;
        if (shouldDropLoot()) {
            dropFromLootTable(level, source, playerKill);
        }
    }

    protected boolean shouldDropLoot() {
        return !isBaby();
    }

    public Optional<ResourceKey<LootTable>> getLootTable() {
        return getType().getDefaultLootTable();
    }

    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean playerKill) {
        Optional<ResourceKey<LootTable>> key = getLootTable();
        if (key.isEmpty()) return;
        // The source and playerKill arguments are ignored: the table is rolled with only the
        // level's random, while the game builds loot parameters with the killer, damage source and
        // last player who hurt it.
        LootTable table = level.getServer().reloadableRegistries().getLootTable(key.get());
        for (ItemStack stack : table.getRandomItems(level.getRandom())) {
            spawnAtLocation(level, stack);
        }
    }
}
