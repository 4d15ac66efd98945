/*
 * Base for the items listed in a configuration view, giving them identity and an order that
 * subclasses refine. Equality and hashing combine the item's ConfigurationViewType with the
 * subclass hooks equalsInternal and hashCodeInternal. compareTo ranks first by the type's sort
 * order under this item's TopBannerMode, then by compareToInternal. The companion's
 * comparePartsAndCategories is a shared ordering for shade, accessory and shade-category-chooser
 * items, and it hands target-based ordering to sortByTarget when the mode asks for it. Price
 * display and catalog are read from the configuration once, when the item is built.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic

import app.common.CommonUtils
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.io.Serializable

@Suppress("ConvertToStringTemplate")
abstract class ConfigurationViewItem(
    /**
     * Item type.
     *
     * @return Item type.
     */
    val type: ConfigurationViewType,
    /**
     * Usage of this view.
     *
     * @return Usage of this view.
     */
    val usage: TopBannerMode, val configuration: Configuration
) : Serializable,
    Comparable<ConfigurationViewItem> {
    /**
     * Catalog used by the configuration this view is linked to.
     */
    private val catalog: Catalog
    /**
     * Set from configuration.displayPrice(true) in the init block, like catalog from
     * requireCatalog; neither field is refreshed if the configuration changes later.
     */
    private val displayPrice: Boolean
    /**
     * equals calls this only after the two types match, so an implementation may rely on other
     * having the same ConfigurationViewType.
     */
    abstract fun equalsInternal(other: ConfigurationViewItem): Boolean
    /**
     * The final hashCode mixes this with type through CommonUtils.combineHash, so items that are
     * equal under equalsInternal must return the same value here.
     */
    abstract fun hashCodeInternal(): Int
    /**
     * Reached only when both items have the same sort order for this item's usage. Under a banner
     * mode this includes SHADE against ACCESSORY, since both map to 1.
     */
    abstract fun compareToInternal(other: ConfigurationViewItem): Int

    /**
     * Catalog used by the configuration this view is linked to.
     *
     * @return Catalog used by the configuration this view is linked to.
     */
    fun catalog(): Catalog {
        return catalog
    }

    fun displayPriceInternal(): Boolean {
        return displayPrice
    }

    override fun equals(other: Any?): Boolean {
        return if (other !is ConfigurationViewItem) {
            false
        } else type == other.type && equalsInternal(
            other
        )
    }

    /**
     * Final: subclasses shape the hash only through hashCodeInternal.
     */
    final override fun hashCode(): Int {
        return CommonUtils.combineHash(hashCodeInternal(), type)
    }

    override fun compareTo(other: ConfigurationViewItem): Int {
        // Both orders are looked up with this item's usage, not with other's. Example under
        // NO_BANNER with classic sorting: SHADE maps to 4 and ACCESSORY to 7, so a shade sorts
        // before an accessory and compareToInternal is never consulted. When ModelConfiguration
        // puts accessories first, the values become 7 and 4 and the order flips.
        var compare = type.sortOrder(usage).compareTo(other.type.sortOrder(usage))
        if (compare == 0) {
            compare = compareToInternal(other)
        }
        return compare
    }

    /**
     * Distinct from the usage property, which is a TopBannerMode.
     */
    enum class Usage {
        CART,
        HTML,
        MAIL,
        RECAP;
    }

    companion object {
        /**
         * Retrieve level information of a part (if relevant).
         *
         * @param part Part to use.
         * @return Level.
         */
        private fun levelOf(part: FurniturePart): Long {
            return part.relationship().location().level
        }

        /**
         * Retrieve parent target of the current part, considering exceptions. This method should be used
         * for all sorting operations.
         *
         * @param part Part to use.
         * @return Parent target.
         */
        private fun parentLocation(part: BasePart<*>): BaseTarget {
            // A shade attached to a modifiable sorts by that modifiable's parent location rather
            // than by its own parent target. Every other part, and a shade with no modifiable,
            // uses parentTarget.
            if (part.partType() == ModelType.shade) {
                val modifiable: Modifiable? = part.parentModifiable()
                if (modifiable != null) {
                    return modifiable.parentLocation()
                }
            }
            return part.parentTarget()
        }

        /**
         * Retrieve ID of the target this part is associated.
         *
         * @param part Part to use.
         * @return ID of the associated target.
         */
        private fun targetIdOf(part: FurniturePart): Long {
            // Accessories are keyed by their relationship id and shades by the parent id of their
            // relationship location, so an accessory and a shade can share a target id. Any other
            // part type throws IllegalArgumentException.
            return when (part.partType()) {
                ModelType.accessory -> {
                    part.relationship().id()
                }
                ModelType.shade -> {
                    part.relationship().location().parentId
                }
                else -> {
                    throw IllegalArgumentException(
                        "Unsupported item type " + part.partType()
                    )
                }
            }
        }

        /**
         * Compare two items showing a part or a shade category chooser.
         *
         * @param usage Current display usage.
         * @param me    First item.
         * @param other Second item.
         * @return Negative if the first item comes first, positive if the second one does, else 0.
         */
        fun comparePartsAndCategories(
            usage: TopBannerMode, me: ConfigurationViewItem, other: ConfigurationViewItem
        ): Int {
            // Each item is reduced to a part plus a flag. SHADE and ACCESSORY items are parts,
            // while a SHADE_CATEGORY_CHOOSER is represented by its shade. The casts assume that
            // part items are ConfigurationViewPart and choosers are
            // ConfigurationViewCategoryChooser. Any other type throws IllegalArgumentException.
            val myPart: BasePart<*>
            val otherPart: BasePart<*>
            val isMyItemPart: Boolean
            val isOtherItemPart: Boolean
            when (me.type) {
                ConfigurationViewType.SHADE -> {
                    isMyItemPart = true
                    myPart = (me as ConfigurationViewPart).part
                }
                ConfigurationViewType.ACCESSORY -> {
                    isMyItemPart = true
                    myPart = (me as ConfigurationViewPart).part
                }
                ConfigurationViewType.SHADE_CATEGORY_CHOOSER -> {
                    isMyItemPart = false
                    myPart = (me as ConfigurationViewCategoryChooser).shade
                }
                else -> {
                    throw IllegalArgumentException(
                        "Unsupported type " + me.type
                    )
                }
            }
            when (other.type) {
                ConfigurationViewType.SHADE -> {
                    isOtherItemPart = true
                    otherPart = (other as ConfigurationViewPart).part
                }
                ConfigurationViewType.ACCESSORY -> {
                    isOtherItemPart = true
                    otherPart = (other as ConfigurationViewPart).part
                }
                ConfigurationViewType.SHADE_CATEGORY_CHOOSER -> {
                    isOtherItemPart = false
                    otherPart = (other as ConfigurationViewCategoryChooser).shade
                }
                else -> {
                    throw IllegalArgumentException(
                        "Unsupported type " + other.type
                    )
                }
            }
            // True when both items are parts or both are choosers; a mixed pair triggers the extra
            // rules at the end of sortByTarget.
            val hasSameViewType = isMyItemPart == isOtherItemPart
            var compare = 0
            // Between two accessories, modular ones come first and are ordered by leftDistance. A
            // modular accessory before a non-modular one gives -1 and the reverse gives 1; two
            // non-modular accessories leave compare at 0.
            if (ModelConfiguration.areRecapAccessoriesSortedLeftToRight) {
                if (me.type == ConfigurationViewType.ACCESSORY
                    && other.type == ConfigurationViewType.ACCESSORY
                ) {
                    val isRowMyPart: Boolean = ((me as ConfigurationViewPart).part as Accessory).isModular
                    val isRowMyOtherPart: Boolean = ((other as ConfigurationViewPart).part as Accessory).isModular
                    if (isRowMyPart && isRowMyOtherPart) {
                        compare = me.leftDistance.compareTo(
                            other.leftDistance
                        )
                    } else if (isRowMyPart) {
                        compare = -1
                    } else if (isRowMyOtherPart) {
                        compare = 1
                    }
                }
            }
            // Only the banner modes set sortPartsByTarget, so NO_BANNER skips target ordering.
            if (usage.sortPartsByTarget) {
                compare = sortByTarget(hasSameViewType, me, myPart, other, otherPart)
            }
            if (compare == 0) {
                compare = myPart.compareTo(otherPart)
            }
            // For two part items with equal parts, isDoubled and then rotatedBy break the tie,
            // both through compareNullSafe. Choosers get no further tie-break, so two choosers on
            // equal shades compare as 0.
            if (hasSameViewType && isMyItemPart && compare == 0) {
                compare = CommonUtils.compareNullSafe(
                    (me as ConfigurationViewPart).isDoubled, (other as ConfigurationViewPart).isDoubled
                )
                if (compare == 0) {
                    compare = CommonUtils.compareNullSafe(
                        me.rotatedBy, other.rotatedBy
                    )
                }
            }
            return compare
        }

        /**
         * Orders by target first, then by parent location and parent target, then applies fixed
         * positions when a chooser sits next to a part.
         */
        private fun sortByTarget(
            hasSameViewType: Boolean, me: ConfigurationViewItem,
            myPart: BasePart<*>, other: ConfigurationViewItem,
            otherPart: BasePart<*>
        ): Int {
            val oldTargetId: Long = targetIdOf(myPart)
            val otherTargetId: Long = targetIdOf(otherPart)
            val isSameTargetId = oldTargetId == otherTargetId
            // Example: an accessory whose relationship id is 5 and a shade whose location parentId
            // is 5 share a target. The shade side returns 1 and lands after the accessory,
            // whatever their locations.
            if (isSameTargetId && myPart.partType() != otherPart.partType()) {
                // Put accessory before shade at the same target.
                return if (myPart.partType() == ModelType.shade) 1 else -1
            }
            var compare: Int = CommonUtils.compareNullSafe(parentLocation(myPart), parentLocation(otherPart))
            // Parent targets are compared only for two parts of the same type whose parent
            // locations tie.
            if (compare == 0 && myPart.partType() == otherPart.partType()) {
                compare = CommonUtils.compareNullSafe(myPart.parentTarget<BaseTarget>(), otherPart.parentTarget<BaseTarget>())
            }
            // Mixed pairs place a chooser among the parts of its target. An accessory on the same
            // target precedes the chooser (-1 when me is the accessory, 1 when me is the chooser).
            // A shade that otherwise ties with the chooser follows it (1 when me is the shade, -1
            // when me is the chooser).
            if (!hasSameViewType) {
                when (me.type) {
                    ConfigurationViewType.SHADE -> {
                        if (isSameTargetId && compare == 0) {
                            compare = 1
                        }
                    }
                    ConfigurationViewType.SHADE_CATEGORY_CHOOSER -> {
                        when (other.type) {
                            ConfigurationViewType.SHADE -> {
                                if (isSameTargetId && compare == 0) {
                                    compare = -1
                                }
                            }
                            ConfigurationViewType.ACCESSORY -> {
                                if (isSameTargetId) {
                                    compare = 1
                                }
                            }
                            else -> {
                                throw IllegalArgumentException(
                                    "Unsupported type " + other.type
                                )
                            }
                        }
                    }
                    ConfigurationViewType.ACCESSORY -> {
                        if (isSameTargetId) {
                            compare = -1
                        }
                    }
                    else -> {
                        throw IllegalArgumentException(
                            "Unsupported type " + me.type
                        )
                    }
                }
            }
            return compare
        }
    }

    /**
     * Default constructor.
     *
     * @param type          Item type.
     * @param usage         Mode configured for the top banner.
     * @param configuration Configuration object.
     */
    init {
        displayPrice = configuration.displayPrice(true)
        catalog = configuration.requireCatalog()
    }
}
