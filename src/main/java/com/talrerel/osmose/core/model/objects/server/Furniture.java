/*
 * Models a catalog furniture item built from a mutable FurnitureTempData holder. The constructor
 * copies the holder's values and derives a few of its own: collision status, a default
 * configuration id rewritten to this item's internal reference, the set of theme targets, and
 * whether the item can go to the cart. Variants, photos, option item ids and target overrides are
 * added after construction. Prices come from a Configuration attached with linkTo, while rawPrice
 * and rawEcotax read the server values through the selected option. copy() rebuilds a new instance
 * through a fresh holder, so every derivation in the constructor runs again.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.application.Strings;
import com.talrerel.osmose.core.model.enums.category_child.ChildType;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig;
import com.talrerel.osmose.core.model.enums.furniture.CollisionStatus;
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs;
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig;
import com.talrerel.osmose.core.model.enums.typing.FurnitureClassifier;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.Optionable;
import com.talrerel.osmose.core.model.interfaces.Priceable;
import com.talrerel.osmose.core.model.interfaces.TargetOverrider;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableMultiple;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;
import com.talrerel.osmose.core.model.objects.runtime.OptionManager;
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation;
import com.talrerel.osmose.core.model.objects.runtime.ThemeInstance;
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.ConfigurationConverter;

import app.common.CommonUtils;
import app.common.Pair2;
import app.common.StringUtils;
import app.configurator3.AppHelpersKt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A furniture item of the catalog, with its dimensions, references and raw price.
 * It can be linked to a Configuration, which then provides its computed price.
 */
public class Furniture extends CategoryChild
        implements PhotoableMultiple, Optionable, Priceable, TargetOverrider {
    /**
     * Mutable staging object that a loader fills field by field before passing it to the Furniture
     * constructor. The parametric and volume-checker holders are final and created with the
     * object, so they are filled in place rather than replaced.
     */
    public static class FurnitureTempData extends CategoryChild.CategoryChildTempData {
        public String reference;
        public String internalReference;
        public String shortDescription;
        public String description;
        public String url;
        public int commentsNumber;
        public float popularity;
        public Long structureId;
        public Long predefinedProjectId;
        public Long dressingId;
        public Long defaultThemeId;
        public Long defaultShadeCategoryId;
        public Long assemblyId;
        public Long collectionId;
        public BigDecimal price;
        public BigDecimal ecotax;
        public String symbols;
        public BigDecimal x;
        public BigDecimal y;
        public BigDecimal z;
        public BigDecimal xOverall;
        public BigDecimal yOverall;
        public BigDecimal zOverall;
        public BigDecimal leftExcess;
        public BigDecimal frontExcess;
        public BigDecimal upExcess;
        public BigDecimal diameter;
        public BigDecimal volume;
        public BigDecimal weight;
        public BigDecimal maxLoad;
        public String size;
        public String materials;
        public String color;
        public String providerName;
        public String family;
        public String subfamily;
        public Integer parcelCount;
        /**
         * Filled through mergeWith in copy(), then turned into the ParametricConfiguration
         * together with the catalog in the constructor.
         */
        public final ParametricConfiguration.ParametricTempData parametricTempData = new ParametricConfiguration.ParametricTempData();
        public final VolumeCheckerWorkspace.VolumeCheckerWorkspaceTempData volumeCheckerTempData = new VolumeCheckerWorkspace.VolumeCheckerWorkspaceTempData();
        public boolean displayPrice;
        public boolean isDisplayable;
        public boolean isRoom;
        public CollisionStatus collisionStatus;
        public boolean overrideLocationRenaming;
        public boolean overrideZoneRenaming;
        public FurnitureClassifier classifier;
        public boolean displayThemes;
        public boolean isModular;
        public String defaultConfigId;
        public String themeConfigTarget;
        public boolean isBuyable;

        @Override
        public final void initAsEmpty() {
            super.initAsEmpty();
            reference = "";
            internalReference = "";
            shortDescription = null;
            description = null;
            url = null;
            commentsNumber = 0;
            popularity = 0F;
            structureId = null;
            predefinedProjectId = null;
            dressingId = null;
            assemblyId = null;
            collectionId = null;
            defaultThemeId = null;
            defaultShadeCategoryId = null;
            price = null;
            ecotax = null;
            symbols = null;
            x = null;
            y = null;
            z = null;
            xOverall = null;
            yOverall = null;
            zOverall = null;
            leftExcess = null;
            frontExcess = null;
            upExcess = null;
            diameter = null;
            volume = null;
            weight = null;
            maxLoad = null;
            size = null;
            materials = null;
            color = null;
            providerName = null;
            family = null;
            subfamily = null;
            parcelCount = null;
            displayPrice = false;
            isDisplayable = false;
            isRoom = false;
            collisionStatus = CollisionStatus.NO_COLLISION;
            overrideLocationRenaming = false;
            overrideZoneRenaming = false;
            classifier = FurnitureClassifier.DEFAULT;
            displayThemes = false;
            isModular = false;
            defaultConfigId = null;
            themeConfigTarget = null;
            isBuyable = false;
        }
    }

    private final String reference;
    private final String internalReference;
    private final String shortDescription;
    private final String description;
    private final String url;
    private final int commentsNumber;
    private final float popularity;
    public final Long structureId;
    public final Long predefinedProjectId;
    private final Long dressingId;
    private final Long defaultThemeId;
    private final Long defaultShadeCategoryId;
    private final Long assemblyId;
    /**
     * Not final: the constructor may create a placeholder that carries only the collection id, and
     * setCollection can later replace it with a complete object.
     */
    private FCollection collection;
    private final BigDecimal price;
    private final BigDecimal ecotax;
    private final String symbols;
    public final BigDecimal x;
    public final BigDecimal y;
    public final BigDecimal z;
    public final BigDecimal xOverall;
    public final BigDecimal yOverall;
    public final BigDecimal zOverall;
    public final BigDecimal leftExcess;
    public final BigDecimal frontExcess;
    public final BigDecimal upExcess;
    public final BigDecimal diameter;
    public final BigDecimal volume;
    public final BigDecimal weight;
    public final BigDecimal maxLoad;
    private final String size;
    private final String materials;
    private final String color;
    private final String providerName;
    private final String family;
    private final String subfamily;
    private final Integer parcelCount;
    private final ParametricConfiguration parametricConfiguration;
    private final VolumeCheckerWorkspace volumeCheckerWorkspace;
    /**
     * Its isFlooring flag decides in the constructor whether the server collision status is kept.
     */
    public final FurnitureClassifier classifier;

    /**
     * Always NO_COLLISION for flooring classifiers, whatever the server sent.
     */
    private final CollisionStatus collisionStatus;

    // raw server value; displayPrice() also checks isRoom and Model.correctedPriceDisplay
    private final boolean originalDisplayPrice;
    private final boolean isRoom;
    private final boolean isDisplayable;
    public final boolean overrideLocationRenaming;
    public final boolean overrideZoneRenaming;
    public final boolean displayThemes;
    public final boolean isModular;
    public final boolean isBuyable;

    public final String defaultConfigId;
    /**
     * Kept unsplit so that copy() can feed the same string back to the constructor, which splits
     * it again into themeConfigTargets.
     */
    private final String rawThemeConfigTarget;
    public final Set<String> themeConfigTargets;
    public final boolean canBeAddedToCart;

    /**
     * Null until a variant is added or set. setCurrentVariant only accepts a member of
     * availableVariants, but addVariant and resetDefaultVariant assign the field directly.
     */
    private FurnitureVariant currentVariant;

    /**
     * Set by addVariant each time a variant flagged as default is added, so the last one added
     * wins.
     */
    private FurnitureVariant defaultVariant;

    private final List<FurnitureDynamicField> dynamicFields = new ArrayList<>();
    /**
     * Created lazily by addOptionItemId, so optionItemIds() returns null until the first id is
     * added.
     */
    private Set<Long> optionItemIds;
    private final OptionManager option = new OptionManager(this);
    private Configuration linkedConfig;
    /**
     * Variant id requested before that variant was added. addVariant consumes it when a variant
     * with the same id arrives.
     */
    private Long pendingVariantId;
    private final List<FurnitureVariant> availableVariants = new ArrayList<>();
    /**
     * Overrides keyed by modifiable type and id. The live map is returned by targetOverrides() and
     * copied entry by entry in copy().
     */
    private final Map<Pair2<Modifiable.ModifiableType, Long>, BaseTargetOverride>
            targetOverrides = new HashMap<>();
    /**
     * Cache filled on the first call to shadeConfig().
     */
    private ShadeConfig shadeConfig;
    /**
     * Cache filled on the first call to accessoryConfig().
     */
    private AccessoryConfig accessoryConfig;
    private final List<Photo> photos = new ArrayList<>();
    public final List<Video> videos = new ArrayList<>();

    public Furniture(final FurnitureTempData data) {
        super(ChildType.FURNITURE, data);
        reference = data.reference;
        internalReference = data.internalReference;
        shortDescription = data.shortDescription;
        description = data.description;
        url = data.url;
        commentsNumber = data.commentsNumber;
        popularity = data.popularity;
        structureId = data.structureId;
        predefinedProjectId = data.predefinedProjectId;
        dressingId = data.dressingId;
        defaultThemeId = data.defaultThemeId;
        defaultShadeCategoryId = data.defaultShadeCategoryId;
        assemblyId = data.assemblyId;
        // Only the id is known at this point, so a placeholder collection is built from a holder
        // that carries just that id.
        if (data.collectionId != null) {
            final FCollection.CollectionTempData collectionData =
                    new FCollection.CollectionTempData();
            collectionData.id = data.collectionId;
            collection = new FCollection(collectionData);
        } else {
            collection = null;
        }
        price = data.price;
        ecotax = data.ecotax;
        symbols = data.symbols;
        x = data.x;
        y = data.y;
        z = data.z;
        xOverall = data.xOverall;
        yOverall = data.yOverall;
        zOverall = data.zOverall;
        leftExcess = data.leftExcess;
        frontExcess = data.frontExcess;
        upExcess = data.upExcess;
        diameter = data.diameter;
        volume = data.volume;
        weight = data.weight;
        maxLoad = data.maxLoad;
        size = data.size;
        materials = data.materials;
        color = data.color;
        providerName = data.providerName;
        family = data.family;
        subfamily = data.subfamily;
        parcelCount = data.parcelCount;
        parametricConfiguration =
                new ParametricConfiguration(data.parametricTempData, data.catalog);
        volumeCheckerWorkspace =
                new VolumeCheckerWorkspace(data.volumeCheckerTempData);
        classifier = data.classifier;
        // For example, a flooring classifier paired with a server status other than NO_COLLISION
        // still stores NO_COLLISION.
        collisionStatus = classifier.isFlooring ? CollisionStatus.NO_COLLISION : data.collisionStatus;
        originalDisplayPrice = data.displayPrice;
        isRoom = data.isRoom;
        isDisplayable = data.isDisplayable;
        overrideLocationRenaming = data.overrideLocationRenaming;
        overrideZoneRenaming = data.overrideZoneRenaming;
        displayThemes = data.displayThemes;
        isModular = data.isModular;
        isBuyable = data.isBuyable;
        if (data.defaultConfigId != null) {
            // the config id embeds a product reference, which must be this furniture's one;
            // an unreadable id leaves no default config
            String correctId = null;
            try {
                final String productReference =
                        ConfigurationConverter.readProductReference(data.defaultConfigId);
                // When the embedded reference differs, only its first match is replaced.
                // replaceFirst treats productReference as a regular expression and
                // internalReference as a replacement string. With a null internalReference,
                // replaceFirst throws, the exception is swallowed, and the id stays null.
                if (!productReference.equals(internalReference)) {
                    correctId = data.defaultConfigId.replaceFirst(productReference, internalReference);
                } else {
                    correctId = data.defaultConfigId;
                }
            } catch (final Exception ignored) {
            }
            defaultConfigId = correctId;
        } else {
            // Reached only when the server id is null, so defaultConfigId is null too.
            defaultConfigId = data.defaultConfigId;
        }
        rawThemeConfigTarget = data.themeConfigTarget;
        themeConfigTargets = StringUtils.splitToSet(rawThemeConfigTarget);

        // For example, a room, or an item tied to a predefined project, cannot be added to the
        // cart. A plain item with neither can be.
        canBeAddedToCart = predefinedProjectId == null && !isRoom;
    }

    // the first photo is reserved for the presentation tab when the catalog shows it
    private int albumStart() {
        final int headPhotoSize = catalog().getFurnitureDescriptionTabs()
                .contains(FurnitureDescTabs.ServerTabs.PRESENTATION) ? 1 : 0;
        return headPhotoSize >= photos.size() ? -1 : headPhotoSize;
    }

    /**
     * Returns null when the index is past the end, so callers need no size check for missing
     * photos.
     */
    private String photoAt(final int index) {
        if (photos.size() > index) {
            return Model.files().filePathOrUrl(photos.get(index).asDocument());
        } else {
            return null;
        }
    }

    /**
     * Resolved once through the controller from the id and assemblyId. If the controller returns
     * null, the lookup is repeated on the next call.
     */
    public AccessoryConfig accessoryConfig() {
        if (accessoryConfig == null) {
            accessoryConfig = Model.controller().accessoryConfigFor(id(), assemblyId);
        }
        return accessoryConfig;
    }

    @Override
    public void addOptionItemId(final long optionItemId) {
        if (optionItemIds == null) optionItemIds = new HashSet<>();
        optionItemIds.add(optionItemId);
    }

    /**
     * The list is re-sorted after every add, so it always keeps the variants' natural order. A
     * variant matching pendingVariantId becomes current and clears the pending id. This check runs
     * before the default check, so a pending variant wins. A default variant becomes current only
     * when no current variant exists yet.
     */
    public void addVariant(final FurnitureVariant variant) {
        availableVariants.add(variant);
        Collections.sort(availableVariants);
        if (pendingVariantId != null && pendingVariantId == variant.id()) {
            currentVariant = variant;
            pendingVariantId = null;
        }
        if (variant.isDefault()) {
            defaultVariant = variant;
            if (currentVariant == null) {
                currentVariant = defaultVariant;
            }
        }
    }

    /**
     * Returns a subList view backed by photos, so later changes to photos show through it. For
     * example, three photos with the presentation tab give the photos at indices 1 and 2.
     */
    public List<Photo> albumPhotos() {
        if (hasAlbum()) {
            return photos.subList(albumStart(), photos.size());
        } else {
            return Collections.emptyList();
        }
    }

    public Long assemblyId() {
        return assemblyId;
    }

    /**
     * Returns the live list. Adding to it directly skips the sorting and the pending and default
     * handling done by addVariant.
     */
    public List<FurnitureVariant> availableVariants() {
        return availableVariants;
    }

    public final FCollection collection() {
        return collection;
    }

    public final CollisionStatus collisionStatus() {
        return collisionStatus;
    }

    public final String colors() {
        return color;
    }

    public final Configuration configuration() {
        return linkedConfig;
    }

    /**
     * A collectionId of null keeps the constructor from building a placeholder; the existing
     * collection object is then shared by reference. The linked configuration is not copied, so
     * price() on the copy is zero until linkTo is called.
     */
    public final Furniture copy() {
        final FurnitureTempData data = new FurnitureTempData();
        prepareForCopy(data);
        data.reference = reference;
        data.internalReference = internalReference;
        data.shortDescription = shortDescription;
        data.description = description;
        data.url = url;
        data.commentsNumber = commentsNumber;
        data.popularity = popularity;
        data.structureId = structureId;
        data.predefinedProjectId = predefinedProjectId;
        data.dressingId = dressingId;
        data.defaultThemeId = defaultThemeId;
        data.defaultShadeCategoryId = defaultShadeCategoryId;
        data.assemblyId = assemblyId;
        data.collectionId = null;
        data.price = price;
        data.ecotax = ecotax;
        data.symbols = symbols;
        data.x = x;
        data.y = y;
        data.z = z;
        data.xOverall = xOverall;
        data.yOverall = yOverall;
        data.zOverall = zOverall;
        data.leftExcess = leftExcess;
        data.frontExcess = frontExcess;
        data.upExcess = upExcess;
        data.diameter = diameter;
        data.volume = volume;
        data.weight = weight;
        data.maxLoad = maxLoad;
        data.size = size;
        data.materials = materials;
        data.color = color;
        data.providerName = providerName;
        data.family = family;
        data.subfamily = subfamily;
        data.parcelCount = parcelCount;
        data.parametricTempData.mergeWith(parametricConfiguration);
        // Fills the copy holder's final volume-checker data in place, as was just done for the
        // parametric data.
        data.volumeCheckerTempData.mergeWith(volumeCheckerWorkspace);
        data.collisionStatus = collisionStatus;
        data.classifier = classifier;
        // Passes the raw server flag, so the copy's displayPrice() computes its value again.
        data.displayPrice = originalDisplayPrice;
        data.isDisplayable = isDisplayable;
        data.isRoom = isRoom;
        data.overrideLocationRenaming = overrideLocationRenaming;
        data.overrideZoneRenaming = overrideZoneRenaming;
        data.displayThemes = displayThemes;
        data.isModular = isModular;
        data.isBuyable = isBuyable;
        data.defaultConfigId = defaultConfigId;
        data.themeConfigTarget = rawThemeConfigTarget;
        final Furniture result = new Furniture(data);
        if (hasCollection()) result.setCollection(collection);
        result.dynamicFields.addAll(dynamicFields);
        // The option id set is duplicated so the two instances do not share it. Dynamic fields,
        // variants, photos and videos are shared element by element.
        if (optionItemIds == null) result.optionItemIds = null;
        else result.optionItemIds = new HashSet<>(optionItemIds);
        result.availableVariants.clear();
        result.availableVariants.addAll(availableVariants);
        // Must run after availableVariants is filled, because setCurrentVariant throws when its
        // argument is not in that list.
        result.setCurrentVariant(currentVariant);
        result.defaultVariant = defaultVariant;
        result.setPendingVariantId(pendingVariantId);
        result.photos().clear();
        result.photos().addAll(photos);
        result.videos.clear();
        result.videos.addAll(videos);
        result.shadeConfig = shadeConfig;
        result.accessoryConfig = accessoryConfig;
        option.copyIn(result.option);
        result.targetOverrides.putAll(targetOverrides);
        return result;
    }

    public FurnitureVariant currentVariant() {
        return currentVariant;
    }

    public Long defaultShadeCategoryId() {
        return defaultShadeCategoryId;
    }

    public Long defaultThemeId() {
        return defaultThemeId;
    }

    public String description() {
        return description;
    }

    /**
     * Counts the detail rows that have a value: each optional attribute that is set adds 1, and
     * every dynamic field adds 1. For example, a non-empty reference, x and y set, and two dynamic
     * fields give 5. The reference is read through the selected option.
     */
    public int detailsCount() {
        int count = 0;
        if (!reference().isEmpty()) count++;
        if (hasX()) count++;
        if (hasY()) count++;
        if (hasZ()) count++;
        if (hasDiameter()) count++;
        if (hasVolume()) count++;
        if (hasWeight()) count++;
        if (hasMaxLoad()) count++;
        if (hasSymbols()) count++;
        if (hasSize()) count++;
        if (hasColors()) count++;
        if (hasMaterials()) count++;
        if (hasParcelCount()) count++;
        count += dynamicFields.size();
        return count;
    }

    /**
     * Formats with 2 as the last argument, where the x, y and z formatters pass 1.
     */
    public final String diameterAsString(final boolean displayUnits) {
        return catalog().measurementSystem()
                .dimensionAsString(diameter, displayUnits, 2);
    }

    /**
     * All three conditions must hold. For example, a non-room item with no raw price shows a price
     * only once a configuration is linked and Model.correctedPriceDisplay accepts it.
     */
    public boolean displayPrice() {
        return !isRoom() && Model.correctedPriceDisplay(this)
                && (price != null || configuration() != null);
    }

    public boolean displayPriceOriginalValue() {
        return originalDisplayPrice;
    }

    public Long dressingId() {
        return dressingId;
    }

    public final List<FurnitureDynamicField> dynamicFields() {
        return dynamicFields;
    }

    /**
     * Unlinked items give ZERO here but null from ecotaxAsString, and the same split applies to
     * price() and priceAsString().
     */
    @Override public BigDecimal ecotax() {
        if (linkedConfig == null) return BigDecimal.ZERO;
        return linkedConfig.prices().furniture().ecotax();
    }

    @Override public String ecotaxAsString() {
        if (linkedConfig == null) return null;
        return linkedConfig.prices().furniture().ecotaxAsString();
    }

    /**
     * Casts without a check, so it expects another Furniture. Two items match here when their
     * current variants are both null or equal.
     */
    @Override
    public boolean equalsInternal(final CategoryChild other) {
        final Furniture otherFurniture = (Furniture) other;
        return CommonUtils.equalsNullSafe(currentVariant, otherFurniture.currentVariant);
    }

    public final String family() {
        return family;
    }

    @Override
    public FurnitureVariant furnitureVariant() {
        return currentVariant;
    }

    public int getCommentsNumber() {
        return commentsNumber;
    }

    /**
     * Pairs the fixed "furniture" label with this item's id.
     */
    @Override public Pair2<String, Long> getFileableInfo() {
        return new Pair2<>("furniture", id());
    }

    public float getPopularity() {
        return popularity;
    }

    /**
     * The x, y and z formatters each pass 1 as the last argument, and use the catalog's
     * measurement system.
     */
    public String getXAsString(final boolean displayUnits) {
        return catalog().measurementSystem().dimensionAsString(x, displayUnits, 1);
    }

    public String getYAsString(final boolean displayUnits) {
        return catalog().measurementSystem().dimensionAsString(y, displayUnits, 1);
    }

    public String getZAsString(final boolean displayUnits) {
        return catalog().measurementSystem().dimensionAsString(z, displayUnits, 1);
    }

    public final boolean hasAlbum() {
        return albumStart() >= 0;
    }

    public final boolean hasCollection() {
        return collection != null;
    }

    public boolean hasColors() {
        return color != null;
    }

    /**
     * Needs the catalog's datasheet flag and applies only to items that are not rooms.
     */
    public final boolean hasDatasheet() {
        return catalog().datasheet() && !isRoom();
    }

    public boolean hasDiameter() {
        return diameter != null;
    }

    public boolean hasFamily() {
        return family != null;
    }

    public boolean hasMaterials() {
        return materials() != null;
    }

    public boolean hasMaxLoad() {
        return maxLoad != null;
    }

    /**
     * True only with two or more variants; a single variant counts as none.
     */
    public boolean hasMultipleVariants() {
        return availableVariants().size() > 1;
    }

    public boolean hasParcelCount() {
        return parcelCount != null;
    }

    public boolean hasProviderName() {
        return providerName != null;
    }

    public boolean hasSize() {
        return size() != null;
    }

    public boolean hasSubfamily() {
        return subfamily != null;
    }
    public boolean hasSymbols() {
        return symbols != null;
    }
    /**
     * Reads url() through the selected option and requires AppHelpersKt.isLoadableUrl to accept
     * it.
     */
    public boolean hasUrl() {
        return url() != null && AppHelpersKt.isLoadableUrl(url());
    }
    public boolean hasVolume() {
        return volume != null;
    }
    public boolean hasWeight() {
        return weight != null;
    }

    public boolean hasX() {
        return x != null;
    }

    public boolean hasY() {
        return y != null;
    }

    public boolean hasZ() {
        return z != null;
    }

    @Override
    public String internalReference() {
        return internalReference;
    }

    public boolean isDisplayable() {
        return isDisplayable;
    }

    /**
     * True only when a configuration is linked and that configuration's furniture equals this
     * instance.
     */
    @Override
    public boolean isInConfiguration() {
        return linkedConfig != null
                && CommonUtils.equalsNullSafe(this, linkedConfig.furniture());
    }

    /**
     * The global long-press setting enables configuration for every item, and modular items get it
     * regardless of that setting.
     */
    public final boolean isLongPressConfigurationEnabled() {
        return ModelConfiguration.isLongPressUsedToConfigure || this.isModular;
    }

    public boolean isRoom() {
        return isRoom;
    }

    public void linkTo(final Configuration configuration) {
        linkedConfig = configuration;
    }

    /**
     * Always index 0, even when albumStart skips that photo for the album.
     */
    @Override
    public String mainPhoto() {
        return photoAt(0);
    }

    public final String materials() {
        return materials;
    }

    /**
     * @param displayUnits whether to append the weight unit.
     */
    public final String maxLoadAsString(final boolean displayUnits) {
        // Uses 2 decimals, and passes a null unit when displayUnits is false.
        return StringUtils.formatDecimal(maxLoad,
                displayUnits
                        ? Model.instance().text(catalog().measurementSystem().weightString())
                        : null,
                2);
    }

    public final String maxLoadShortTitleAsString() {
        return Model.instance().text(catalog().measurementSystem().maxLoadString());
    }

    @Override
    public String name() {
        // The selected option resolves the name, starting from the inherited name field.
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
        return ModelType.furniture;
    }

    @Override
    public Set<Optionable> optionablesInConfig() {
        // Without a linked configuration, returns an empty set instead of null.
        if (linkedConfig != null) return linkedConfig.currentOptionables();
        return Collections.emptySet();
    }

    public final ParametricConfiguration parametricConfiguration() {
        return parametricConfiguration;
    }

    @Override
    public ParametricInformation parametricInformation() {
        // Null when no configuration is linked or when the linked one has no parametric
        // information.
        return linkedConfig != null && linkedConfig.hasParametricInformation()
                ? linkedConfig.parametricInformation() : null;
    }

    /**
     * Unboxes the Integer field, so it throws NullPointerException when parcelCount is null. Check
     * hasParcelCount first.
     */
    public final int parcelCount() {
        return parcelCount;
    }

    @Override
    public List<Photo> photos() {
        return photos;
    }

    /**
     * Reads the linked configuration's furniture price, which is not necessarily the raw server
     * price given by rawPrice.
     */
    @Override public BigDecimal price() {
        if (linkedConfig == null) return BigDecimal.ZERO;
        return linkedConfig.prices().furniture().price();
    }

    @Override public String priceAsString() {
        if (linkedConfig == null) return null;
        return linkedConfig.prices().furniture().priceAsString();
    }

    public final String providerName() {
        return providerName;
    }

    public BigDecimal rawEcotax(final boolean withOptions) {
        // With options, the selected option derives the value from the raw ecotax; without them,
        // the server value is returned as is.
        if (withOptions) return option.selected().ecotax(ecotax);
        return ecotax;
    }

    public BigDecimal rawPrice(final boolean withOptions) {
        // Same rule as rawEcotax, applied to the raw server price.
        if (withOptions) return option.selected().price(price);
        else return price;
    }

    public String rawReference() {
        return reference;
    }

    @Override
    public String reference() {
        // The selected option resolves the reference, starting from the raw reference returned by
        // rawReference.
        return option.selected().reference(reference);
    }

    public final void resetDefaultVariant() {
        // Skips the containment check of setCurrentVariant, and sets null when no default variant
        // has been added.
        currentVariant = defaultVariant;
    }

    @Override public String schematicPhoto() {
        // Uses the second photo and falls back to the first. With no photos the result is null.
        final String candidate = photoAt(1);
        return candidate == null ? mainPhoto() : candidate;
    }

    public final void setCollection(final FCollection collection) {
        this.collection = collection;
    }

    public void setCurrentVariant(final FurnitureVariant furnitureVariant) {
        // Null is accepted and clears the current variant. Membership is tested with
        // List.contains, which uses equals.
        if (furnitureVariant != null && !availableVariants.contains(furnitureVariant)) {
            throw new IllegalArgumentException(
                    "To set a variant to a furniture, is must be contained in the available variants");
        }
        currentVariant = furnitureVariant;
    }

    public void setPendingVariantId(final Long variantId) {
        pendingVariantId = variantId;
    }

    public ShadeConfig shadeConfig() {
        // Items without a dressing id cache NO_CONFIG and never call the controller.
        if (shadeConfig == null) {
            shadeConfig = dressingId != null
                    ? Model.controller().shadeConfigFor(dressingId)
                    : ShadeConfig.NO_CONFIG;
        }
        return shadeConfig;
    }

    @Override
    public List<Shade> shadesOnItem() {
        if (linkedConfig == null) return Collections.emptyList();
        // Returns the list the configuration stores under the parent key -1, or an empty list when
        // there is none or no configuration is linked.
        final List<Shade> shadesList = linkedConfig.shadesByParentId().get(-1L);
        if (shadesList == null) return Collections.emptyList();
        else return shadesList;
    }

    public String shortDescription() {
        return shortDescription;
    }

    public final String size() {
        return size;
    }

    @Override
    public SortingOrder sortingOrder(final ItemSorting itemSorting) {
        return itemSorting.furnitures;
    }

    @Override
    public BigDecimal sortingPrice() {
        // Sorts by the raw server price, without options and without the linked configuration's
        // price.
        return price;
    }

    public final String subfamily() {
        return subfamily;
    }

    public String symbols() {
        return symbols;
    }

    /**
     * Splits the symbols string into one entry per character.
     *
     * @return an empty list if no symbols are set.
     */
    public List<String> symbolsAsList() {
        final List<String> symbolsList = new ArrayList<>();
        if (hasSymbols()) {
            // Splits by Java char, so a character outside the Basic Multilingual Plane gives two
            // entries.
            for (int i = 0; i < symbols.length(); i++) {
                symbolsList.add(String.valueOf(symbols.charAt(i)));
            }
        }
        return symbolsList;
    }

    @Override
    public Map<Pair2<Modifiable.ModifiableType, Long>, BaseTargetOverride> targetOverrides() {
        return targetOverrides;
    }

    @Override
    public ThemeInstance themeInstance() {
        // Null when no configuration is linked.
        return linkedConfig == null ? null : linkedConfig.themeInstance();
    }

    @Override
    public final String toString() {
        // Combines the id, the parent's text and the internal reference, joined by underscores.
        return id() + "_" + super.toString() + "_" + internalReference;
    }

    public String url() {
        // The selected option resolves the URL, starting from the raw server URL.
        return option.selected().url(url);
    }

    public final String volumeAsString(final boolean displayUnits) {
        // Uses 2 decimals, with the localized volume unit text only when displayUnits is true.
        return StringUtils.formatDecimal(volume,
                displayUnits ? Model.instance().text(Strings.FURNITURE_VOLUME_UNIT) : null,
                2);
    }

    public final VolumeCheckerWorkspace volumeCheckerWorkspace() {
        return volumeCheckerWorkspace;
    }

    public final String weightAsStringWithUnit() {
        // Always appends the weight unit of the catalog's measurement system, with 2 decimals.
        return StringUtils.formatDecimal(weight,
                Model.instance().text(catalog().measurementSystem().weightString()),
                2);
    }

    @Override public Collection<Zone> zones() {
        // Returns the linked structure's SHADES targets, or an empty list when no configuration is
        // linked.
        if (linkedConfig == null) return Collections.emptyList();
        return linkedConfig.structure().allTargets(Modifiable.ModifiableType.SHADES);
    }

    @Override
    public String categoriesAsString() {
        // This item reports no category text.
        return null;
    }

    @Override
    public Furniture linkedFurniture() {
        // A furniture item is its own linked furniture.
        return this;
    }

    @Override public Modifiable parentModifiable() {
        // Furniture has no parent modifiable, so this is always null.
        return null;
    }

    @Override public Optionable parentOptionable() {
        // Furniture has no parent optionable, so this is always null.
        return null;
    }

}
