/*
 * Models a catalog target built from a TargetTempData snapshot, keeping its raw name, guidance and
 * config target while per-configuration values are resolved by passing this target, an accessory
 * and an OverrideType to Configuration.targetValueInternal. Static helpers filter a map of targets
 * by the overridable flag and by keywords, leaving keyword matching to subclasses. The sorting
 * order is asked of the subclass from the catalog's ItemSorting on first comparison and cached,
 * and fileable info is cached the same way on first request. Equality requires the same runtime
 * class and id, and the hash depends on the id alone.
 */
package com.talrerel.osmose.core.model.objects.server;

import app.common.Pair2;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;
import com.talrerel.osmose.core.model.objects.server.BaseTargetOverride.OverrideType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import static app.common.CommonUtils.combineHash;
import static app.common.CommonUtils.compareNullSafe;
import static app.common.StringUtils.splitToSet;

public abstract class BaseTarget implements Comparable<BaseTarget>, PhotoableSingle, Serializable, ItemSorting.Sortable {
    /**
     * Filled on first comparison from the catalog; if the subclass returns null the cache stays
     * empty, the subclass is asked again each time and NAME_ASC is used.
     */
    private SortingOrder cachedSorting;
    @Nullable
    private Photo photo;

    private final long id;
    private final String name;
    private final long position;
    private final String guidance;
    public final String rawConfigTarget;
    public final Set<String> rawConfigTargets;
    /**
     * The one non-final flag: setOverridable changes it, which changes what overridableTargets
     * returns and what toString prints.
     */
    private boolean overridable;
    private final boolean filterable;
    private final boolean autoAddOnTheme;
    private final boolean autoApplyEverywhere;
    private final Catalog catalog;
    @Nullable
    public Pair2<String, Long> fileableInfo;

    public BaseTarget(TargetTempData data) {
        id = data.id;
        name = data.name;
        rawConfigTarget = data.configTarget;
        // Split once at construction from the raw string; overridden values are resolved through
        // Configuration instead.
        rawConfigTargets = splitToSet(rawConfigTarget);
        guidance = data.guidance;
        position = data.position;
        overridable = data.overridable;
        filterable = data.filterable;
        autoAddOnTheme = data.autoAddOnTheme;
        autoApplyEverywhere = data.autoApplyEverywhere;
        catalog = data.catalog;
    }

    /* ****************************************************************************************************************
     * Interface.
     * ************************************************************************************************************** */

    public abstract Pair2<String, Long> getFileableInfoInternal();

    public abstract boolean isLocation();

    public abstract boolean isZone();

    public boolean isRemovable() {
        return false;
    }

    public abstract boolean matches(Collection<String> keywords);

    @NotNull
    private SortingOrder sortingOrderInternal() {
        if (cachedSorting == null)
            cachedSorting = sortingOrder(catalog.sorting());
        return cachedSorting == null ? SortingOrder.NAME_ASC : cachedSorting;
    }

    /**
     * Keeps only targets flagged overridable; with no keywords every overridable target is
     * returned.
     */
    public static <T extends BaseTarget> Collection<T> overridableTargets(Map<Long, T> targets, String... keywords) {
        return targetsInternal(targets, false, keywords);
    }

    public static <T extends BaseTarget> Collection<T> targets(Map<Long, T> targets, String... keywords) {
        return targetsInternal(targets, true, keywords);
    }

    /**
     * Keywords are copied into a new ArrayList before being handed to matches; an empty keyword
     * list skips matching, so targets(map) with no keywords returns every value in map iteration
     * order.
     */
    private static <T extends BaseTarget> Collection<T> targetsInternal(Map<Long, T> targets, boolean all, String... keywords) {
        final Collection<T> filtered = new ArrayList<>();
        final Collection<String> f = new ArrayList<>(Arrays.asList(keywords));
        for (final T t : targets.values())
            if ((all || t.overridable()) &&
                    (f.isEmpty() || t.matches(f)))
                filtered.add(t);
        return filtered;
    }

    /* ****************************************************************************************************************
     * Utils.
     * ************************************************************************************************************** */

    @Override
    public boolean equals(@Nullable final Object o) {
        // A subclass instance with the same id is not equal, because the runtime classes must
        // match exactly.
        return o != null && o.getClass().equals(getClass()) && ((BaseTarget) o).id == id;
    }

    @Override
    public final Pair2<String, Long> getFileableInfo() {
        // If getFileableInfoInternal returns null nothing is cached and it is called again next
        // time.
        if (fileableInfo == null)
            fileableInfo = getFileableInfoInternal();
        return fileableInfo;
    }

    @Override
    public int hashCode() {
        // Ignores the class, which stays consistent with equals since equal targets always share
        // an id.
        return combineHash(0, id);
    }

    @Override
    public String sortingFamily() {
        return "";
    }

    public abstract SortingOrder sortingOrder(ItemSorting itemSorting);

    @Override
    public String toString() {
        return name + (overridable ? " is overridable" : " not overridable") +
                " (" + id + ")";
    }

    /* ****************************************************************************************************************
     * Base Getters & Setters.
     * ************************************************************************************************************** */

    public final boolean autoAddOnTheme() {
        return autoAddOnTheme;
    }

    public final boolean autoApplyEverywhere() {
        return autoApplyEverywhere;
    }

    public final String configTarget(final Configuration context, final Accessory accessory) {
        // The cast depends on Configuration returning a String for CONFIG_TARGET; the other
        // resolved getters below depend on the same kind of pairing.
        return (String) context.targetValueInternal(this, accessory, OverrideType.CONFIG_TARGET);
    }

    public final Set<String> configTargets(final Configuration context, final Accessory accessory) {
        return (Set<String>) context.targetValueInternal(this, accessory, OverrideType.CONFIG_TARGETS);
    }

    public final boolean filterable() {
        return filterable;
    }

    public final String guidance(final Configuration context, final Accessory accessory) {
        return (String) context.targetValueInternal(this, accessory, OverrideType.GUIDANCE);
    }

    public final long id() {
        return id;
    }

    public final String name(final Configuration context, final Accessory accessory) {
        return (String) context.targetValueInternal(this, accessory, OverrideType.NAME);
    }

    public final boolean overridable() {
        return overridable;
    }

    @Override
    @Nullable
    public Photo photo() {
        return photo;
    }

    public final String rawGuidance() {
        return guidance;
    }

    public final String rawName() {
        return name;
    }

    public final void setOverridable(final boolean overridable) {
        this.overridable = overridable;
    }

    @Override
    public void setPhoto(@Nullable final Photo photo) {
        this.photo = photo;
    }

    @Override
    @NotNull
    public String sortingName() {
        return name;
    }

    @Override
    public long sortingPosition() {
        return position;
    }

    @Override
    @NotNull
    public BigDecimal sortingPrice() {
        return BigDecimal.ZERO;
    }

    /**
     * Equal ids of the same class compare as 0, consistent with equals; otherwise the catalog order
     * decides and the id, then the class name, breaks ties, so distinct targets never compare as 0.
     */
    @Override
    public int compareTo(final BaseTarget other) {
        final int idComp = compareNullSafe(id, other.id);
        // Example: same class with ids 3 and 5 and an ItemSorting tie gives the negative id
        // comparison; same id but different classes skips the early return, and if the catalog
        // order also ties the class names decide.
        if (idComp == 0 && getClass().equals(other.getClass()))
            return idComp;
        final int comp = ItemSorting.compare(this, other, this.sortingOrderInternal());
        if (comp != 0)
            return comp;
        return idComp != 0 ? idComp : getClass().getName().compareTo(other.getClass().getName());
    }

    /**
     * Mutable holder filled by the caller; the constructor copies its fields, so later changes to
     * the holder do not reach an existing target, although the Catalog reference is shared.
     */
    public static class TargetTempData {
        public long id;
        public String name;
        public String configTarget;
        public String guidance;
        public long position;
        public boolean overridable;
        public boolean filterable;
        public boolean autoAddOnTheme;
        public boolean autoApplyEverywhere;
        public Catalog catalog;
    }
}
