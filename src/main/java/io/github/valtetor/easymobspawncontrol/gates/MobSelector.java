/*
 * Holds one selection key (type id, tag, category or the all flag), set through its public fields
 * or ofType, and tests entity types or type ids against it. Both matches overloads check the keys
 * in the fixed order all, type, tag, category, so when several are set and isValid is false, the
 * first present key decides. The string overload compares type ids directly and otherwise resolves
 * the id through the entity registry before matching. The tag key is parsed on first use and
 * cached.
 */
package io.github.valtetor.easymobspawncontrol.gates;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

/**
 * Which mobs an assignment applies to: a single type id, a registry tag, an
 * entity category, or all of them.
 */
public final class MobSelector {

    public String type;
    public String tag;
    public String category;
    /**
     * Only TRUE selects everything; null and FALSE both mean the key is absent.
     */
    public Boolean all;

    /**
     * Filled lazily by tagKey; transient keeps it out of serialized form, and copy leaves it unset
     * so a copy parses the tag again.
     */
    private transient TagKey<EntityType<?>> cachedTag;

    public static MobSelector ofType(String id) {
        MobSelector selector = new MobSelector();
        selector.type = id;
        return selector;
    }

    /** True when exactly one of the selection keys is present. */
    public boolean isValid() {
        // Example: type and category both set gives count 2 and false; tag set with all FALSE
        // gives count 1 and true.
        int count = (type != null ? 1 : 0) + (tag != null ? 1 : 0) + (category != null ? 1 : 0)
                + (Boolean.TRUE.equals(all) ? 1 : 0);
        return count == 1;
    }

    public boolean matches(EntityType<?> entityType) {
        if (Boolean.TRUE.equals(all)) {
            return true;
        }
        if (type != null) {
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entityType);
            return id != null && id.toString().equals(type);
        }
        if (tag != null) {
            TagKey<EntityType<?>> key = tagKey();
            // A tag string that cannot be parsed leaves the key null, so the selector matches no
            // type.
            return key != null && entityType.builtInRegistryHolder().is(key);
        }
        if (category != null) {
            return entityType.getCategory().getName().equals(category);
        }
        return false;
    }

    /** Match by entity type id; a null id never matches. */
    public boolean matches(String mobId) {
        if (mobId == null) {
            return false;
        }
        if (Boolean.TRUE.equals(all)) {
            return true;
        }
        if (type != null) {
            // Plain string equality with no registry lookup, so a type selector matches its exact
            // id even when that id is not registered.
            return type.equals(mobId);
        }
        // An empty or unparseable id, or one missing from the registry, yields false; tag and
        // category selectors need a registered type to test.
        Identifier id = mobId.isEmpty() ? null : Identifier.tryParse(mobId);
        EntityType<?> entityType = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
        return entityType != null && matches(entityType);
    }

    private TagKey<EntityType<?>> tagKey() {
        // A tag that fails to parse leaves cachedTag null, so parsing is retried on every call.
        if (cachedTag == null && tag != null) {
            Identifier id = Identifier.tryParse(tag);
            if (id != null) {
                cachedTag = TagKey.create(Registries.ENTITY_TYPE, id);
            }
        }
        return cachedTag;
    }

    /** Readable form for logs. */
    public String describe() {
        if (Boolean.TRUE.equals(all)) return "all mobs";
        if (type != null) return type;
        if (tag != null) return "#" + tag;
        if (category != null) return "category " + category;
        return "nothing";
    }

    public MobSelector copy() {
        MobSelector copy = new MobSelector();
        copy.type = type;
        copy.tag = tag;
        copy.category = category;
        copy.all = all;
        return copy;
    }
}
