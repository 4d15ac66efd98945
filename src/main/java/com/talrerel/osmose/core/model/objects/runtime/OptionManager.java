/*
 * Selects, for one optionable item, the catalog option whose candidate parameters match values
 * computed from the item's current state. refreshSelection gathers the theme items (shades) that
 * the catalog's string fields need into a ProcessedData. It computes up to five string and five
 * number field values, then walks the sorted candidates, skipping those bound to another variant
 * or shade set, filtering per candidate and testing each field with its operator. Candidates must
 * be added with addCandidates before initialize sorts them; selected() then returns the chosen
 * option, or a shared sentinel when nothing matched. ThemeItems groups shades by target and caches
 * their joined category, family and reference strings.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Joiner;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.Optionable;
import com.talrerel.osmose.core.model.objects.runtime.BaseThemeInstance.ThemeItem;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Catalog.OptionConfiguration;
import com.talrerel.osmose.core.model.objects.server.Catalog.OptionConfiguration.ExtraAction;
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant;
import com.talrerel.osmose.core.model.objects.server.Option;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.Zone;

import app.common.CommonUtils;
import app.common.Pair2;
import app.common.StringUtils;
import app.common.function.TriMapper;

import static app.common.CommonUtils.combineHash;
import static app.common.CommonUtils.compareNullSafe;
import static app.common.CommonUtils.equalsNullSafe;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class OptionManager implements Serializable {
  /**
   * Number fields run from 1 to 5, matching OptionParams.number1..number5; numberValue throws for
   * any other position.
   */
  private static final int NUMBER_FIELD_COUNT = 5;
  /**
   * String fields run from 1 to 5, matching string1..string5; stringValue throws for any other
   * position, including the position after 5.
   */
  private static final int STRING_FIELD_COUNT = 5;
  public static final int NONE = 0;
  /**
   * Sentinel that refreshSelection starts from and compares by identity; selected() returns it
   * when no candidate matched, and it is one instance shared by every manager.
   */
  private static final Option DEFAULT_OPTION = new Option(-1L, null, null, null, null, null);
  /**
   * The item whose catalog, shades, variant and linked furniture supply the computed field values.
   */
  private final Optionable optionable;
  /**
   * Set by initialize or copied by copyIn; once true, addCandidates throws instead of appending.
   */
  private boolean isInitialized;
  /**
   * Kept in insertion order until initialize sorts it; that order decides the winner when the
   * first match is kept.
   */
  private List<Candidate> candidates = new ArrayList<>();
  private Option selectedOption = DEFAULT_OPTION;

  public OptionManager(Optionable optionable) {
    this.optionable = optionable;
  }

  /**
   * Static helpers shaped for the TriMapper used by preComputeStrings; each casts its first
   * argument to ThemeItems, so any other object throws ClassCastException.
   */
  public static String parentShadeCategories(Object shades, String includeExpr, String excludeExpr) {
    return ((ThemeItems) shades).shadeCategories(includeExpr, excludeExpr);
  }

  /**
   * A number field passes when the catalog doesn't configure it or when the candidate leaves it
   * null, which acts as a wildcard. It fails when the computed value is missing, e.g. DOOR_HEIGHT
   * without parametric information, or when the operator rejects it. Without a catalog every
   * candidate passes.
   */
  private boolean areNumberFieldsValid(OptionParams params, Map<Integer, Double> computedNumbers) {
    if (optionable.catalog() == null) {
      return true;
    }
    for (int i = 1; i <= NUMBER_FIELD_COUNT; i++) {
      Catalog.OptionConfiguration.NumberFieldConfiguration nc =
          optionable.catalog().optionConfiguration().numberConfiguration(i);

      if (nc == null) {
        continue;
      }
      // left is the candidate's value and right the computed one; the directional operators depend
      // on this order.
      Double left = params.numberValue(i);

      if (left == null) {
        continue;
      }
      Double right = computedNumbers.get(i);

      if (right == null) {
        return false;
      }

      if (!operatorResult(left, right, nc.operator)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Applies the same wildcard and missing-value rules as the number check, but reads the
   * per-candidate map filled by preComputeStrings, so inclusion and exclusion filtering is already
   * applied to it.
   */
  private boolean areStringFieldsValid(OptionParams params, Map<Integer, String> computedStrings) {
    if (optionable.catalog() == null) {
      return true;
    }
    for (int i = 1; i <= STRING_FIELD_COUNT; i++) {
      Catalog.OptionConfiguration.StringFieldConfiguration sc =
          optionable.catalog().optionConfiguration().stringConfiguration(i);

      if (sc == null) {
        continue;
      }
      String left = params.stringValue(i);

      if (left == null) {
        continue;
      }
      // A configured field with no entry, such as ACCESSORY_REFERENCE when the furniture has no
      // configuration, rejects every candidate that sets a value for it.
      String right = computedStrings.get(i);

      if (right == null) {
        return false;
      }

      if (!operatorResult(left, right, sc.operator)) {
        return false;
      }
    }

    return true;
  }

  public static String parentShadeFamilies(Object shades, String includeExpr, String excludeExpr) {
    return ((ThemeItems) shades).shadeFamilies(includeExpr, excludeExpr);
  }

  public static String allShadeFamilies(Object shades, String includeExpr, String excludeExpr) {
    return ((ThemeItems) shades).shadeFamilies(includeExpr, excludeExpr);
  }

  public static String allShadeCategories(Object shades, String includeExpr, String excludeExpr) {
    return ((ThemeItems) shades).shadeCategories(includeExpr, excludeExpr);
  }

  /**
   * Compares the candidate value (left) with the computed one (right). LESS_OR_EQUALS passes when
   * the computed value is at most the candidate's: candidate 2100 against height 2000 passes, 1900
   * against 2000 fails. MORE_OR_EQUALS is the mirror image, and any other operator throws.
   */
  private static <T extends Comparable<T>> boolean classicOperatorResult(
      T left, T right, Catalog.OptionConfiguration.Operator operator) {
    int comparisonValue = left.compareTo(right);

    switch (operator) {
      case EQUALS:
        if (comparisonValue != 0) {
          return false;
        }
        break;

      case LESS_OR_EQUALS:
        if (comparisonValue < 0) {
          return false;
        }
        break;

      case MORE_OR_EQUALS:
        if (comparisonValue > 0) {
          return false;
        }
        break;

      default:
        throw new IllegalArgumentException("Unsupported operator : " + operator.name());
    }

    return true;
  }

  /**
   * DOOR_HEIGHT takes the parametric height and DOOR_WIDTH the computed individual door width,
   * both widened to double. A configured field gets a null entry when the item has no parametric
   * information, which fails every candidate that sets it. An unknown content kind throws.
   */
  private Map<Integer, Double> computeNumberValues(Optionable optionable) {
    Catalog catalog = optionable.catalog();

    if (catalog == null) {
      return Collections.emptyMap();
    }
    Map<Integer, Double> computedNumbers = new HashMap<>();
    ParametricInformation info = optionable.parametricInformation();

    for (int i = 1; i <= NUMBER_FIELD_COUNT; i++) {
      Catalog.OptionConfiguration.NumberFieldConfiguration nc =
          catalog.optionConfiguration().numberConfiguration(i);

      if (nc == null) {
        continue;
      }
      switch (nc.numberContent) {
        case DOOR_HEIGHT:
          if (info != null) {
            computedNumbers.put(i, (double) info.height);
          } else {
            computedNumbers.put(i, null);
          }

          break;

        case DOOR_WIDTH:
          if (info != null) {
            computedNumbers.put(i, (double) info.computedIndividualDoorWidth);
          } else {
            computedNumbers.put(i, null);
          }

          break;

        default:
          throw new IllegalArgumentException(
              "Unsupported number content : " + nc.numberContent);
      }
    }

    return computedNumbers;
  }

  /**
   * Builds the base value for each configured string field. It also records in
   * stringFieldToPreCompute the fields that preComputeStrings must recompute per candidate with an
   * inclusion or exclusion filter. Every theme-item kind read here must already be stored in
   * processedData; refreshSelection stores them from the same catalog configurations. Shade values
   * are joined sorted with '|' and are null when no zone holds items.
   */
  private Map<Integer, String> computeStringValues(
      Optionable optionable,
      ProcessedData processedData,
      Map<Integer, Catalog.OptionConfiguration.StringFieldContent> stringFieldToPreCompute) {
    Catalog catalog = optionable.catalog();

    if (catalog == null) {
      return Collections.emptyMap();
    }
    Map<Integer, String> computedStrings = new HashMap<>();

    for (int i = 1; i <= STRING_FIELD_COUNT; i++) {
      Catalog.OptionConfiguration.StringFieldConfiguration sc =
          catalog.optionConfiguration().stringConfiguration(i);

      if (sc == null) {
        continue;
      }
      switch (sc.stringContent) {
        case ACCESSORY_REFERENCE:
          // Without a furniture configuration no entry is written, so candidates setting this
          // field are rejected. With no accessories the joined value is null, which has the same
          // effect.
          if (optionable.linkedFurniture().configuration() != null) {
            Collection<Accessory> accessories =
                optionable.linkedFurniture().configuration().accessories().values();
            // A sorted set gives a stable order and drops duplicate references before joining.
            SortedSet<String> accReferences = new TreeSet<>();

            for (Accessory acc : accessories) {
              accReferences.add(acc.rawReference());
            }
            computedStrings.put(i, joinSortedStrings(accReferences));
          }

          break;

        case ALL_SHADES_CATEGORIES:
          computedStrings.put(i, processedData.asThemeItems(
              DataToProcess.ALL_THEME_ITEMS).shadeCategories());
          break;

        // Stores the unfiltered value; preComputeStrings replaces it per candidate, using the
        // filter expression held in the next field.
        case ALL_SHADES_CATEGORIES_WITH_INCLUSION:
        case ALL_SHADES_CATEGORIES_WITH_EXCLUSION:
          computedStrings.put(
              i, processedData
                  .asThemeItems(DataToProcess.ALL_THEME_ITEMS)
                  .shadeCategories());
          stringFieldToPreCompute.put(i, sc.stringContent);
          break;

        case ALL_SHADES_FAMILIES:
          computedStrings.put(i, processedData.asThemeItems(
              DataToProcess.ALL_THEME_ITEMS).shadeFamilies());
          break;

        case ALL_SHADES_FAMILIES_WITH_INCLUSION:
        case ALL_SHADES_FAMILIES_WITH_EXCLUSION:
          computedStrings.put(
              i, processedData
                  .asThemeItems(DataToProcess.ALL_THEME_ITEMS)
                  .shadeFamilies());
          stringFieldToPreCompute.put(i, sc.stringContent);
          break;

        case ALL_SHADES_REFERENCES:
          computedStrings.put(i, processedData.asThemeItems(
              DataToProcess.ALL_THEME_ITEMS).shadeReferences());
          break;

        case ALL_SHADES_REFERENCES_WITH_INCLUSION:
        case ALL_SHADES_REFERENCES_WITH_EXCLUSION:
          computedStrings.put(
              i, processedData
                  .asThemeItems(DataToProcess.ALL_THEME_ITEMS)
                  .shadeReferences());
          stringFieldToPreCompute.put(i, sc.stringContent);
          break;

        // Built from this item's shades plus those of the configuration's items whose managers
        // have no candidates.
        case CONFIGURATION_SHADES_CATEGORIES:
          computedStrings.put(
              i, processedData
                  .asThemeItems(DataToProcess.NO_CANDIDATES_THEME_ITEMS)
                  .shadeCategories());
          break;

        case FURNITURE_REFERENCE:
          computedStrings.put(i, optionable.linkedFurniture().reference());
          break;

        case PARENT_SHADES_CATEGORIES:
          computedStrings.put(
              i, processedData
                  .asThemeItems(DataToProcess.PARENT_THEME_ITEMS)
                  .shadeCategories());
          break;

        case PARENT_SHADES_CATEGORIES_WITH_INCLUSION:
        case PARENT_SHADES_CATEGORIES_WITH_EXCLUSION:
          computedStrings.put(
              i, processedData
                  .asThemeItems(DataToProcess.PARENT_THEME_ITEMS)
                  .shadeCategories());
          stringFieldToPreCompute.put(i, sc.stringContent);
          break;

        case PARENT_SHADES_FAMILIES:
          computedStrings.put(
              i, processedData
                  .asThemeItems(DataToProcess.PARENT_THEME_ITEMS)
                  .shadeFamilies());
          break;

        case PARENT_SHADES_FAMILIES_WITH_INCLUSION:
        case PARENT_SHADES_FAMILIES_WITH_EXCLUSION:
          computedStrings.put(
              i, processedData
                  .asThemeItems(DataToProcess.PARENT_THEME_ITEMS)
                  .shadeFamilies());
          stringFieldToPreCompute.put(i, sc.stringContent);
          break;

        case PARENT_SHADES_REFERENCES:
          computedStrings.put(
              i, processedData
                  .asThemeItems(DataToProcess.PARENT_THEME_ITEMS)
                  .shadeReferences());
          break;

        case PARENT_SHADES_REFERENCES_WITH_INCLUSION:
        case PARENT_SHADES_REFERENCES_WITH_EXCLUSION:
          computedStrings.put(
              i, processedData
                  .asThemeItems(DataToProcess.PARENT_THEME_ITEMS)
                  .shadeReferences());
          stringFieldToPreCompute.put(i, sc.stringContent);
          break;

        case STRUCTURE_SHADE_CATEGORIES:
          computedStrings.put(
              i, processedData
                  .asThemeItems(DataToProcess.STRUCTURE_THEME_ITEMS)
                  .shadeCategories());
          break;

        case STRUCTURE_SHADE_CATEGORIES_WITH_INCLUSION:
        case STRUCTURE_SHADE_CATEGORIES_WITH_EXCLUSION:
          computedStrings.put(
              i, processedData
                  .asThemeItems(DataToProcess.STRUCTURE_THEME_ITEMS)
                  .shadeCategories());
          stringFieldToPreCompute.put(i, sc.stringContent);
          break;

        case STRUCTURE_SHADE_FAMILIES:
          computedStrings.put(
              i, processedData
                  .asThemeItems(DataToProcess.STRUCTURE_THEME_ITEMS)
                  .shadeFamilies());
          break;

        case STRUCTURE_SHADE_FAMILIES_WITH_INCLUSION:
        case STRUCTURE_SHADE_FAMILIES_WITH_EXCLUSION:
          computedStrings.put(
              i, processedData
                  .asThemeItems(DataToProcess.STRUCTURE_THEME_ITEMS)
                  .shadeFamilies());
          stringFieldToPreCompute.put(i, sc.stringContent);
          break;

        case STRUCTURE_SHADE_REFERENCES:
          computedStrings.put(
              i, processedData
                  .asThemeItems(DataToProcess.STRUCTURE_THEME_ITEMS)
                  .shadeReferences());
          break;

        case STRUCTURE_SHADE_REFERENCES_WITH_INCLUSION:
        case STRUCTURE_SHADE_REFERENCES_WITH_EXCLUSION:
          computedStrings.put(
              i, processedData
                  .asThemeItems(DataToProcess.STRUCTURE_THEME_ITEMS)
                  .shadeReferences());
          stringFieldToPreCompute.put(i, sc.stringContent);
          break;

        case SHADE_CATEGORIES:
          computedStrings.put(
              i, processedData
                  .asThemeItems(DataToProcess.MY_THEME_ITEMS)
                  .shadeCategories());
          break;

        case SHADE_CATEGORIES_WITH_INCLUSION:
        case SHADE_CATEGORIES_WITH_EXCLUSION:
          computedStrings.put(
              i, processedData
                  .asThemeItems(DataToProcess.MY_THEME_ITEMS)
                  .shadeCategories());
          stringFieldToPreCompute.put(i, sc.stringContent);
          break;

        case SHADE_FAMILIES:
          computedStrings.put(
              i, processedData.asThemeItems(
                  DataToProcess.MY_THEME_ITEMS).shadeFamilies());
          break;

        case SHADE_FAMILIES_WITH_INCLUSION:
        case SHADE_FAMILIES_WITH_EXCLUSION:
          computedStrings.put(
              i, processedData
                  .asThemeItems(DataToProcess.MY_THEME_ITEMS)
                  .shadeFamilies());
          stringFieldToPreCompute.put(i, sc.stringContent);
          break;

        case SHADE_REFERENCES:
          computedStrings.put(
              i, processedData
                  .asThemeItems(DataToProcess.MY_THEME_ITEMS)
                  .shadeReferences());
          break;

        case SHADE_REFERENCES_WITH_INCLUSION:
        case SHADE_REFERENCES_WITH_EXCLUSION:
          computedStrings.put(
              i, processedData
                  .asThemeItems(DataToProcess.MY_THEME_ITEMS)
                  .shadeReferences());
          stringFieldToPreCompute.put(i, sc.stringContent);
          break;

        // Falls back to an empty string when there is no parent, so only candidate values that
        // pass against "" can match.
        case STRUCTURE_REFERENCE:
          Modifiable structure = optionable.parentModifiable();

          if (structure != null) {
            computedStrings.put(i, structure.rawReference());
          } else {
            computedStrings.put(i, "");
          }

          break;

        // These contents get an empty value here rather than one computed from the item.
        case ACCESSORIES_REFERENCES:
        case ACCESSORY_GENERIC_NAME:
          computedStrings.put(i, "");
          break;

        default:
          throw new IllegalArgumentException(
              "Unsupported string content : " + sc.stringContent);
      }
    }

    return computedStrings;
  }

  public static String allShadeReferences(Object shades, String includeExpr, String excludeExpr) {
    return ((ThemeItems) shades).shadeReferences(includeExpr, excludeExpr);
  }

  public static String parentShadeReferences(Object shades, String includeExpr, String excludeExpr) {
    return ((ThemeItems) shades).shadeReferences(includeExpr, excludeExpr);
  }

  public static String structureShadeCategories(Object shades, String includeExpr, String excludeExpr) {
    return ((ThemeItems) shades).shadeCategories(includeExpr, excludeExpr);
  }

  public static String structureShadeFamilies(Object shades, String includeExpr, String excludeExpr) {
    return ((ThemeItems) shades).shadeFamilies(includeExpr, excludeExpr);
  }

  public static String structureShadeReferences(Object shades, String includeExpr, String excludeExpr) {
    return ((ThemeItems) shades).shadeReferences(includeExpr, excludeExpr);
  }

  public static String ownShadeCategories(Object shades, String includeExpr, String excludeExpr) {
    return ((ThemeItems) shades).shadeCategories(includeExpr, excludeExpr);
  }

  public static String ownShadeFamilies(Object shades, String includeExpr, String excludeExpr) {
    return ((ThemeItems) shades).shadeFamilies(includeExpr, excludeExpr);
  }

  public static String ownShadeReferences(Object shades, String includeExpr, String excludeExpr) {
    return ((ThemeItems) shades).shadeReferences(includeExpr, excludeExpr);
  }

  /**
   * Trims each value into a fresh sorted set, then joins them with '|'. For example, {" b", "a"}
   * becomes "a|b", and "a" with "a " collapses to a single "a". An empty input returns null rather
   * than "", which fails any candidate field that expects a value.
   */
  private static String joinSortedStrings(SortedSet<String> strings) {
    if (strings.isEmpty()) {
      return null;
    }
    SortedSet<String> stringToJoin = new TreeSet<>();

    for (String accReference : strings) {
      stringToJoin.add(accReference.trim());
    }

    return Joiner.on('|').join(stringToJoin);
  }

  /**
   * Classic operators go to classicOperatorResult. The others are string tests where the computed
   * value (right) must contain, or start with, the candidate's value (left): candidate "OAK"
   * passes against "ASH|OAK" under CONTAINS but not under STARTS_WITH. Non-string input to these
   * throws.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  private static <T extends Comparable<T>> boolean operatorResult(
      T left, T right, final Catalog.OptionConfiguration.Operator operator) {
    /*
     * Precondition : right and left should be of the same class
     * Classic operators means equals, more than and less than
     * and apply to number fields and string fields that matches on a value (and not a inclusion check)
     */
    if (operator.isClassic()) {
      return classicOperatorResult(left, right, operator);
    }

    boolean result;
    switch (operator) {
      // Uses the same containment test as CONTAINS; preferring the highest price is decided in
      // refreshSelection through operator.chooseHighestPrice().
      case CONTAINS_WITH_HIGHEST_PRICE:
      case CONTAINS:
        if (!left.getClass().equals(String.class)) {
          throw new IllegalArgumentException(
              "\"contains (with highest price)\" operator requires a string input, received " +
                  left.getClass().getSimpleName());
        }
        result = ((String) right).contains((String) left);
        break;

      case STARTS_WITH:
        if (!left.getClass().equals(String.class)) {
          throw new IllegalArgumentException(
              "\"starts with\" operator requires a string input, received " +
                  left.getClass().getSimpleName());
        }
        result = ((String) right).startsWith((String) left);
        break;

      default:
        throw new IllegalArgumentException("Unsupported operator : " + operator.name());
    }

    return result;
  }

  /**
   * Predicts which furniture option a shade would lead to. It returns null unless shade prices are
   * linked to furniture options, the configuration has furniture whose manager has candidates, the
   * part is a shade and at least one catalog string field is impacted by shades. Otherwise it
   * places the shade in config.copy() and reruns the furniture's selection on that copy.
   */
  public static Option optionMatching(Configuration config, BasePart<?> part) {
    /*
     * Theme compatible shade can have option in a sense that :
     * == a furniture of the theme must be in the conf
     * == the shade has candidates defined
     * => get the selected option of the associated furniture
     */
    if (!ModelConfiguration.isShadePriceLinkedToFurnitureOption
        || !config.hasFurniture()
        || !config
        .furniture()
        .optionManager()
        .hasCandidates()) {
      return null;
    }

    // Only shades reach the simulation, and only when some configured string field depends on
    // shades; without such a field the shade cannot change the furniture's option.
    if (part.partType().equals(ModelType.shade)) {
      boolean doesNotImpactShade = true;
      for (Catalog.OptionConfiguration.StringFieldConfiguration configuration :
          config.requireCatalog().optionConfiguration().stringConfigurations()) {
        if (configuration.stringContent.impactedByShades) {
          doesNotImpactShade = false;
          break;
        }
      }
      if (doesNotImpactShade) {
        return null;
      }
    } else {
      return null;
    }

    // The shade removals and additions below are made on this copy rather than on config itself.
    Configuration filteringConfiguration = config.copy();

    switch (part.partType()) {
      case shade:
        Shade shade = (Shade) part;
        BaseTarget target = part.parentTarget();

        // A shade without a parent target has no place to be applied, so no option is predicted.
        if (target == null) {
          return null;
        }

        /*
         * In case of auto apply everywhere, remove the other shades on the same target
         */
        if (target.autoApplyEverywhere()) {
          // Shades on the same target id are collected first and removed afterwards, so the
          // collection from shades() is not changed while it is being iterated.
          final long zoneId = part.relationship().compatibility().targetId;
          ArrayList<Shade> shades = new ArrayList<>();

          for (Shade otherShade : filteringConfiguration.shades().values()) {
            if (otherShade.relationship().compatibility().targetId == zoneId) {
              shades.add(otherShade);
            }
          }

          for (Shade otherShade : shades) {
            filteringConfiguration.removeShade(otherShade);
          }
        }

        /*
         * Add the shade in the configuration and check the option
         */
        filteringConfiguration.storeDisplayedPart(shade.copy());
        // The refresh must come after the shade is stored, because refreshSelection reads the
        // shades present in the copy.
        filteringConfiguration.furniture().optionManager().refreshSelection();

        return filteringConfiguration.furniture().optionManager().selected();

      default:
        return null;
    }
  }

  /**
   * Fills resultStrings for one candidate: first the shared base values, then each filtered field
   * k. Field k is recomputed from the chosen theme items, with the candidate's field k+1 as
   * include or exclude expression. Field k+1 is then overwritten with that expression, so its own
   * check compares the candidate value with itself. A filtered field at position 5 would read
   * field 6, which throws.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  private void preComputeStrings(
      Candidate candidate,
      Map<Integer, Catalog.OptionConfiguration.StringFieldContent> stringFieldToPreCompute,
      ProcessedData processedData,
      Map<Integer, String> computedStrings,
      Map<Integer, String> resultStrings) {
    // putAll restores the base values, and keys k and k+1 are rewritten below for every candidate,
    // so no value from an earlier candidate in the shared map is left behind.
    resultStrings.putAll(computedStrings);

    for (Map.Entry<Integer, Catalog.OptionConfiguration.StringFieldContent> shadeProcessing :
        stringFieldToPreCompute.entrySet()) {
      String preComputedStringValue = null;
      boolean doesExclude;
      boolean doesImplyInclusion;
      DataToProcess dataToProcess;
      TriMapper<ThemeItems, String, String, String> postProcessor;

      // Each WITH_EXCLUSION / WITH_INCLUSION pair selects the theme-item kind and the helper;
      // exactly one of doesExclude and doesImplyInclusion ends up true.
      switch (shadeProcessing.getValue()) {
        case ALL_SHADES_CATEGORIES_WITH_EXCLUSION:
        case ALL_SHADES_CATEGORIES_WITH_INCLUSION:
          dataToProcess = DataToProcess.ALL_THEME_ITEMS;
          doesExclude = shadeProcessing.getValue()
              == Catalog.OptionConfiguration.StringFieldContent.ALL_SHADES_CATEGORIES_WITH_EXCLUSION;
          doesImplyInclusion = shadeProcessing.getValue()
              == Catalog.OptionConfiguration.StringFieldContent.ALL_SHADES_CATEGORIES_WITH_INCLUSION;
          postProcessor = OptionManager::allShadeCategories;
          break;

        case ALL_SHADES_FAMILIES_WITH_EXCLUSION:
        case ALL_SHADES_FAMILIES_WITH_INCLUSION:
          dataToProcess = DataToProcess.ALL_THEME_ITEMS;
          doesExclude = shadeProcessing.getValue()
              == Catalog.OptionConfiguration.StringFieldContent.ALL_SHADES_FAMILIES_WITH_EXCLUSION;
          doesImplyInclusion = shadeProcessing.getValue()
              == Catalog.OptionConfiguration.StringFieldContent.ALL_SHADES_FAMILIES_WITH_INCLUSION;
          postProcessor = OptionManager::allShadeFamilies;
          break;

        case ALL_SHADES_REFERENCES_WITH_EXCLUSION:
        case ALL_SHADES_REFERENCES_WITH_INCLUSION:
          dataToProcess = DataToProcess.ALL_THEME_ITEMS;
          doesExclude = shadeProcessing.getValue()
              == Catalog.OptionConfiguration.StringFieldContent.ALL_SHADES_REFERENCES_WITH_EXCLUSION;
          doesImplyInclusion = shadeProcessing.getValue()
              == Catalog.OptionConfiguration.StringFieldContent.ALL_SHADES_REFERENCES_WITH_INCLUSION;
          postProcessor = OptionManager::allShadeReferences;
          break;

        case PARENT_SHADES_CATEGORIES_WITH_EXCLUSION:
        case PARENT_SHADES_CATEGORIES_WITH_INCLUSION:
          dataToProcess = DataToProcess.PARENT_THEME_ITEMS;
          doesExclude = shadeProcessing.getValue()
              == Catalog.OptionConfiguration.StringFieldContent.PARENT_SHADES_CATEGORIES_WITH_EXCLUSION;
          doesImplyInclusion = shadeProcessing.getValue()
              == Catalog.OptionConfiguration.StringFieldContent.PARENT_SHADES_CATEGORIES_WITH_INCLUSION;
          postProcessor = OptionManager::parentShadeCategories;
          break;

        case PARENT_SHADES_FAMILIES_WITH_EXCLUSION:
        case PARENT_SHADES_FAMILIES_WITH_INCLUSION:
          dataToProcess = DataToProcess.PARENT_THEME_ITEMS;
          doesExclude = shadeProcessing.getValue()
              == Catalog.OptionConfiguration.StringFieldContent.PARENT_SHADES_FAMILIES_WITH_EXCLUSION;
          doesImplyInclusion = shadeProcessing.getValue()
              == Catalog.OptionConfiguration.StringFieldContent.PARENT_SHADES_FAMILIES_WITH_INCLUSION;
          postProcessor = OptionManager::parentShadeFamilies;
          break;

        case PARENT_SHADES_REFERENCES_WITH_EXCLUSION:
        case PARENT_SHADES_REFERENCES_WITH_INCLUSION:
          dataToProcess = DataToProcess.PARENT_THEME_ITEMS;
          doesExclude = shadeProcessing.getValue()
              == Catalog.OptionConfiguration.StringFieldContent.PARENT_SHADES_REFERENCES_WITH_EXCLUSION;
          doesImplyInclusion = shadeProcessing.getValue()
              == Catalog.OptionConfiguration.StringFieldContent.PARENT_SHADES_REFERENCES_WITH_INCLUSION;
          postProcessor = OptionManager::parentShadeReferences;
          break;

        case STRUCTURE_SHADE_CATEGORIES_WITH_EXCLUSION:
        case STRUCTURE_SHADE_CATEGORIES_WITH_INCLUSION:
          dataToProcess = DataToProcess.STRUCTURE_THEME_ITEMS;
          doesExclude = shadeProcessing.getValue()
              == Catalog.OptionConfiguration.StringFieldContent.STRUCTURE_SHADE_CATEGORIES_WITH_EXCLUSION;
          doesImplyInclusion = shadeProcessing.getValue()
              == Catalog.OptionConfiguration.StringFieldContent.STRUCTURE_SHADE_CATEGORIES_WITH_INCLUSION;
          postProcessor = OptionManager::structureShadeCategories;
          break;

        case STRUCTURE_SHADE_FAMILIES_WITH_EXCLUSION:
        case STRUCTURE_SHADE_FAMILIES_WITH_INCLUSION:
          dataToProcess = DataToProcess.STRUCTURE_THEME_ITEMS;
          doesExclude = shadeProcessing.getValue()
              == Catalog.OptionConfiguration.StringFieldContent.STRUCTURE_SHADE_FAMILIES_WITH_EXCLUSION;
          doesImplyInclusion = shadeProcessing.getValue()
              == Catalog.OptionConfiguration.StringFieldContent.STRUCTURE_SHADE_FAMILIES_WITH_INCLUSION;
          postProcessor = OptionManager::structureShadeFamilies;
          break;

        case STRUCTURE_SHADE_REFERENCES_WITH_EXCLUSION:
        case STRUCTURE_SHADE_REFERENCES_WITH_INCLUSION:
          dataToProcess = DataToProcess.STRUCTURE_THEME_ITEMS;
          doesExclude = shadeProcessing.getValue()
              == Catalog.OptionConfiguration.StringFieldContent.STRUCTURE_SHADE_REFERENCES_WITH_EXCLUSION;
          doesImplyInclusion = shadeProcessing.getValue()
              == Catalog.OptionConfiguration.StringFieldContent.STRUCTURE_SHADE_REFERENCES_WITH_INCLUSION;
          postProcessor = OptionManager::structureShadeReferences;
          break;

        case SHADE_CATEGORIES_WITH_EXCLUSION:
        case SHADE_CATEGORIES_WITH_INCLUSION:
          dataToProcess = DataToProcess.MY_THEME_ITEMS;
          doesExclude = shadeProcessing.getValue()
              == Catalog.OptionConfiguration.StringFieldContent.SHADE_CATEGORIES_WITH_EXCLUSION;
          doesImplyInclusion = shadeProcessing.getValue()
              == Catalog.OptionConfiguration.StringFieldContent.SHADE_CATEGORIES_WITH_INCLUSION;
          postProcessor = OptionManager::ownShadeCategories;
          break;

        case SHADE_FAMILIES_WITH_EXCLUSION:
        case SHADE_FAMILIES_WITH_INCLUSION:
          dataToProcess = DataToProcess.MY_THEME_ITEMS;
          doesExclude = shadeProcessing.getValue()
              == Catalog.OptionConfiguration.StringFieldContent.SHADE_FAMILIES_WITH_EXCLUSION;
          doesImplyInclusion = shadeProcessing.getValue()
              == Catalog.OptionConfiguration.StringFieldContent.SHADE_FAMILIES_WITH_INCLUSION;
          postProcessor = OptionManager::ownShadeFamilies;
          break;

        case SHADE_REFERENCES_WITH_EXCLUSION:
        case SHADE_REFERENCES_WITH_INCLUSION:
          dataToProcess = DataToProcess.MY_THEME_ITEMS;
          doesExclude = shadeProcessing.getValue()
              == Catalog.OptionConfiguration.StringFieldContent.SHADE_REFERENCES_WITH_EXCLUSION;
          doesImplyInclusion = shadeProcessing.getValue()
              == Catalog.OptionConfiguration.StringFieldContent.SHADE_REFERENCES_WITH_INCLUSION;
          postProcessor = OptionManager::ownShadeReferences;
          break;

        default:
          throw new IllegalArgumentException(shadeProcessing.getValue() + " is not a supported pre computation !");
      }

      // The option value used as filter is stored in the field right after the pre computed one
      ThemeItems referenceShades = processedData.asThemeItems(dataToProcess);
      String optionValue = candidate.params.stringValue(shadeProcessing.getKey() + 1);
      String exclude = doesExclude ? optionValue : null;
      String include = doesImplyInclusion ? optionValue : null;
      // For example, with SHADE_FAMILIES_WITH_EXCLUSION on field 2 and string3 = "FRONT", field 2
      // becomes the families of this item's shades in zones that do not match the expression split
      // from "FRONT".
      preComputedStringValue = postProcessor.apply(referenceShades, include, exclude);
      resultStrings.put(shadeProcessing.getKey(), preComputedStringValue);
      resultStrings.put(shadeProcessing.getKey() + 1, optionValue);
    }
  }

  /**
   * Returns currentOption unchanged when nothing matched. With retainHighest and several matches,
   * an option replaces the kept one only when compareNullSafe of their price(null) returns -1, so
   * among equal prices the set's iteration order decides. Otherwise it takes the first element,
   * which is the only one when refreshSelection stopped at the first match.
   */
  private static Option selectOption(
      Set<Option> options, Option currentOption, boolean retainHighest) {
    if (!options.isEmpty()) {
      if (retainHighest && options.size() > 1) {
        Option highestOption = null;

        for (Option option : options) {
          if (highestOption == null
              || compareNullSafe(highestOption.price(null), option.price(null)) == -1) {
            highestOption = option;
          }
        }

        if (highestOption != null) {
          currentOption = highestOption;
        }
      } else {
        currentOption = options.iterator().next();
      }
    }

    return currentOption;
  }

  /**
   * Collects the theme items shown for an item, grouped by target. Shades, and items already
   * placed in the configuration, contribute their actual shades. Other items take, per zone, the
   * item the selected theme instance would place there. A null item or a missing theme instance
   * yields an empty ThemeItems.
   */
  private static ThemeItems themeItemsOf(Optionable optionable) {
    ThemeItems themeItems = new ThemeItems();

    if (optionable != null) {
      if (optionable.optionableType().equals(ModelType.shade)
          || optionable.isInConfiguration()) {
        Collection<Shade> shades = optionable.shadesOnItem();

        for (Shade shade : shades) {
          BaseTarget zone = shade.parentTarget();

          // Shades without a parent target are left out, since items are keyed by target.
          if (zone != null) {
            themeItems.add(zone, ThemeItem.of(shade));
          }
        }
      } else {

        /*
         * get the theme items of the selected theme
         */
        BaseThemeInstance themeInstance = optionable.themeInstance();

        // Items that are not Modifiable pass -1 as the parent id to the theme lookup.
        long parentItemId =
            optionable instanceof Modifiable ? ((Modifiable) optionable).idAsParent() : -1L;

        if (themeInstance != null) {
          for (Zone zone : optionable.zones()) {
            ThemeItem themeItem =
                themeInstance.itemOnTargetIdsOnly(zone, parentItemId);

            // Null items and items with an empty reference are left out, so they add nothing to
            // the joined strings.
            if (themeItem != null && !themeItem.rawReference().isEmpty()) {
              themeItems.add(zone, themeItem);
            }
          }
        }
      }
    }

    return themeItems;
  }

  /**
   * Appends candidates only before initialization; afterwards it throws IllegalStateException,
   * which keeps the sorted order from initialize intact.
   */
  public final void addCandidates(List<Candidate> candidates) {
    if (isInitialized) {
      throw new IllegalStateException("Cannot add candidates to an already initialized manager !");
    }
    if (this.candidates == null) {
      this.candidates = candidates;
    } else {
      this.candidates.addAll(candidates);
    }
  }

  /**
   * Replaces the target's candidates, selected option and initialized flag with this manager's
   * values. The target's list is cleared and refilled, so the two managers keep separate lists of
   * the same Candidate objects and share the selected Option instance.
   */
  public final void copyIn(OptionManager cible) {
    cible.candidates.clear();
    cible.candidates.addAll(candidates);
    cible.selectedOption = selectedOption;
    cible.isInitialized = isInitialized;
  }

  public final boolean hasCandidates() {
    return !candidates.isEmpty();
  }

  /**
   * Sorts the candidates with Candidate.compareTo, by parameters then option, which fixes which
   * candidate wins when the first match is kept.
   */
  public final void initialize() {
    isInitialized = true;
    Collections.sort(candidates);
  }

  /**
   * @return whether initialize was called, so that the candidates are complete
   */
  public final boolean isInitialized() {
    return isInitialized;
  }

  /**
   * Iterates through the list of candidates and tests their parameters against the currently computed fields, to find
   * the options matching the current configuration. When several options match, the highest price is kept if an
   * operator asks for it, else the first one. Fields with inclusion or exclusion are pre computed for each candidate:
   * the result map first gets the values used during the comparison, then the value of the option field.
   */
  public final void refreshSelection() {
    Set<Option> matchingOptions = new HashSet<>();
    // Resetting first means a refresh that matches nothing leaves DEFAULT_OPTION rather than an
    // earlier result.
    selectedOption = DEFAULT_OPTION;

    /*
     * Computing the current theme item instance (what the shade studio displays)
     */
    ThemeItems themeItems = themeItemsOf(optionable);

    /*
     * And the shade references of this current theme items
     */
    SortedSet<String> shadeReferences = new TreeSet<>();

    for (ThemeItem item : themeItems.all) {
      shadeReferences.add(item.rawReference());
    }
    // Joined references of this item's own shades, compared with each candidate's shadeReferences;
    // null when the item has no shades.
    String shadeReferencesStr = joinSortedStrings(shadeReferences);

    /*
     * Determine all the theme items we need for our data
     * + check if the first value should be kept
     */
    Set<DataToProcess> dataToProcess = new HashSet<>();
    boolean chooseHighestPrice = false;

    // Without a catalog no theme items are gathered and no field is computed, so every candidate
    // that passes the variant and shade filters also passes the field checks.
    if (optionable.catalog() != null)
    for (Catalog.OptionConfiguration.StringFieldConfiguration configuration :
        optionable.catalog().optionConfiguration().stringConfigurations()) {
      switch (configuration.stringContent) {
        case ACCESSORY_REFERENCE:
        case FURNITURE_REFERENCE:
        case STRUCTURE_REFERENCE:
        case ACCESSORIES_REFERENCES:
        case ACCESSORY_GENERIC_NAME:
          break;

        case ALL_SHADES_CATEGORIES:
        case ALL_SHADES_CATEGORIES_WITH_EXCLUSION:
        case ALL_SHADES_CATEGORIES_WITH_INCLUSION:
        case ALL_SHADES_FAMILIES:
        case ALL_SHADES_FAMILIES_WITH_EXCLUSION:
        case ALL_SHADES_FAMILIES_WITH_INCLUSION:
        case ALL_SHADES_REFERENCES:
        case ALL_SHADES_REFERENCES_WITH_EXCLUSION:
        case ALL_SHADES_REFERENCES_WITH_INCLUSION:
          dataToProcess.add(DataToProcess.ALL_THEME_ITEMS);
          break;

        case CONFIGURATION_SHADES_CATEGORIES:
          dataToProcess.add(DataToProcess.NO_CANDIDATES_THEME_ITEMS);
          break;

        case PARENT_SHADES_CATEGORIES:
        case PARENT_SHADES_CATEGORIES_WITH_EXCLUSION:
        case PARENT_SHADES_CATEGORIES_WITH_INCLUSION:
        case PARENT_SHADES_FAMILIES:
        case PARENT_SHADES_FAMILIES_WITH_EXCLUSION:
        case PARENT_SHADES_FAMILIES_WITH_INCLUSION:
        case PARENT_SHADES_REFERENCES:
        case PARENT_SHADES_REFERENCES_WITH_EXCLUSION:
        case PARENT_SHADES_REFERENCES_WITH_INCLUSION:
          dataToProcess.add(DataToProcess.PARENT_THEME_ITEMS);
          break;

        case STRUCTURE_SHADE_CATEGORIES:
        case STRUCTURE_SHADE_CATEGORIES_WITH_EXCLUSION:
        case STRUCTURE_SHADE_CATEGORIES_WITH_INCLUSION:
        case STRUCTURE_SHADE_FAMILIES:
        case STRUCTURE_SHADE_FAMILIES_WITH_EXCLUSION:
        case STRUCTURE_SHADE_FAMILIES_WITH_INCLUSION:
        case STRUCTURE_SHADE_REFERENCES:
        case STRUCTURE_SHADE_REFERENCES_WITH_EXCLUSION:
        case STRUCTURE_SHADE_REFERENCES_WITH_INCLUSION:
          dataToProcess.add(DataToProcess.STRUCTURE_THEME_ITEMS);
          break;

        case SHADE_CATEGORIES:
        case SHADE_CATEGORIES_WITH_EXCLUSION:
        case SHADE_CATEGORIES_WITH_INCLUSION:
        case SHADE_FAMILIES:
        case SHADE_FAMILIES_WITH_EXCLUSION:
        case SHADE_FAMILIES_WITH_INCLUSION:
        case SHADE_REFERENCES:
        case SHADE_REFERENCES_WITH_EXCLUSION:
        case SHADE_REFERENCES_WITH_INCLUSION:
          dataToProcess.add(DataToProcess.MY_THEME_ITEMS);
          break;

        default:
          break;
      }
      // One configuration whose operator asks for the highest price switches the whole selection
      // to that mode, which also disables the early break in the candidate loop.
      if (configuration.operator.chooseHighestPrice())
        chooseHighestPrice = true;
    }

    // Each kind is built once even when several fields use it, and its ThemeItems caches the
    // joined strings for the rest of this refresh.
    ProcessedData data = new ProcessedData();

    for (DataToProcess step : dataToProcess) {
      switch (step) {
        case MY_THEME_ITEMS:
          data.put(step, themeItems);
          break;

        case PARENT_THEME_ITEMS:
          // A null parent gives an empty ThemeItems through themeItemsOf.
          data.put(step, themeItemsOf(optionable.parentOptionable()));
          break;

        case STRUCTURE_THEME_ITEMS:
          data.put(step, themeItemsOf(optionable.linkedFurniture()));
          break;

        // Merges the theme items of every optionable returned by optionablesInConfig.
        case ALL_THEME_ITEMS:
          ThemeItems allShades = new ThemeItems();

          for (Optionable element : optionable.optionablesInConfig()) {
            allShades.add(themeItemsOf(element));
          }

          data.put(step, allShades);
          break;

        case NO_CANDIDATES_THEME_ITEMS:
          ThemeItems noCandidateShades = new ThemeItems();

          for (Optionable element : optionable.optionablesInConfig()) {
            // Keeps this item even if it has candidates, plus every item whose manager has none,
            // reading the other managers' lists directly.
            if (element == optionable || element.optionManager().candidates.isEmpty()) {
              noCandidateShades.add(themeItemsOf(element));
            }
          }

          data.put(step, noCandidateShades);
          break;

        default:
          throw new IllegalArgumentException("Unsupported data to process " + dataToProcess);
      }
    }
    FurnitureVariant variant = optionable.furnitureVariant();
    // A null variant matches only candidates that have no variant.
    String currentVariant = variant == null ? null : variant.reference();

    /*
     * Any option manager uses both number fields and string fields
     */
    Map<Integer, Catalog.OptionConfiguration.StringFieldContent> preComputedStringContents =
        new HashMap<>();
    // This call also fills preComputedStringContents, so it must run before the candidate loop
    // that reads it.
    Map<Integer, String> computedStrings =
        computeStringValues(optionable, data, preComputedStringContents);
    Map<Integer, String> resultingStrings = new HashMap<>(computedStrings.size());
    Map<Integer, Double> computedNumbers = computeNumberValues(optionable);

    /*
     * skip the candidates bound to another variant
     */
    for (Candidate candidate : candidates) {
      // A candidate with a null variant accepts any variant; one bound to "V2" is skipped when the
      // current variant is "V1" or absent.
      if (candidate.params.variant != null
          && !candidate.params.variant.equals(currentVariant)) {
        continue;
      }

      /*
       * or to other shade references
      */
      if (candidate.params.shadeReferences != null
          && !candidate.params.shadeReferences.equals(shadeReferencesStr)) {
        continue;
      }
      // Must run before the field checks, because areStringFieldsValid reads the per-candidate
      // resultingStrings.
      preComputeStrings(candidate, preComputedStringContents, data, computedStrings, resultingStrings);

      if (areStringFieldsValid(candidate.params, resultingStrings)
          && areNumberFieldsValid(
          candidate.params, computedNumbers)) {
        // Options are kept in a set, so equal options reached through several candidates count
        // once.
        matchingOptions.add(candidate.option);

        // In first-match mode the loop ends here, so matchingOptions holds at most one option.
        if (!chooseHighestPrice) {
          break;
        }
      }
    }

    /*
     * Take the first matching option, or the highest priced one when required
     */
    selectedOption = selectOption(matchingOptions, selectedOption, chooseHighestPrice);
    // Runs on whichever option was chosen, including the shared DEFAULT_OPTION, before any extra
    // action changes its price or ecotax.
    selectedOption.resetModifications();

    /*
     * custom post processing of the selected option
     */
    if (selectedOption != DEFAULT_OPTION) {
      if (optionable.catalog() == null) {
        return;
      }
      OptionConfiguration optionConfiguration = optionable.catalog().optionConfiguration();

      // Extra actions run in the order the catalog lists them; any kind other than the
      // price-dividing one throws.
      for (final ExtraAction extraAction : optionConfiguration.allExtraActions()) {
        BigDecimal price = selectedOption.price(null);
        BigDecimal ecotax = selectedOption.ecotax(null);

        switch (extraAction) {
          // Spreads the option's price over the parent's shades that have candidates. Price and,
          // when present, ecotax are divided by that count to three decimals with half-even
          // rounding, so 100 over 3 shades gives 33.333. Without a price, a parent or a qualifying
          // shade, nothing changes.
          case CHATEAUDAX_PRICE_MODIFIER:
            if (price == null) {
              break;
            }
            Optionable furniture = optionable.parentOptionable();

            if (furniture == null) {
              break;
            }
            int shadesCount = 0;

            for (Shade shade : furniture.shadesOnItem()) {
              if (shade.optionManager().hasCandidates()) {
                shadesCount++;
              }
            }

            if (shadesCount <= 0) {
              break;
            }
            BigDecimal referenceDivisionFactor = BigDecimal.valueOf(shadesCount);
            int scale = 3;
            selectedOption.modifyPrice(price.divide(referenceDivisionFactor, scale, BigDecimal.ROUND_HALF_EVEN));

            if (ecotax == null) {
              break;
            }
            selectedOption.modifyEcotax(
                ecotax.divide(referenceDivisionFactor, scale, BigDecimal.ROUND_HALF_EVEN));

            break;

          default:
            throw new IllegalArgumentException("Unsupported extra action : " + extraAction);
        }
      }
    }
  }

  /**
   * Returns the option from the last refreshSelection or copyIn, or DEFAULT_OPTION before either
   * has run.
   */
  public final Option selected() {
    return selectedOption;
  }

  /**
   * The kinds of theme items that can be gathered before matching the candidates.
   */
  public enum DataToProcess {
    ALL_THEME_ITEMS,
    MY_THEME_ITEMS,
    PARENT_THEME_ITEMS,
    STRUCTURE_THEME_ITEMS,
    NO_CANDIDATES_THEME_ITEMS
  }

  /**
   * A map of shade results.
   */
  public static class ThemeItems {
    /**
     * These keys select both the cache bucket and the value extracted in shadeInfo; any other key
     * throws there.
     */
    private static final String CATEGORIES = "categories";
    private static final String FAMILIES = "families";
    private static final String REFERENCES = "references";
    /**
     * Items per target; shadeInfo filters on these targets, so only items stored here count toward
     * joined strings.
     */
    private final Map<BaseTarget, Set<ThemeItem>> themeItems = new HashMap<>();
    /**
     * Flat union of every item, used for the item's own reference string and for isEmpty.
     */
    private final Set<ThemeItem> all = new HashSet<>();
    /**
     * Results by kind and by (include, exclude) pair; entries are never cleared, so items added
     * after a query are not reflected in later results.
     */
    private final Map<String, Map<Pair2<String, String>, String>> cachedResults = new HashMap<>();

    private ThemeItems() {
    }

    /**
     * Records the item under its target and in the flat set; equal items collapse into one.
     */
    private void add(BaseTarget target, ThemeItem shade) {
      Set<ThemeItem> shades = themeItems.get(target);

      if (shades == null) {
        shades = new HashSet<>();
        themeItems.put(target, shades);
      }
      shades.add(shade);
      all.add(shade);
    }

    private boolean isEmpty() {
      return all.isEmpty();
    }

    private String shadeCategories() {
      return shadeCategories(null, null);
    }

    private String shadeFamilies() {
      return shadeInfo(FAMILIES, null, null);
    }

    /**
     * Builds a sorted, '|'-joined string of categories, families or references from items whose
     * zone passes the filters, and caches it by kind and filter pair. It returns null when there
     * are no targets or when nothing survives filtering. Every target key is cast to Zone.
     */
    private String shadeInfo(String cacheKey, String includeExpr, String excludeExpr) {
      if (themeItems.isEmpty()) {
        return null;
      }
      Map<Pair2<String, String>, String> cache = cachedResults.get(cacheKey);

      if (cache == null) {
        cache = new HashMap<>();
        cachedResults.put(cacheKey, cache);
      }

      Pair2<String, String> inKey = new Pair2<>(includeExpr, excludeExpr);
      String result;

      // containsKey is used instead of a null check, so cached null results are reused too.
      if (cache.containsKey(inKey)) {
        result = cache.get(inKey);
      } else {
        SortedSet<String> infoToProcess = new TreeSet<>();
        Set<String> includes = StringUtils.splitToSet(includeExpr);
        Set<String> excludes = StringUtils.splitToSet(excludeExpr);

        for (Map.Entry<BaseTarget, Set<ThemeItem>> entry : themeItems.entrySet()) {
          Zone shadeZone = (Zone) entry.getKey();

          /*
           * Specific case for non overridable zones
           */
          if (ModelConfiguration.areNonOverridableZoneIgnoredForPrice && !shadeZone.overridable()) {
            continue;
          }

          // When an include set is given, a zone is kept only if it matches it; an exclude set
          // drops matching zones.
          if (includes != null && !shadeZone.matches(includes)) {
            continue;
          }

          if (excludes != null && shadeZone.matches(excludes)) {
            continue;
          }

          for (ThemeItem shade : entry.getValue()) {
            switch (cacheKey) {
              case CATEGORIES:
                infoToProcess.addAll(shade.categories());
                break;

              case FAMILIES:
                // Empty families are skipped so they add no blank entries to the joined string.
                if (!shade.family().isEmpty()) {
                  infoToProcess.add(shade.family());
                }
                break;

              case REFERENCES:
                infoToProcess.add(shade.rawReference());
                break;

              default:
                throw new IllegalArgumentException("Unsupported type " + cacheKey);
            }
          }
        }
        result = OptionManager.joinSortedStrings(infoToProcess);
        cache.put(inKey, result);
      }

      return result;
    }

    private String shadeReferences() {
      return shadeInfo(REFERENCES, null, null);
    }

    public final String shadeCategories(String includeExpr, String excludeExpr) {
      return shadeInfo(CATEGORIES, includeExpr, excludeExpr);
    }

    public final String shadeFamilies(String includeExpr, String excludeExpr) {
      return shadeInfo(FAMILIES, includeExpr, excludeExpr);
    }

    public final String shadeReferences(String includeExpr, String excludeExpr) {
      return shadeInfo(REFERENCES, includeExpr, excludeExpr);
    }

    /**
     * Merges another ThemeItems into this one as a union per target; the cache is not touched.
     */
    private void add(ThemeItems shades) {
      all.addAll(shades.all);

      for (Map.Entry<BaseTarget, Set<ThemeItem>> entry : shades.themeItems.entrySet()) {
        Set<ThemeItem> srcShades = themeItems.get(entry.getKey());

        if (srcShades == null) {
          themeItems.put(entry.getKey(), entry.getValue());
        } else {
          srcShades.addAll(entry.getValue());
        }
      }
    }
  }

  /**
   * Processed data by shades
   */
  public static class ProcessedData {
    private final Map<DataToProcess, Object> processedData = new HashMap<>();

    private ProcessedData() {
    }

    /**
     * Returns null for a kind that was never stored; computeStringValues would then throw
     * NullPointerException, so the stored kinds must cover every configured field.
     */
    private ThemeItems asThemeItems(DataToProcess type) {
      return (ThemeItems) processedData.get(type);
    }

    private void put(DataToProcess type, Object data) {
      processedData.put(type, data);
    }
  }

  /**
   * Match criteria of one candidate: item id, optional variant and shade references, and up to
   * five string and five number values, where null means no constraint on that field.
   */
  public static class OptionParams implements Comparable<OptionParams>, Serializable {
    public final long itemId;
    public String variant;
    public String string1;
    public String string2;
    public String string3;
    public String string4;
    public String string5;
    public String shadeReferences;
    public Double number1;
    public Double number2;
    public Double number3;
    public Double number4;
    public Double number5;
    /**
     * Filled lazily by hashCode and never cleared, so the public fields must not change once the
     * params have been hashed, for example after being added to a HashSet.
     */
    public Integer cachedHashcode;

    public OptionParams(long itemId) {
      this.itemId = itemId;
    }

    /**
     * Maps positions 1 to 5 to the matching field; any other position throws.
     */
    private Double numberValue(int position) {
      switch (position) {
        case 1:
          return number1;

        case 2:
          return number2;

        case 3:
          return number3;

        case 4:
          return number4;

        case 5:
          return number5;

        default:
          throw new IllegalArgumentException("Unsupported number field id : " + position);
      }
    }

    private String stringValue(int position) {
      switch (position) {
        case 1:
          return string1;

        case 2:
          return string2;

        case 3:
          return string3;

        case 4:
          return string4;

        case 5:
          return string5;

        default:
          throw new IllegalArgumentException("Unsupported string field id : " + position);
      }
    }

    /**
     * Compares the cached hash first as a quick rejection, then every field with null-safe
     * equality.
     */
    @Override
    public boolean equals(Object aThat) {
      if (aThat == null || aThat.getClass() != this.getClass()) {
        return false;
      }
      OptionParams that = (OptionParams) aThat;

      if (!(equalsNullSafe(this.hashCode(), that.hashCode()))) {
        return false;
      }

      if (!(equalsNullSafe(itemId, that.itemId))) {
        return false;
      }

      if (!(equalsNullSafe(variant, that.variant))) {
        return false;
      }

      if (!(equalsNullSafe(shadeReferences, that.shadeReferences))) {
        return false;
      }

      if (!(equalsNullSafe(string1, that.string1))) {
        return false;
      }

      if (!(equalsNullSafe(string2, that.string2))) {
        return false;
      }

      if (!(equalsNullSafe(string3, that.string3))) {
        return false;
      }

      if (!(equalsNullSafe(string4, that.string4))) {
        return false;
      }

      if (!(equalsNullSafe(string5, that.string5))) {
        return false;
      }

      if (!(equalsNullSafe(number1, that.number1))) {
        return false;
      }

      if (!(equalsNullSafe(number2, that.number2))) {
        return false;
      }

      if (!(equalsNullSafe(number3, that.number3))) {
        return false;
      }

      if (!(equalsNullSafe(number4, that.number4))) {
        return false;
      }

      if (!(equalsNullSafe(number5, that.number5))) {
        return false;
      }

      return true;
    }

    @Override
    public int hashCode() {
      if (cachedHashcode == null) {
        cachedHashcode = 0;
        cachedHashcode = combineHash(cachedHashcode, itemId);
        cachedHashcode = combineHash(cachedHashcode, variant);
        cachedHashcode = combineHash(cachedHashcode, shadeReferences);
        cachedHashcode = combineHash(cachedHashcode, string1);
        cachedHashcode = combineHash(cachedHashcode, string2);
        cachedHashcode = combineHash(cachedHashcode, string3);
        cachedHashcode = combineHash(cachedHashcode, string4);
        cachedHashcode = combineHash(cachedHashcode, string5);
        cachedHashcode = combineHash(cachedHashcode, number1);
        cachedHashcode = combineHash(cachedHashcode, number2);
        cachedHashcode = combineHash(cachedHashcode, number3);
        cachedHashcode = combineHash(cachedHashcode, number4);
        cachedHashcode = combineHash(cachedHashcode, number5);
      }

      return cachedHashcode;
    }

    /**
     * Orders by item id, variant, shade references, strings 1 to 5, then numbers 1 to 5;
     * initialize sorts the candidates by this order.
     */
    @Override
    public int compareTo(OptionParams that) {
      int result;

      result = compareNullSafe(itemId, that.itemId);

      if (result == 0) {
        result = CommonUtils.compareStrings(variant, that.variant);
      }

      if (result == 0) {
        result = CommonUtils.compareStrings(shadeReferences, that.shadeReferences);
      }

      if (result == 0) {
        result = CommonUtils.compareStrings(string1, that.string1);
      }

      if (result == 0) {
        result = CommonUtils.compareStrings(string2, that.string2);
      }

      if (result == 0) {
        result = CommonUtils.compareStrings(string3, that.string3);
      }

      if (result == 0) {
        result = CommonUtils.compareStrings(string4, that.string4);
      }

      if (result == 0) {
        result = CommonUtils.compareStrings(string5, that.string5);
      }

      if (result == 0) {
        result = compareNullSafe(number1, that.number1);
      }

      if (result == 0) {
        result = compareNullSafe(number2, that.number2);
      }

      if (result == 0) {
        result = compareNullSafe(number3, that.number3);
      }

      if (result == 0) {
        result = compareNullSafe(number4, that.number4);
      }

      if (result == 0) {
        result = compareNullSafe(number5, that.number5);
      }

      return result;
    }
  }

  /**
   * Pairs an option with its match parameters; equals, hashCode and compareTo use both, with
   * params compared before the option.
   */
  public static final class Candidate implements Comparable<Candidate>, Serializable {
    public final Option option;
    public final OptionParams params;

    public Candidate(Option option, OptionParams params) {
      this.option = option;
      this.params = params;
    }

    @Override
    public boolean equals(Object aThat) {
      // Requires the exact Candidate class, consistent with the class being final.
      if (aThat == null || aThat.getClass() != Candidate.class) {
        return false;
      }
      Candidate that = (Candidate) aThat;

      if (!(equalsNullSafe(params, that.params))) {
        return false;
      }

      if (!(equalsNullSafe(option, that.option))) {
        return false;
      }

      return true;
    }

    @Override
    public int hashCode() {
      int result = 0;
      result = combineHash(result, params);
      result = combineHash(result, option);

      return result;
    }

    @Override
    public int compareTo(Candidate that) {
      int result;

      result = this.params.compareTo(that.params);

      if (result == 0) {
        result = this.option.compareTo(that.option);
      }

      return result;
    }
  }
}
