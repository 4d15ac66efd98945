/*
 * Turns one shade or accessory part into a row of the configuration recap. The row keeps a
 * quantity and a set of attachment labels, and both grow when the caller checks canBeMergedWith
 * and then calls addCount with an identical part. The rendering methods (description, price,
 * quantity, reference, unitDetails) branch on Usage: RECAP stays plain, CART uses
 * Model.formatText, and MAIL/HTML start with a newline or <br/> and wrap the text in italics
 * through HtmlUtils. leftDistance lazily counts how many modular accessories sit to the left of
 * this one. Equality and hashing cover part, isDoubled, rotatedBy and quantity, so a merge changes
 * both.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration

import app.common.CommonUtils
import app.common.HtmlUtils
import app.common.StringUtils
import com.google.common.base.Joiner
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.FormatType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.core.model.utils.parts.FloorLayout
import com.talrerel.osmose.core.model.utils.parts.PartsText

/**
 * The view type follows partType: a shade becomes SHADE and every other part becomes ACCESSORY, so
 * these two are the only types this class ever sees.
 */
class ConfigurationViewPart(
    usage: TopBannerMode,
    val part: BasePart<*>,
    configuration: Configuration
) : ConfigurationViewItem(
    if (part.partType() == ModelType.shade) ConfigurationViewType.SHADE else ConfigurationViewType.ACCESSORY,
    usage,
    configuration
) {

    /**
     * Only displayCategoriesInName sets this, and nothing resets it. Once it is set, name()
     * returns part.nameWithCategories() instead of part.name().
     */
    private var partNamesWithCategories = false

    /**
     * Evaluated once, from the configuration passed at construction. When it is true,
     * displayedQuantity ignores quantity and reports 1.
     */
    private val usesFloorLayoutGeneration = FloorLayout.usesFloorLayoutGeneration(configuration)

    /**
     * Holds attachment labels such as "Cabinet (Door)". Because it is a set, merged children with
     * the same label add nothing here, though quantity still rises. HashSet iteration order is
     * unspecified, so the joined text in description may not follow insertion order.
     */
    private val parents = HashSet<String>()

    /**
     * Computed on first read and cached afterwards. Reading it on a SHADE view throws
     * IllegalStateException.
     */
    val leftDistance: Int by lazy { getLeftDistanceInternal() }

    /**
     * Counts this part itself plus one for each addCount call.
     */
    private var quantity = 1

    /** Shades only. Whether or not "opaque" is displayed in description. */
    val isDoubled: Boolean

    /** Shades only. Rotation displayed in description; 0 means no rotation. */
    val rotatedBy: Float

    init {
        val parentId = part.relationship().location().parentId
        if (part.partType() == ModelType.shade) {
            // For shades, opacity comes from the parent instance's state and rotation from the
            // configuration's offset for this shade. Accessories get false and 0.
            val parentState = configuration.instanceState(parentId)
            isDoubled = parentState.isOpaque
            rotatedBy = configuration.rotationOffset(part as Shade)
        } else {
            isDoubled = false
            rotatedBy = 0f
        }

        // Registers this part's own label, so a part that is never merged still describes its
        // attachment.
        addParent(this)
    }

    /**
     * Builds the label from the child, not from this row. Example: accessory "Cabinet" and target
     * "Door" give "Cabinet (Door)", a target alone gives "Door", and an accessory alone gives
     * "Cabinet". When the label is empty, nothing is added.
     */
    private fun addParent(child: ConfigurationViewPart) {
        val buffer = StringBuilder(20)
        // Both the parent accessory and the target come from the child.
        val accessory = child.parentAccessory()
        if (accessory != null && !accessory.name().isNullOrBlank()) {
            buffer.append(accessory.name())
        }

        val target = child.part.parentTarget<BaseTarget>()
        if (target != null) {
            val childParent: Accessory? = child.configuration.accessoryForInstanceId(
                child.part.relationship().location().parentId
            )
            val targetName = target.name(child.configuration, childParent)
            if (targetName.isNotEmpty()) {
                // This is sampled before the target name is appended, so the parentheses depend
                // only on whether an accessory name was written.
                val hasAccessory = buffer.isNotEmpty()
                if (hasAccessory) {
                    buffer.append(" (")
                }

                buffer.append(targetName)

                if (hasAccessory) {
                    buffer.append(')')
                }
            }
        }

        if (buffer.isNotEmpty()) {
            parents.add(buffer.toString())
        }
    }

    /**
     * Walks up from this accessory to the first accessory on parent -1, counting hops. The hop
     * that reaches it decides the side: a parent location whose internalId contains "left", or a
     * missing one, counts as leftmost. Otherwise the hops count toward the result. Then
     * findLeftAccessoryOf is chained from the start item, adding 1 per neighbour. Example: two
     * hops through a "right" location, plus one left neighbour of the main item, gives 3.
     */
    private fun getLeftDistanceInternal(): Int {
        var result = 0
        if (type != ConfigurationViewType.ACCESSORY) {
            throw IllegalStateException("Should not call this for $type")
        }

        // For modular, we must find the "main items". They are the leftmost modular accessories on their row.
        // They are the ones that are attached to the furniture link (-1) but on the left of the other
        // items.

        // mainAccessory is not exactly the main accessory. Instead it is the most left main accessory item
        val potentialMainAccessories = configuration.accessoriesOnParent(-1L)
        // With nothing on parent -1, the distance stays 0.
        var mainAccessory = potentialMainAccessories.firstOrNull()
        if (mainAccessory != null) {
            // OK this one is in fact that leftmost main item
            // Now, check if we are that item
            val partAccessory = part as Accessory
            var isTheLeftMostMainItem = true
            var hops = 0 // Number of hops up to the main item
            if (partAccessory != mainAccessory) {
                // Check how many "left" items there are on our way
                var current: Accessory? = partAccessory
                // If the parent chain ends without reaching mainAccessory, isTheLeftMostMainItem
                // stays true and the chain starts from this part.
                while (current != null) {
                    // Check hop
                    hops++
                    val parent = if (current.parentModifiable() is Accessory) {
                        current.parentModifiable() as Accessory?
                    } else {
                        null
                    }
                    if (parent == mainAccessory) {
                        // We reached the main item !
                        isTheLeftMostMainItem = current.parentLocation()?.internalId()?.contains("left") ?: true
                        break
                    }
                    current = parent
                }
            }
            // For the leftmost case, counting starts from this part itself and its hops are
            // discarded.
            if (isTheLeftMostMainItem) {
                // The left item does not "see" the distance
                mainAccessory = partAccessory
            }
            if (!isTheLeftMostMainItem) {
                // We are not the main item, we have also to count ourselves
                result = hops
            }
            // Now find the linked modular elements
            var current = mainAccessory
            // Each step moves to the accessory on the left, or up from a "right" slot. The loop
            // stops when findLeftAccessoryOf returns null.
            while (current != null) {
                current = findLeftAccessoryOf(configuration, current)
                if (current != null) {
                    result += 1
                }
            }
        }
        return result
    }

    private fun parentAccessory(): Accessory? {
        return configuration.accessoryForInstanceId(
            part.relationship().location().parentId
        )
    }

    private fun rawNameInternal(): String {
        return if (partNamesWithCategories) {
            part.nameWithCategories()
        } else {
            part.name()
        }
    }

    /**
     * Absorbs a duplicate row, which the caller is expected to have checked with canBeMergedWith.
     * The child's attachment label joins this row's set.
     */
    fun addCount(child: ConfigurationViewPart) {
        quantity += 1
        addParent(child)
    }

    /**
     * Merge requires the same view type, id, reference, price, opacity and rotation. Shades must
     * also share surfaceToFill. Unlike equalsInternal, quantity is not compared, so rows with
     * different counts can still merge.
     */
    fun canBeMergedWith(another: ConfigurationViewPart): Boolean {
        if (another.type != type) {
            return false
        }

        // Keep in sync with:
        // * hashCodeInternal
        // * equalsInternal
        // To make it easier, treat "null" just as we'd do in these methods.
        if (!CommonUtils.equalsNullSafe(part.id(), another.part.id())) {
            return false
        }
        if (!CommonUtils.equalsNullSafe(part.reference(), another.part.reference())) {
            return false
        }
        if (part is Accessory && another.part is Accessory) {
            // On modular furniture, any modular accessory keeps its own row rather than being
            // coalesced.
            if (configuration.furniture().isModular // DON’T COALESCE WITH MODULAR
                && (part.isModular || another.part.isModular)
            ) {
                return false
            }
        }
        if (!CommonUtils.equalsNullSafe(part.price(), another.part.price())) {
            return false
        }
        if (!CommonUtils.equalsNullSafe(isDoubled, another.isDoubled)) {
            return false
        }
        if (!CommonUtils.equalsNullSafe(rotatedBy, another.rotatedBy)) {
            return false
        }

        // Type-specific
        if (type == ConfigurationViewType.ACCESSORY) {
            return true
        } else if (type == ConfigurationViewType.SHADE) {
            val surfaceToFill = (part as Shade).surfaceToFill()
            return CommonUtils.equalsNullSafe(surfaceToFill, (another.part as Shade).surfaceToFill())
        }
        return false
    }

    override fun compareToInternal(other: ConfigurationViewItem): Int {
        return ConfigurationViewItem.comparePartsAndCategories(usage, this, other)
    }

    /**
     * @param availableShadesFiller Fills the shades available for the shade category chooser. May be null.
     * @return a list of [ConfigurationViewCategoryChooser]
     */
    fun createShadeExtraView(
            chooserCategories: List<ShadeCategory>,
            selectedShadeCategory: ShadeCategory?,
            availableShadesFiller: ((ShadeCategory, Shade) -> Unit)?
    ): List<ConfigurationViewItem> {
        // Returns at most one chooser, and only for SHADE rows whose usage shows the category
        // chooser. Every other case yields an empty list.
        if (type == ConfigurationViewType.SHADE) {
            // When the usage displays the shade category chooser, a [ConfigurationViewCategoryChooser]
            // is added for a shade belonging to one of the chooser categories.
            val isWall = usage.displayShadeCategoryChooser
            val shade = part as Shade
            val result = ArrayList<ConfigurationViewItem>()
            if (isWall) {
                var firstChooser: ShadeCategory? = null
                var secondChooser: ShadeCategory? = null
                // Any match builds copies of chooserCategories[0] and [1], whichever category
                // matched. A match therefore needs at least two entries, or indexing throws.
                for (category in shade.shadeCategoriesWithAllParents()) {
                    for (chooserCategory in chooserCategories) {
                        if (chooserCategory == category) {
                            // The shade belongs to a chooser category
                            firstChooser = chooserCategories[0].copy()
                            secondChooser = chooserCategories[1].copy()
                            if (availableShadesFiller != null) {
                                // The filler receives the copies, so the caller's
                                // chooserCategories entries are not changed by it.
                                availableShadesFiller(firstChooser, shade)
                                availableShadesFiller(secondChooser, shade)
                            }
                            break
                        }
                    }
                    if (firstChooser != null) {
                        // Leaves the outer loop too, so only the first matching category of the
                        // shade counts.
                        break // Found it
                    }
                }
                if (firstChooser != null && secondChooser != null) {
                    // With no explicit selection, the first chooser copy starts selected.
                    result.add(ConfigurationViewCategoryChooser(
                            usage,
                            configuration,
                            shade,
                            firstChooser,
                            secondChooser,
                            selectedShadeCategory ?: firstChooser
                    ))
                }
            }
            return result
        }
        return emptyList()
    }

    /**
     * Parts are added in this order: opaque, rotation, attachments, part description. Opaque and
     * rotation share ", ". Every later part starts on a new line, using <br/> for HTML and a
     * newline otherwise.
     */
    fun description(usage: ConfigurationViewItem.Usage): String {
        val builder = StringBuilder(50)

        // If we are opaque, display "opaque"
        if (isDoubled) {
            builder.append(Model.instance().text(Strings.RECAP_OPAQUE))
        }
        // If we are rotated, display the new angle
        if (rotatedBy != 0f) {
            if (builder.isNotEmpty()) {
                builder.append(", ")
            }
            builder.append(PartsText.shadeRotationAsText(rotatedBy))
        }

        // Display attachment
        if (!ModelConfiguration.arePartTargetsHidden && !parents.isEmpty()) {
            if (builder.isNotEmpty()) {
                val htmlBr = if (usage == ConfigurationViewItem.Usage.HTML) "<br/>" else "\n"
                builder.append(htmlBr)
            }
            val on = ModelConfiguration.capitalizedWithColon(Strings.RECAP_ON)
            val childText: String
            when (usage) {
                // RECAP and CART put all labels on one line, joined by ", ", and cap the result at
                // 80 characters with the localized ellipsis symbol.
                ConfigurationViewItem.Usage.RECAP, ConfigurationViewItem.Usage.CART -> childText = StringUtils.truncate(
                        Joiner.on(", ").join(parents),
                        Model.instance().text(Strings.ELLIPSIZE_SYMBOL),
                        80,
                        false
                ).toString()
                ConfigurationViewItem.Usage.MAIL, ConfigurationViewItem.Usage.HTML -> {
                    // MAIL and HTML put each label on its own line. Example in HTML: labels A and
                    // B give "<br/>  - A<br/>  - B".
                    val separator = if (usage == ConfigurationViewItem.Usage.HTML) "<br/>" else '\n'.toString()
                    childText = StringBuilder(
                            separator + "  - "
                    ).append(
                            Joiner.on(separator + "  - ").join(parents)
                    ).toString()
                }
            }
            builder.append(on).append(" ").append(childText)
        }
        if (!part.description().isNullOrEmpty()) {
            if (builder.isNotEmpty()) {
                builder.append(if (usage == ConfigurationViewItem.Usage.HTML) "<br/>" else "\n")
            }
            builder.append(part.description())
        }
        // RECAP and CART return the text as built. MAIL and HTML prefix a line break and italicise
        // the text with a leading space, which yields a lone break plus empty italics when builder
        // is empty.
        when (usage) {
            ConfigurationViewItem.Usage.RECAP, ConfigurationViewItem.Usage.CART -> return builder.toString()
            ConfigurationViewItem.Usage.MAIL, ConfigurationViewItem.Usage.HTML -> return StringBuilder()
                    .append(if (usage == ConfigurationViewItem.Usage.HTML) "<br/>" else "\n")
                    .also { HtmlUtils.appendItalic(it, " ${builder}", usage == ConfigurationViewItem.Usage.HTML) }
                    .toString()
        }
    }

    fun displayCategoriesInName() {
        partNamesWithCategories = true
    }

    fun displayPartPrice(): Boolean {
        return displayPrice() && part.hasPrice()
    }

    /**
     * A global setting can hide all prices. Otherwise accessory prices are hidden when the
     * assembly theme carries a price, and shade prices when the theme carries one. The base
     * condition from the superclass must also hold.
     */
    fun displayPrice(): Boolean {
        if (ModelConfiguration.arePriceDetailsHidden) {
            return false
        }
        var otherConditions = true
        when (type) {
            ConfigurationViewType.ACCESSORY -> otherConditions =
                    !configuration.assemblyThemeInstance().hasThemeWithPrice()
            ConfigurationViewType.SHADE -> otherConditions = !configuration.themeInstance().hasThemeWithPrice()
            else -> {}
        }
        return super.displayPriceInternal() && otherConditions
    }

    fun displayedQuantity(): Int {
        // In floor layout, if the user asks for parallel generation, the engine will give pieces as
        // "3* {part}". In configuration view, we only want to kee N*quantity unique pieces, so we could
        // display "3W x1" for "non generated part" and "3W x3" for generated parts. So we force the quantity to
        // be 1
        return if (usesFloorLayoutGeneration) {
            1
        } else quantity
    }

    /**
     * The cast assumes callers only compare against other ConfigurationViewPart items. Quantity is
     * part of equality, so a merged row differs from an unmerged one with the same part.
     */
    override fun equalsInternal(other: ConfigurationViewItem): Boolean {
        val another: ConfigurationViewPart = other as ConfigurationViewPart

        // Keep in sync here with hashCodeInternal
        return CommonUtils.equalsNullSafe(part, another.part)
                && CommonUtils.equalsNullSafe(isDoubled, another.isDoubled)
                && CommonUtils.equalsNullSafe(rotatedBy, another.rotatedBy)
                && CommonUtils.equalsNullSafe(quantity, another.quantity)
    }

    /**
     * @return family name, or an empty string.
     */
    fun family(): String {
        // Maps a null family to an empty string, so callers never see null.
        return if (part.family() != null) part.family() else ""
    }

    fun hasDescription(): Boolean {
        if (isDoubled) {
            return true
        }
        if (rotatedBy != 0f) {
            return true
        }
        // Mirrors the conditions in description, so a true result means description has content.
        // The two must change together.
        return if (!ModelConfiguration.arePartTargetsHidden && !parents.isEmpty()) {
            true
        } else !part.description().isNullOrEmpty()
    }

    fun hasPhoto(): Boolean {
        return part.photo() != null
    }

    fun hasQuantity(): Boolean {
        return displayedQuantity() > 1
    }

    fun hasReference(): Boolean {
        return part.reference() != null && !part.reference().isNullOrEmpty()
    }

    /**
     * Only shades can have unit details, asked with the argument true. Every other part type
     * answers false.
     */
    fun hasUnitDetails(): Boolean {
        return if (part.partType() != ModelType.shade) {
            false
        } else (part as Shade).hasUnitDetails(true)
    }

    /**
     * The nesting order part, isDoubled, rotatedBy, quantity matches the fields compared in
     * equalsInternal.
     */
    override fun hashCodeInternal(): Int {
        val seed = 0
        // Keep in sync here with equalsInternal
        return CommonUtils.combineHash(
                CommonUtils.combineHash(
                        CommonUtils.combineHash(
                                CommonUtils.combineHash(
                                        seed, part
                                ), isDoubled
                        ), rotatedBy
                ), quantity
        )
    }

    fun name(): String {
        return rawNameInternal()
    }

    fun photo(): Photo? {
        return part.photo()
    }

    fun price(usage: ConfigurationViewItem.Usage): String {
        // A part with no price string renders as "" in every usage.
        var priceAsString: String = part.configuration().prices().parts().priceAsString(part) ?: return ""
        priceAsString = when (usage) {
            ConfigurationViewItem.Usage.CART -> Model.instance().formatText(FormatType.ITALIC, priceAsString)
            // MAIL and HTML italicise the price, then append the ecotax text, if any, after a
            // space and outside the italics.
            ConfigurationViewItem.Usage.MAIL, ConfigurationViewItem.Usage.HTML -> {
                val builder = StringBuilder()
                HtmlUtils.appendItalic(builder, priceAsString, usage == ConfigurationViewItem.Usage.HTML)
                val ecotaxAsString = part.configuration().prices().parts().ecotaxAsString(part)
                if (ecotaxAsString != null) {
                    builder.append(' ').append(ecotaxAsString)
                }
                builder.toString()
            }
            ConfigurationViewItem.Usage.RECAP -> priceAsString
        }
        return priceAsString
    }

    /**
     * For a quantity of 3, CART gives " (x3)" through the BOLD format. The other usages give "x3"
     * wrapped in bold, as HTML only for Usage.HTML.
     */
    fun quantity(usage: ConfigurationViewItem.Usage): String {
        val buffer = StringBuilder(20)
        return when (usage) {
            ConfigurationViewItem.Usage.CART -> Model.instance().formatText(
                    FormatType.BOLD,
                    buffer.append(" (x").append(displayedQuantity()).append(")").toString()
            )
            ConfigurationViewItem.Usage.RECAP, ConfigurationViewItem.Usage.MAIL, ConfigurationViewItem.Usage.HTML -> HtmlUtils.wrapBold(
                    "x${displayedQuantity()}", usage == ConfigurationViewItem.Usage.HTML
            )
        }
    }

    /**
     * RECAP and CART use the short reference label with the BOLD format. MAIL and HTML start a new
     * line and italicise the full reference label, in bold, followed by the reference.
     */
    fun reference(usage: ConfigurationViewItem.Usage): String {
        return when (usage) {
            ConfigurationViewItem.Usage.RECAP, ConfigurationViewItem.Usage.CART -> StringBuilder(
                    ModelConfiguration
                            .capitalizedWithColonAndFormat(
                                    Strings.RECAP_SHORT_REFERENCE,
                                    FormatType.BOLD
                            )
            ).append(" ").append(part.reference()).toString()
            ConfigurationViewItem.Usage.MAIL, ConfigurationViewItem.Usage.HTML -> {
                val forHtml = usage == ConfigurationViewItem.Usage.HTML
                StringBuilder()
                        .append(if (forHtml) "<br/>" else "\n")
                        .also {
                            HtmlUtils.appendItalic(it, " " + HtmlUtils.wrapBold(
                                    ModelConfiguration.capitalizedWithColon(
                                            Strings.RECAP_REFERENCE
                                    ), forHtml
                            ) + " " + part.reference(), forHtml)
                        }
                        .toString()
            }
        }
    }

    /**
     * Gives the name of the attached target, resolved with the parent accessory when there is one,
     * or "" when the part has no target.
     */
    fun title(): String {
        val target = part.parentTarget<BaseTarget>()
        return if (target != null) {
            val childParent: Accessory? = part.configuration().accessoryForInstanceId(
                    part.relationship().location().parentId
            )
            target.name(configuration, childParent)
        } else ""
    }

    /**
     * Casts part to Shade, so it should only be called when hasUnitDetails is true. Taxes enter
     * the figures only when displayPrice allows prices.
     */
    fun unitDetails(usage: ConfigurationViewItem.Usage): String {
        val applyTax: Boolean = displayPrice()
        var unitDetails: String = part.configuration().prices().parts().numberOfUnitsDetails(part as Shade, applyTax)
        return when (usage) {
            ConfigurationViewItem.Usage.RECAP, ConfigurationViewItem.Usage.CART -> unitDetails
            ConfigurationViewItem.Usage.MAIL, ConfigurationViewItem.Usage.HTML -> StringBuilder()
                    .append(if (usage == ConfigurationViewItem.Usage.HTML) "<br/>" else "\n")
                    .also { HtmlUtils.appendItalic(it, " " + unitDetails, usage == ConfigurationViewItem.Usage.HTML) }
                    .toString()
        }
    }

    companion object {
        private const val PART_INDENTATION = " "

        /**
         * Takes the first target location whose internalId contains "left" and returns the
         * accessory attached there. Failing that, if this accessory sits in a "right" location of
         * a parent accessory, it returns that parent, which lies to its left. Otherwise it returns
         * null and ends the chain.
         */
        private fun findLeftAccessoryOf(configuration: Configuration, accessory: Accessory): Accessory? {
            // Find parent link that match the element position
            var leftLocation: AssemblyLocation? = null
            for (al in accessory.allTargets<AssemblyLocation>(Modifiable.ModifiableType.ACCESSORIES)) {
                val location = al.internalId().contains("left")
                if (location) {
                    leftLocation = al
                    break
                }
            }
            var leftAccessory: Accessory? = null
            if (leftLocation != null) {
                // We found the "left" target location, try to find the related accessory
                leftAccessory = configuration.accessoryOnParentAndLocation(
                        accessory.relationship().id(), leftLocation.id()
                )
            }
            if (leftAccessory != null) {
                return leftAccessory
            } else {
                // Jumping up from a "right" slot lets the chain in getLeftDistanceInternal keep
                // counting past a parent that has no left neighbour of its own.
                if (accessory.parentLocation() != null && accessory.parentLocation().internalId().contains("right")) {
                    // We are on the right position, we must jump up one level.
                    if (accessory.parentModifiable() is Accessory) {
                        return accessory.parentModifiable() as Accessory
                    }
                }
            }
            return null
        }
    }
}
