/*
 * Models a shade part with a surface per unit, a unit label, its shade categories, its price
 * configurations and a runtime surface to fill. setSurfaceToFill clears the cached unit count, and
 * numberOfUnitsForSurface recomputes that count lazily from the two surfaces. The shade is hidden
 * when any IGNORE_PRICE configuration is reported as activated by the configuration's price rules.
 * The public copy methods all go through one private copy. It rebuilds the shade from temp data,
 * adds the categories and price configurations into the new object's collections, and optionally
 * carries over the rotation offset.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.enums.prices.ConfigurableType;
import com.talrerel.osmose.core.model.enums.prices.Variable;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.PriceConfigurable;
import com.talrerel.osmose.core.model.interfaces.Taggable;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import app.common.CommonUtils;
import app.common.Pair2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Shade extends BasePart<Shade> implements PriceConfigurable, Taggable<ServerTag> {
    private final List<PriceConfiguration> priceConfigurations = new ArrayList<>();
    private final Set<ShadeCategory> shadeCategories = new HashSet<>();
    private final BigDecimal surface;
    private final String unit;
    /**
     * Cached result of numberOfUnitsForSurface. Null means it has not been computed yet or was
     * cleared by setSurfaceToFill.
     */
    private BigDecimal unitsToUse;
    private BigDecimal surfaceToFill;
    /**
     * Built on the first call to priceConfigurableInfo and reused after that.
     */
    private PriceConfigurableInfo priceConfigurableInfo;
    /**
     * The only runtime value that copyRuntimeInfo transfers.
     */
    public Float rotationOffset;

    public Shade(ShadeTempData tempData) {
        super(tempData);
        this.surface = tempData.surface;
        this.unit = tempData.unit;
    }

    public static class ShadeTempData extends PartTempData {
        public BigDecimal surface;
        public String unit;

        @Override
        public final void initAsEmpty() {
            super.initAsEmpty();
            this.surface = null;
            this.unit = null;
        }
    }

    private void addShadeCategoryParent(Set<ShadeCategory> categories, ShadeCategory category) {
        // Adds the category and then each ancestor up the parent chain, stopping at a category
        // whose parent is null. The set keeps shared ancestors only once.
        categories.add(category);
        ShadeCategory parent = category.parent();
        if (parent != null) {
            this.addShadeCategoryParent(categories, parent);
        }

    }

    @Override
    public int compareRuntimeInfo(BasePart<?> o) {
        // Runtime comparison looks only at surfaceToFill and tolerates nulls on either side.
        return CommonUtils.compareNullSafe(this.surfaceToFill, ((Shade)o).surfaceToFill);
    }

    public final void copyRuntimeInfo(Shade copied) {
        this.rotationOffset = copied.rotationOffset;
    }

    @Override
    public Pair2<String, Long> getFileableInfoInternal() {
        return new Pair2<>("shade", this.id());
    }

    @Override
    public boolean hasPriceConfigurations() {
        return !this.priceConfigurations.isEmpty();
    }

    public boolean hasUnitDetails(boolean strictly) {
        // The loose check needs surfaceToFill and surface. The strict check also needs a unit
        // label.
        boolean listsEntry = this.surfaceToFill != null && this.surface() != null;
        return strictly ? listsEntry && this.unit != null : listsEntry;
    }

    @Override
    public int hashCode() {
        // surfaceToFill is part of the hash, so calling setSurfaceToFill changes the hash code.
        return CommonUtils.combineHash(super.hashCode(), this.surfaceToFill);
    }

    @Override
    public final boolean isUserVisible() {
        // With no price configurations, no rule can hide the shade.
        if(!this.hasPriceConfigurations())
            return true;

        for(PriceConfiguration priceConfiguration : this.priceConfigurations) {
            if(priceConfiguration.variable() == Variable.IGNORE_PRICE) {
                // Only IGNORE_PRICE configurations are checked, and the first one reported as
                // activated hides the shade.
                if(this.configuration().prices().configurables().isRuleActivated(this, priceConfiguration)) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public int locationHashcode() {
        // The location hash comes from the relationship alone.
        return this.relationship().hashCode();
    }

    @Override
    public BigDecimal mainValueFor(Variable variable) {
        switch(variable) {
            case IGNORE_PRICE:
            case PERCENT_FURNITURE_PRICE:
                // Both supported variables return the raw price with argument true. Any other
                // variable throws.
                return this.rawPrice(true);
            default:
                throw new IllegalArgumentException("Price configuration variable not supported");
        }
    }

    @Override
    public Modifiable.ModifiableType modifiableType() {
        return Modifiable.ModifiableType.SHADES;
    }

    @Override
    public String nameWithCategories() {
        StringBuilder text = new StringBuilder(20);
        if (!this.shadeCategories.isEmpty()) {
            // The prefix comes from whichever category the HashSet iterator yields first, which is
            // not a fixed order when there are several categories. A result looks like "Pastels -
            // Sky Blue".
            ShadeCategory category = this.shadeCategories.iterator().next();
            text.append(category.name());
            text.append(" - ");
        }

        text.append(this.name());
        return text.toString();
    }

    public BigDecimal numberOfUnitsForSurface() {
        if (this.unitsToUse == null && this.hasUnitDetails(false)) {
            // Divides with scale 0 and rounding mode 2, which is BigDecimal.ROUND_CEILING, so
            // partial units round up. For example, surfaceToFill 25 and surface 10 give 2.5, which
            // becomes 3. A zero surface makes divide throw ArithmeticException. Without unit
            // details the method returns null.
            this.unitsToUse = this.surfaceToFill.divide(this.surface, 0, 2);
        }

        return this.unitsToUse;
    }

    @Override
    public ModelType partType() {
        return ModelType.shade;
    }

    @Override
    public PriceConfigurableInfo priceConfigurableInfo() {
        if (this.priceConfigurableInfo == null) {
            // The parent id is read from the relationship's location on the first call and kept
            // from then on.
            this.priceConfigurableInfo = new PriceConfigurableInfo(ConfigurableType.SHADE, this.id(), this.relationship().location().parentId);
        }

        return this.priceConfigurableInfo;
    }

    @Override
    public List<PriceConfiguration> priceConfigurations() {
        return this.priceConfigurations;
    }

    public void setSurfaceToFill(BigDecimal surfaceToFill) {
        this.surfaceToFill = surfaceToFill;
        // Clearing the cache forces numberOfUnitsForSurface to recompute with the new surface.
        this.unitsToUse = null;
    }

    public final Set<ShadeCategory> shadeCategories() {
        return this.shadeCategories;
    }

    public final Set<ShadeCategory> shadeCategoriesWithAllParents() {
        // A new set is built on each call, so changes to the result do not affect the shade.
        Set<ShadeCategory> categoriesWithAllParents = new HashSet<>();

        for (ShadeCategory category : this.shadeCategories) {
            this.addShadeCategoryParent(categoriesWithAllParents, category);
        }

        return categoriesWithAllParents;
    }

    @Override
    public SortingOrder sortingOrder(ItemSorting sorting) {
        return sorting.shades;
    }

    public BigDecimal surface() {
        return this.surface;
    }

    public BigDecimal surfaceToFill() {
        return this.surfaceToFill;
    }

    @Override
    public long taggableId() {
        return this.id();
    }

    @Override
    public TaggableType taggableType() {
        return TaggableType.SHADES;
    }

    @Override
    public Collection<ServerTag> tags() {
        // Always throws, so callers must not ask a shade for its tags.
        throw new UnsupportedOperationException("Shade does not needs tags to be loaded for now");
    }

    public String unit() {
        return this.unit;
    }

    @Override
    public Collection<Zone> zones() {
        return Collections.emptyList();
    }

    @Override
    public final Shade copy() {
        // Keeps the same id and relationship and carries the runtime info. copyWithoutRuntimeInfo
        // leaves rotationOffset null.
        return this.copy(this.id(), this.relationship(), true);
    }

    @Override
    public final Shade copyWithoutRuntimeInfo(PartInstance relationship) {
        return this.copy(this.id(), relationship, false);
    }

    public final Shade copy(long newId) {
        return this.copy(newId, this.relationship(), true);
    }

    public final Shade copy(PartInstance relationship) {
        return this.copy(this.id(), relationship, true);
    }

    private Shade copy(long newId, PartInstance relationship, boolean copyRuntimeInfo) {
        ShadeTempData tempData = new ShadeTempData();
        // fillTempData fills the base part fields from this shade using the given relationship.
        // The id is overwritten afterwards with newId.
        this.fillTempData(tempData, relationship);
        tempData.id = newId;
        tempData.surface = this.surface;
        tempData.unit = this.unit;
        Shade copy = new Shade(tempData);
        this.copyExtraInfoIn(copy);
        copy.shadeCategories.addAll(this.shadeCategories);
        // Goes through setSurfaceToFill rather than the field, so the copy's unit count cache
        // starts empty.
        copy.setSurfaceToFill(this.surfaceToFill);
        copy.priceConfigurations.addAll(this.priceConfigurations);
        if (copyRuntimeInfo) {
            copy.copyRuntimeInfo(this);
        }

        return copy;
    }
}
