/*
 * Builds the shade section header of a configuration view: a heading text and an optional price
 * string, each formatted per usage as plain text for cart and recap or as markup for HTML and
 * mail. The theme is read once at construction and drives the heading choice, the price source and
 * equality. The price itself is read live from the configuration's prices and shades on each call.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration

import app.common.CommonUtils
import app.common.HtmlUtils
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.model.utils.PriceUtils
import java.math.BigDecimal

class ConfigurationViewShadeHeader(
    usage: TopBannerMode,
    configuration: Configuration
) : ConfigurationViewItem(
    ConfigurationViewType.SHADE_HEADER,
    usage,
    configuration
) {
    private val theme: Theme? = configuration.themeInstance().theme()
    /**
     * True only when a theme exists and either prices by theme or the furniture's shade config is
     * theme configurable; it picks theme over shade wording in the title and gates the HTML/MAIL
     * price.
     */
    private val isUsingTheme: Boolean
        get() = this.theme != null &&
                (this.theme.useThemePrice() || configuration.furniture().shadeConfig().isThemeConfigurable)

    private val totalPrice: BigDecimal
        get() {
            // Hidden price details force zero. Otherwise the theme's price replaces the shade sum
            // when a priced theme exists; without one, shades at 10 and 15 give 25.
            return if (ModelConfiguration.arePriceDetailsHidden) {
                BigDecimal.ZERO
            } else {
                var totalPrice = BigDecimal.ZERO
                if (this.theme != null && this.configuration.themeInstance().hasThemeWithPrice()) {
                    totalPrice = configuration.prices().themes().price(theme)
                } else {
                    for (shade in this.configuration.shades().values) {
                        totalPrice = totalPrice.add(shade.price())
                    }
                }
                totalPrice
            }
        }

    /**
     * Equality and hash rest on the theme alone, so headers with the same theme, or with no theme,
     * match.
     */
    override fun equalsInternal(other: ConfigurationViewItem): Boolean {
        other as ConfigurationViewShadeHeader
        return CommonUtils.equalsNullSafe(this.theme, other.theme)
    }

    override fun hashCodeInternal(): Int {
        var result: Int = 0
        result = CommonUtils.combineHash(result, this.theme)
        return result
    }

    fun title(usage: Usage): String {
        val buffer = StringBuilder(30)
        var theme: String? = null
        if (this.theme != null) {
            val name = this.theme.name()
            // A null or blank theme name counts as none, which falls back to the generic theme
            // header.
            if (name != null && !name.isBlank()) {
                theme = name
            }
        }
        when (usage) {
            Usage.CART, Usage.RECAP -> if (this.isUsingTheme) {
                buffer.append(if (theme == null) Model.instance().text(Strings.RECAP_THEME_HEADER) else theme)
            } else {
                buffer.append(Model.instance().text(Strings.RECAP_SHADE_HEADER))
            }
            // HTML and mail produce one level-3 heading, reading "theme header : name" when a
            // named theme is used; the last flag tells HTML from mail formatting.
            Usage.HTML, Usage.MAIL -> HtmlUtils.appendHeading3(
                buffer,
                if (this.isUsingTheme) if (theme == null) Model.instance().text(Strings.RECAP_THEME_HEADER) else Model.instance()
                    .text(Strings.RECAP_THEME_HEADER)
                    .toString() + " : " + theme else Model.instance().text(Strings.RECAP_SHADE_HEADER),
                usage === Usage.HTML
            )
        }
        return buffer.toString()
    }

    fun totalPrice(usage: Usage): String? {
        when (usage) {
            Usage.CART, Usage.RECAP -> if (!super.displayPriceInternal()) {
                return null
            }
            // Unlike cart and recap, these usages suppress the price only when display is off and
            // a theme is used, so shade sums still show with display off.
            Usage.HTML, Usage.MAIL -> if (!super.displayPriceInternal() && this.isUsingTheme) {
                return null
            }
        }
        val totalPrice = this.totalPrice
        // A null formatted price yields null for every usage.
        val priceStr = PriceUtils.priceAsString(this.catalog(), totalPrice) ?: return null
        return when (usage) {
            Usage.CART, Usage.RECAP -> priceStr
            Usage.HTML, Usage.MAIL -> {
                val isHTML = usage === Usage.HTML
                val builder = StringBuilder()
                HtmlUtils.appendBold(
                    builder,
                    ModelConfiguration.capitalizedWithColon(Strings.RECAP_BASE_PRICE),
                    isHTML
                )
                ("$builder $priceStr" + (if (isHTML) "<br/>" else "\n"))
                    .toString() + (if (isHTML) "<br/>" else "\n")
            }
        }
    }

    override fun compareToInternal(other: ConfigurationViewItem): Int = 0
}
