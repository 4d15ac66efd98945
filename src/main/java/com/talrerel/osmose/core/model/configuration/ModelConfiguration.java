package com.talrerel.osmose.core.model.configuration;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.application.FormatType;
import com.talrerel.osmose.core.model.enums.application.Strings;

import app.common.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Model static configuration.
 *
 * <p>Use static fields to change the behavior of <code>Model</code>.
 */
public final class ModelConfiguration {

  /**
   * Holds only static settings, so it is never instantiated.
   */
  private ModelConfiguration() {}

  /** Enable tools for automatic tests. */
  public static boolean areAutomaticTestsEnabled = false;

  /** Are prices displayed? */
  public static boolean arePricesEnabled = true;

  /** Used as the default camera angle, horizontal. */
  public static float cameraDefaultAngleHorizontal = Float.POSITIVE_INFINITY;

  /** Used as the default camera angle, vertical. */
  public static float cameraDefaultAngleVertical = Float.POSITIVE_INFINITY;

  public static int cameraFOV = 2;

  /** How long before outdated cache warning. */
  public static long daysBeforeOutdatedCache = 0;

  /** How long before update proposal. */
  public static long daysBeforeRefreshSuggestion = 0;

  /** Shall I display accesories in recap? */
  public static boolean areAccessoriesDisplayedInRecap = true;

  /** Shall I separate accessory chooser in sections? */
  public static boolean areAccessorySectionsEnabled = true;

  /** Are datasheet web links enabled? */
  public static boolean areDatasheetWebLinksEnabled = true;

  /**
   * Tells if we should open an intent for the user to generate a screenshot, or generate it in the internal storage.
   */
  public static boolean areInternalScreenshotsEnabled = true;

  /** Are projects enabled? */
  public static boolean areProjectsEnabled = true;

  /** Technical parameter for ralralix: empty G3DJ model. */
  public static String ralralixEmptyG3dj = "";

  /** Technical parameter for ralralix: empty I3DB scene. */
  public static String ralralixEmptyI3db = "";

  /** Ecotax sentence. */
  public static String sentenceEcotax = "";

  /** Is the application a screenshot generator? */
  public static boolean isScreenshotGenerator = false;

  /** Shall I use transparent screenshot? */
  public static boolean isScreenshotGeneratorTransparent = false;

  /** Is theme search enabled? */
  public static boolean isThemeSearchEnabled = true;

  /** Is the cart enabled? */
  public static boolean isCartEnabled = true;

  /** Is a message displayed in configurator screen to signal that the catalog is openable. */
  public static boolean isCatalogOpeningHintEnabled = true;

  public static boolean isCatalogAccessChooserEnabled = false;

  public static boolean isI3DBEnabled = true;

  /** Tells whether to display introducing video. */
  public static boolean isIntroductiveVideoEnabled = true;

  /** Is the device a smartphone? */
  public static boolean isASmartphone = false;

  /** Shall I enable multiselection? */
  public static boolean isMultiSelectionEnabled = true;

  public static boolean isPOICAtStartupEnabled = false;

  public static boolean isPOICButtonEnabled = true;

  /** Is an update systematically suggested? */
  public static boolean isSystematicUpdateSuggestionEnabled = false;
  /** Does the "apply everywhere" shade menu action appears? */
  public static boolean isApplyEverywhereShadeToggleEnabled = false;

  /** Does the application handle a library that supports augmented reality? */
  public static boolean isARAvailable = false;

  public static boolean isAccessoryEmptyBooleanUsed = false;

  public static boolean isApproximativeAccessoryMatchingEnabled = false;

  public static boolean isConfiguratorInAppSeparatedConfigEnabled = false;

  public static boolean isProjectSimplifiedCreationEnabled = false;

  /** Do we use long press to configure products? */
  public static boolean isLongPressUsedToConfigure = false;

  public static boolean isMetricsDisplayEnabled = false;

  public static boolean isConfiguratorBannerRecapEnabled = false;

  public static boolean isConfiguratorDimensionsOrientationEnabled = false;

  public static boolean isConfiguratorDatasheetEnabled = false;

  public static boolean isConfiguratorNavigationEnabled = false;

  public static boolean isConfiguratorBookmarksEnabled = false;

  public static boolean isConfiguratorInAppPoiEnabled = false;

  public static boolean isConfiguratorInAppConfigEnabled = false;

  public static boolean isConfiguratorFurnitureReplaceEnabled = false;

  /** Is the price details popup enabled in the configurator? */
  public static boolean isConfiguratorPriceDetailsPopupEnabled = false;

  /** Origin used for external analytics. */
  public static String externalAnalyticsOrigin;

  public static boolean isConfiguratorAlbumEnabled = false;

  public static boolean areConfiguratorVideosEnabled = false;

  public static boolean isDebugDownloadEnabled = false;

  public static boolean isLastFurnitureDeletionEnabled = false;

  public static boolean isProjectSavingAutomaticEnabled = false;

  /** Is project name to save prompted when there is only one product in configuration? */
  public static boolean isProjectSavingPromptSingleProductEnabled = false;

  public static boolean isShadeSpringboardEnabled = false;

  /** Should shade price be linked to the chosen furniture option? */
  public static boolean isShadePriceLinkedToFurnitureOption = false;

  /** What about showing shade reference in choosers? */
  public static boolean areShadeReferenceDisplayedInChoosers = false;

  /** Is the rating popup displayed when the user is engaged? */
  public static boolean isRatingPopUpWhenEngagedEnabled = false;

  public static boolean isDirectSendEnabled = false;

  public static boolean isDirectSendWithoutRecapEnabled = false;

  public static boolean areFurnitureReferencesHidden = false;

  public static boolean arePartTargetsHidden = false;

  public static boolean arePriceDetailsHidden = false;

  /** Should categories for shade chooser be displayed? */
  public static boolean areShadeCategoriesDisplayedInChoosers = true;

  public static boolean areEmptyCategoriesHidden = false;

  /** Should shade family for shade chooser be displayed? */
  public static boolean areShadeFamilyDisplayedInChoosers = false;

  public static boolean isVuforiaDataNeeded = true;

  public static boolean isShadeAlwaysDisplayedAsLocal = false;

  public static boolean areNonConfigurableShadesDisplayedInRecap = false;

  /** Ignore non overridable zones for price. */
  public static boolean areNonOverridableZoneIgnoredForPrice = false;

  public static boolean isFloorLayoutGenerationEnabled = false;

  public static boolean areAccessoriesDisplayedBeforeShadesInRecap = false;

  /** Is the theme button enabled? */
  public static boolean isThemeButtonEnabled = true;

  public static boolean areRecapAccessoriesSortedLeftToRight = false;

  /** Should the toolbox be closed on configurator events? */
  public static boolean isToolboxClosedOnConfigurationEvent = false;

  /** The duration of the configurator toolbox animation. */
  public static long configuratorToolboxAnimDuration = 0;

  /** Can shades be changed on multiselection? */
  public static boolean isShadeChangeOnMultiselectionEnabled = false;

  public static boolean areDimensionsDisplayedInMeters = false;

  /** Banner categories for the chooser, read from a semicolon-separated string. */
  public static final List<String> BANNER_CATEGORIES_FOR_CHOOSER = new ArrayList<>();

  /**
   * Replaces the whole list each call; null or empty input leaves it empty. "a;;b" yields three
   * entries, the middle one empty, while trailing separators are dropped by split.
   */
  public static void setBannerCategoriesForChooser(String categoriesString) {
    BANNER_CATEGORIES_FOR_CHOOSER.clear();
    if (categoriesString != null && !categoriesString.isEmpty()) {
      final String[] split = categoriesString.split(";");
      BANNER_CATEGORIES_FOR_CHOOSER.addAll(Arrays.asList(split));
    }
  }

  public static String bannerChooserTitle = "";

  public static String bannerAccessoryChooserTitle = "";

  public static String bannerProductChooserTitle = "";

  /** Cache for <code>capitalizedWithColon</code>. */
  private static final Map<Strings, String> CAPITALIZED_WITH_COLONS = new HashMap<>();

  /**
   * Text is looked up once per id and cached until clearCache is called, so later text changes are
   * not seen before then.
   */
  public static String capitalizedWithColon(Strings id) {
    String r = CAPITALIZED_WITH_COLONS.get(id);
    // A cached null is indistinguishable from a miss, so null texts are looked up again on every
    // call.
    if (r == null) {
      r = Model.instance().text(id);
      // Capitalize
      if (r != null) {
        // Only a lowercase first character is changed, using the default locale; an empty text
        // stays empty.
        if (!r.isEmpty() && Character.isLowerCase(r.charAt(0))) {
          r = r.substring(0, 1).toUpperCase(Locale.getDefault()) + r.substring(1);
        }
        // Add colon
        r = new StringBuilder().append(r).append(CommonUtils.empty).toString();
      }
      // Store in cache
      CAPITALIZED_WITH_COLONS.put(id, r);
    }
    // May return null when the model has no text for this id.
    return r;
  }

  /**
   * A simple wrapper to call <code>capitalizedWithColon</code> and a format.
   *
   * @param id text id
   * @param format format to apply
   * @return capitalized text
   */
  public static String capitalizedWithColonAndFormat(Strings id, FormatType format) {
    // The cached capitalized text is formatted on each call; only the unformatted text is cached.
    final Model model = Model.instance();
    final String text = capitalizedWithColon(id);
    return model.formatText(format, text);
  }

  /**
   * Must be called when texts change, such as a language switch, or stale capitalized strings stay
   * in use.
   */
  public static void clearCache() {
    CAPITALIZED_WITH_COLONS.clear();
  }

  /**
   * A simple wrapper to call <code>text</code> and a format.
   *
   * @param id text id
   * @param format format to apply
   * @return formatted text
   */
  public static String format(Strings id, FormatType format) {
    // Unlike capitalizedWithColonAndFormat, this reads the text directly and caches nothing.
    final Model model = Model.instance();
    return model.formatText(format, model.text(id));
  }
}
