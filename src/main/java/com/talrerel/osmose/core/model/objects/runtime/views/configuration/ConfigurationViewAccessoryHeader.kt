/*
 * Builds the header row shown above a configuration's accessories in a recap. It switches to an
 * assembly-theme header when the configuration's theme uses theme pricing. The theme is read once
 * at construction and drives equality, hashing and the title text for each output usage. In
 * totalPrice it also decides between the theme's price and the sum of the accessory prices.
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
import com.talrerel.osmose.core.model.objects.server.AssemblyTheme
import com.talrerel.osmose.core.model.utils.PriceUtils
import java.math.BigDecimal

/**
 * A header.
 */
class ConfigurationViewAccessoryHeader(
    usage: TopBannerMode,
    configuration: Configuration
) : ConfigurationViewItem(ConfigurationViewType.ACCESSORY_HEADER, usage, configuration) {
    /**
     * Read once from the configuration, so this item keeps the theme that was current when it was
     * built.
     */
    private val theme: AssemblyTheme? = configuration.assemblyThemeInstance().theme()

    private fun isUsingTheme(): Boolean {
        return (theme != null && theme.useThemePrice())
    }

    /**
     * Every pair of headers compares as equal here, while equalsInternal still tells them apart by
     * theme.
     */
    override fun compareToInternal(other: ConfigurationViewItem): Int {
        return 0
    }

    override fun equalsInternal(other: ConfigurationViewItem): Boolean {
        return CommonUtils.equalsNullSafe(theme, (other as ConfigurationViewAccessoryHeader).theme)
    }

    override fun hashCodeInternal(): Int {
        return CommonUtils.combineHash(0, theme)
    }

    fun title(usage: Usage): String {
        val titleBuilder = StringBuilder(30)
        // A blank theme name counts as absent, so the header text is used without a suffix.
        val themeName = theme?.name()?.takeIf { it.isNotBlank() }

        when (usage) {
            // Both usages wrap the text in a level 3 heading, and the last argument is true only
            // for HTML. With theme pricing and a theme named Oak, the heading reads the theme
            // header text followed by " : Oak".
            Usage.HTML, Usage.MAIL ->
                titleBuilder.apply {
                    HtmlUtils.appendHeading3(
                        titleBuilder,
                        if (isUsingTheme()) {
                            if (themeName == null) {
                                Model.instance().text(Strings.RECAP_ASSEMBLY_THEME_HEADER)
                            } else {
                                "${Model.instance().text(Strings.RECAP_ASSEMBLY_THEME_HEADER)} : $themeName"
                            }
                        } else {
                            Model.instance().text(Strings.RECAP_ACCESSORY_HEADER)
                        },
                        usage == Usage.HTML
                    )
                }
            // The cart shows the theme name alone, without the header text in front of it, and
            // falls back to the theme header when the name is blank.
            Usage.CART -> if (isUsingTheme()) {
                with(titleBuilder) {
                    if (themeName == null) {
                        append(Model.instance().text(Strings.RECAP_ASSEMBLY_THEME_HEADER))
                    } else {
                        append(themeName)
                    }
                }
            } else {
                titleBuilder.append(Model.instance().text(Strings.RECAP_ACCESSORY_HEADER))
            }
            else -> return if (isUsingTheme()) {
                Model.instance().text(Strings.RECAP_ASSEMBLY_THEME_HEADER)
            } else {
                Model.instance().text(Strings.RECAP_ACCESSORY_HEADER)
            }
        }
        return titleBuilder.toString()
    }

    /**
     * The total price to display, or null if the price has to be hidden.
     */
    fun totalPrice(): String? {
        return if (
            !ModelConfiguration.arePriceDetailsHidden &&
            displayPriceInternal()
        ) {
            // This branch checks hasThemeWithPrice rather than isUsingTheme. Otherwise the
            // accessory prices are summed from zero: prices of 10.50 and 4.25 give 14.75. With no
            // accessories the total is zero, which is still formatted rather than hidden.
            val price = if (theme != null && configuration.assemblyThemeInstance().hasThemeWithPrice()) {
                configuration.prices().themes().price(theme)
            } else {
                var tempPrice = BigDecimal.ZERO
                for (accessory in configuration.accessories().values) {
                    tempPrice = tempPrice.add(accessory.price())
                }
                tempPrice
            }
            PriceUtils.priceAsString(catalog(), price)
        } else {
            null
        }
    }
}
