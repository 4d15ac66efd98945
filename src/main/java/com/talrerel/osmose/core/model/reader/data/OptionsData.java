/*
 * Indexes option candidates by link type, furniture reference, item reference and item categories,
 * and hands the matching ones to an item's OptionManager. The constructor lets OptionParser fill
 * the three per-type maps. fill then picks the map for the item's type and gathers candidates from
 * the entry for any furniture (the null key) and from the entry for the configured furniture. It
 * initializes the manager only once, so later fill calls on the same item only refresh its
 * selection.
 */
package com.talrerel.osmose.core.model.reader.data;

import com.talrerel.osmose.core.model.interfaces.Optionable;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.OptionManager;
import com.talrerel.osmose.core.model.objects.runtime.OptionManager.Candidate;
import com.talrerel.osmose.core.model.reader.parsers.OptionParser;

import app.common.Pair2;
import app.common.json.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OptionsData {
  /**
   * Holds the option candidates of one furniture reference, sorted by item reference and item categories.
   */
  public static class OptionsOfFurniture {
    /**
     * Looks up four keys in a fixed order: options for every item, for this item reference, for
     * this reference with these categories, and for these categories alone. The last two are
     * looked up only when the item has categories, and the categories must equal the stored text
     * exactly.
     */
    private List<Candidate> matchingCandidates(Optionable item) {
      List<Pair2<String, String>> queries = new ArrayList<>();
      String itemReference = item.reference();
      queries.add(new Pair2<>(null, null));
      queries.add(new Pair2<>(itemReference, null));
      String categories = item.categoriesAsString();
      if (categories != null) {
        queries.add(new Pair2<>(itemReference, categories));
        queries.add(new Pair2<>(null, categories));
      }
      List<Candidate> result = new ArrayList<>();
      for (Pair2<String, String> key : queries) {
        List<Candidate> found = sortedOptions.get(key);
        if (found != null) result.addAll(found);
      }
      return result;
    }

    public void addOptions(
        final long optionItemId,
        final String reference,
        final String categories,
        final List<Element> elements) {
      // A null or empty list adds no key, so items without options leave no entry in the map.
      if (elements == null || elements.isEmpty()) return;
      Pair2<String, String> key = new Pair2<>(reference, categories);
      List<Candidate> matchingCandidates = sortedOptions.get(key);
      if (matchingCandidates == null) {
        matchingCandidates = new ArrayList<>();
        sortedOptions.put(key, matchingCandidates);
      }
      // Repeated calls with the same reference and categories append to the same list rather than
      // replacing it.
      for (Element optionElement : elements) matchingCandidates.add(OptionParser.readCanditate(optionElement));
    }

    private final Map<Pair2<String, String>, List<Candidate>> sortedOptions = new HashMap<>();
  }

  /**
   * The maps below are initialised before this body runs, even though they are declared after it,
   * so the parser receives non-null maps.
   */
  public OptionsData(final Element optionsElement) {
    OptionParser.readOptions(optionsElement, accessoryLinks, furnitureLinks, shadeLinks);
  }

  public void fill(final Configuration configuration, final Optionable optionable) {
    OptionManager optionManager = optionable.optionManager();
    if (!optionManager.isInitialized()) {
      Map<String, OptionsOfFurniture> linksMap;
      switch (optionable.optionableType()) {
        case furniture:
          linksMap = furnitureLinks;
          break;
        case accessory:
          linksMap = accessoryLinks;
          break;
        case shade:
          linksMap = shadeLinks;
          break;
        // Other types return before refreshSelection, so nothing at all happens for them.
        default:
          return;
      }
      // Options linked to any furniture first, then those of the configured furniture
      List<OptionsOfFurniture> includedOptionSets = new ArrayList<>();
      OptionsOfFurniture no = linksMap.get(null);
      if (no != null) includedOptionSets.add(no);
      OptionsOfFurniture specificOption = linksMap.get(configuration.furniture().rawReference());
      if (specificOption != null) includedOptionSets.add(specificOption);
      List<Candidate> includedCandidates = new ArrayList<>();
      for (OptionsOfFurniture option : includedOptionSets) {
        includedCandidates.addAll(option.matchingCandidates(optionable));
      }
      // Marking the manager initialized here makes later calls skip straight to refreshSelection.
      optionManager.addCandidates(includedCandidates);
      optionManager.initialize();
    }
    optionManager.refreshSelection();
  }

  private final Map<String, OptionsOfFurniture> accessoryLinks = new HashMap<>();
  private final Map<String, OptionsOfFurniture> furnitureLinks = new HashMap<>();
  private final Map<String, OptionsOfFurniture> shadeLinks = new HashMap<>();
}
