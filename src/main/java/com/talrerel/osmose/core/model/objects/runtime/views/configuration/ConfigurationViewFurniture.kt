/*
 * Wraps one furniture configuration as a view item and renders its name, prices, reference, short
 * description and parametric dimensions as text for four usages: CART, HTML, MAIL and RECAP. The
 * furniture is read from the configuration once, at construction, and equality, hashing and
 * ordering all delegate to it, so two items match by furniture alone. description() builds its
 * dimension list by calling addDimension(), which formats numbers through formattedDimension().
 * HTML and MAIL output separates entries with "<br/>" or "\n", while CART and RECAP keep them on
 * one line. selectVariant() changes the furniture's current variant, and name() and
 * availableVariants() then reflect that change.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration

import app.common.CommonUtils
import app.common.HtmlUtils
import app.common.Pair2
import app.configurator3.withColon
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.FormatType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant
import java.math.BigDecimal

class ConfigurationViewFurniture(
    usage: TopBannerMode,
    configuration: Configuration
) : ConfigurationViewItem(ConfigurationViewType.FURNITURE, usage, configuration) {
    /**
     * Captured once here, so equalsInternal, hashCodeInternal and compareToInternal all work on
     * this same object.
     */
    private val furniture = configuration.furniture()

    /**
     * Appends one labelled value, with the label from the Strings table, then the number from
     * formattedDimension(), then the units if any. The units follow the number with no space
     * between them.
     */
    private fun addDimension(
        output: StringBuilder,
        value: Float,
        text: Strings,
        usage: Usage,
        units: String?,
        isSubitem: Boolean
    ) {
        val isHtml = usage === Usage.HTML
        val isMail = usage === Usage.MAIL
        // Bullets are added only for email usages, meaning HTML or MAIL, and only for subitems;
        // CART and RECAP never get them.
        val isEmail = isHtml || isMail
        if (isEmail && isSubitem) {
            output.append(Model.instance().text(Strings.BULLET_SYMBOL)).append(" ")
        }
        val dimension = Model.instance().text(text)
        var dimensionText =
            "${withColon(dimension)} "
        // Subitem labels stay plain. Only a non-subitem label gets bold: wrapBold for HTML, no
        // change for MAIL, and the model's BOLD format for CART and RECAP.
        if (!isSubitem) {
            dimensionText = if (isHtml) {
                HtmlUtils.wrapBold(dimensionText, isHtml)
            } else if (isMail) {
                dimensionText
            } else {
                Model.instance().formatText(
                    FormatType.BOLD,
                    dimensionText
                )
            }
        }
        output.append(dimensionText)
            .append(formattedDimension(value))
        if (units != null) {
            output.append(units)
        }
    }

    /**
     * Rounds to two decimals with half-even rounding, then drops trailing zeros. For example, 0.1f
     * widens to 0.100000001490116…, rounds to 0.10 and prints "0.1". 80f becomes 80.00, then 8E+1,
     * which toPlainString turns back into "80".
     */
    private fun formattedDimension(value: Float): String {
        return BigDecimal(value.toDouble())
            .setScale(2, BigDecimal.ROUND_HALF_EVEN)
            .stripTrailingZeros()
            .toPlainString()
    }

    /**
     * Returns the current variant and the full list. If no variant is selected, the first
     * available one is reported, and null is reported when the list is empty. The reported variant
     * is not stored as the selection.
     */
    fun availableVariants(): Pair2<FurnitureVariant?, List<FurnitureVariant>> {
        val variants = furniture.availableVariants()
        val currentVariant = furniture.currentVariant() ?: if (variants.isEmpty()) {
            null
        } else {
            variants.iterator().next()
        }
        return Pair2(currentVariant, variants)
    }

    /**
     * Expects other to be a ConfigurationViewFurniture; the cast throws for any other
     * ConfigurationViewItem subtype.
     */
    public override fun compareToInternal(other: ConfigurationViewItem): Int {
        return furniture.compareTo((other as ConfigurationViewFurniture).furniture)
    }

    fun configurationForDatasheet(): Configuration {
        return configuration
    }

    /**
     * Returns an empty string when the configuration has no total price string.
     */
    fun configurationPrice(usage: Usage): String {
        val totalPrice = configuration.prices().totalAsString()
            ?: return ""
        return when (usage) {
            Usage.CART -> totalPrice
            // Email usages put a label before the total, bold only for HTML. Each adds the ecotax
            // when there is one and ends with a line break of the matching kind.
            Usage.HTML, Usage.MAIL -> {
                val isHtml = usage === Usage.HTML
                var priceString = ModelConfiguration.capitalizedWithColon(
                    Strings.CART_EMAIL_PRICE_WITH_ACCESSORIES
                )
                priceString = if (isHtml) {
                    Model.instance().formatText(
                        FormatType.BOLD_EMAIL,
                        priceString
                    )
                } else {
                    priceString
                }
                val priceBuilder = StringBuilder(priceString)
                    .append(" ").append(totalPrice)
                val ecotax = configuration.prices().totalEcotaxAsString()
                if (ecotax != null) {
                    priceBuilder.append(" ").append(ecotax)
                }
                HtmlUtils.appendLineBreak(
                    priceBuilder,
                    isHtml
                )
                priceBuilder.toString()
            }
            Usage.RECAP -> totalPrice
        }
    }

    fun configurationPriceAsNumber(): BigDecimal {
        return configuration.price()
    }

    /**
     * Returns an empty string when the configuration has no parametric information. Otherwise it
     * writes a title followed by width, height, an optional depth and the door panel count.
     */
    fun description(usage: Usage): String {
        if (!hasDescription()) {
            return ""
        }
        val parametricInformation: ParametricInformation = configuration.parametricInformation()
        val descriptionBuilder = StringBuilder(150)
        when (usage) {
            Usage.CART -> {
                descriptionBuilder.append(
                    ModelConfiguration.capitalizedWithColonAndFormat(
                        Strings.CART_EMAIL_PARAMETRIC_TITLE,
                        FormatType.BOLD
                    )
                )
            }
            Usage.HTML, Usage.MAIL -> {
                val isHtml = usage === Usage.HTML
                // The email title starts with a break so it sits apart from whatever text comes
                // before it.
                descriptionBuilder.append(if (isHtml) "<br/>" else "\n")
                HtmlUtils.appendBold(
                    descriptionBuilder,
                    ModelConfiguration.capitalizedWithColon(Strings.CART_EMAIL_PARAMETRIC_TITLE),
                    isHtml
                )
            }
            Usage.RECAP -> {
                descriptionBuilder.append(
                    ModelConfiguration.capitalizedWithColonAndFormat(
                        Strings.CART_EMAIL_PARAMETRIC_TITLE,
                        FormatType.BOLD
                    )
                )
            }
        }
        descriptionBuilder.append(" ")
        // Email usages put a break between entries; CART and RECAP use ", " instead. For example,
        // CART output looks like "Title: Width: 120cm, Height: 200cm, Doors: 2", assuming those
        // labels and units.
        val isNewLineEmail = usage === Usage.HTML || usage === Usage.MAIL
        val isNewLineHtml = usage === Usage.HTML
        if (isNewLineEmail) {
            descriptionBuilder.append(if (isNewLineHtml) "<br/>" else "\n")
        }
        // Width, height and depth share one units string, fetched once here.
        val units = Model.instance().text(Strings.CART_EMAIL_PARAMETRIC_UNITS)
        addDimension(
            descriptionBuilder,
            parametricInformation.width,
            Strings.CART_EMAIL_PARAMETRIC_WIDTH,
            usage,
            units,
            true
        )
        if (isNewLineEmail) {
            descriptionBuilder.append(if (isNewLineHtml) "<br/>" else "\n")
        } else {
            descriptionBuilder.append(", ")
        }
        addDimension(
            descriptionBuilder,
            parametricInformation.height,
            Strings.CART_EMAIL_PARAMETRIC_HEIGHT,
            usage,
            units,
            true
        )
        if (isNewLineEmail) {
            descriptionBuilder.append(if (isNewLineHtml) "<br/>" else "\n")
        } else {
            descriptionBuilder.append(", ")
        }
        // Depth and its separator are left out when depth is zero or negative, so no stray comma
        // or break remains.
        val depth = parametricInformation.depth
        if (depth > 0) {
            addDimension(
                descriptionBuilder,
                depth,
                Strings.CART_EMAIL_PARAMETRIC_DEPTH,
                usage,
                units,
                true
            )
            if (isNewLineEmail) {
                descriptionBuilder.append(if (isNewLineHtml) "<br/>" else "\n")
            } else {
                descriptionBuilder.append(", ")
            }
        }
        // The door count is passed without units and as a non-subitem. Its label is therefore
        // bolded and gets no bullet, and the count, such as 2, prints as "2".
        addDimension(
            descriptionBuilder,
            parametricInformation.doorPanelCount.toFloat(),
            Strings.CART_EMAIL_PARAMETRIC_DOOR_COUNT,
            usage,
            null,
            false
        )
        // CART and RECAP have no trailing separator after the last entry, so their output ends
        // right after the door count.
        if (isNewLineEmail) {
            descriptionBuilder.append(if (isNewLineHtml) "<br/>" else "\n")
        }
        return descriptionBuilder.toString()
    }

    public override fun equalsInternal(other: ConfigurationViewItem): Boolean {
        return CommonUtils.equalsNullSafe(furniture, (other as ConfigurationViewFurniture).furniture)
    }

    fun hasConfigurationPrice(): Boolean {
        // True only when price display is enabled and the configuration price is not equal to
        // BigDecimal.ZERO.
        return displayPriceInternal() && configurationPriceAsNumber() != BigDecimal.ZERO
    }

    fun hasDatasheet(): Boolean {
        return furniture.hasDatasheet()
    }

    fun hasDescription(): Boolean {
        return configuration.hasParametricInformation()
    }

    fun hasPhoto(): Boolean {
        return configuration.mainPhoto() != null
    }

    fun hasReference(): Boolean {
        return configuration.reference().isNotEmpty()
    }

    fun hasShortDescription(): Boolean {
        return furniture.shortDescription() != null
    }

    fun hasVariants(): Boolean {
        return furniture.hasMultipleVariants()
    }

    public override fun hashCodeInternal(): Int {
        return CommonUtils.combineHash(0, furniture)
    }

    val isDisplayable: Boolean
        get() = furniture.isDisplayable()

    /**
     * Adds the variant name in parentheses only when a variant is selected and its name is not
     * blank. For example, "Wardrobe" with variant "Oak" gives "Wardrobe (Oak)".
     */
    fun name(): String {
        val variantName = furniture.currentVariant()?.name()
            ?.takeUnless { it.isBlank() }
        val name = StringBuilder(furniture.name())
        if (variantName != null) {
            name.append(" (").append(variantName).append(")")
        }
        return name.toString()
    }

    fun photo(): String? {
        return configuration.mainPhoto()
    }

    /**
     * Returns null whenever price details are hidden for the whole model, whatever the furniture
     * price is.
     */
    fun price(): String? {
        if (ModelConfiguration.arePriceDetailsHidden) {
            return null
        }
        return furniture.priceAsString()
    }

    /**
     * CART and RECAP give a bold label, a space and the reference, with RECAP using the shorter
     * label. HTML and MAIL bold the label, italicize the whole line and end it with a break.
     */
    fun reference(usage: Usage): String {
        return when (usage) {
            Usage.CART -> StringBuilder()
                .append(
                    ModelConfiguration.capitalizedWithColonAndFormat(
                        Strings.RECAP_REFERENCE,
                        FormatType.BOLD
                    )
                )
                .append(" ")
                .append(configuration.reference())
                .toString()
            Usage.HTML, Usage.MAIL -> {
                val isHtml = usage === Usage.HTML
                val builder = StringBuilder()
                val referenceText = StringBuilder()
                    .append(
                        HtmlUtils.wrapBold(
                            ModelConfiguration.capitalizedWithColon(Strings.RECAP_REFERENCE),
                            isHtml
                        )
                    )
                    .append(" ")
                    .append(configuration.reference())
                    .toString()
                HtmlUtils.appendItalic(
                    builder,
                    referenceText,
                    isHtml
                )
                builder.append(if (isHtml) "<br/>" else "\n")
                    .toString()
            }
            Usage.RECAP -> StringBuilder()
                .append(
                    ModelConfiguration.capitalizedWithColonAndFormat(
                        Strings.RECAP_SHORT_REFERENCE,
                        FormatType.BOLD
                    )
                )
                .append(" ")
                .append(configuration.reference())
                .toString()
        }
    }

    /**
     * Changes the furniture itself, so later calls to name() and availableVariants() on this item
     * report the new variant.
     */
    fun selectVariant(selectedVariant: FurnitureVariant) {
        furniture.setCurrentVariant(selectedVariant)
    }

    /**
     * Returns an empty string when the furniture has no short description. Only HTML and MAIL add
     * a trailing break; CART and RECAP return the text unchanged.
     */
    fun shortDescription(usage: Usage): String {
        if (!hasShortDescription()) {
            return ""
        }
        val shortDescription = furniture.shortDescription()
        // The non-null assertion relies on the hasShortDescription() check above. The builder's
        // starting capacity matches the text length.
        val descriptionBuilder = StringBuilder(shortDescription!!.length)
        when (usage) {
            Usage.CART -> {
                descriptionBuilder.append(shortDescription)
            }
            Usage.HTML, Usage.MAIL -> {
                descriptionBuilder.append(shortDescription)
                descriptionBuilder.append(if (usage === Usage.HTML) "<br/>" else "\n")
            }
            Usage.RECAP -> {
                descriptionBuilder.append(shortDescription)
            }
        }
        return descriptionBuilder.toString()
    }
}
