/*
 * Reads the configuration's theme, any deferred themes and its assembly theme, and loads them into
 * the configuration's theme instances. readThemeAndAssemblyTheme drives the flow: it looks up the
 * theme and assembly-theme children of the creator's JSON with defaults, builds each one through
 * its reader, and hands the results to loadAtInitialization. Each reader creates its theme from a
 * temp-data holder, adds one link per link element, and then loads the theme's photo.
 */
package com.talrerel.osmose.core.model.reader.parsers;

import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.AssemblyTheme;
import com.talrerel.osmose.core.model.objects.server.AssemblyThemeLink;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Theme;
import com.talrerel.osmose.core.model.objects.server.ThemeLink;
import com.talrerel.osmose.core.model.reader.ConfigCreatorImpl;
import com.talrerel.osmose.core.model.utils.translations.TranslationData;

import app.common.StringUtils;
import app.common.function.Mapper;
import app.common.json.Element;

import java.util.ArrayList;
import java.util.List;

public final class ThemeParser {

  private ThemeParser() {
  }

  /**
   * Builds an assembly theme; the catalog is used only to select translations.
   */
  private static AssemblyTheme readAssemblyTheme(
    final ConfigCreatorImpl configCreator,
    final Catalog catalog,
    final Element assemblyThemeTag
  ) {
    final TranslationData jsonTranslations = new TranslationData(
      catalog.translationChoice,
      assemblyThemeTag
    );
    final AssemblyTheme.AssemblyThemeTempData tempData =
      new AssemblyTheme.AssemblyThemeTempData();
    tempData.initAsEmpty();
    tempData.containerId = assemblyThemeTag.getLongOrZero("accessorization_assembly_id");
    tempData.id = assemblyThemeTag.getLongOrZero("id");
    tempData.name = jsonTranslations.asStringOrEmpty("name");
    tempData.price = jsonTranslations.asBigDecimalNoZero("price");

    final AssemblyTheme theme = new AssemblyTheme(tempData);

    final List<Element> linkTags = assemblyThemeTag.getFirstChild("accessorization_theme_links").getArrayItems();

    // Each link takes its ids straight from the element, with the location id in the third slot;
    // the remaining arguments are fixed to false, an empty string and null.
    for (final Element linkTag : linkTags) {
      final long id = linkTag.getLongOrZero("id");
      final long themeId = linkTag.getLongOrZero("accessorization_theme_id");
      final long dressingId = linkTag.getLongOrZero("accessorization_location_id");
      final long modelableId = linkTag.getLongOrZero("accessory_id");

      final AssemblyThemeLink link =
        new AssemblyThemeLink(id, themeId, dressingId, modelableId, false, "", null);
      theme.links().add(link);
    }

    final Element photoTag = assemblyThemeTag.findChild("photo");
    DocumentParser.loadPhoto(configCreator, theme, photoTag);

    return theme;
  }

  /**
   * Read a theme from JSON.
   *
   * @param themeTag       theme to read.
   * @param catalog        catalog instance, needed for translations.
   * @param configCreator link to current ConfigCreator state, needed to load photos.
   * @return theme.
   */
  public static Theme readTheme(
    final ConfigCreatorImpl configCreator,
    final Catalog catalog,
    final Element themeTag
  ) {
    final TranslationData jsonTranslations = new TranslationData(
      catalog.translationChoice,
      themeTag
    );
    // The container id comes from dressing_id, and config_choice is read from the element's
    // attribute rather than through the translations.
    final Theme.ThemeTempData tempData = new Theme.ThemeTempData();
    tempData.initAsEmpty();
    tempData.containerId = themeTag.getLongOrZero("dressing_id");
    tempData.id = themeTag.getLongOrZero("id");
    tempData.name = jsonTranslations.asStringOrEmpty("name");
    tempData.price = jsonTranslations.asBigDecimalNoZero("price");
    tempData.position = jsonTranslations.asLongOrZero("position");
    tempData.configChoice =
      StringUtils.trimPipeSegments(themeTag.getAttributeOrNull("config_choice"));

    final Theme theme = new Theme(tempData);

    final Iterable<Element> themeLinks = themeTag.getChildArray("theme_links");
    // Each link receives a new empty list, so no two links share one.
    for (final Element link : themeLinks) {
      final long id = link.getLongOrZero("id");
      final long themeId = link.getLongOrZero("theme_id");
      final long zoneId = link.getLongOrZero("zone_id");
      final long shadeId = link.getLongOrZero("shade_id");
      // The reference is read from the link element, so each link keeps its own value.
      final String generationReference = link.getStringOrNull("reference");

      final ThemeLink themeLink =
        new ThemeLink(
          id,
          themeId,
          zoneId,
          shadeId,
          generationReference,
          new ArrayList<>(),
          null
        );

      theme.links().add(themeLink);
    }

    final Element photoTag = themeTag.findChild("photo");
    DocumentParser.loadPhoto(configCreator, theme, photoTag);

    return theme;
  }

  /**
   * Read theme and assembly theme to update configuration.
   *
   * @param confCreator       link to current ConfigCreator state.
   * @param conf            Configuration to work with.
   * @param futureThemeList list of deferred themes.
   */
  public static void readThemeAndAssemblyTheme(
    final ConfigCreatorImpl confCreator,
    final Configuration conf,
    final List<Mapper<Configuration, Theme>> futureThemeList
  ) {
    // Themes load in a fixed order: the theme from the JSON first, then each deferred theme, then
    // the assembly theme. A missing child skips only its own step.
    final Element root = confCreator.json.withDefaults;
    final Catalog catalog = conf.requireCatalog();

    // Theme
    final Element themeTag = root.findChild("theme");
    if (themeTag != null) {
      final Theme theme = readTheme(confCreator, catalog, themeTag);
      conf.themeInstance().loadAtInitialization(theme);
    }

    // Future themes
    if (futureThemeList != null) {
      // A null futureThemeList skips this step. Each mapper is called with conf after the base
      // theme is loaded, and a null result is ignored.
      for (final Mapper<Configuration, Theme> futureTheme : futureThemeList) {
        final Theme theme = futureTheme.call(conf);
        if (theme != null) {
          conf.themeInstance().loadAtInitialization(theme);
        }
      }
    }

    // Assembly theme
    final Element assemblyThemeTag = root.findChild("accessorization_theme");
    if (assemblyThemeTag != null) {
      final AssemblyTheme assemblyTheme = readAssemblyTheme(confCreator, catalog, assemblyThemeTag);
      conf.assemblyThemeInstance().loadAtInitialization(assemblyTheme);
    }
  }
}
