/*
 * Parses the options section into per-link-type maps of OptionsOfFurniture, and turns a single
 * option object into an OptionManager candidate. readOptions first groups option objects by their
 * option_item_id, then walks the option items and picks the accessory, furniture or shade map from
 * the lower-cased link type. It files each item's group of options under its furniture reference,
 * item reference and item categories.
 */
package com.talrerel.osmose.core.model.reader.parsers;

import com.talrerel.osmose.core.model.objects.runtime.OptionManager;
import com.talrerel.osmose.core.model.objects.server.Option;
import com.talrerel.osmose.core.model.reader.data.OptionsData;

import app.common.StringUtils;
import app.common.json.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class OptionParser {
  private OptionParser() {}

  /**
   * Combines an Option built from the price and text fields with OptionParams holding the
   * option_item_id, the variant, and five custom strings and five custom numbers.
   */
  public static OptionManager.Candidate readCanditate(final Element optionResult) {
    Option option = new Option(
        optionResult.getLongChild("id"),
        optionResult.getBigDecimal("price"),
        optionResult.getBigDecimal("ecotax"),
        optionResult.getStringOrNull("reference"),
        optionResult.getStringOrNull("name"),
        optionResult.getStringOrNull("url"));
    OptionManager.OptionParams params = new OptionManager.OptionParams(optionResult.getLongChild("option_item_id"));
    params.variant = optionResult.getAttributeOrNull("variant_reference");
    params.shadeReferences = StringUtils.trimPipeSegments(optionResult.getAttributeOrNull("shade_references"));
    params.string1 = StringUtils.trimPipeSegments(optionResult.getAttributeOrNull("c_string_1"));
    params.string2 = StringUtils.trimPipeSegments(optionResult.getAttributeOrNull("c_string_2"));
    params.string3 = StringUtils.trimPipeSegments(optionResult.getAttributeOrNull("c_string_3"));
    params.string4 = StringUtils.trimPipeSegments(optionResult.getAttributeOrNull("c_string_4"));
    params.string5 = StringUtils.trimPipeSegments(optionResult.getAttributeOrNull("c_string_5"));
    params.number1 = optionResult.getDoubleChild("c_number_1");
    params.number2 = optionResult.getDoubleChild("c_number_2");
    params.number3 = optionResult.getDoubleChild("c_number_3");
    params.number4 = optionResult.getDoubleChild("c_number_4");
    params.number5 = optionResult.getDoubleChild("c_number_5");
    return new OptionManager.Candidate(option, params);
  }

  public static void readOptions(
      final Element optionsResult,
      final Map<String, OptionsData.OptionsOfFurniture> accessoryLinks,
      final Map<String, OptionsData.OptionsOfFurniture> furnitureLinks,
      final Map<String, OptionsData.OptionsOfFurniture> shadeLinks) {
    Element optionItemsResult = optionsResult.findChild("option_items");
    Element optionsContentResult = optionsResult.findChild("options");
    // Both arrays are needed; if either is missing, the maps are left untouched.
    if (optionItemsResult == null || optionsContentResult == null) return;
    // For example, options A and B with option_item_id 5 and option C with 7 give {5: [A, B], 7:
    // [C]}, keeping array order within each group.
    HashMap<Long, List<Element>> optionsForOptionItemId = new HashMap<>();
    for (final Element optionResult : optionsContentResult.getArrayItems()) {
      long optionItemId = optionResult.getLongChild("option_item_id");
      List<Element> options = optionsForOptionItemId.get(optionItemId);
      if (options == null) {
        options = new ArrayList<>();
        optionsForOptionItemId.put(optionItemId, options);
      }
      options.add(optionResult);
    }
    for (Element optionItemResult : optionItemsResult.getArrayItems()) {
      long optionItemId = optionItemResult.getLongChild("id");
      // Lower-casing with a fixed English locale makes "Accessory" and "ACCESSORY" match the same
      // case label whatever the device locale.
      String linkType = optionItemResult.getAttributeOrNull("link_type").toLowerCase(Locale.ENGLISH);
      String furnitureReference = optionItemResult.getAttributeOrNull("furniture_reference");
      String itemReference = optionItemResult.getAttributeOrNull("item_reference");
      String itemCategories = optionItemResult.getAttributeOrNull("item_categories");
      Map<String, OptionsData.OptionsOfFurniture> targetLink;
      switch (linkType) {
        case ACCESSORY_TYPE:
          targetLink = accessoryLinks;
          break;
        case FURNITURE_TYPE:
          targetLink = furnitureLinks;
          break;
        case SHADE_TYPE:
          targetLink = shadeLinks;
          break;
        default:
          // Items of any other link type are skipped, and their options are never filed.
          continue;
      }
      // A missing furniture_reference gives the null key, which OptionsData.fill reads as options
      // for any furniture.
      OptionsData.OptionsOfFurniture sortedOptions = targetLink.get(furnitureReference);
      if (sortedOptions == null) {
        sortedOptions = new OptionsData.OptionsOfFurniture();
        targetLink.put(furnitureReference, sortedOptions);
      }
      // An item with no options passes null, which addOptions ignores. For item 5 above, A and B
      // go under that item's item_reference and item_categories in its furniture entry.
      sortedOptions.addOptions(optionItemId, itemReference, itemCategories, optionsForOptionItemId.get(optionItemId));
    }
  }

  private static final String ACCESSORY_TYPE = "accessory";
  private static final String FURNITURE_TYPE = "furniture";
  private static final String SHADE_TYPE = "shade";
}
