/*
 * Holds the inputs for checking one spawn against the gates, as one reused instance per thread.
 * Callers fetch it with get and then call set, setMob or setCommand before any getter. Each of
 * these overwrites the spawn fields, reads this dimension's gate center from Storage and clears
 * the cached player, biome and moon phase. Those three are resolved on their first request and
 * kept until the next reset. GateEngine.denies follows this order, resetting with set before
 * passing the context to each gate's test.
 */
package io.github.valtetor.easymobspawncontrol.gates;

import io.github.valtetor.easymobspawncontrol.MobSpawnDeniedAccessor;
import io.github.valtetor.easymobspawncontrol.Storage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

/**
 * Per-spawn evaluation context shared by all gates, kept per thread in a {@link ThreadLocal}.
 * Nearest player, biome and moon phase are resolved lazily and cached until the next reset.
 */
public final class GateContext {

    /**
     * Each thread gets its own instance on its first get. Checks on different threads never share
     * caches, but a reset on the same thread overwrites every field.
     */
    private static final ThreadLocal<GateContext> LOCAL = ThreadLocal.withInitial(GateContext::new);

    /** Default center (origin). */
    private static final double[] ZERO = new double[] { 0, 0 };

    private ServerLevel level;
    private EntityType<?> entityType;
    private BlockPos pos;
    private EntitySpawnReason spawnType;
    private MobCategory category;
    /**
     * Until the first reset, the center is the shared ZERO array.
     */
    private double[] center = ZERO;

    private ServerPlayer player;
    /**
     * A separate flag is needed because null is a valid resolved result (no player nearby), so the
     * field alone cannot mark an unresolved value. biomeResolved works the same way.
     */
    private boolean playerResolved;
    private Holder<Biome> biome;
    private boolean biomeResolved;
    /**
     * -1 marks an unresolved phase, because valid indices run from 0 to 7.
     */
    private int moonPhase = -1;

    private GateContext() {
    }

    public static GateContext get() {
        return LOCAL.get();
    }

    public void set(ServerLevelAccessor accessor, EntityType<?> entityType, BlockPos pos,
                    EntitySpawnReason spawnType) {
        this.level = accessor.getLevel();
        this.entityType = entityType;
        this.pos = pos;
        this.spawnType = spawnType;
        this.category = entityType.getCategory();
        // The center is read from Storage again on every reset, so the next spawn check uses the
        // current value.
        this.center = Storage.gateCenter(this.level.dimension());
        this.player = null;
        this.playerResolved = false;
        this.biome = null;
        this.biomeResolved = false;
        this.moonPhase = -1;
    }

    /** Resets the context for an existing mob, using its recorded spawn reason. */
    public void setMob(ServerLevel level, Mob mob) {
        // The cast throws ClassCastException unless the mob implements MobSpawnDeniedAccessor.
        setMob(level, mob,
                ((MobSpawnDeniedAccessor) mob).easy_mob_spawn_control$getSpawnReason());
    }

    public void setMob(ServerLevel level, Mob mob, EntitySpawnReason spawnType) {
        this.level = level;
        this.entityType = mob.getType();
        // This uses the mob's current block position.
        this.pos = mob.blockPosition();
        this.spawnType = spawnType;
        this.category = mob.getType().getCategory();
        this.center = Storage.gateCenter(level.dimension());
        this.player = null;
        this.playerResolved = false;
        this.biome = null;
        this.biomeResolved = false;
        this.moonPhase = -1;
    }

    /** Resets the context for a command spawn. */
    public void setCommand(ServerLevel level, EntityType<?> entityType, BlockPos pos) {
        this.level = level;
        this.entityType = entityType;
        this.pos = pos;
        // The reason is fixed at COMMAND, so a SPAWN_REASON condition with id command matches.
        this.spawnType = net.minecraft.world.entity.EntitySpawnReason.COMMAND;
        this.category = entityType.getCategory();
        this.center = Storage.gateCenter(level.dimension());
        this.player = null;
        this.playerResolved = false;
        this.biome = null;
        this.biomeResolved = false;
        this.moonPhase = -1;
    }

    public ServerLevel level() {
        return level;
    }

    public EntityType<?> entityType() {
        return entityType;
    }

    public BlockPos pos() {
        return pos;
    }

    public EntitySpawnReason spawnType() {
        return spawnType;
    }

    public MobCategory category() {
        return category;
    }

    /** {@code [x, z]} gate center for this dimension. */
    public double[] center() {
        return center;
    }

    /** The spawn position's biome; {@code null} when level or position is unset. */
    public Holder<Biome> biome() {
        if (!biomeResolved) {
            // The flag is set before the null check, so an unset level or position leaves null
            // cached until the next reset.
            biomeResolved = true;
            if (level != null && pos != null) {
                biome = level.getBiome(pos);
            }
        }
        return biome;
    }

    /** The server player nearest the spawn position within 128 blocks. */
    public ServerPlayer player() {
        if (!playerResolved) {
            playerResolved = true;
            if (level != null && pos != null) {
                // The search is centered on the middle of the spawn block, out to 128 blocks.
                Player nearest = level.getNearestPlayer(pos.getX() + 0.5, pos.getY() + 0.5,
                        pos.getZ() + 0.5, 128.0, false);
                // A nearest player that is not a ServerPlayer leaves player null.
                if (nearest instanceof ServerPlayer sp) {
                    player = sp;
                }
            }
        }
        return player;
    }

    /** 1-based day number from the overworld clock. */
    public long day() {
        // Ticks 0 to 23999 give day 1, and tick 24000 starts day 2.
        return level.getOverworldClockTime() / 24000L + 1L;
    }

    /** Moon phase index: 0 full moon .. 7 waning crescent. */
    public int moonPhase() {
        // Unlike biome() and player(), this has no null guard, so level and pos must be set by a
        // reset first.
        if (moonPhase < 0) {
            moonPhase = level.environmentAttributes()
                    .getValue(EnvironmentAttributes.MOON_PHASE, Vec3.atCenterOf(pos)).index();
        }
        return moonPhase;
    }
}
