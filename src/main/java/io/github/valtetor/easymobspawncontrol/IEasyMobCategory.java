package io.github.valtetor.easymobspawncontrol;

/**
 * Added to MobCategory by MobCategoryMixin.
 */
public interface IEasyMobCategory {

    /**
     * The category's own per-chunk maximum, before any configured cap replaces it in
     * getMaxInstancesPerChunk.
     */
    int emsc$getRawMaxInstancesPerChunk();
}
