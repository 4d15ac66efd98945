/*
 * Builds accessory, shade and shade-category objects from JSON elements of the catalog. Each
 * reader fills a temp-data holder from the element, reading most text and numbers through a
 * TranslationData bound to the catalog's translation choice, and then constructs the object.
 * Accessories and shades are then linked to the configuration and passed to the creator's options
 * before their children are attached: targets, overrides, a model document named after the
 * element, and documents. Shade categories referenced by a shade, and a category's parent, are
 * created as placeholders that carry only an id.
 */
package com.talrerel.osmose.core.model.reader.parsers;

import com.talrerel.osmose.core.model.enums.typing.AccessoryClassifier;
import com.talrerel.osmose.core.model.enums.typing.ShadeClassifier;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Document;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.ShadeCategory;
import com.talrerel.osmose.core.model.objects.server.VolumeCheckerData;
import com.talrerel.osmose.core.model.reader.ConfigCreatorImpl;
import com.talrerel.osmose.core.model.utils.translations.TranslationData;

import app.common.StringUtils;
import app.common.json.Element;

import java.util.List;

public final class PartParser {

  private PartParser() {
  }

  /**
   * Reads one accessory and stores relationship as given; conf must hold a catalog, since
   * requireCatalog is called first. Children are attached only after the accessory is linked to
   * conf and filled with options, so the target and override parsers receive an object that is
   * already configured.
   */
  public static Accessory readAccessory(
    final ConfigCreatorImpl confCreator,
    final Configuration conf,
    final Element root,
    final PartInstance relationship
  ) {
    final Catalog catalog = conf.requireCatalog();
    final TranslationData jsonTranslations = new TranslationData(
      catalog.translationChoice,
      root
    );

    final Accessory.AccessoryTempData tempData =
      new Accessory.AccessoryTempData();
    // Fields not assigned below keep whatever initAsEmpty sets.
    tempData.initAsEmpty();
    tempData.name = jsonTranslations.asStringOrEmpty("name");
    tempData.relationship = relationship;
    tempData.reference = jsonTranslations.asStringOrEmpty("reference");
    tempData.internalReference = root.getStringOrNull("internal_reference");
    tempData.isModular = root.getBooleanChild("is_modular");
    tempData.isBusinessItem = root.getBooleanOrTrue("is_business_item");
    tempData.isEmpty = root.getBooleanChild("is_empty");
    tempData.id = root.getLongOrZero("id");
    // Categories come through the translation data here, whereas readShade reads them straight
    // from the element's attribute; in both cases the pipe-separated segments are trimmed.
    tempData.categoriesAsString =
      StringUtils.trimPipeSegments(
        jsonTranslations.asStringOrNull("categories")
      );
    tempData.classifier =
      AccessoryClassifier.toCleanValue(
          jsonTranslations.asStringOrEmpty("classifier")
        );
    tempData.x = jsonTranslations.asBigDecimalOrZero("x");
    tempData.y = jsonTranslations.asBigDecimalOrZero("y");
    tempData.z = jsonTranslations.asBigDecimalOrZero("z");
    tempData.position = jsonTranslations.asLongOrZero("position");
    tempData.description = jsonTranslations.asStringOrEmpty("description");

    // Volume data is written into the holder nested inside tempData, so it has to be filled before
    // the constructor below consumes tempData.
    final VolumeCheckerData.VolumeCheckerDataTempData volumeTempData =
      tempData.volumeCheckerTempData;
    volumeTempData.offsetX =
      jsonTranslations.asBigDecimalOrZero("volumechecker_offset_x");
    volumeTempData.offsetY =
      jsonTranslations.asBigDecimalOrZero("volumechecker_offset_y");
    volumeTempData.offsetZ =
      jsonTranslations.asBigDecimalOrZero("volumechecker_offset_z");
    volumeTempData.sizeX =
      jsonTranslations.asBigDecimalOrZero("volumechecker_x");
    volumeTempData.sizeY =
      jsonTranslations.asBigDecimalOrZero("volumechecker_y");
    volumeTempData.sizeZ =
      jsonTranslations.asBigDecimalOrZero("volumechecker_z");

    tempData.configChoice =
      StringUtils.trimPipeSegments(
        jsonTranslations.asStringNonEmpty("config_choice")
      );
    tempData.price = jsonTranslations.asBigDecimalNoZero("price");

    final Accessory accessory = new Accessory(tempData);
    accessory.linkTo(conf);

    confCreator.options.fill(conf, accessory);

    TargetParser.loadZonesAndLocations(confCreator, conf, accessory, root);
    ModelableOverrideParser.loadModelableOverrides(conf, accessory, root);

    // Adds a model document named after the raw name field, lowercased, with kind model, this
    // accessory's id as owner and owner type accessory; its numeric fields are zero. It is added
    // before loadModels runs, so it comes ahead of any models found under documents.
    accessory.models()
      .add(
        new Document(
          0L,
          0L,
          root.getStringOrEmpty("name").toLowerCase(),
          0L,
          0L,
          0L,
          "model",
          accessory.id(),
          "accessory",
          null,
          true
        )
      );

    // The documents child may be absent, and the same element, possibly null, is passed to both
    // loaders.
    final Element documents = root.findChild("documents");
    DocumentParser.loadPhotoFromDocuments(confCreator, accessory, documents);
    DocumentParser.loadModels(confCreator, accessory, documents);

    return accessory;
  }

  /**
   * Reads one shade in the same order as readAccessory, but with no targets, overrides or volume
   * data; its shade categories are attached as id-only placeholders.
   */
  public static Shade readShade(
    final ConfigCreatorImpl confCreator,
    final Configuration conf,
    final Element root,
    final PartInstance relationship
  ) {
    final Catalog catalog = conf.requireCatalog();
    final TranslationData jsonTranslations = new TranslationData(
      catalog.translationChoice,
      root
    );

    final Shade.ShadeTempData tempData = new Shade.ShadeTempData();
    tempData.initAsEmpty();
    tempData.id = root.getLongOrZero("id");
    tempData.relationship = relationship;
    tempData.reference = jsonTranslations.asStringOrEmpty("reference");
    tempData.internalReference = root.getStringOrNull("internal_reference");
    tempData.name = jsonTranslations.asStringOrEmpty("name");
    tempData.categoriesAsString =
      StringUtils.trimPipeSegments(root.getAttributeOrNull("categories"));
    tempData.classifier =
      ShadeClassifier.toCleanValue(
          jsonTranslations.asStringOrEmpty("classifier")
        );
    tempData.configChoice =
      StringUtils.trimPipeSegments(
        jsonTranslations.asStringNonEmpty("config_choice")
      );
    tempData.position = jsonTranslations.asLongOrZero("position");
    tempData.description = jsonTranslations.asStringOrEmpty("description");
    tempData.isBusinessItem = root.getBooleanOrTrue("is_business_item");
    tempData.price = jsonTranslations.asBigDecimalNoZero("price");

    final Shade shade = new Shade(tempData);
    shade.linkTo(conf);

    confCreator.options.fill(conf, shade);

    shade.models()
      .add(
        new Document(
          0L,
          0L,
          root.getStringOrEmpty("name").toLowerCase(),
          0L,
          0L,
          0L,
          "model",
          shade.id(),
          "shade",
          null,
          true
        )
      );

    // A missing shade_category_ids child leaves the shade with no categories.
    final Element shadeCategoryIds = root.findChild("shade_category_ids");
    final List<Element> sastsJArray =
      shadeCategoryIds == null ? null : shadeCategoryIds.getArrayItems();
    if (sastsJArray != null) {
      for (final Element sastJElement : sastsJArray) {
        // Only the id of each category is known here
        final ShadeCategory.ShadeCategoryTempData tempData2 =
          new ShadeCategory.ShadeCategoryTempData();
        tempData2.initAsEmpty();
        final String id = sastJElement.getValue();
        // A null value gives id 0, and a value such as 42 yields a placeholder with id 42. A
        // non-numeric value makes Long.parseLong throw NumberFormatException, which aborts the
        // whole shade read.
        tempData2.id = id != null ? Long.parseLong(id) : 0L;
        shade.shadeCategories().add(new ShadeCategory(tempData2));
      }
    }

    final Element documents = root.findChild("documents");
    DocumentParser.loadPhotoFromDocuments(confCreator, shade, documents);
    DocumentParser.loadModels(confCreator, shade, documents);

    return shade;
  }

  /**
   * Reads one category of the catalog. Unlike shades, it is not linked to conf and gets no
   * options, only its own photo.
   */
  public static ShadeCategory readShadeCategory(
    final ConfigCreatorImpl confCreator,
    final Configuration conf,
    final Element root
  ) {
    final Catalog catalog = conf.requireCatalog();
    final TranslationData jsonTranslations = new TranslationData(
      catalog.translationChoice,
      root
    );

    final ShadeCategory.ShadeCategoryTempData tempData =
      new ShadeCategory.ShadeCategoryTempData();
    tempData.initAsEmpty();
    tempData.id = root.getLongOrZero("id");
    tempData.name = jsonTranslations.asStringOrEmpty("name");
    tempData.catalog = catalog;
    tempData.reference = jsonTranslations.asStringOrEmpty("reference");
    // The position is taken from sort_order, not from position.
    tempData.position = jsonTranslations.asLongOrZero("sort_order");
    final long parentId = root.getLongOrZero("parent_id");
    // Only a positive parent_id creates a parent: a parent_id of 7 yields a placeholder parent
    // with id 7, while 0 or a negative value leaves parent unset.
    if (parentId > 0L) {
      // Parent is a placeholder holding only its id
      final ShadeCategory.ShadeCategoryTempData parentTempData =
        new ShadeCategory.ShadeCategoryTempData();
      parentTempData.initAsEmpty();
      parentTempData.id = parentId;
      tempData.parent = new ShadeCategory(parentTempData);
    }

    final ShadeCategory shadeCategory = new ShadeCategory(tempData);

    final Element photoTag = root.findChild("photo");
    DocumentParser.loadPhoto(confCreator, shadeCategory, photoTag);

    return shadeCategory;
  }
}
