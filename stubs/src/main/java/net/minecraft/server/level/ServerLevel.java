// Plain stand-in of Minecraft's ServerLevel for running Easy Mob Spawn Control here: a level of the stand-in server
// and its tick in the game's order (time, natural spawning, the dragon fight, then each entity's checkDespawn and tick).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.dimension.end.EnderDragonFight;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelData;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps players in a plain list, dropped again when onEntityRemoved sees them leave.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final StructureManager structureManager;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    @Nullable
    private final EnderDragonFight dragonFight;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, LevelData levelData, long seed, List<StructureStart> structureStarts) {
        super(dimension, server.registryAccess(), levelData, false, seed);
        this.server = server;
        this.structureManager = new StructureManager(this, structureStarts);
        this.dragonFight = Level.END.equals(dimension) ? new EnderDragonFight(this) : null;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public void tick() {
        if (dimension().equals(Level.OVERWORLD)) {
            levelData.setGameTime(levelData.getGameTime() + 1L);
            // Day time advances every tick here, whereas the game holds it still when the
            // daylight-cycle rule is off.
            levelData.setDayTime(levelData.getDayTime() + 1L);
        }
        chunkSource.tick();
        if (dragonFight != null) {
            dragonFight.tick();
        }
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved()) continue;
            entity.checkDespawn();
            if (entity.isRemoved()) continue;
            entity.tick();
        }
    }

    public void setDayTime(long dayTime) {
        levelData.setDayTime(dayTime);
    }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        // clearTime and weatherTime are ignored, so weather holds until set again; the game uses
        // them as durations.
        levelData.setRaining(raining);
        levelData.setThundering(thundering);
    }

    /** Adds a newly made entity to the level; false when it was already removed or its UUID is taken. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        return super.addFreshEntity(entity);
    }

    /** The /summon-like add: false when the entity could not be added. */
    public boolean tryAddFreshEntityWithPassengers(Entity entity) {
        // Only this entity's UUID is checked; the game also refuses when a passenger's UUID is
        // already taken.
        if (getEntity(entity.getUUID()) != null) return false;
        addFreshEntityWithPassengers(entity);
        return true;
    }

    public void addNewPlayer(ServerPlayer player) {
        player.setLevel(this);
        if (super.addFreshEntity(player)) players.add(player);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
    }

    @Override
    public void onEntityRemoved(Entity entity) {
        super.onEntityRemoved(entity);
        players.remove(entity);
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> predicate) {
        List<ServerPlayer> result = new ArrayList<>();
        for (ServerPlayer player : players) {
            if (predicate.test(player)) result.add(player);
        }
        return result;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Nullable
    public EnderDragonFight getDragonFight() {
        return dragonFight;
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().identifier() + "]";
    }
}
