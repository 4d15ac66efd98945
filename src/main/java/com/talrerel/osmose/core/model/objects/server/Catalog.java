/*
 * Catalog holds one catalog's settings, built once from a mutable CatalogTempData whose public
 * fields a loader fills, or resets with initAsEmpty, before passing it to the constructor. The
 * constructor applies defaults: AR mode falls back to VIEWER when the configuration says AR is
 * unavailable, blank dimension names and currency take localized default texts, and the ten option
 * strings are parsed into OptionConfiguration. Equality, hashing and ordering all rest on the id
 * alone. Only the photo and symbols font stay mutable, set after construction through setters.
 * OptionConfiguration turns each "operator;content[;extraAction]" string into typed entries keyed
 * by slot 1 to 5 and collects any extra actions in parse order.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.application.Strings;
import com.talrerel.osmose.core.model.enums.catalog.MeasurementSystem;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;
import com.talrerel.osmose.core.model.objects.runtime.TranslationChoice;

import app.common.Pair2;
import app.common.ScalePolicy;
import app.support.text.helper.ResourceHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements PhotoableSingle through photo(), setPhoto() and getFileableInfo(); equals, hashCode
 * and compareTo all look at the id and nothing else.
 */
public class Catalog implements Serializable, Comparable<Catalog>, PhotoableSingle {
    /**
     * Created at field initialization so it already exists when the constructor body calls its
     * private add methods; the reference is final but its maps fill during construction.
     */
    private final OptionConfiguration optionConfiguration = new OptionConfiguration();
    private final long id;
    public final TranslationChoice translationChoice;
    private final String name;
    private final String shortName;
    private final String description;
    private final List<FurnitureDescTabs.ServerTabs> furnitureDescriptionTabs;
    private final Mode3d visualizationMode;
    private final int companyId;
    private final ScalePolicy catalogThumbnailPhotoStyle;
    private final ScalePolicy categoryPhotoStyle;
    private final ScalePolicy accessoriesPhotoStyle;
    private final ScalePolicy shadesPhotoStyle;
    private final ScalePolicy shadeCategoriesPhotoStyle;
    private final String xDimensionName;
    private final String yDimensionName;
    private final String zDimensionName;
    /**
     * Stored with the default already applied; safeCurrency() returns it directly while currency()
     * delegates to the model.
     */
    private final String currency;
    /**
     * Only values above zero count as a binding; zero and the -1 set by initAsEmpty both mean
     * none.
     */
    private final long primaryCategoryId;
    private final long secondaryCategoryId;
    private final boolean displayDatasheet;
    private final boolean displayExtendedCells;
    /**
     * May be null; priceCoefficient() substitutes one in that case.
     */
    private final BigDecimal defaultPriceCoefficient;
    private final MeasurementSystem measurementSystem;
    public final String cartUrl;

    private final CatalogSearchConfiguration searchConfiguration;
    private final ParametricConfiguration parametricConfiguration;
    private final ItemSorting itemSorting;

    /**
     * Not final, unlike most fields: set through setPhoto() after construction, so it is null
     * until then.
     */
    private Photo photo;
    /**
     * Also assigned after construction and null until setSymbolsFont() is called.
     */
    private Document symbolsFont;

    /**
     * Reads temp once; the sub-configurations are built from temp's nested temp objects, so those
     * must be filled before this call.
     */
    public Catalog(CatalogTempData temp) {
        id = temp.id;
        translationChoice = temp.translationChoice;
        name = temp.name;
        shortName = temp.shortName;
        description = temp.description;
        furnitureDescriptionTabs = temp.furnitureDescriptionTabs;
        // When AR is requested but ModelConfiguration reports it unavailable, the mode is lowered
        // to VIEWER; the change is written into temp itself, so the caller's object also reads
        // VIEWER afterwards.
        if (temp.visualizationMode == Mode3d.AR && !ModelConfiguration.isARAvailable) {
            temp.visualizationMode = Mode3d.VIEWER;
        }
        visualizationMode = temp.visualizationMode;
        companyId = temp.companyId;
        catalogThumbnailPhotoStyle = temp.catalogThumbnailPhotoStyle;
        categoryPhotoStyle = temp.categoryPhotoStyle;
        accessoriesPhotoStyle = temp.accessoriesPhotoStyle;
        shadesPhotoStyle = temp.shadesPhotoStyle;
        shadeCategoriesPhotoStyle = temp.shadeCategoriesPhotoStyle;
        // Null or empty names fall back to the localized default text; for example initAsEmpty
        // sets "" here, so an empty catalog shows the default X label. The same rule applies to Y,
        // Z and currency below.
        xDimensionName = temp.xDimensionName == null || temp.xDimensionName.isEmpty() ? Model.instance().text(Strings.CATALOG_DEFAULT_DIMENSION_X) : temp.xDimensionName;
        yDimensionName = temp.yDimensionName == null || temp.yDimensionName.isEmpty() ? Model.instance().text(Strings.CATALOG_DEFAULT_DIMENSION_Y) : temp.yDimensionName;
        zDimensionName = temp.zDimensionName == null || temp.zDimensionName.isEmpty() ? Model.instance().text(Strings.CATALOG_DEFAULT_DIMENSION_Z) : temp.zDimensionName;
        currency = temp.currency == null || temp.currency.isEmpty() ? Model.instance().text(Strings.CURRENCY_DEFAULT) : temp.currency;
        primaryCategoryId = temp.primaryCategoryId;
        secondaryCategoryId = temp.secondaryCategoryId;
        displayDatasheet = temp.displayDatasheet;
        displayExtendedCells = temp.displayExtendedCells;
        defaultPriceCoefficient = temp.defaultPriceCoefficient;
        // String slots are parsed before number slots, so allExtraActions() lists actions from
        // strings 1 to 5 first, then numbers 1 to 5. A slot that is null, too short or
        // unrecognized simply gets no entry.
        optionConfiguration.addStringConfiguration(temp.optionString1, 1);
        optionConfiguration.addStringConfiguration(temp.optionString2, 2);
        optionConfiguration.addStringConfiguration(temp.optionString3, 3);
        optionConfiguration.addStringConfiguration(temp.optionString4, 4);
        optionConfiguration.addStringConfiguration(temp.optionString5, 5);
        optionConfiguration.addNumberConfiguration(temp.optionNumber1, 1);
        optionConfiguration.addNumberConfiguration(temp.optionNumber2, 2);
        optionConfiguration.addNumberConfiguration(temp.optionNumber3, 3);
        optionConfiguration.addNumberConfiguration(temp.optionNumber4, 4);
        optionConfiguration.addNumberConfiguration(temp.optionNumber5, 5);
        measurementSystem = temp.measurementSystem;
        cartUrl = temp.cartUrl;
        // Each nested configuration is built from a temp holder that CatalogTempData creates
        // eagerly and never reassigns, so these inputs are never null.
        searchConfiguration = new CatalogSearchConfiguration(temp.searchTempData);
        parametricConfiguration = new ParametricConfiguration(temp.parametricTempData);
        itemSorting = new ItemSorting(temp.sortingTempData);
    }

    public ScalePolicy accessoriesPhotoStyle() {
        return accessoriesPhotoStyle;
    }

    public ScalePolicy catalogThumbnailPhotoStyle() {
        return catalogThumbnailPhotoStyle;
    }

    public ScalePolicy categoryPhotoStyle() {
        return categoryPhotoStyle;
    }

    /**
     * Unlike safeCurrency(), the result comes from the model's correctedCurrency for this catalog
     * rather than straight from the stored field.
     */
    public String currency() {
        return Model.instance().correctedCurrency(this);
    }

    public final boolean datasheet() {
        return displayDatasheet;
    }

    /**
     * Matches only objects whose exact class is Catalog, so subclass instances never compare
     * equal; two catalogs with the same id are equal whatever their other fields hold.
     */
    @Override
    public boolean equals(Object object) {
        return object != null && object.getClass() == Catalog.class && ((Catalog) object).getId() == getId();
    }

    public final boolean extendedCells() {
        return displayExtendedCells;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public Pair2<String, Long> getFileableInfo() {
        // Pairs the fixed kind label "catalog" with the id, e.g. ("catalog", 42) for id 42.
        return new Pair2<String, Long>("catalog", getId());
    }

    public List<FurnitureDescTabs.ServerTabs> getFurnitureDescriptionTabs() {
        return furnitureDescriptionTabs;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public Mode3d getVisualizationMode(){
        return visualizationMode;
    }

    /**
     * True only for ids above zero, so the -1 from initAsEmpty and a zero id both read as unbound.
     */
    public final boolean hasPrimaryBinding() {
        return primaryCategoryId > 0;
    }

    public final boolean hasSecondaryBinding() {
        return secondaryCategoryId > 0;
    }

    /**
     * Narrows the long id to int, keeping its low 32 bits: id 42 hashes to 42. Equal ids always
     * give equal hashes, matching equals().
     */
    @Override
    public int hashCode() {
        return (int) getId();
    }

    public final MeasurementSystem measurementSystem() {
        return measurementSystem;
    }

    /**
     * Returns the shared instance built during construction; its maps are not copied.
     */
    public OptionConfiguration optionConfiguration() {
        return optionConfiguration;
    }

    public ParametricConfiguration parametricConfiguration() {
        return parametricConfiguration;
    }

    @Override
    public Photo photo() {
        return photo;
    }

    /**
     * A null coefficient is treated as neutral: ONE is returned, so multiplying a price by it
     * leaves the price unchanged.
     */
    public BigDecimal priceCoefficient() {
        return defaultPriceCoefficient == null ? BigDecimal.ONE : defaultPriceCoefficient;
    }

    public final long primaryBinding() {
        return primaryCategoryId;
    }

    /**
     * Returns the stored value, already defaulted in the constructor, without going through the
     * model.
     */
    public String safeCurrency() {
        return currency;
    }

    public CatalogSearchConfiguration searchConfiguration() {
        return searchConfiguration;
    }

    public final long secondaryBinding() {
        return secondaryCategoryId;
    }

    /**
     * Replaces the photo with no checks; passing null clears it.
     */
    @Override
    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public void setSymbolsFont(Document font) {
        symbolsFont = font;
    }

    public ScalePolicy shadeCategoriesPhotoStyle() {
        return shadeCategoriesPhotoStyle;
    }

    public ScalePolicy shadesPhotoStyle() {
        return shadesPhotoStyle;
    }

    public ItemSorting sorting() {
        return itemSorting;
    }

    public Document symbolsFont() {
        return symbolsFont;
    }

    public String xDimensionName() {
        return xDimensionName;
    }

    public String yDimensionName() {
        return yDimensionName;
    }

    public String zDimensionName() {
        return zDimensionName;
    }

    /**
     * Orders by id ascending through Long.compare, which avoids the overflow that subtracting two
     * longs could cause; two catalogs compare as 0 exactly when equals() holds.
     */
    @Override
    public int compareTo(Catalog another) {
        return Long.compare(getId(), another.getId());
    }

    /**
     * Mutable holder whose public fields a loader fills before handing it to the Catalog
     * constructor; the three nested temp objects are created here and never replaced, so callers
     * fill them in place.
     */
    public final static class CatalogTempData {
        public long id;
        public TranslationChoice translationChoice;
        public String name;
        public String shortName;
        public String description;
        public List<FurnitureDescTabs.ServerTabs> furnitureDescriptionTabs;
        public Mode3d visualizationMode;
        public int companyId;
        public ScalePolicy catalogThumbnailPhotoStyle;
        public ScalePolicy categoryPhotoStyle;
        public ScalePolicy accessoriesPhotoStyle;
        public ScalePolicy shadesPhotoStyle;
        public ScalePolicy shadeCategoriesPhotoStyle;
        public String xDimensionName;
        public String yDimensionName;
        public String zDimensionName;
        public String currency;
        public long primaryCategoryId;
        public long secondaryCategoryId;
        public boolean displayDatasheet;
        public boolean displayExtendedCells;
        public BigDecimal defaultPriceCoefficient;
        public MeasurementSystem measurementSystem;
        public String cartUrl;

        public final CatalogSearchConfiguration.CatalogSearchConfigurationTemp searchTempData = new CatalogSearchConfiguration.CatalogSearchConfigurationTemp();
        public final ParametricConfiguration.ParametricTempData parametricTempData = new ParametricConfiguration.ParametricTempData();
        public final ItemSorting.ItemSortingTempData sortingTempData = new ItemSorting.ItemSortingTempData();

        /**
         * Each option field holds a raw "operator;content" or "operator;content;extraAction"
         * string, e.g. "contains;furniture_reference", parsed by OptionConfiguration into the slot
         * with the same number.
         */
        public String optionString1;
        public String optionString2;
        public String optionString3;
        public String optionString4;
        public String optionString5;
        public String optionNumber1;
        public String optionNumber2;
        public String optionNumber3;
        public String optionNumber4;
        public String optionNumber5;


        /**
         * Resets the scalar fields to neutral values: ids -1, empty texts, VIEWER mode, FIT_CENTER
         * styles, metric units, coefficient one, no cart URL. Empty option strings split into a
         * single element and are skipped, so an empty catalog has no option entries. The search
         * and sorting holders are reset as well.
         */
        public final void initAsEmpty() {
            id = -1;
            translationChoice = new TranslationChoice(null, null);
            name = "";
            shortName = "";
            description = "";
            furnitureDescriptionTabs = new ArrayList<>();
            visualizationMode = Mode3d.VIEWER;
            catalogThumbnailPhotoStyle = categoryPhotoStyle = accessoriesPhotoStyle = shadesPhotoStyle = shadeCategoriesPhotoStyle = ScalePolicy.FIT_CENTER;
            companyId = -1;
            // Empty names and currency are replaced by localized defaults when the Catalog
            // constructor runs.
            xDimensionName = yDimensionName = zDimensionName = currency = "";
            primaryCategoryId = secondaryCategoryId = -1;
            displayDatasheet = true;
            displayExtendedCells = false;
            defaultPriceCoefficient = BigDecimal.ONE;
            optionString1 = optionString2 = optionString3 = optionString4 = optionString5 = "";
            optionNumber1 = optionNumber2 = optionNumber3 = optionNumber4 = optionNumber5 = "";
            measurementSystem = MeasurementSystem.METRIC;
            cartUrl = null;

            searchTempData.initAsEmpty();
            sortingTempData.initAsEmpty();
        }
    }

    /**
     * Parsed form of the five string and five number option slots, filled only during Catalog
     * construction through the private add methods.
     */
    public final static class OptionConfiguration implements Serializable {

        public enum ExtraAction {
            CHATEAUDAX_PRICE_MODIFIER("chateaudax_price_modifier");

            private final String serverValue;

            ExtraAction(String serverValue) {
                this.serverValue = serverValue;
            }

            /**
             * Matching ignores case by lowercasing with Locale.ENGLISH, which keeps the result
             * independent of the device locale; unknown values throw IllegalArgumentException,
             * which the add methods catch.
             */
            public static ExtraAction fromValue(String serverValue) {
                final String lowerServerValue = serverValue.toLowerCase(Locale.ENGLISH);
                for (ExtraAction action : ExtraAction.values()) {
                    if (action.serverValue.equals(lowerServerValue)) {
                        return action;
                    }
                }
                throw new IllegalArgumentException(ResourceHelper.concat("Unrecognized extra action : ", lowerServerValue));
            }
        }

        /**
         * One parsed number slot; extraAction is null unless the server string had exactly three
         * parts.
         */
        public final static class NumberFieldConfiguration implements Serializable {
            public final Operator operator;
            public final NumberFieldContent numberContent;
            public final ExtraAction extraAction;

            private NumberFieldConfiguration(Operator operator, NumberFieldContent numberContent, ExtraAction extraAction) {
                this.operator = operator;
                this.numberContent = numberContent;
                this.extraAction = extraAction;
            }
        }

        public enum NumberFieldContent {
            DOOR_HEIGHT("door_height"),
            DOOR_WIDTH("door_width");

            private final String serverValue;

            NumberFieldContent(String serverValue) {
                this.serverValue = serverValue;
            }

            /**
             * Same lookup as ExtraAction.fromValue: exact match after lowercasing, otherwise
             * IllegalArgumentException.
             */
            public static NumberFieldContent fromValue(String serverValue) {
                final String lowerServerValue = serverValue.toLowerCase(Locale.ENGLISH);
                for (NumberFieldContent content : NumberFieldContent.values()) {
                    if (content.serverValue.equals(lowerServerValue)) {
                        return content;
                    }
                }
                throw new IllegalArgumentException(ResourceHelper.concat("Unrecognized number field content : ", lowerServerValue));
            }
        }

        public final static class StringFieldConfiguration implements Serializable {
            public final Operator operator;
            public final StringFieldContent stringContent;
            public final ExtraAction extraAction;

            private StringFieldConfiguration(Operator operator, StringFieldContent stringContent, ExtraAction extraAction) {
                this.operator = operator;
                this.stringContent = stringContent;
                this.extraAction = extraAction;
            }
        }

        /**
         * impactedByShades is true for every shade category, family and reference variant, and
         * false for the accessory, furniture, structure, target and zone contents.
         */
        public enum StringFieldContent {
            ACCESSORIES_REFERENCES("accessories_references", false),
            ACCESSORY_GENERIC_NAME("accessory_generic_name", false),
            ACCESSORY_REFERENCE("accessory_reference", false),
            ALL_ACCESSORIES_REFERENCES("all_accessories_references", false),
            ALL_SHADES_CATEGORIES("all_shade_categories", true),
            ALL_SHADES_CATEGORIES_WITH_EXCLUSION("all_shade_categories_with_exclusion", true),
            ALL_SHADES_CATEGORIES_WITH_INCLUSION("all_shade_categories_with_inclusion", true),
            ALL_SHADES_FAMILIES("all_shade_family", true),
            ALL_SHADES_FAMILIES_WITH_EXCLUSION("all_shade_families_with_exclusion", true),
            ALL_SHADES_FAMILIES_WITH_INCLUSION("all_shade_families_with_inclusion", true),
            ALL_SHADES_REFERENCES("all_shades_references", true),
            ALL_SHADES_REFERENCES_WITH_EXCLUSION("all_shades_references_with_exclusion", true),
            ALL_SHADES_REFERENCES_WITH_INCLUSION("all_shades_references_with_inclusion", true),
            CONFIGURATION_SHADES_CATEGORIES("configuration_shade_categories", true),
            EVERYTHING_WITHOUT_CANDIDATES_SHADE_CATEGORIES("everything_without_candidates_shade_categories", true),
            FURNITURE_REFERENCE("furniture_reference", false),
            PARENT_SHADES_CATEGORIES("parent_shade_categories", true),
            PARENT_SHADES_CATEGORIES_WITH_EXCLUSION("parent_shade_categories_with_exclusion", true),
            PARENT_SHADES_CATEGORIES_WITH_INCLUSION("parent_shade_categories_with_inclusion", true),
            PARENT_SHADES_FAMILIES("parent_shade_families", true),
            PARENT_SHADES_FAMILIES_WITH_EXCLUSION("parent_shade_families_with_exclusion", true),
            PARENT_SHADES_FAMILIES_WITH_INCLUSION("parent_shade_families_with_inclusion", true),
            PARENT_SHADES_REFERENCES("parent_shade_references", true),
            PARENT_SHADES_REFERENCES_WITH_EXCLUSION("parent_shade_references_with_exclusion", true),
            PARENT_SHADES_REFERENCES_WITH_INCLUSION("parent_shade_references_with_inclusion", true),
            STRUCTURE_SHADE_CATEGORIES("structure_shade_categories", true),
            STRUCTURE_SHADE_CATEGORIES_WITH_EXCLUSION("structure_shade_categories_with_exclusion", true),
            STRUCTURE_SHADE_CATEGORIES_WITH_INCLUSION("structure_shade_categories_with_inclusion", true),
            STRUCTURE_SHADE_FAMILIES("structure_shade_families", true),
            STRUCTURE_SHADE_FAMILIES_WITH_EXCLUSION("structure_shade_families_with_exclusion", true),
            STRUCTURE_SHADE_FAMILIES_WITH_INCLUSION("structure_shade_families_with_inclusion", true),
            STRUCTURE_SHADE_REFERENCES("structure_shade_references", true),
            STRUCTURE_SHADE_REFERENCES_WITH_EXCLUSION("structure_shade_references_with_exclusion", true),
            STRUCTURE_SHADE_REFERENCES_WITH_INCLUSION("structure_shade_references_with_inclusion", true),
            SHADE_CATEGORIES("shade_categories", true),
            SHADE_CATEGORIES_WITH_EXCLUSION("shade_categories_with_exclusion", true),
            SHADE_CATEGORIES_WITH_INCLUSION("shade_categories_with_inclusion", true),
            SHADE_FAMILIES("shade_families", true),
            SHADE_FAMILIES_WITH_EXCLUSION("shade_families_with_exclusion", true),
            SHADE_FAMILIES_WITH_INCLUSION("shade_families_with_inclusion", true),
            SHADE_REFERENCES("shade_references", true),
            SHADE_REFERENCES_WITH_EXCLUSION("shade_references_with_exclusion", true),
            SHADE_REFERENCES_WITH_INCLUSION("shade_references_with_inclusion", true),
            STRUCTURE_REFERENCE("structure_reference", false),
            TARGET_REFERENCE("target_reference", false),
            ZONE_EXCLUSION("zone_exclusion", false),
            ZONE_INCLUSION("zone_inclusion", false);
            private final String serverValue;
            public final boolean impactedByShades;

            StringFieldContent(final String serverValue, final boolean impactedByShades) {
                this.serverValue = serverValue;
                this.impactedByShades = impactedByShades;
            }

            /**
             * Server values are compared exactly after lowercasing, so "SHADE_FAMILIES" resolves
             * to SHADE_FAMILIES while any other spelling throws.
             */
            public static StringFieldContent fromValue(String serverValue) {
                final String lowerServerValue = serverValue.toLowerCase(Locale.ENGLISH);
                for (StringFieldContent content : StringFieldContent.values()) {
                    if (content.serverValue.equals(lowerServerValue)) {
                        return content;
                    }
                }
                throw new IllegalArgumentException(ResourceHelper.concat("Unrecognized string content : ", lowerServerValue));
            }
        }

        /**
         * isClassic marks only the three comparison operators =, <= and >=; chooseHighestPrice is
         * set only for CONTAINS_WITH_HIGHEST_PRICE.
         */
        public enum Operator {
            CONTAINS("contains", false, false),
            CONTAINS_WITH_HIGHEST_PRICE("contains_withhighestprice", false, true),
            EQUALS("=", true, false),
            LESS_OR_EQUALS("<=", true, false),
            MORE_OR_EQUALS(">=", true, false),
            STARTS_WITH("startswith", false, false);

            private final String serverValue;
            private final boolean isClassic;
            private final boolean chooseHighestPrice;

            Operator(String serverValue, boolean isClassic, boolean chooseHighestPrice) {
                this.serverValue = serverValue;
                this.isClassic = isClassic;
                this.chooseHighestPrice = chooseHighestPrice;
            }

            /**
             * Symbolic values such as ">=" are unchanged by lowercasing, so they must match
             * character for character.
             */
            public static Operator fromValue(String serverValue) {
                final String lowerServerValue = serverValue.toLowerCase(Locale.ENGLISH);
                for (Operator operator : Operator.values()) {
                    if (operator.serverValue.equals(lowerServerValue)) {
                        return operator;
                    }
                }
                throw new IllegalArgumentException(ResourceHelper.concat("Unrecognized operator : ", lowerServerValue));
            }

            public boolean chooseHighestPrice() {
                return chooseHighestPrice;
            }

            public boolean isClassic() {
                return isClassic;
            }

        }

        /**
         * Keyed by slot number 1 to 5; a slot is absent when its string was null, had fewer than
         * two parts or failed to parse.
         */
        private final Map<Integer, StringFieldConfiguration> stringConfigurations = new HashMap<>();
        private final Map<Integer, NumberFieldConfiguration> numberConfigurations = new HashMap<>();
        /**
         * Every parsed extra action is appended, duplicates included, in the order the constructor
         * parses the slots.
         */
        private final List<ExtraAction> extraActions = new ArrayList<>();


        private void addNumberConfiguration(String serverValue, int index) {
            if (serverValue == null) {
                return;
            }
            // String.split drops trailing empty parts, so "=;door_height;" gives two parts and no
            // extra action.
            final String[] splitted = serverValue.split(";");
            // Fewer than two parts, including the single empty element that "" splits into, leaves
            // the slot unset.
            if (splitted.length < 2) {
                return;
            }
            try {
                final Operator operator = Operator.fromValue(splitted[0]);
                final NumberFieldContent content = NumberFieldContent.fromValue(splitted[1]);
                final ExtraAction extraAction;
                // Only exactly three parts yield an extra action; with four or more the trailing
                // parts are ignored and extraAction stays null. Example: "<=;door_width" stores
                // LESS_OR_EQUALS with DOOR_WIDTH and no action.
                if (splitted.length == 3) {
                    extraAction = ExtraAction.fromValue(splitted[2]);
                    // Added only after all three lookups succeed, so a failed lookup leaves both
                    // the list and the map untouched.
                    extraActions.add(extraAction);
                } else {
                    extraAction = null;
                }
                numberConfigurations.put(index, new NumberFieldConfiguration(operator, content, extraAction));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        /**
         * Same format and rules as addNumberConfiguration, but the content is resolved against
         * StringFieldContent instead.
         */
        private void addStringConfiguration(String serverValue, int index) {
            if (serverValue == null) {
                return;
            }
            final String[] splitted = serverValue.split(";");
            if (splitted.length < 2) {
                return;
            }
            try {
                final Operator operator = Operator.fromValue(splitted[0]);
                final StringFieldContent content = StringFieldContent.fromValue(splitted[1]);
                final ExtraAction extraAction;
                // Example: "contains_withhighestprice;shade_references" stores
                // CONTAINS_WITH_HIGHEST_PRICE with SHADE_REFERENCES and a null action.
                if (splitted.length == 3) {
                    extraAction = ExtraAction.fromValue(splitted[2]);
                    extraActions.add(extraAction);
                } else {
                    extraAction = null;
                }
                stringConfigurations.put(index, new StringFieldConfiguration(operator, content, extraAction));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the internal list itself rather than a copy, so changes made through it show up
         * here.
         */
        public final List<ExtraAction> allExtraActions() {
            return extraActions;
        }

        // ---------- Getters

        public NumberFieldConfiguration numberConfiguration(int index) {
            // Returns null for a slot with no parsed entry.
            return numberConfigurations.get(index);
        }

        /**
         * A live view of the map's values; HashMap gives no guaranteed iteration order, so slot
         * order is not promised.
         */
        public Collection<NumberFieldConfiguration> numberConfigurations() {
            return numberConfigurations.values();
        }

        /**
         * Returns null for a slot with no parsed entry, e.g. one whose string was empty.
         */
        public StringFieldConfiguration stringConfiguration(int index) {
            return stringConfigurations.get(index);
        }

        /**
         * A live view of the parsed string slots, with no guaranteed order.
         */
        public Collection<StringFieldConfiguration> stringConfigurations() {
            return stringConfigurations.values();
        }

    }
}
