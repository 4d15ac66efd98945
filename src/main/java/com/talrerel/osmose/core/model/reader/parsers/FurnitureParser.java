/*
 * Builds the Furniture for the creator's furniture result, reading its Catalog first so that the
 * catalog's translation choice can drive the translated fields. Identifiers, classifier and flags
 * are read straight from the raw element. Reference, name, dimensions, description, price and
 * default config id go through the translations.
 */
package com.talrerel.osmose.core.model.reader.parsers;

import com.talrerel.osmose.core.model.enums.typing.FurnitureClassifier;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.reader.ConfigCreatorImpl;
import com.talrerel.osmose.core.model.utils.translations.TranslationData;

import app.common.StringUtils;
import app.common.json.Element;

public final class FurnitureParser {
  private FurnitureParser() {}

  public static Furniture readFurniture(final ConfigCreatorImpl creator) {
    Element furnitureResult = creator.furnitureResult;
    Catalog catalog = CatalogParser.readCatalog(creator);
    TranslationData furnitureTranslations = new TranslationData(catalog.translationChoice, furnitureResult);
    Furniture.FurnitureTempData furnitureData = new Furniture.FurnitureTempData();
    furnitureData.initAsEmpty();
    furnitureData.assemblyId = furnitureResult.getLongChild("accessorization_assembly_id");
    furnitureData.dressingId = furnitureResult.getLongChild("dressing_id");
    // The reference is translated, whereas internal_reference is the raw value.
    furnitureData.reference = furnitureTranslations.asStringOrEmpty("reference");
    furnitureData.internalReference = furnitureResult.getStringOrNull("internal_reference");
    furnitureData.name = furnitureTranslations.asStringOrEmpty("name");
    furnitureData.classifier = FurnitureClassifier.safeFromValue(furnitureResult.getStringOrNull("classifier"));
    // Each dimension and the price go through asBigDecimalNoZero rather than defaulting to zero.
    furnitureData.x = furnitureTranslations.asBigDecimalNoZero("x");
    furnitureData.y = furnitureTranslations.asBigDecimalNoZero("y");
    furnitureData.z = furnitureTranslations.asBigDecimalNoZero("z");
    furnitureData.description = furnitureTranslations.asStringOrEmpty("description");
    furnitureData.price = furnitureTranslations.asBigDecimalNoZero("price");
    // The price is always marked for display here, whatever the JSON holds.
    furnitureData.displayPrice = true;
    furnitureData.displayThemes = furnitureResult.getBooleanChild("display_themes");
    furnitureData.isModular = furnitureResult.getBooleanChild("is_modular");
    furnitureData.defaultConfigId = furnitureTranslations.asStringOrNull("idconfig_default");
    furnitureData.themeConfigTarget = StringUtils.trimPipeSegments(
        furnitureResult.getAttributeOrNull("theme_config_target"));
    // The catalog read at the start is attached here, so the furniture and its catalog come from
    // the same call.
    furnitureData.catalog = catalog;
    return new Furniture(furnitureData);
  }
}
