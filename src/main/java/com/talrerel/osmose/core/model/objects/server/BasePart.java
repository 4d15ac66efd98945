/*
 * Abstract base for catalog parts, built from a mutable PartTempData and later attached to a
 * Configuration through linkTo. Most price, ecotax, catalog, furniture, parent and theme queries
 * delegate to the linked configuration and fall back to zero, null or empty while unlinked. Name,
 * reference, raw price and raw ecotax pass through the OptionManager's current selection. Identity
 * combines the id, the relationship and subclass runtime info. Copies are made by filling a
 * PartTempData and then calling copyExtraInfoIn.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.Optionable;
import com.talrerel.osmose.core.model.interfaces.Priceable;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;
import com.talrerel.osmose.core.model.objects.runtime.OptionManager;
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation;
import com.talrerel.osmose.core.model.objects.runtime.ThemeInstance;

import app.common.CommonUtils;
import app.common.Pair2;
import app.common.StringUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Server representation of an item.
 *
 * @param <PART> The concrete part type
 */
public abstract class BasePart<PART extends BasePart>
        implements Serializable, FurniturePart, Optionable, Priceable, ItemSorting.Sortable {
    /**
     * Documents attached after construction; copyExtraInfoIn copies its elements into the other
     * part's list.
     */
    private final List<Document> models = new ArrayList<Document>();
    /**
     * The option manager receives this part while the part is still being constructed.
     */
    private final OptionManager option = new OptionManager(this);
    private final long id;
    private final String name;
    private final long position;
    private final String description;
    private final String categoriesAsString;
    private final List<String> categories;
    private final BigDecimal price;
    private final BigDecimal ecotax;
    private final long catalogId;
    private final String reference;
    private final String internalReference;
    public final String rawConfigChoice;
    /**
     * Derived from rawConfigChoice at construction and used by matches to relate parts that share
     * a choice.
     */
    public final Set<String> configChoices;
    private final String family;
    private final PartInstance relationship;
    public final String classifier;
    public final boolean isBusinessItem;
    public boolean hidePricesInLists;
    private Photo photo;
    private Configuration linkedConfig;
    public Pair2<String, Long> fileableInfo;
    private Set<Long> optionItemIds;
    /**
     * Sorting order computed lazily from the linked catalog; linkTo resets it so a new
     * configuration is read again.
     */
    private SortingOrder cachedSorting;

    public BasePart(PartTempData p) {
        this.id = p.id;
        this.name = p.name;
        this.position = p.position;
        this.description = p.description;
        this.categoriesAsString = p.categoriesAsString;
        // Categories are split, trimmed and sorted once; categoriesAsString keeps the raw form.
        this.categories = categoriesAsList(categoriesAsString);
        this.price = p.price;
        this.ecotax = p.ecotax;
        this.catalogId = p.catalogId;
        this.reference = p.reference;
        this.internalReference = p.internalReference;
        this.rawConfigChoice = p.configChoice;
        this.configChoices = StringUtils.splitToSet(rawConfigChoice);
        this.family = p.family;
        this.relationship = p.relationship;
        // getFileableInfo computes it again on first call if this leaves it null.
        this.fileableInfo = getFileableInfoInternal();
        this.classifier = p.classifier;
        this.isBusinessItem = p.isBusinessItem;
    }

    public static List<String> categoriesAsList(String categoriesAsString) {
        List<String> categories = new ArrayList<String>();
        if (categoriesAsString != null) {
            // Example: "b; a" gives [a, b]; an empty string gives a single empty category, while
            // null gives an empty list.
            for (String s : categoriesAsString.split(";")) {
                categories.add(s.trim());
            }
        }
        Collections.sort(categories);
        return categories;
    }

    private Long parentIdWithConfig() {
        if (configuration() == null) {
            return null;
        }
        // The parent id is read only when a configuration is linked, so unlinked parts have no
        // parent.
        return relationship.location().parentId;
    }

    private SortingOrder sortingOrderInternal() {
        if (cachedSorting == null && linkedConfig != null) {
            // Cached only when a configuration is linked; unlinked parts use NAME_ASC without
            // caching it.
            cachedSorting = sortingOrder(linkedConfig.requireCatalog().sorting());
        }
        return cachedSorting == null ? SortingOrder.NAME_ASC : cachedSorting;
    }

    // PUBLIC METHODS

    @Override
    public void addOptionItemId(long id) {
        if (optionItemIds == null) {
            // The set is created on the first id, so optionItemIds() returns null until then.
            optionItemIds = new HashSet<>();
        }
        optionItemIds.add(id);
    }

    @Override
    public Catalog catalog() {
        return linkedConfig == null ? null : linkedConfig.catalog();
    }

    @Override
    public long catalogId() {
        return catalogId;
    }

    @Override
    public final List<String> categories() {
        return categories;
    }

    @Override
    public String categoriesAsString() {
        return categoriesAsString;
    }

    @Override
    public Configuration configuration() {
        return linkedConfig;
    }

    public void copyExtraInfoIn(BasePart<?> other) {
        // The other part's documents are replaced by this part's documents; the photo reference is
        // shared.
        other.models.clear();
        other.models.addAll(models);
        other.photo = photo;
        if (optionItemIds == null) {
            other.optionItemIds = null;
        } else {
            // The id set is copied so that adding ids to one part does not change the other.
            other.optionItemIds = new HashSet<>(optionItemIds);
        }
        option.copyIn(other.option);
        other.hidePricesInLists = hidePricesInLists;
    }

    @Override
    public String description() {
        return description;
    }

    @Override
    public BigDecimal ecotax() {
        if (linkedConfig == null) {
            return BigDecimal.ZERO;
        }
        // The configuration's price rules give the effective ecotax; rawEcotax gives the catalog
        // value.
        return linkedConfig.prices().parts().ecotax(this);
    }

    @Override
    public String ecotaxAsString() {
        if (linkedConfig == null) {
            return null;
        }
        return linkedConfig.prices().parts().ecotaxAsString(this);
    }

    @Override public boolean equals(Object obj) {
        if(! (obj instanceof BasePart))
            return false;
        else if(obj == this)
            return true;

        BasePart p = (BasePart) obj;
        // Two parts are equal only with the same id, the same relationship and a runtime
        // comparison of 0.
        if(p.id != this.id)
            return false;

        if(!CommonUtils.equalsNullSafe(p.relationship, this.relationship))
            return false;

        return this.compareRuntimeInfo(p) == 0;
    }

    @Override
    public final String family() {
        return family;
    }

    public final void fillTempData(PartTempData p) {
        // Uses this part's own relationship; the two-argument overload lets a copy take another
        // one.
        fillTempData(p, relationship);
    }

    @Override
    public FurnitureVariant furnitureVariant() {
        return linkedConfig == null ? null : linkedConfig.furniture().currentVariant();
    }

    @Override
    public final Pair2<String, Long> getFileableInfo() {
        if (fileableInfo == null) {
            fileableInfo = getFileableInfoInternal();
        }
        return fileableInfo;
    }

    @Override
    public boolean hasPrice() {
        // && binds tighter than ||: with no base price, the part has a price only if option
        // candidates exist and the configured price is non-zero; while unlinked, price() is zero,
        // so this gives false.
        return price != null || option.hasCandidates() && price().compareTo(BigDecimal.ZERO) != 0;
    }

    @Override
    public int hashCode() {
        // Hashes the same id and relationship that equals checks, plus the subclass extra hash.
        return CommonUtils.combineHash(CommonUtils.combineHash(CommonUtils.combineHash(0, id), relationship),
                hashCodeInternal());
    }

    @Override
    public long id() {
        return id;
    }

    @Override
    public String internalReference() {
        return internalReference;
    }

    @Override
    public boolean isInConfiguration() {
        return linkedConfig != null && linkedConfig.containsPartInstance(this);
    }

    public boolean isRemovable(final boolean excludeToolbar3D) {
        // Only accessories can be removed, and only when they are linked and their parent target
        // allows removal.
        if (partType() == ModelType.accessory) {
            Configuration configuration = configuration();
            BaseTarget target = parentTarget();
            if (configuration != null && target != null && target.isRemovable()) {
                if (excludeToolbar3D) {
                    // When asked, removal is refused while the configuration uses the 3D toolbar.
                    return !Model.controller().isUsing3DToolbar(configuration);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void linkTo(Configuration configuration) {
        if (linkedConfig != null) {
            // The unlink hook gets the old configuration before it is replaced; linking the same
            // configuration again still runs both hooks.
            onConfigurationUnlinked(linkedConfig);
        }
        linkedConfig = configuration;
        // Cleared so that the sorting order is read from the new configuration's catalog.
        cachedSorting = null;
        if (configuration != null) {
            onConfigurationLinked(configuration);
        }
    }

    @Override
    public Furniture linkedFurniture() {
        return linkedConfig == null ? null : linkedConfig.furniture();
    }

    /**
     * Check if the given part matches this one: same part type and either a shared config choice or the same id.
     *
     * @param p part to check.
     * @return true if p matches this part, false otherwise.
     */
    public final boolean matches(BasePart<?> p) {
        if (p.partType() != partType()) {
            return false;
        }
        // A shared config choice is enough.
        if (p.configChoices != null && configChoices != null
                && CommonUtils.containsAny(p.configChoices, configChoices)) {
            return true;
        }
        // Else the ids must match.
        return p.id == id;
    }

    @Override
    public List<Document> models() {
        return models;
    }

    @Override
    public String name() {
        // The selected option may replace the catalog name; name() and reference() can differ from
        // the raw fields.
        return option.selected().name(name);
    }

    @Override
    public Set<Long> optionItemIds() {
        return optionItemIds;
    }

    @Override
    public OptionManager optionManager() {
        return option;
    }

    @Override
    public ModelType optionableType() {
        return partType();
    }

    @Override
    public Set<Optionable> optionablesInConfig() {
        // While unlinked there are no optionables, so an empty set is returned instead of null.
        return linkedConfig != null ? linkedConfig.currentOptionables() : Collections.<Optionable>emptySet();
    }

    @Override
    public ParametricInformation parametricInformation() {
        return linkedConfig != null && linkedConfig.hasParametricInformation()
                ? linkedConfig.parametricInformation() : null;
    }

    @Override
    public Modifiable parentModifiable() {
        Long parentId = parentIdWithConfig();
        return parentId == null ? null : configuration().modifiableForInstanceId(parentId, false);
    }

    @Override
    public Optionable parentOptionable() {
        Long parentId = parentIdWithConfig();
        // A parent id of -1 maps to the configuration's furniture; other ids are looked up as
        // accessory instances.
        return parentId == null ? null
                : parentId == -1
                ? configuration().furniture()
                : configuration().accessoryForInstanceId(parentId);
    }

    @Override
    public <TARGET extends BaseTarget> TARGET parentTarget() {
        Modifiable parent = parentModifiable();
        if (parent == null) {
            return null;
        } else {
            //noinspection unchecked
            return (TARGET) parent.targets(modifiableType()).get(relationship.compatibility().targetId);
        }
    }

    @Override
    public Photo photo() {
        return photo;
    }

    @Override
    public BigDecimal price() {
        if (linkedConfig == null) {
            return BigDecimal.ZERO;
        }
        return linkedConfig.prices().parts().price(this);
    }

    @Override
    public String priceAsString() {
        if (linkedConfig == null) {
            return null;
        }
        return linkedConfig.prices().parts().priceAsString(this);
    }

    @Override
    public final String priceAsStringForList() {
        return linkedConfig == null ? null : linkedConfig.prices().parts().priceAsStringForList(this);
    }

    /**
     * @return the price of part for display depending of configuration  else 0 if no configuration
     */
    @Override
    public final BigDecimal priceForList() {
        return linkedConfig == null ? BigDecimal.ZERO : linkedConfig.prices().parts().priceForList(this);
    }

    /**
     * Gets the part's price for preparation. Requires a linked configuration.
     * @return The part's price
     */
    @Override
    public BigDecimal priceForPreparation() {
        // There is no unlinked fallback here: calling it without a linked configuration throws
        // NullPointerException.
        return linkedConfig.prices().parts().priceForPreparation(this);
    }

    @Override
    public BigDecimal rawEcotax() {
        return optionManager().selected().ecotax(ecotax);
    }

    @Override
    public BigDecimal rawPrice(boolean includeOptionPrefabItem) {
        // With the flag set, the selected option can change the catalog price; otherwise the
        // stored price, possibly null, is returned.
        return includeOptionPrefabItem ? option.selected().price(price) : price;
    }

    @Override
    public String rawReference() {
        return reference;
    }

    @Override
    public String reference() {
        return option.selected().reference(reference);
    }

    @Override
    public PartInstance relationship() {
        return relationship;
    }

    @Override
    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    @Override
    public List<Shade> shadesOnItem() {
        if (linkedConfig == null) {
            return Collections.emptyList();
        } else {
            List<Shade> shades;
            if (partType().equals(ModelType.accessory)) {
                // Accessories take the shades registered under their relationship id; a missing
                // entry becomes an empty list below.
                shades = linkedConfig.shadesByParentId().get(relationship.id());
            } else {
                shades = new ArrayList<Shade>();
                //noinspection unchecked
                shades.add((Shade) this);
            }
            return shades == null ? Collections.<Shade>emptyList() : shades;
        }
    }

    @Override
    public String sortingFamily() {
        // A null family sorts as an empty string, so ItemSorting never receives null here.
        return family == null ? "" : family;
    }

    @Override
    public String sortingName() {
        return name();
    }

    @Override
    public long sortingPosition() {
        return this.position;
    }

    @Override
    public BigDecimal sortingPrice() {
        Configuration configuration = configuration();
        // Sorts by the configured price, or zero while unlinked.
        return configuration == null ? BigDecimal.ZERO : configuration.prices().parts().price(this);
    }

    /**
     * Display the family or the reference of shades besides their name if the feature is enabled.
     *
     * @see ModelConfiguration#areShadeReferenceDisplayedInChoosers
     */
    @Override
    public String subtitle() {
        String subtitle = null;
        if (this.partType().equals(ModelType.shade)) {
            if (ModelConfiguration.areShadeFamilyDisplayedInChoosers) {
                subtitle = this.family();
            } else if (ModelConfiguration.areShadeReferenceDisplayedInChoosers) {
                subtitle = this.reference();
                // An empty reference gives no subtitle rather than an empty line.
                if (subtitle.isEmpty()) {
                    subtitle = null;
                }
            }
        }
        return subtitle;
    }

    @Override
    public ThemeInstance themeInstance() {
        return linkedConfig == null ? null : linkedConfig.themeInstance();
    }

    @Override
    public String toString() {
        return id() + "_" + name() + "_" + rawReference();
    }

    @Override
    public int compareTo(FurniturePart part) {
        // Different classes never compare as equal, so parts of one class stay grouped by class
        // name.
        if (part.getClass() != getClass()) {
            // Parts of different classes are ordered by class name, whatever their ids.
            return getClass().getName().compareTo(part.getClass().getName());
        }
        if (part == this) {
            return 0;
        }
        BasePart other = (BasePart) part;
        int idComparison = CommonUtils.compareNullSafe(id, other.id);
        if (idComparison == 0) {
            // With equal ids, the relationship and then the runtime info decide, which is the same
            // test as equals.
            int relationshipComparison = CommonUtils.compareNullSafe(relationship, other.relationship);
            if (relationshipComparison == 0) {
                return compareRuntimeInfo(other);
            }
            return relationshipComparison;
        } else {
            // Parts in a configuration follow the catalog sorting, the ids break ties.
            int comparison = configuration() != null
                    ? ItemSorting.compare(this, other, sortingOrderInternal()) : idComparison;
            if (comparison != 0) {
                return comparison;
            }
        }
        // Reached when ids differ but the catalog sorting ties.
        return idComparison;
    }

    public abstract PART copy();

    /**
     * Builds a part with the same catalog data under the given relationship.
     */
    public abstract PART copyWithoutRuntimeInfo(PartInstance relationship);

    /**
     * Computes the fileable info of this part.
     */
    public abstract Pair2<String, Long> getFileableInfoInternal();

    public abstract Modifiable.ModifiableType modifiableType();

    /**
     * Compare this BasePart to another one only from runtime info, as {@link #equals}
     * already compares the DB-generated data.
     */
    public abstract int compareRuntimeInfo(BasePart<?> p);

    /**
     * Extra hash code of subclasses, combined in {@link #hashCode}.
     */
    public int hashCodeInternal() {
        // Subclasses that add runtime fields to compareRuntimeInfo should add them here too, so
        // that equal parts hash alike.
        return 0;
    }

    /**
     * Hook run by linkTo after the new configuration is stored; does nothing by default.
     */
    public void onConfigurationLinked(Configuration configuration) {
    }

    /**
     * Hook run by linkTo before the old configuration is dropped; does nothing by default.
     */
    public void onConfigurationUnlinked(Configuration configuration) {
    }

    public abstract SortingOrder sortingOrder(ItemSorting itemSorting);

    // SHARED METHODS

    public final void fillTempData(PartTempData data, PartInstance relationship) {
        // Copies back every constructor input, so a part built from this data has the same catalog
        // fields; the linked configuration, photo, models and options are not included and go
        // through copyExtraInfoIn.
        data.id = id;
        data.name = name;
        data.description = description;
        data.position = position;
        data.categoriesAsString = categoriesAsString;
        data.price = price;
        data.ecotax = ecotax;
        data.catalogId = catalogId;
        data.reference = reference;
        data.internalReference = internalReference;
        data.configChoice = rawConfigChoice;
        data.family = family;
        data.relationship = relationship;
        data.classifier = classifier;
        data.isBusinessItem = isBusinessItem;
    }

    @Override
    public List<Document> models(String classifier) {
        // Filters the attached documents by classifier through Document.documentsFor.
        return Document.documentsFor(models, classifier);
    }

    // CLASSES

    /**
     * Data used to build a part.
     */
    public static class PartTempData {
        public long id;
        public String name;
        public String description;
        public long position;
        public String categoriesAsString;
        public BigDecimal price;
        public BigDecimal ecotax;
        public long catalogId;
        public String reference;
        public String internalReference;
        public String configChoice;
        public String family;
        public PartInstance relationship;
        public String classifier;
        public boolean isBusinessItem;

        public void initAsEmpty() {
            // Resets to an empty state: id and catalog id -1, empty strings for name, description
            // and references, null for optional fields, and a relationship built from fixed
            // location and compatibility values.
            this.id = -1;
            this.name = "";
            this.description = "";
            this.position = 0;
            this.categoriesAsString = null;
            this.price = null;
            this.ecotax = null;
            this.catalogId = -1;
            this.reference = "";
            this.internalReference = "";
            this.configChoice = null;
            this.family = null;
            this.relationship = PartInstance.from(null,
                    new PartInstance.PartLocation(0, -1, Collections.emptyList()),
                    new PartInstance.PartCompatibility(-1, -1));
            this.classifier = null;
        }
    }
}
