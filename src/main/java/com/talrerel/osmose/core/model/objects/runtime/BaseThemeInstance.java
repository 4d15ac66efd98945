/*
 * Tracks, for one configuration, which item sits on each target and the theme those items
 * currently match. Three maps hold the records: items by target id, items by config-target string,
 * and the config-target set stored with each target; setTarget and removeTarget keep them in step.
 * applyPart and clearTarget change the records as parts are added or removed, and drop the current
 * theme once the records no longer match it. loadFrom seeds the records from a theme's links,
 * lookups go through getOrRemoveThemeItem, and copyIn clones the whole state into another instance
 * against a new configuration.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.BaseTheme;
import com.talrerel.osmose.core.model.objects.server.BaseThemeLinks;
import com.talrerel.osmose.core.model.objects.server.Shade;

import app.common.CommonUtils;
import app.common.Pair2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseThemeInstance<T extends BaseTheme<? extends BaseThemeLinks>>
        implements Serializable {

    /**
     * Configuration used to resolve targets and modifiables; applyPart returns false straight away
     * when it is null.
     */
    private final Configuration linkedConfiguration;
    /**
     * Kind of targets queried by defaultItemIdsOf, which is the only reader of this field.
     */
    private final ModifiableType modifiableType;
    /**
     * Current theme, linked to linkedConfiguration by setCurrentTheme; set to null whenever the
     * recorded items stop matching it.
     */
    private T theme;
    /**
     * Last theme given to {@link #loadFrom}.
     */
    private T lastLoadedTheme;
    /**
     * Set by endLoadingFor and loadAtInitialization; unlike lastLoadedTheme it takes no part in
     * equals or hashCode.
     */
    private T lastFullyLoadedTheme;

    /**
     * Item recorded for each target id; every lookup reads it, and it is the only map that equals
     * compares.
     */
    private final Map<Long, ThemeItem> itemForTarget;
    /**
     * Config targets stored with each target by setTarget, so removeTarget can clear their entries
     * in itemForConfigTarget even when the caller passes none.
     */
    private final Map<Long, Set<String>> configTargetsForTarget;
    /**
     * Same item as in itemForTarget, repeated under each config-target string of its target; a
     * target with config targets {"a","b"} gives two entries here pointing at one ThemeItem.
     */
    private final Map<String, ThemeItem> itemForConfigTarget;

    /**
     * The three maps are concurrent, so they reject null keys and values; setTarget only stores
     * config-target sets that are not null.
     */
    public BaseThemeInstance(Configuration configuration,
                             ModifiableType modifiableType) {
        itemForTarget = new ConcurrentHashMap<>();
        configTargetsForTarget = new ConcurrentHashMap<>();
        itemForConfigTarget = new ConcurrentHashMap<>();
        linkedConfiguration = configuration;
        this.modifiableType = modifiableType;
    }

    /**
     * Records the part as the theme item of its target when the target auto-adds on theme
     * (and, for an accessory, when it can be used as default there).
     * The current theme is dropped when the item on the target changes.
     *
     * @param part {@link FurniturePart}
     * @return {@code true} if the part was recorded
     */
    public final boolean applyPart(FurniturePart part) {
        if (linkedConfiguration == null) {
            return false;
        }
        // Any part type other than accessory is looked up as a shade target.
        final ModifiableType type = part.partType().equals(ModelType.accessory)
                ? ModifiableType.ACCESSORIES
                : ModifiableType.SHADES;
        final BaseTarget target = linkedConfiguration.targetForInstance(
                part.relationship(),
                type
        );
        if (target == null) return false;
        // A target that does not auto-add on theme records nothing, and the method returns false.
        boolean themeApplied = target.autoAddOnTheme();
        if (themeApplied && part instanceof Accessory) {
            // The first argument is true only while no item is recorded for this target yet.
            themeApplied =
                    ((Accessory) part).canBeUsedAsDefaultOnLocation(!hasItemForTargetId(target.id()),
                                                                       target.id());
        }
        if (themeApplied) {
            final ThemeItem instance = ThemeItem.of(part);
            // Looked up by target id without config targets and compared by item id only, through
            // ThemeItem.equals; a new item, or one with another id, drops the current theme, while
            // re-applying the same id keeps it.
            final ThemeItem alreadyExistingInstance =
                    itemOnTargetIdsOnly(target, part.relationship().location().parentId);
            if (alreadyExistingInstance != null) {
                if (!alreadyExistingInstance.equals(instance)) {
                    setCurrentTheme(null);
                }
            } else {
                setCurrentTheme(null);
            }
            // Only accessories take part in resolving config targets; shades pass null.
            final Accessory accessory =
                    (type == ModifiableType.ACCESSORIES ? (Accessory) part : null);
            final Set<String> configTargets =
                    target.configTargets(this.linkedConfiguration, accessory);
            // Replaces whatever was recorded for this target, including its previous config-target
            // entries.
            this.setTarget(target.id(), configTargets, instance);
        }
        return themeApplied;
    }

    /**
     * This target is now empty.
     *
     * @param modifiableType Unused
     * @param instance       {@link PartInstance}
     */
    public final void clearTarget(ModifiableType modifiableType, PartInstance instance) {
        // The target is always resolved as an accessory target; the modifiableType argument is not
        // read.
        final BaseTarget target = this.linkedConfiguration.targetForInstance(instance,
                                                                             ModifiableType.ACCESSORIES);
        if (target == null) return;
        final boolean removeUseOnTheme = target != null && target.autoAddOnTheme();
        // With removeUseOnTheme false the items are only looked up, not removed, and the theme is
        // still dropped when any are found.
        final List<ThemeItem> removedItems =
                this.getOrRemoveThemeItem(target, instance.location().parentId, removeUseOnTheme,
                                          false);
        if (!removedItems.isEmpty()) {
            this.theme = null;
        }
    }

    /**
     * Copies all theme content into {@code themeInstance}
     *
     * @param themeInstance {@link BaseThemeInstance}
     */
    public final void copyIn(BaseThemeInstance<T> themeInstance,
                             Configuration newConfiguration) {
        // Full reset of the destination first, so none of its old target records survive the
        // putAll calls below.
        themeInstance.reset(true);
        // setCurrentTheme links the copy to the destination's own configuration before it is
        // relinked below.
        themeInstance.setCurrentTheme(copyOf(this.theme));
        // After copying, the destination's copies are linked to newConfiguration; this instance's
        // own theme objects keep their configuration.
        if (themeInstance.theme != null) themeInstance.theme.linkTo(newConfiguration);
        themeInstance.lastLoadedTheme = copyOf(this.lastLoadedTheme);
        if (themeInstance.lastLoadedTheme != null) themeInstance.lastLoadedTheme.linkTo(newConfiguration);
        themeInstance.lastFullyLoadedTheme = copyOf(this.lastFullyLoadedTheme);
        if (themeInstance.lastFullyLoadedTheme != null)
            themeInstance.lastFullyLoadedTheme.linkTo(newConfiguration);
        // putAll copies entries, not values: the ThemeItem objects and config-target sets are
        // shared by reference with this instance.
        themeInstance.itemForTarget.putAll(this.itemForTarget);
        themeInstance.configTargetsForTarget.putAll(this.configTargetsForTarget);
        themeInstance.itemForConfigTarget.putAll(this.itemForConfigTarget);
    }

    /**
     * Pairs each target of the modifiable, of this instance's modifiable type, with the id of the
     * item recorded on it, and skips targets with none; lookup is by target id only, and the cast
     * to TARGET is unchecked.
     */
    public final <TARGET extends BaseTarget> List<Pair2<TARGET, Long>> defaultItemIdsOf(final Modifiable modifiable) {
        List<Pair2<TARGET, Long>> result = new ArrayList<>();
        for (BaseTarget target : modifiable.allTargets(modifiableType)) {
            Long defaultItemId = itemIdOnTarget(target, modifiable.idAsParent());
            if (defaultItemId != null) {
                result.add(new Pair2<>((TARGET) target, defaultItemId));
            }
        }
        return result;
    }

    /**
     * Marks the end of a load; lastLoadedTheme is left as loadFrom set it.
     */
    public final void endLoadingFor(T loadedTheme) {
        this.lastFullyLoadedTheme = loadedTheme;
    }

    @Override
    public boolean equals(Object obj) {
        // The exact runtime class must match, so instances of two different subclasses never
        // compare equal.
        if (null == obj || obj.getClass() != this.getClass()) {
            return false;
        }
        BaseThemeInstance<?> instance = (BaseThemeInstance<?>) obj;
        // lastFullyLoadedTheme and both config-target maps are ignored, matching hashCode below.
        return (CommonUtils.equalsNullSafe(this.theme, instance.theme))
                && CommonUtils.equalsNullSafe(this.lastLoadedTheme, instance.lastLoadedTheme)
                && CommonUtils.equalsNullSafe(this.itemForTarget, instance.itemForTarget);
    }

    /**
     * The given target as currently a corresponding item.
     *
     * @param targetId {@link BaseTarget#id()}
     * @return {@code true} if a corresponding item already exists
     */
    public final boolean hasItemForTargetId(long targetId) {
        return this.itemForTarget.containsKey(targetId);
    }

    public abstract boolean hasThemeWithPrice();

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, so equal instances hash alike.
        int result = 0;
        result = CommonUtils.combineHash(result, this.theme);
        result = CommonUtils.combineHash(result, this.lastLoadedTheme);
        result = CommonUtils.combineHash(result, this.itemForTarget);
        return result;
    }

    public final Long itemIdOnTarget(BaseTarget target,
                                     final long parentId) {
        // Returns null, not 0, when the target has no item.
        final ThemeItem item = itemOnTargetIdsOnly(target, parentId);
        if (item == null) return null;
        return item.itemId;
    }

    public final ThemeItem itemOnTargetIdsOnly(BaseTarget target,
                                               long parentId) {
        // idsOnly leaves config targets null, so the list holds at most the item stored under the
        // target id.
        final List<ThemeItem> items = getOrRemoveThemeItem(target, parentId, false,
                                                                                true);
        return items.isEmpty() ? null : items.get(0);
    }

    public final List<ThemeItem> itemsOnTarget(BaseTarget target,
                                               long parentId) {
        // Items are listed per config target first and the target's own item last; one item stored
        // under two config targets and the target comes back three times.
        return getOrRemoveThemeItem(target, parentId, false, false);
    }

    public final T lastFullyLoadedTheme() {
        return lastFullyLoadedTheme;
    }

    public final T lastLoadedTheme() {
        return lastLoadedTheme;
    }

    /**
     * Sets the theme as both last loaded and last fully loaded in one step.
     */
    public final void loadAtInitialization(T themeLoaded) {
        this.loadFrom(themeLoaded);
        this.endLoadingFor(themeLoaded);
    }

    /**
     * loadedTheme must not be null, as its links are read directly; each link replaces the record
     * for its target id.
     */
    public final void loadFrom(T loadedTheme) {
        this.setCurrentTheme(loadedTheme);
        this.lastLoadedTheme = loadedTheme;
        for (BaseThemeLinks instance : loadedTheme.links()) {
            // Theme links carry no config targets, so only itemForTarget is filled, and setTarget
            // removes any config-target entries those targets had.
            final Set<String> configTargets = null;
            this.setTarget(instance.targetId(), configTargets, ThemeItem.of(instance));
        }
    }

    /**
     * Empties all stored theme
     *
     * @param resetTargets does not keep target theme, used only for total reset of a configuration
     */
    public final void reset(boolean resetTargets) {
        // Theme fields are cleared in every case, the three maps only when resetTargets is true,
        // so reset(false) keeps the item records.
        this.setCurrentTheme(null);
        this.lastLoadedTheme = null;
        this.lastFullyLoadedTheme = null;
        if (resetTargets) {
            this.itemForTarget.clear();
            this.itemForConfigTarget.clear();
            this.configTargetsForTarget.clear();
        }
    }

    public final T theme() {
        return theme;
    }

    public abstract T copyOf(T themeSrc);

    /**
     * Single path for reading and removing: remove selects removeTarget, idsOnly skips resolving
     * config targets. The modifiable found for parentId is cast to Accessory and used to resolve
     * the target's config targets.
     */
    private List<ThemeItem> getOrRemoveThemeItem(BaseTarget target,
                                                 long parentId,
                                                 boolean remove,
                                                 boolean idsOnly) {
        Set<String> configTargets = null;
        if (target != null) {
            final Accessory accessory =
                    (Accessory) this.linkedConfiguration.modifiableForInstanceId(parentId,
                                                                                 true);
            // When idsOnly is true configTargets stays null and only the target-id map is read.
            if (!idsOnly) configTargets = target.configTargets(this.linkedConfiguration, accessory);
        }
        List<ThemeItem> items = new ArrayList<>();
        if (remove) {
            // Returns items found under the given config targets and the target id; entries under
            // the stored config targets are removed too but not returned.
            items = removeTarget(target.id(), configTargets);
        } else {
            if (configTargets != null) {
                for (String id : configTargets) {
                    final ThemeItem childItem = this.itemForConfigTarget.get(id);
                    if (childItem != null) items.add(childItem);
                }
            }
            final ThemeItem item = this.itemForTarget.get(target.id());
            if (item != null) items.add(item);
        }
        return items;
    }

    /**
     * The returned list holds, in order, items removed under configTargets and then the target's
     * own item; an item held under several config targets appears once per entry.
     */
    private List<ThemeItem> removeTarget(long targetId, Set<String> configTargets) {
        List<ThemeItem> removeds = new ArrayList<>();
        if (configTargets != null)
            for (final String configTargetId : configTargets) {
                final ThemeItem removedChilds = this.itemForConfigTarget.remove(configTargetId);
                if (removedChilds != null) removeds.add(removedChilds);
            }
        final ThemeItem item = this.itemForTarget.remove(targetId);
        if (item != null) removeds.add(item);
        // Clears the config targets recorded by setTarget, which may differ from the ones passed
        // in.
        final Set<String> storedConfigTargets = this.configTargetsForTarget.remove(targetId);
        if (storedConfigTargets != null)
            for (final String cId : storedConfigTargets) {
                this.itemForConfigTarget.remove(cId);
            }
        return removeds;
    }

    /**
     * Linking happens on every non-null set, so a theme points at this instance's configuration
     * right after being set.
     */
    private void setCurrentTheme(T themeSet) {
        this.theme = themeSet;
        if (themeSet != null) {
            this.theme.linkTo(linkedConfiguration);
        }
    }

    private void setTarget(long targetId, Set<String> configTargets, ThemeItem item) {
        // Clears the previous record of this target, including its stored config-target entries,
        // before writing the new one.
        this.removeTarget(targetId, null);
        this.itemForTarget.put(targetId, item);
        // With null config targets the target keeps no config-target set, so a later removeTarget
        // clears only its id entry.
        if (configTargets != null) {
            for (String id : configTargets) {
                this.itemForConfigTarget.put(id, item);
            }
            this.configTargetsForTarget.put(targetId, configTargets);
        }
    }

    /**
     * Value recorded on a target: the item id plus reference, categories, family and config
     * choices taken from a part or a theme link. Equality and hash use only the id.
     */
    public final static class ThemeItem implements Serializable {
        /** ID of the themed item */
        private final long itemId;
        private final boolean hasIncrementalAnchorId;
        private final String itemRawReference;
        private final List<String> itemCategories;
        private final String itemFamily;
        /**
         * True only for items built from a theme link, false for items built from a part.
         */
        public final boolean isFromTheme;
        /**
         * Null for items from theme links and for parts that are neither shades nor accessories.
         */
        public final Set<String> itemConfigChoices;

        private ThemeItem(long itemId,
                          boolean hasIncrementalAnchorId,
                          String itemRawReference,
                          boolean isFromTheme) {
            // Parts other than shades and accessories get no config choices, an empty category
            // list and an empty family.
            this(itemId, null, hasIncrementalAnchorId, itemRawReference, new ArrayList<>(), null, isFromTheme);
        }

        private ThemeItem(long itemId,
                          Set<String> itemConfigChoices,
                          boolean hasIncrementalAnchorId,
                          String itemRawReference,
                          List<String> itemCategories,
                          String itemFamily,
                          boolean isFromTheme) {
            this.itemId = itemId;
            this.itemConfigChoices = itemConfigChoices;
            this.hasIncrementalAnchorId = hasIncrementalAnchorId;
            this.itemRawReference = itemRawReference;
            this.itemCategories = itemCategories;
            // A null family is stored as an empty string, so family() never returns null.
            if (itemFamily == null) {
                this.itemFamily = "";
            } else {
                this.itemFamily = itemFamily;
            }
            this.isFromTheme = isFromTheme;
        }

        public final static ThemeItem of(FurniturePart part) {
            // Dispatches on partType, not on the Java class; a part reporting shade or accessory
            // must be a Shade or Accessory instance, or the cast fails.
            switch (part.partType()) {
                case shade: {
                    final Shade shade = (Shade) part;
                    return new ThemeItem(shade.id(),
                                         shade.configChoices,
                                         false,
                                         shade.rawReference(),
                                         shade.categories(),
                                         shade.family(),
                                         false);
                }
                case accessory: {
                    final Accessory accessory = (Accessory) part;
                    return new ThemeItem(accessory.id(),
                                         accessory.configChoices,
                                         accessory.hasIncrementalAnchorId(),
                                         accessory.rawReference(),
                                         accessory.categories(),
                                         accessory.family(),
                                         false);
                }
                default:
                    return new ThemeItem(part.id(),
                                         false,
                                         part.rawReference(), false);
            }
        }

        public final List<String> categories() {
            return itemCategories;
        }

        @Override
        public boolean equals(Object obj) {
            // Two items are equal when their ids match, whatever their other fields; applyPart
            // relies on this to decide whether the theme still matches.
            return obj != null && obj.getClass() == ThemeItem.class && ((ThemeItem) obj).id() == id();
        }

        public final String family() {
            return itemFamily;
        }

        public final boolean hasIncrementalAnchorId() {
            return hasIncrementalAnchorId;
        }

        @Override
        public int hashCode() {
            // Keeps only the low 32 bits of the id: ids 1 and 4294967297 hash alike but are not
            // equal.
            return (int) itemId;
        }

        public final long id() {
            return itemId;
        }

        public final String rawReference() {
            return itemRawReference;
        }

        /**
         * Items from theme links are marked isFromTheme and carry no config choices.
         */
        public final static ThemeItem of(BaseThemeLinks baseThemeLinks) {
            return new ThemeItem(baseThemeLinks.itemId(),
                                 null,
                                 baseThemeLinks.hasIncrementalAnchorId(),
                                 baseThemeLinks.itemReference(),
                                 baseThemeLinks.itemCategories(),
                                 baseThemeLinks.itemFamily(),
                                 true);
        }

    }
}
