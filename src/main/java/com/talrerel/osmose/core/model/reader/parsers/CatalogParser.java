/*
 * Builds a Catalog from the catalog object of the defaults JSON by filling a CatalogTempData step
 * by step. The language set is resolved first, because the chosen translation drives every
 * translated field read after it. Sorting orders and option attributes come straight from the raw
 * catalog element instead. Missing values fall back to null, to defaults from the model's strings,
 * or to fixed values.
 */
package com.talrerel.osmose.core.model.reader.parsers;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.application.Strings;
import com.talrerel.osmose.core.model.enums.catalog.MeasurementSystem;
import com.talrerel.osmose.core.model.objects.runtime.TranslationChoice;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.TranslationAvailableLanguage;
import com.talrerel.osmose.core.model.reader.ConfigCreatorImpl;
import com.talrerel.osmose.core.model.utils.translations.TranslationData;

import app.common.Pair2;
import app.common.json.Element;

import java.math.BigDecimal;
import java.util.List;

public final class CatalogParser {
  private CatalogParser() {}

  /**
   * The catalog child of the defaults JSON is used without a null check, and the furniture result
   * is consulted here only for the catalog id.
   */
  public static Catalog readCatalog(final ConfigCreatorImpl creator) {
    Element catalogResult = creator.json.withDefaults.getFirstChild("catalog");
    Catalog.CatalogTempData catalogData = new Catalog.CatalogTempData();
    // Fields not set below keep whatever initAsEmpty gives them.
    catalogData.initAsEmpty();
    Long ccid = catalogResult.getLongChild("id");
    // The catalog's own id wins. When getLongChild gives null, the furniture's catalog_id is used
    // instead, and 0 when that is absent too; for example, a catalog without an id and a furniture
    // with catalog_id 7 gives 7.
    long catalogId = catalogData.id = ccid == null ? creator.furnitureResult.getLongOrZero("catalog_id") : ccid;
    // Combines the global language list with this catalog's languages and its default language id.
    // The pair's second and first items are then handed to chooseTranslations together with the
    // interface language code.
    Pair2<String, List<TranslationAvailableLanguage>> translatedLangs = TranslationAvailableLanguage.forCatalog(
        creator.json.langs,
        creator.json.catalogLangs,
        catalogId,
        catalogResult.getLongChild("default_lang_id"));
    catalogData.translationChoice = TranslationChoice.chooseTranslations(
        translatedLangs.second,
        translatedLangs.first,
        Model.instance().text(Strings.LANGUAGE_CODE));
    // Every translated lookup below goes through this choice, so it must be set before this line.
    TranslationData catalogTranslations = new TranslationData(catalogData.translationChoice, catalogResult);
    catalogData.name = catalogTranslations.asStringOrNull("name");
    catalogData.shortName = catalogTranslations.asStringOrNull("short_name");
    catalogData.description = catalogTranslations.asStringOrNull("description");
    catalogData.xDimensionName = catalogTranslations.asStringOrNull("x");
    catalogData.yDimensionName = catalogTranslations.asStringOrNull("y");
    catalogData.zDimensionName = catalogTranslations.asStringOrNull("z");
    // Without a currency, the model's default currency text is used.
    catalogData.currency = catalogTranslations.asStringWithDefault(
        "currency", Model.instance().text(Strings.CURRENCY_DEFAULT));
    // A missing coefficient becomes 1.
    catalogData.defaultPriceCoefficient = catalogTranslations.asBigDecimalWithDefault(
        "price_coefficient", BigDecimal.ONE);
    // The sorting data is reset before each order is assigned, and safeFromValue is given null
    // whenever an order key is absent.
    catalogData.sortingTempData.initAsEmpty();
    catalogData.sortingTempData.accessories = SortingOrder.safeFromValue(
        catalogResult.getStringOrNull("accessory_order"));
    catalogData.sortingTempData.assemblyLocations = SortingOrder.safeFromValue(
        catalogResult.getStringOrNull("location_order"));
    catalogData.sortingTempData.assemblyThemes = SortingOrder.safeFromValue(
        catalogResult.getStringOrNull("assembly_theme_order"));
    catalogData.sortingTempData.serverCaptures = SortingOrder.safeFromValue(
        catalogResult.getStringOrNull("capture_order"));
    catalogData.sortingTempData.categories = SortingOrder.safeFromValue(
        catalogResult.getStringOrNull("category_order"));
    catalogData.sortingTempData.dressingThemes = SortingOrder.safeFromValue(
        catalogResult.getStringOrNull("dressing_theme_order"));
    catalogData.sortingTempData.furnitures = SortingOrder.safeFromValue(
        catalogResult.getStringOrNull("furniture_order"));
    catalogData.sortingTempData.furnitureVariants = SortingOrder.safeFromValue(
        catalogResult.getStringOrNull("furniture_variant_order"));
    catalogData.sortingTempData.shades = SortingOrder.safeFromValue(catalogResult.getStringOrNull("shade_order"));
    catalogData.sortingTempData.shadeCategories = SortingOrder.safeFromValue(
        catalogResult.getStringOrNull("shade_category_order"));
    catalogData.sortingTempData.tags = SortingOrder.safeFromValue(catalogResult.getStringOrNull("tag_order"));
    catalogData.sortingTempData.videos = SortingOrder.safeFromValue(catalogResult.getStringOrNull("video_order"));
    catalogData.sortingTempData.zones = SortingOrder.safeFromValue(catalogResult.getStringOrNull("zone_order"));
    // Any exception from the lookup or the conversion leaves the catalog metric rather than
    // stopping the read.
    try {
      catalogData.measurementSystem = MeasurementSystem.safeFromValue(
          catalogTranslations.asStringOrEmpty("measurement_system"));
    } catch (final Exception e) {
      catalogData.measurementSystem = MeasurementSystem.METRIC;
    }

    // The ten option attributes are taken untranslated from the catalog element.
    catalogData.optionString1 = catalogResult.getAttributeOrNull("option_string_1");
    catalogData.optionString2 = catalogResult.getAttributeOrNull("option_string_2");
    catalogData.optionString3 = catalogResult.getAttributeOrNull("option_string_3");
    catalogData.optionString4 = catalogResult.getAttributeOrNull("option_string_4");
    catalogData.optionString5 = catalogResult.getAttributeOrNull("option_string_5");
    catalogData.optionNumber1 = catalogResult.getAttributeOrNull("option_number_1");
    catalogData.optionNumber2 = catalogResult.getAttributeOrNull("option_number_2");
    catalogData.optionNumber3 = catalogResult.getAttributeOrNull("option_number_3");
    catalogData.optionNumber4 = catalogResult.getAttributeOrNull("option_number_4");
    catalogData.optionNumber5 = catalogResult.getAttributeOrNull("option_number_5");
    return new Catalog(catalogData);
  }
}
