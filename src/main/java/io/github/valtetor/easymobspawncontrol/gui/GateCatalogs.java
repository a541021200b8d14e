/*
 * Supplies the option lists behind value-selection screens for spawn gates: mob categories,
 * advancements, biomes, structures, spawn reasons, weather states and mobs, along with existence
 * checks for category and advancement ids. Each list is rebuilt on every call from a live source:
 * an enum, the client's advancement tree, a level or server registry, or the built-in entity
 * registry. When there is no level, server or connection, the lists that need one come back empty
 * rather than failing. Lists are sorted by label, by id, or kept in enum order, depending on the
 * method.
 */
package io.github.valtetor.easymobspawncontrol.gui;

import io.github.valtetor.easymobspawncontrol.gui.screens.ValueSelectScreen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.AdvancementTree;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class GateCatalogs {
	private GateCatalogs() {
	}

	/**
	 * Each option uses the category name as both id and label, in enum declaration order;
	 * categoryExists matches against these same names.
	 */
	public static List<ValueSelectScreen.Option> categories() {
		List<ValueSelectScreen.Option> result = new ArrayList<>();
		for (MobCategory category : MobCategory.values()) {
			result.add(new ValueSelectScreen.Option(category.getName(), category.getName()));
		}
		return result;
	}

	public static boolean categoryExists(String id) {
		if (id == null) {
			return false;
		}

		for (MobCategory category : MobCategory.values()) {
			if (category.getName().equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The label is the advancement's display title, or its id when the advancement has no display
	 * info. Options are sorted by label, ignoring case, so ids are not ordered.
	 */
	public static List<ValueSelectScreen.Option> advancements() {
		List<ValueSelectScreen.Option> result = new ArrayList<>();
		for (AdvancementNode node : tree()) {
			AdvancementHolder holder = node.holder();
			String id = holder.id().toString();
			String label = holder.value().display()
					.map(display -> display.title().getString())
					.orElse(id);
			result.add(new ValueSelectScreen.Option(id, label));
		}
		result.sort(Comparator.comparing(ValueSelectScreen.Option::label, String.CASE_INSENSITIVE_ORDER));
		return result;
	}

	/**
	 * Compares the full identifier string, including its namespace, by a linear scan of the tree.
	 * It answers false when there is no connection, because tree() is then empty.
	 */
	public static boolean advancementExists(String id) {
		if (id == null) {
			return false;
		}

		for (AdvancementNode node : tree()) {
			if (node.holder().id().toString().equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns an empty list when no client level is loaded. lookupOrThrow throws if the level has
	 * no biome registry. Ids double as labels, so sorting by id is also sorting by label.
	 */
	public static List<ValueSelectScreen.Option> biomes() {
		List<ValueSelectScreen.Option> result = new ArrayList<>();
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null) {
			return result;
		}

		for (ResourceKey<Biome> key : minecraft.level.registryAccess().lookupOrThrow(Registries.BIOME).registryKeySet()) {
			String id = key.identifier().toString();
			result.add(new ValueSelectScreen.Option(id, id));
		}
		result.sort(Comparator.comparing(ValueSelectScreen.Option::id));
		return result;
	}

	/**
	 * In single-player the integrated server's registries are read first, and the client level is
	 * used only as a fallback. The result is empty when neither exists or when no structure
	 * registry is found.
	 */
	public static List<ValueSelectScreen.Option> structures() {
		List<ValueSelectScreen.Option> result = new ArrayList<>();
		Minecraft minecraft = Minecraft.getInstance();
		IntegratedServer server = minecraft.getSingleplayerServer();
		ClientLevel level = minecraft.level;
		if (server == null && level == null) {
			return result;
		}

		// The client level cannot be null in the fallback branch, because the guard above returned
		// when both it and the server were null.
		Optional<Registry<Structure>> registry = (server != null ? server.registryAccess()
				: level.registryAccess()).lookup(Registries.STRUCTURE);
		if (registry.isEmpty()) {
			return result;
		}

		for (Identifier key : registry.get().keySet()) {
			String id = key.toString();
			result.add(new ValueSelectScreen.Option(id, id));
		}
		result.sort(Comparator.comparing(ValueSelectScreen.Option::id));
		return result;
	}

	/**
	 * Each id is the enum constant name lowercased with Locale.ROOT, so a constant FOO_BAR becomes
	 * "foo_bar" whatever the default locale. The list stays in declaration order.
	 */
	public static List<ValueSelectScreen.Option> spawnReasons() {
		List<ValueSelectScreen.Option> result = new ArrayList<>();
		for (EntitySpawnReason type : EntitySpawnReason.values()) {
			String id = type.name().toLowerCase(Locale.ROOT);
			result.add(new ValueSelectScreen.Option(id, id));
		}
		return result;
	}

	/**
	 * A fixed three-entry list whose ids match their labels.
	 */
	public static List<ValueSelectScreen.Option> weathers() {
		return List.of(
				new ValueSelectScreen.Option("clear", "clear"),
				new ValueSelectScreen.Option("rain", "rain"),
				new ValueSelectScreen.Option("thunder", "thunder"));
	}

	public static List<ValueSelectScreen.Option> mobs() {
		List<ValueSelectScreen.Option> result = new ArrayList<>();
		for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
			// Skip entity types in the `MISC` category.
			if (type.getCategory() == MobCategory.MISC) continue;
			// A type with no registry key is left out instead of producing an option with a null
			// id.
			Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
			if (id == null) continue;
			result.add(new ValueSelectScreen.Option(id.toString(),
					type.getDescription().getString()));
		}
		// Labels are translated entity names, so the resulting order depends on the client
		// language.
		result.sort(Comparator.comparing(ValueSelectScreen.Option::label, String.CASE_INSENSITIVE_ORDER));
		return result;
	}

	/**
	 * Returns whatever advancement tree the client connection currently holds. With no connection
	 * it returns an empty list, which makes advancements() empty and advancementExists() false.
	 */
	private static Iterable<AdvancementNode> tree() {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.getConnection() == null) {
			return List.of();
		}

		AdvancementTree tree = minecraft.getConnection().getAdvancements().tree();
		return tree.nodes();
	}
}
