/*
 * Answers the core model's platform questions from Android resources and AppPreferences. These
 * cover per-catalog currency, price coefficient and price display, plus ecotax mode, text
 * formatting, project sorting and fixed strings. Texts come from the optional StringProviderHolder
 * provider first, falling back to the context's resources. Several lookups switch on enum
 * ordinals, so reordering those enums changes which branch each constant takes.
 */
package app.android.platform

import android.content.Context
import android.util.TypedValue
import androidx.annotation.StringRes
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.application.ModelApp
import com.talrerel.osmose.core.model.enums.application.FormatType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.prices.EcotaxMode
import com.talrerel.osmose.core.model.enums.project.ProjectSorting
import com.talrerel.osmose.core.model.enums.references.ReferencesMode
import com.talrerel.osmose.core.model.objects.server.Catalog
import app.strings.StringProviderHolder
import app.preferences.AppPreferences
import app.preferences.OptionalFloatLoader
import app.preferences.SortingDefaults
import java.math.BigDecimal
import java.util.concurrent.ExecutionException

open class AndroidModelApp(private val context: Context) : ModelApp {
  /**
   * A registered string provider wins over the packaged resources.
   */
  private fun getString(@StringRes stringId: Int): String {
    return StringProviderHolder.provider?.getString(context, stringId) ?: context.getString(stringId)
  }

  /**
   * Simple method returning the correct currency for the given catalog.
   *
   * @param catalog the current catalog
   * @return the currency to use
   */
  final override fun correctedCurrency(catalog: Catalog): String {
    val prefs = AppPreferences
    // The per-catalog boolean preference chooses the app-wide default currency over the catalog's
    // own currency.
    return if (prefs.getBoolean(context, prefs.getDefaultCurrencyKey(catalog))) {
      prefs.defaultCurrency
    } else {
      catalog.safeCurrency()
    }
  }

  final override fun correctedPriceCoefficient(catalog: Catalog): BigDecimal {
    val prefs = AppPreferences
    val key = prefs.buildCatalogKey(catalog, "CATALOG_PRICE_COEFFICIENT")
    // Reads the per-catalog coefficient through a cache keyed by the same preference key. A loader
    // failure surfaces as IllegalArgumentException.
    val spareCoeff = try {
      AppPreferences.spareFloatCache.getOrLoad(
          key,
          OptionalFloatLoader(
              key,
              context
          )
      )
    } catch (e: ExecutionException) {
      throw IllegalArgumentException("Error during optional float retrieving", e)
    }

    // A stored preference value takes precedence over the catalog's own coefficient.
    return spareCoeff?.let { BigDecimal(it.toDouble()) } ?: catalog.priceCoefficient()
  }

  final override fun correctedPriceDisplay(catalog: Catalog): Boolean {
    val prefs = AppPreferences
    return prefs.getBoolean(context, prefs.getPriceDisplayKey(catalog))
  }

  final override fun ecotaxMode(): EcotaxMode {
    val ecoValue = TypedValue()
    // Resolves references (resolveRefs true) and compares the id the value points to. Any id other
    // than the to-include one yields ALREADY_INCLUDED.
    context.resources.getValue(R.id.inn_ecotax_mode_value, ecoValue, true)
    return when (ecoValue.resourceId) {
      R.id.inn_ecotax_mode_to_include -> EcotaxMode.TO_INCLUDE
      R.id.inn_ecotax_mode_already_included -> EcotaxMode.ALREADY_INCLUDED
      else -> EcotaxMode.ALREADY_INCLUDED
    }
  }

  final override fun formatText(formatType: FormatType, toFormat: String): String {
    // The capacity covers the text plus the seven characters a pair of tags adds. For example,
    // "Sofa" with ordinal 0 gives "<b>Sofa</b>".
    val output = StringBuilder(toFormat.length + 8)
    // Branches follow the position of the constant in FormatType
    return when (formatType.ordinal) {
      0, 1 -> output.append("<b>").append(toFormat).append("</b>")
      2, 3 -> output.append("<i>").append(toFormat).append("</i>")
      else -> throw IllegalArgumentException("Format type not handled : $formatType")
    }.toString()
  }

  final override fun projectSorting(): ProjectSorting {
    val prefs = AppPreferences
    // Stored values from 6 upward fall back to the default sorting. Below that, the stored int is
    // used directly as an index, so 2 selects the third ProjectSorting constant.
    val index = prefs.getInt(context, "PROJECT_SORTING")
    return if (6 <= index) SortingDefaults.defaultSorting else ProjectSorting.values()[index]
  }

  override fun referencesMode(): ReferencesMode {
    return ReferencesMode.DEFAULT
  }

  final override fun setPriceDisplay(catalog: Catalog, display: Boolean) {
    val prefs = AppPreferences
    prefs.setBoolean(context, prefs.getPriceDisplayKey(catalog), display)
  }

  override fun text(stringType: Strings): String {
    // Branches follow the position of the constant in Strings
    return when (stringType.ordinal) {
      2 -> getString(R.string.inn_bullet_symbol)
      31 -> AppPreferences.getLogin() ?: ""
      33 -> getString(R.string.inn_ellipsize_symbol)
      58 -> "L"
      59 -> "cm"
      60 -> "in"
      61 -> "m"
      67 -> "<br/>"
      88, 89 -> ""
      93 -> getString(R.string.api_base_url)
      else -> throw IllegalArgumentException("$stringType not supported yet by the SDK")
    }
  }
}
