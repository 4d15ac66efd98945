/*
 * Models a theme holding its own data plus a list of links, from which a family is derived lazily
 * as the first non-null item family. The family cache is reset whenever links are added through
 * addLink or addLinks. Pricing goes through the linked Configuration's theme prices, so linkTo
 * must be called with a non-null configuration before price() or priceForPreparation(). The
 * sorting order is taken from the linked configuration's catalog on first comparison and cached,
 * and comparison and equality are keyed on class and id.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static app.common.CommonUtils.compareNullSafe;
import static app.common.StringUtils.splitToSet;

/**
 * Base of all themes.
 *
 * @param <L> Type of the theme's links.
 */
public abstract class BaseTheme<L extends BaseThemeLinks> implements
        Serializable,
        Comparable<BaseTheme>,
        PhotoableSingle,
        ItemSorting.Sortable {
    /**
     * links() returns this live list; adding through it instead of addLink or addLinks leaves a
     * stale cached family.
     */
    private final List<L> links = new ArrayList<>();

    private final long id;
    private final String name;
    private final long position;
    @Nullable private final String reference;
    /**
     * Raw value from the temp data; price() resolves through the linked configuration rather than
     * returning this.
     */
    @SuppressWarnings({"FieldCanBeLocal", "CanBeFinal"}) @Nullable private final BigDecimal price;
    private final boolean isDefault;
    private final long containerId;
    /**
     * Used as the sorting price; it can be set directly or through setDisplayPrice.
     */
    @Nullable public BigDecimal displayPrice;
    public final Set<String> configChoices;
    public final String rawConfigChoice;
    @Nullable private String cachedFamily;
    /**
     * Kept apart from cachedFamily because null is a valid computed family and cannot mark the
     * cache as empty.
     */
    private boolean needFamilyComputation = true;
    @Nullable
    private Photo photo;
    @Nullable
    public Configuration linkedConfig;
    @Nullable
    private SortingOrder cachedSorting;

    public BaseTheme(BaseThemeTempData temp) {
        this.id = temp.id;
        this.name = temp.name;
        this.position = temp.position;
        this.reference = temp.reference;
        this.price = temp.price;
        this.isDefault = temp.isDefault;
        this.containerId = temp.containerId;
        this.rawConfigChoice = temp.configChoice;
        this.configChoices = splitToSet(rawConfigChoice);
    }

    /* ****************************************************************************************************************
     * Interface.
     * ************************************************************************************************************** */

    public abstract BaseTheme<L> copy();

    public abstract BigDecimal displayPrice();

    public abstract ModelType associatedPartType();

    public abstract SortingOrder sortingOrder(ItemSorting itemSorting);

    public abstract boolean useThemePrice();

    /* ****************************************************************************************************************
     * Utils.
     * ************************************************************************************************************** */

    private SortingOrder sortingOrderInternal() {
        // Cached only once linked; before that NAME_ASC is used, and because linkTo never clears
        // the cache, relinking to another configuration keeps the first order.
        if (cachedSorting == null && linkedConfig != null)
            cachedSorting = sortingOrder(linkedConfig.requireCatalog().sorting());
        return cachedSorting == null ? SortingOrder.NAME_ASC : cachedSorting;
    }

    public long dressingId() {
        return containerId;
    }

    @Override
    @SuppressWarnings("unchecked") // See checks above.
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass())
            return false;
        final BaseTheme<L> other = (BaseTheme<L>) o;
        return other.id() == this.id();
    }

    public final String family() {
        if (needFamilyComputation) {
            cachedFamily = null;
            // Example: links with families null, "X", "Y" give "X"; with no links or only null
            // families the result is null.
            for (final L l : links)
                if (l.itemFamily() != null) {
                    cachedFamily = l.itemFamily();
                    break;
                }
            needFamilyComputation = false;
        }
        return cachedFamily;
    }

    /**
     * Writes back every field the constructor reads, so a theme built from this temp gets the same
     * core values; links, photo, display price and linked configuration are not included, and
     * copyExtraInfoIn carries the photo and links.
     */
    public final void fillTempData(final BaseThemeTempData temp) {
        temp.id = id;
        temp.name = name;
        temp.reference = reference;
        temp.price = price;
        temp.isDefault = isDefault;
        temp.containerId = containerId;
        temp.position = position;
        temp.configChoice = rawConfigChoice;
    }

    @Override
    public int hashCode() {
        // Truncates the long id to int; equal ids still give equal hashes, as equals requires.
        return (int) id();
    }

    public long id() {
        return id;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String name() {
        return name;
    }

    @Nullable
    public String reference() {
        return reference;
    }

    public final void linkTo(@Nullable final Configuration config) {
        linkedConfig = config;
    }

    public final List<L> links() {
        return links;
    }

    public final void addLink(final L link) {
        cachedFamily = null;
        needFamilyComputation = true;
        links.add(link);
    }

    public final void addLinks(final List<L> links) {
        cachedFamily = null;
        needFamilyComputation = true;
        this.links.addAll(links);
    }

    @Nullable
    @Override
    public Photo photo() {
        return photo;
    }

    @Nullable
    public BigDecimal price() {
        // Requires a linked configuration, unlike the list-price methods below, which return null
        // or zero when unlinked.
        return linkedConfig.prices().themes().price(this);
    }

    @Nullable
    public String priceAsStringForList() {
        return linkedConfig == null ? null : linkedConfig.prices().themes().priceAsStringForList(this);
    }

    @NotNull
    public BigDecimal priceForList() {
        return linkedConfig == null ? BigDecimal.ZERO : linkedConfig.prices().themes().priceForList(this);
    }

    public BigDecimal priceForPreparation() {
        return linkedConfig.prices().themes().priceForPreparation(this);
    }

    @Nullable
    public BigDecimal rawPrice() {
        return price;
    }

    @Nullable
    public BigDecimal rawEcotax() {
        return null;
    }

    public final String subtitle() {
        return family();
    }

    @Override
    public String toString() {
        return name;
    }

    public void copyExtraInfoIn(final BaseTheme<L> copy) {
        copy.photo = photo;
        // The copy receives the same link objects, appended to any it already has, and addLinks
        // resets its family cache.
        copy.addLinks(links);
    }

    @Override
    public void setPhoto(@Nullable final Photo photo) {
        this.photo = photo;
    }

    public void setDisplayPrice(@Nullable final BigDecimal displayPrice) {
        this.displayPrice = displayPrice;
    }

    /**
     * Themes of different classes are ordered by class name; unlinked themes sort by id only, and ties in the
     * configured order fall back to the id.
     */
    @Override
    public int compareTo(final BaseTheme o) {
        if (o.getClass() != getClass())
            return getClass().getName().compareTo(o.getClass().getName());
        final int idComp = compareNullSafe(id, o.id);
        // Example: same class and linked, ids 2 and 7, and the configured order ties, so the
        // result is the negative id comparison; an unlinked theme compares by id alone.
        if (idComp == 0 || linkedConfig == null)
            return idComp;
        final int comp = ItemSorting.compare(this, o, sortingOrderInternal());
        return comp == 0 ? idComp : comp;
    }

    @Nullable
    @Override
    public String sortingFamily() {
        // Maps a null family to "" so sorting always has a non-null key.
        return family() == null ? "" : family();
    }

    @NotNull
    @Override
    public String sortingName() {
        return name;
    }

    @Override
    public long sortingPosition() {
        return position;
    }

    @Override
    @Nullable
    public BigDecimal sortingPrice() {
        return displayPrice;
    }

    public static abstract class BaseThemeTempData {
        public long id, containerId, position;
        public String name, reference, configChoice;
        public BigDecimal price;
        public boolean isDefault;

        /**
         * Resets every field to a default, with id set to -1 and no price or config choice.
         */
        public void initAsEmpty() {
            this.id = -1;
            this.name = "";
            this.reference = "";
            this.price = null;
            this.isDefault = false;
            this.containerId = 0;
            this.position = 0;
            this.configChoice = null;
        }
    }

}
