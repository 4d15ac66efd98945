/*
 * Indexes the raw configuration JSON into lookup maps when built, then creates configurations,
 * parts and themes from those indexed elements when asked. The constructor reads shades,
 * accessories, shade categories and themes before the link lists, because fillLinks looks up part
 * elements by id in the maps that readParts fills. A part is found by id, internal reference or
 * config choice, and is returned only if the links list the wanted target for it. As
 * configurations change, parts are also collected into download and unload queues, using the
 * handler from Model when one is set.
 */
package com.talrerel.osmose.core.model.reader;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.ConfigurationCreator;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.Optionable;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.ConfigurationConverter;
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.PartToDisplay;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.ShadeCategory;
import com.talrerel.osmose.core.model.objects.server.Theme;
import com.talrerel.osmose.core.model.objects.server.Zone;
import com.talrerel.osmose.core.model.reader.data.ConfigurationRawData;
import com.talrerel.osmose.core.model.reader.data.MagentoOptionData;
import com.talrerel.osmose.core.model.reader.data.OptionsData;
import com.talrerel.osmose.core.model.reader.parsers.FurnitureParser;
import com.talrerel.osmose.core.model.reader.parsers.ModelableOverrideParser;
import com.talrerel.osmose.core.model.reader.parsers.PartParser;
import com.talrerel.osmose.core.model.reader.parsers.StructureParser;
import com.talrerel.osmose.core.model.reader.parsers.ThemeParser;

import app.common.Pair2;
import app.common.StringUtils;
import app.common.function.Mapper;
import app.common.json.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigCreatorImpl implements ConfigurationCreator {
  public final ConfigurationRawData json;
  public final OptionsData options;
  public final boolean enableI3DB;
  public final Element furnitureResult;
  /**
   * Keyed by magento_id; a later option with the same id replaces the earlier one.
   */
  public final Map<String, MagentoOptionData> magentoOptions = new HashMap<>();

  private final HashMap<Long, Element> accessoriesById = new HashMap<>();
  /**
   * Parts without an internal reference are stored under a null key, which HashMap allows.
   */
  private final HashMap<String, List<Element>> accessoriesByInternalRef = new HashMap<>();
  private final HashMap<String, List<Element>> accessoriesByConfigChoice = new HashMap<>();
  /**
   * Location id to the accessory elements linked to it; the reverse map holds each accessory's
   * linked location ids and is what compatibility checks use.
   */
  private final HashMap<Long, List<Element>> accessoriesByLocation = new HashMap<>();
  private final HashMap<Long, List<Long>> locationsByAccessory = new HashMap<>();

  private final HashMap<Long, Element> shadesById = new HashMap<>();
  private final HashMap<String, List<Element>> shadesByInternalRef = new HashMap<>();
  private final HashMap<String, List<Element>> shadesByConfigChoice = new HashMap<>();
  /**
   * The shade and zone maps mirror the accessory and location maps above, filled from dressing
   * links instead of assembly links.
   */
  private final HashMap<Long, List<Element>> shadesByZone = new HashMap<>();
  private final HashMap<Long, List<Long>> zonesByShade = new HashMap<>();

  private final HashMap<Long, Element> shadeCategoriesById = new HashMap<>();
  private final HashMap<Long, Element> themesById = new HashMap<>();
  private final HashMap<String, List<Element>> themesByConfigChoice = new HashMap<>();

  /**
   * Built on the first call with whatever configuration is passed; later calls return the same
   * list whatever configuration they get.
   */
  private ArrayList<ShadeCategory> cachedShadeCategories;
  private ArrayList<Theme> cachedThemes;

  /**
   * Keyed by part type and id, so a shade and an accessory with the same id stay separate.
   */
  public final Map<Pair2<ModelType, Long>, BasePart<?>> partsToDownload = new HashMap<>();
  public final Map<Pair2<ModelType, Long>, BasePart<?>> partsToUnload = new HashMap<>();

  private void fillLinks(final List<Element> links) {
    for (final Element link : links) {
      final HashMap<Long, List<Element>> targetParents;
      final HashMap<Long, List<Long>> targetTargets;
      final HashMap<Long, Element> parts;
      final String partIdStr;
      final String targetIdStr;
      // A link with a dressing_id is a shade-to-zone link; every other link is treated as an
      // accessory-to-location link.
      if (link.findChild("dressing_id") != null) {
        targetParents = shadesByZone;
        targetTargets = zonesByShade;
        parts = shadesById;
        partIdStr = "shade_id";
        targetIdStr = "zone_id";
      } else {
        targetParents = accessoriesByLocation;
        targetTargets = locationsByAccessory;
        parts = accessoriesById;
        partIdStr = "accessory_id";
        targetIdStr = "accessorization_location_id";
      }

      // Missing ids read as 0, so such links are indexed under id 0.
      final long partId = link.getLongOrZero(partIdStr);
      final long targetId = link.getLongOrZero(targetIdStr);
      // The target's list is created even when the part element is unknown, so a target can map to
      // an empty list, which the overridable checks count as zero parts.
      List<Element> targetParent = targetParents.get(targetId);
      if (targetParent == null) {
        targetParent = new ArrayList<>();
        targetParents.put(targetId, targetParent);
      }
      final Element child = parts.get(partId);
      if (child != null) {
        targetParent.add(child);
      }

      // Compatibility is recorded whether or not the part element exists, and a repeated link adds
      // the target id again.
      List<Long> targetTarget = targetTargets.get(partId);
      if (targetTarget == null) {
        targetTarget = new ArrayList<>();
        targetTargets.put(partId, targetTarget);
      }
      targetTarget.add(targetId);
    }
  }

  private Element findPart(final PartToDisplay partToDisplay) {
    switch (partToDisplay.type) {
      case ACCESSORIES:
        return findPartInternal(
            partToDisplay,
            accessoriesById,
            accessoriesByInternalRef,
            accessoriesByConfigChoice,
            locationsByAccessory
        );
      case SHADES:
        return findPartInternal(
            partToDisplay,
            shadesById,
            shadesByInternalRef,
            shadesByConfigChoice,
            zonesByShade
        );
      default:
        throw new IllegalArgumentException("Unknown part type : " + partToDisplay.type);
    }
  }

  /**
   * With an explicit part id, returns that element only if its links list the target. Otherwise it
   * looks up every element sharing the text under config choice or internal reference and returns
   * the first compatible one in read order, or null.
   */
  private Element findPartInternal(
      final PartToDisplay partToDisplay,
      final HashMap<Long, Element> partsById,
      final HashMap<String, List<Element>> partsInternalRef,
      final HashMap<String, List<Element>> partsConfigChoice,
      final HashMap<Long, List<Long>> partTargets
  ) {
    final long targetId = partToDisplay.partInstance.compatibility().targetId;
    if (partToDisplay.partId != null) {
      return isCompatible(partToDisplay.partId, targetId, partTargets)
          ? partsById.get(partToDisplay.partId)
          : null;
    } else {
      final String partAsText = partToDisplay.partAsText;
      final List<Element> parts = partToDisplay.usesConfigChoice
          ? partsConfigChoice.get(partAsText)
          : partsInternalRef.get(partAsText);
      if (parts == null) {
        return null;
      }
      for (final Element p : parts) {
        if (isCompatible(p.getLongOrZero("id"), targetId, partTargets)) {
          return p;
        }
      }
      return null;
    }
  }

  private boolean isCompatible(
      final long partId,
      final long targetId,
      final HashMap<Long, List<Long>> partTargets
  ) {
    final List<Long> compatibility = partTargets.get(partId);
    // A part that appears in no link is never compatible with any target.
    return compatibility != null && compatibility.contains(targetId);
  }

  private ConfigCreatorImpl(final ConfigurationRawData json) {
    this.json = json;
    final Element withDefaults = json.withDefaults;
    options = new OptionsData(withDefaults);
    enableI3DB = withDefaults.getBooleanOrTrue("enable_i3db_version");
    furnitureResult = json.withDefaults.getFirstChild("furniture");

    // Parts must be indexed before fillLinks runs, or links would find no elements and the target
    // lists would stay empty.
    readParts(withDefaults.getChildArray("shades"), shadesById, shadesByInternalRef,
        shadesByConfigChoice);
    readParts(withDefaults.getChildArray("accessories"), accessoriesById, accessoriesByInternalRef,
        accessoriesByConfigChoice);
    readShadeCategories(withDefaults.getChildArray("shade_categories"), shadeCategoriesById);
    readThemes(withDefaults.getChildArray("themes"), themesById, themesByConfigChoice);
    fillLinks(withDefaults.getFirstChild("dressing_links").getArrayItems());
    fillLinks(withDefaults.getFirstChild("assembly_links").getArrayItems());
    // Each option keeps only its magento_id and location.
    for (final Element element : withDefaults.getFirstChild("magento_options")
        .getArrayItems()) {
      final String _id = element.getStringOrNull("magento_id");
      element.getStringOrNull("opt_type");
      final String _location = element.getStringOrNull("location");
      magentoOptions.put(_id, new MagentoOptionData(_id, _location));
    }
  }

  private static void readParts(
      final List<Element> parts,
      final HashMap<Long, Element> partsById,
      final HashMap<String, List<Element>> partsInternalRef,
      final HashMap<String, List<Element>> partsConfigChoice
  ) {
    // Every part is indexed by id and internal reference; config choices are added only when the
    // attribute yields a set.
    for (final Element child : parts) {
      partsById.put(child.getLongChild("id").longValue(), child);
      final String internalRefStr = child.getStringOrNull("internal_reference");
      List<Element> internalRefItems = partsInternalRef.get(internalRefStr);
      if (internalRefItems == null) {
        internalRefItems = new ArrayList<>();
        partsInternalRef.put(internalRefStr, internalRefItems);
      }
      internalRefItems.add(child);

      final String configChoiceAttribute = child.getAttributeOrNull("config_choice");
      // A part is added under each choice in the set, so one element can be found through several
      // choices.
      final Set<String> choices = StringUtils.splitToSet(StringUtils.trimPipeSegments(configChoiceAttribute));
      // A null set leaves the part reachable only by id and internal reference.
      if (choices == null) {
        continue;
      }
      for (final String choice : choices) {
        List<Element> target = partsConfigChoice.get(choice);
        if (target == null) {
          target = new ArrayList<>();
          partsConfigChoice.put(choice, target);
        }

        target.add(child);
      }
    }
  }

  private static void readShadeCategories(
      final List<Element> shadeCategories,
      final HashMap<Long, Element> shadeCategoriesById
  ) {
    for (final Element child : shadeCategories) {
      shadeCategoriesById.put(child.getLongChild("id").longValue(), child);
    }
  }

  private static void readThemes(
      final List<Element> themes,
      final HashMap<Long, Element> themesById,
      final HashMap<String, List<Element>> themesByConfigChoice
  ) {
    for (final Element child : themes) {
      // Themes are indexed by id and by each config choice, with no internal-reference map.
      themesById.put(child.getLongChild("id").longValue(), child);

      final String configChoiceAttribute = child.getAttributeOrNull("config_choice");
      final Set<String> choices = StringUtils.splitToSet(StringUtils.trimPipeSegments(configChoiceAttribute));
      if (choices == null) {
        continue;
      }
      for (final String choice : choices) {
        List<Element> target = themesByConfigChoice.get(choice);
        if (target == null) {
          target = new ArrayList<>();
          themesByConfigChoice.put(choice, target);
        }
        target.add(child);
      }
    }
  }

  public static ConfigCreatorImpl newInstance(final ConfigurationRawData json) {
    return new ConfigCreatorImpl(json);
  }

  /**
   * Returns an empty list when no parts are linked to the target, the parent instance is not
   * found, or the target is missing or not overridable. Otherwise every linked element is parsed
   * against one PartInstance built for that target. PART is cast unchecked, so callers must pair
   * SHADES with Shade and ACCESSORIES with Accessory, as the two public wrappers do.
   */
  private <PART> List<PART> partsOnParentAndTarget(
      final Configuration configuration,
      final long partId,
      final long locationId,
      final Modifiable.ModifiableType type
  ) {
    final List<Element> elements = type == Modifiable.ModifiableType.SHADES
        ? shadesByZone.get(locationId)
        : accessoriesByLocation.get(locationId);
    if (elements == null) {
      return new ArrayList<>();
    }

    final Modifiable parentModifiable = configuration.modifiableForInstanceId(partId, false);
    if (parentModifiable == null) {
      return new ArrayList<>();
    }

    final BaseTarget target = parentModifiable.targets(type).get(locationId);
    if (target == null || !target.overridable()) {
      return new ArrayList<>();
    }

    final List<PART> result = new ArrayList<>();
    // The target is cast to Zone for shades and to AssemblyLocation otherwise, which relies on the
    // parent's targets for each type holding that class.
    final PartInstance partInstance = type == Modifiable.ModifiableType.SHADES
        ? PartInstance.from(configuration, parentModifiable, (Zone) target)
        : PartInstance.from(configuration, parentModifiable, (AssemblyLocation) target);
    for (final Element e : elements) {
      //noinspection unchecked
      result.add((PART) (type == Modifiable.ModifiableType.SHADES
          ? PartParser.readShade(this, configuration, e, partInstance)
          : PartParser.readAccessory(this, configuration, e, partInstance)));
    }
    return result;
  }

  @SuppressWarnings("unused")
  public void addAlreadyRemovedParts(
      final Configuration configuration,
      final List<BasePart<?>> alreadyRemoved
  ) {
    if (alreadyRemoved == null) {
      return;
    }
    // A removed part is queued for unload only if the configuration no longer holds it and it is
    // not already queued. It is always taken off the download queue, so a part added and removed
    // in the same round is not downloaded.
    for (final BasePart<?> part : alreadyRemoved) {
      final Pair2<ModelType, Long> key = new Pair2<>(part.partType(), part.id());
      if (!configuration.containsPart(part) && !partsToUnload.containsKey(key)) {
        partsToUnload.put(key, part);
      }
      partsToDownload.remove(key);
    }
  }

  @SuppressWarnings("unused")
  public List<ShadeCategory> allShadeCategories(final Configuration configuration) {
    if (cachedShadeCategories == null) {
      cachedShadeCategories = new ArrayList<>();
      // Categories whose parse gives null are dropped; order follows HashMap iteration, which is
      // not defined.
      for (final Element element : shadeCategoriesById.values()) {
        final ShadeCategory shadeCategory = PartParser.readShadeCategory(this, configuration, element);
        if (shadeCategory != null) {
          cachedShadeCategories.add(shadeCategory);
        }
      }
    }
    return cachedShadeCategories;
  }

  public List<Theme> allThemes(final Configuration configuration) {
    if (cachedThemes == null) {
      cachedThemes = new ArrayList<>();
      // Each theme is built by id through createTheme and linked to the configuration before it is
      // cached; themes that fail to parse are skipped.
      for (final Long id : themesById.keySet()) {
        final Theme theme = createTheme(configuration, id, null);
        if (theme != null) {
          theme.linkTo(configuration);
          cachedThemes.add(theme);
        }
      }
    }
    return cachedThemes;
  }

  @Override
  public Configuration createConfiguration(
      final String lastThemeChoice,
      final List<Mapper<Configuration, Theme>> logger,
      final boolean linkToCatalog
  ) {
    final Configuration configuration = new Configuration();
    configuration.setFurniture(FurnitureParser.readFurniture(this));
    // When a default config id exists and catalog linking is asked for, a new configuration is
    // built from that id and returned, and the one started here is dropped.
    if (linkToCatalog && configuration.furniture().defaultConfigId != null) {
      return ConfigurationConverter.readConfigurationId(
          configuration.furniture().defaultConfigId,
          this,
          logger,
          true
      );
    }
    // Options, structure, modelable overrides and themes are then read in this order into the same
    // configuration object.
    options.fill(configuration, configuration.furniture());
    configuration.setStructure(StructureParser.readStructure(this, configuration));
    ModelableOverrideParser.loadModelableOverrides(
        configuration, configuration.furniture(), furnitureResult);
    ThemeParser.readThemeAndAssemblyTheme(this, configuration, logger);
    return configuration;
  }

  @Override
  public BasePart<?> createPart(final Configuration configuration, final PartToDisplay partToDisplay) {
    // Gives null when no element matches or the match is not linked to the wanted target.
    final Element e = findPart(partToDisplay);
    if (e == null) {
      return null;
    }
    switch (partToDisplay.type) {
      case ACCESSORIES:
        return PartParser.readAccessory(this, configuration, e, partToDisplay.partInstance);
      case SHADES:
        return PartParser.readShade(this, configuration, e, partToDisplay.partInstance);
      default:
        throw new IllegalArgumentException("Unknown part type : " + partToDisplay.type);
    }
  }

  @Override
  public Theme createTheme(
      final Configuration configuration,
      final Long id,
      final String configChoice
  ) {
    final Element e;
    // The id wins; configChoice is used only when id is null, and then the first theme indexed
    // under that choice is taken.
    if (id != null) {
      e = themesById.get(id);
    } else {
      final List<Element> elements = themesByConfigChoice.get(configChoice);
      e = elements == null || elements.isEmpty() ? null : elements.get(0);
    }
    // requireCatalog is called only once a theme element has been found.
    return e == null ? null
        : ThemeParser.readTheme(this, configuration.requireCatalog(), e);
  }

  public boolean isLocationOverridable(
      final long locationId,
      final boolean isOverridable,
      final boolean linkedToMagento
  ) {
    if (!isOverridable) {
      return false;
    }
    final List<Element> elements = accessoriesByLocation.get(locationId);
    // True when two or more accessories are linked, or exactly one and the location is linked to
    // Magento; 0 accessories, or 1 without the Magento link, give false.
    return (elements == null ? 0 : elements.size()) > 0 && ((elements == null ? 0 : elements.size()) != 1 || linkedToMagento);
  }

  public boolean isZoneOverridable(final long zoneId, final boolean isOverridable) {
    if (!isOverridable) {
      return false;
    }
    final List<Element> elements = shadesByZone.get(zoneId);
    // A zone needs at least two linked shades, since a single shade leaves nothing to switch to.
    return elements != null && elements.size() >= 2;
  }

  @Override
  public void onConfigurationReady(final Configuration configuration) {
    for (final Optionable optionable : configuration.currentOptionables()) {
      optionable.optionManager().refreshSelection();
    }
  }

  @Override
  public void onNonFatalError(final Throwable e) {
    final ConfigurationCreatorExternalHandler externalHandler = Model.configurationCreatorExternalHandler();
    // Without a handler the error is dropped and nothing is logged.
    if (externalHandler != null) {
      externalHandler.logNonFatalMessage(e.getLocalizedMessage());
    }
  }

  @Override
  public void registerNewPart(final Map<Pair2<ModelType, Long>, BasePart<?>> newParts) {
    final ConfigurationCreatorExternalHandler externalHandler = Model.configurationCreatorExternalHandler();
    for (final BasePart<?> part : newParts.values()) {
      // Without a handler every new part is queued; with one, only parts it reports as not yet
      // downloaded. Any type other than accessory is checked as a shade.
      boolean needsDownload = true;
      if (externalHandler != null) {
        needsDownload = !(part.partType() == ModelType.accessory
            ? externalHandler.isAccessoryDownloaded(part.id())
            : externalHandler.isShadeDownloaded(part.id()));
      }
      if (needsDownload) {
        partsToDownload.put(new Pair2<>(part.partType(), part.id()), part);
      }
    }
  }

  @Override
  public void registerRemovedParts(final Map<Pair2<ModelType, Long>, BasePart<?>> removed) {
    // Entries with the same key are replaced, and unlike addAlreadyRemovedParts this does not take
    // the parts off the download queue.
    partsToUnload.putAll(removed);
  }

  public List<Shade> shadesOnParentAndZone(
      final Configuration configuration,
      final long partId,
      final long zoneId) {
    return partsOnParentAndTarget(configuration, partId, zoneId, Modifiable.ModifiableType.SHADES);
  }

  public List<Accessory> accessoriesOnParentAndLocation(
      final Configuration configuration,
      final long partId,
      final long locationId) {
    return partsOnParentAndTarget(configuration, partId, locationId, Modifiable.ModifiableType.ACCESSORIES);
  }

  @Override
  public boolean isPartAvailable(final Configuration configuration, final PartToDisplay partInstance) {
    // Uses the same lookup and compatibility check as createPart but parses nothing.
    return findPart(partInstance) != null;
  }

  @Override
  public void fillAccessoryData(final Catalog catalog, final List<Accessory> accessories) { /* NO_OP */ }

  @Override
  public void fillConstructionData(final Catalog catalog, final List<Accessory> modifiers) { /* NO_OP */ }

  @Override
  public void fillShadesData(final Catalog catalog, final List<Shade> shades) { /* NO_OP */ }

  @Override
  public boolean needsDiff() {
    return true;
  }
}
