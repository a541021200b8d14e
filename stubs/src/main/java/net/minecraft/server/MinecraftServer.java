// Plain stand-in of Minecraft's MinecraftServer for running Easy Mob Spawn Control here: the overworld, the nether
// and the end, the player list, commands, lifecycle and tick events, all on the caller's thread.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.logging.LogUtils;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.scores.Scoreboard;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public abstract class MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final RegistryAccess registryAccess;
    private final LevelData levelData = new LevelData();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Scoreboard scoreboard = new Scoreboard();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private Commands commands;
    private int tickCount;
    private boolean running;

    /** Builds the registries and the three levels; the world's randomness comes from the seed. */
    protected MinecraftServer(long seed) {
        BuiltInRegistries.bootstrap();
        Registry<Structure> structures = BuiltinStructures.createRegistry();
        MappedRegistry<Level> dimensions = new MappedRegistry<>(Registries.DIMENSION);
        this.registryAccess = new RegistryAccess.ImmutableRegistryAccess(List.of(Biomes.createRegistry(), structures, dimensions));
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            ServerLevel level = new ServerLevel(this, key, levelData, seed, BuiltinStructures.startsFor(key, structures));
            levels.put(key, level);
            dimensions.register(key, level);
        }
    }

    public abstract boolean isDedicatedServer();

    /** Builds the commands (firing Fabric's CommandRegistrationCallback), then fires SERVER_STARTING and SERVER_STARTED. */
    public void start() {
        this.commands = new Commands();
        // Here every callback gets CommandSelection.ALL and a null build context, while the game
        // passes DEDICATED or INTEGRATED and a real context.
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), null, Commands.CommandSelection.ALL);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        running = true;
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** One game tick: every level ticks, then Fabric's END_SERVER_TICK fires. */
    public void tickServer() {
        // Fabric's START_SERVER_TICK never fires here, while the game fires it before the levels
        // tick.
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Fires SERVER_STOPPING, then disconnects the players. */
    public void stop() {
        // SERVER_STOPPED never fires here, while in the game Fabric fires it after shutdown.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            playerList.remove(player);
        }
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Runs the task at once: the stand-in has only one thread. */
    public void execute(Runnable task) {
        task.run();
    }

    public void executeBlocking(Runnable task) {
        task.run();
    }

    public boolean isSameThread() {
        // This is always true here, while the game returns true only on the server thread.
        return true;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return levels.keySet();
    }

    public LevelData getWorldData() {
        return levelData;
    }

    public void setDifficulty(Difficulty difficulty, boolean forced) {
        // The forced flag is ignored here, while the game keeps a locked difficulty unless forced
        // and uses hard in hardcore worlds.
        levelData.setDifficulty(difficulty);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getPlayerCount() {
        return playerList.getPlayerCount();
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console's source: level 4, replies go to the log. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4, message -> LOGGER.info(message.getString()));
    }

    /** An op's level from the op list; everybody else has level 0. */
    public LevelBasedPermissionSet getProfilePermissions(NameAndId nameAndId) {
        return LevelBasedPermissionSet.forLevel(playerList.getOpLevel(nameAndId));
    }
}
