/*
 * Builds one of two texts for a non-modular configuration or for a modular accessory: an HTML
 * description, or a plain reference string. Either text lists the main item, the colors of its
 * overridable zones and, when a foot accessory exists, the foot and its colors. The DESCRIPTION
 * context wraps each piece in a classed paragraph and joins colors with <br/>. It also adds a PID
 * line, which it gets by calling the reference variant on the same input. The REFERENCE context
 * joins raw references with no separator. Apart from the sofa branch, shade lists are sorted with
 * ShadeSorter, so their order does not depend on map iteration.
 */
package com.talrerel.osmose.core.model.utils;

import com.google.common.base.Joiner;
import com.talrerel.osmose.core.model.enums.typing.FurnitureClassifier;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.Zone;

import app.common.CommonUtils;
import app.common.HtmlUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class StresslessTextsUtils {
  /**
   * Context keys. They select between descriptions and references and switch HTML output on or
   * off.
   */
  private final static String DESCRIPTION = "desc";
  private final static String REFERENCE = "ref";
  /**
   * Comparator shared by every sort, created on first use by shadeSorter().
   */
  private static ShadeSorter shadeSorter;

  private StresslessTextsUtils() {}

  private static String buildFootColorString(final String text, final boolean html) {
    return buildString(text, null, "foot-color", html);
  }

  private static String buildFootString(final String text, final boolean html) {
    return buildString(text, null, "foot", html);
  }

  private static String buildMainColorString(final String text, final boolean html) {
    return buildString(text, null, "main-color", html);
  }

  private static String buildMainItemString(final String text, final boolean html) {
    return buildString(text, null, "main-item", html);
  }

  private static String buildPIDString(final String text, final boolean html) {
    return buildString(text, "PID: ", "pid", html);
  }

  /**
   * Null or empty text yields an empty string, so callers can append unconditionally. With html,
   * the prefixed text is passed to HtmlUtils.appendWrapped between a <p> tag carrying
   * class="markup" and a </p> tag. Without html, the text is appended as is. For example, text
   * "123" with preString "PID: " gives the paragraph text "PID: 123".
   */
  private static String buildString(String text, final String preString, final String markup, final boolean html) {
    final StringBuilder result = new StringBuilder(20);
    if (text != null && !text.isEmpty()) {
      final StringBuilder textChunk = new StringBuilder(text.length() + 10);
      if (preString != null && !preString.isEmpty()) {
        textChunk.append(preString);
      }
      textChunk.append(text);
      if (html) {
        HtmlUtils.appendWrapped(
          result,
          textChunk.toString(),
          HtmlUtils.openTag("<p", markup == null ? null : "class=\"" + markup + "\""),
          "</p>",
          0,
          1,
          html
        );
      } else {
        result.append(textChunk.toString());
      }
    }
    return result.toString();
  }

  /**
   * Returns the first accessory, in the iteration order of accessories(), whose relationship
   * location level equals level, or null. Level 1 serves as the sofa main item and level 2 as the
   * recliner part.
   */
  private static Accessory firstAccessoryWithLevel(final Configuration configuration, final long level) {
    for (final Accessory accessory : configuration.accessories().values()) {
      final long accessoryLevel = accessory.relationship().location().level;
      if (accessoryLevel == level) {
        return accessory;
      }
    }
    return null;
  }

  /**
   * A null parent id searches every accessory; otherwise only those on that parent are searched.
   * Objects.equals lets a null classifier simply fail to match.
   */
  private static Accessory firstFoot(final Configuration configuration, final Long lowParentId) {
    final Collection<Accessory> accessories =
      lowParentId == null ? configuration.accessories().values() : configuration.accessoriesOnParent(lowParentId);
    for (final Accessory accessory : accessories) {
      if (Objects.equals(accessory.classifier, "foot")) {
        return accessory;
      }
    }
    return null;
  }

  private static ShadeSorter shadeSorter() {
    if (shadeSorter == null) {
      shadeSorter = new ShadeSorter();
    }
    return shadeSorter;
  }

  public static String stresslessDescription(final Configuration configuration) {
    return stresslessText(configuration, DESCRIPTION);
  }

  public static String stresslessReference(final Configuration configuration) {
    return stresslessText(configuration, REFERENCE);
  }

  /**
   * The context decides both html and addReference, so descriptions are always HTML with a PID
   * line, and references are always plain with no PID line.
   */
  private static String stresslessText(final Configuration configuration, final String context) {
    final Furniture furniture = configuration.furniture();
    if (furniture.isModular) {
      return null; // For modular configurations, stress-less code is per-part.
    } else {
      final boolean html = DESCRIPTION.equals(context);
      final boolean addReference = DESCRIPTION.equals(context);
      final String separator = html ? "<br/>" : "";
      final Joiner joiner = Joiner.on(separator);
      // The PID text comes from running this method again in REFERENCE context. When the context
      // is REFERENCE, ref stays null and is never appended.
      final String ref = addReference ? buildPIDString(stresslessReference(configuration), html) : null;
      if (FurnitureClassifier.SOFA.equals(furniture.classifier)) {
        final Accessory firstFoot = firstFoot(configuration, null);
        // Zones whose shades the first foot can override; shades in these zones are counted as
        // foot colors rather than main colors.
        final List<Long> footZoneIds = new ArrayList<>();
        if (firstFoot != null) {
          for (final Zone footZone : firstFoot.<Zone>overridableTargets(Modifiable.ModifiableType.SHADES)) {
            footZoneIds.add(footZone.id());
          }
        }
        // Hash sets drop duplicate texts, but their iteration order decides the order of the
        // joined colors.
        final Set<String> mainSet = new HashSet<>();
        final Set<String> footSet = new HashSet<>();

        for (final Shade shade : configuration.shades().values()) {
          final Zone zone = shade.parentTarget();
          if (zone != null && zone.overridable()) {
            if (footZoneIds.contains(zone.id())) {
              footSet.add(textOf(shade, context));
            } else {
              mainSet.add(textOf(shade, context));
            }
          }
        }

        final String itemText;
        // With a collection, the item text comes from furniture(true). Otherwise it comes from the
        // first level-1 accessory, and falls back to the furniture itself.
        if (configuration.hasCollection()) {
          itemText = textOf(configuration.furniture(true), context);
        } else {
          final Accessory firstAccessoryWithLevel1 = firstAccessoryWithLevel(configuration, 1);
          itemText = firstAccessoryWithLevel1 == null ? textOf(furniture, context) : textOf(firstAccessoryWithLevel1, context);
        }
        final StringBuilder sb = new StringBuilder(20);
        sb.append(buildMainItemString(itemText, html));
        if (addReference) {
          sb.append(ref);
        }
        sb.append(buildMainColorString(joiner.join(mainSet), html));
        if (firstFoot != null) {
          sb.append(buildFootString(textOf(firstFoot, context), html));
          sb.append(buildFootColorString(joiner.join(footSet), html));
        }

        return sb.toString();
      } else {
        // For non-sofa furniture only a level-2 accessory produces text; without one the result is
        // null.
        final Accessory superRecliner = firstAccessoryWithLevel(configuration, 2);
        if (superRecliner != null) {
          // Copied into a new list so that filtering and sorting never touch the configuration's
          // own collection.
          final List<Shade> shades = new ArrayList<>(configuration.shadesOnParent(superRecliner.relationship().id()));
          for (final Iterator<Shade> iterator = shades.iterator(); iterator.hasNext(); ) {
            final Zone zone = iterator.next().parentTarget();
            if (zone == null || !zone.overridable()) {
              // Keep only shades in overridable zones.
              iterator.remove();
            }
          }
          // Sorting comes before removing duplicates, so each text keeps the position of its first
          // shade in zone order.
          Collections.sort(shades, shadeSorter());
          final List<String> colorText = new ArrayList<>();
          for (final Shade shade : shades) {
            final String textOfShade = textOf(shade, context);
            if (!colorText.contains(textOfShade)) {
              colorText.add(textOfShade);
            }
          }

          final StringBuilder sb = new StringBuilder(20);
          sb.append(buildMainItemString(textOf(superRecliner, context), html));
          if (addReference) {
            sb.append(ref);
          }
          sb.append(buildMainColorString(joiner.join(colorText), html));
          return sb.toString();
        } else {
          return null;
        }
      }
    }
  }

  /**
   * A null description becomes an empty string, which buildString then skips. A reference is
   * returned unchanged.
   */
  private static String textOf(final Furniture furniture, final String context) {
    if (DESCRIPTION.equals(context)) {
      final String description = furniture.description();
      return description == null ? "" : description;
    } else {
      return furniture.reference();
    }
  }

  public static String stresslessDescription(final Accessory accessory) {
    return stresslessText(accessory, DESCRIPTION);
  }

  public static String stresslessReference(final Accessory accessory) {
    return stresslessText(accessory, REFERENCE);
  }

  private static String textOf(final BasePart basePart, final String context) {
    if (DESCRIPTION.equals(context)) {
      return basePart.description();
    } else {
      return basePart.rawReference();
    }
  }

  /**
   * Only a modular accessory on modular furniture produces text; every other case returns null.
   */
  private static String stresslessText(final Accessory accessory, final String context) {
    final Configuration configuration = accessory.configuration();
    if (configuration.furniture().isModular && accessory.isModular) {
      final Long accessoryReference = accessory.relationship().id();
      final Accessory footReference = firstFoot(configuration, accessoryReference);
      final Set<Long> footZones = new HashSet<>();
      // leg keeps the foot accessory's own shades in overridable zones, and footZones records
      // those zone ids for the next loop.
      final List<Shade> leg = footReference != null ? new ArrayList<>(configuration.shadesOnParent(footReference.relationship().id())) : new ArrayList<>();
      for (final Iterator<Shade> iterator = leg.iterator(); iterator.hasNext(); ) {
        final Zone zone = iterator.next().parentTarget();
        if (zone != null && zone.overridable()) {
          footZones.add(zone.id());
        } else {
          iterator.remove();
        }
      }

      // Shades on this accessory that lie in a foot zone move to foot, and shades in zones that
      // cannot be overridden are dropped. What remains in all are the main colors.
      final List<Shade> all = new ArrayList<>(configuration.shadesOnParent(accessoryReference));
      final List<Shade> foot = new ArrayList<>();
      for (final Iterator<Shade> iterator = all.iterator(); iterator.hasNext(); ) {
        final Shade shade = iterator.next();
        final Zone zone = shade.parentTarget();
        if (zone != null && zone.overridable()) {
          if (footZones.contains(zone.id())) {
            foot.add(shade);
            iterator.remove();
          }
        } else {
          iterator.remove();
        }
      }

      Collections.sort(all, shadeSorter());
      Collections.sort(leg, shadeSorter());
      Collections.sort(foot, shadeSorter());

      final List<String> allDescription = new ArrayList<>();
      final List<String> legDescription = new ArrayList<>();
      final List<String> footDescription = new ArrayList<>();
      // Unlike the non-sofa configuration path, repeated texts are kept here.
      for (final Shade shade : all) {
        allDescription.add(textOf(shade, context));
      }
      for (final Shade shade : leg) {
        legDescription.add(textOf(shade, context));
      }
      for (final Shade shade : foot) {
        footDescription.add(textOf(shade, context));
      }

      final StringBuilder description = new StringBuilder(20);
      final boolean html = DESCRIPTION.equals(context);
      final boolean addReference = DESCRIPTION.equals(context);
      description.append(buildMainItemString(textOf(accessory, context), html));
      if (addReference) {
        description.append(buildPIDString(stresslessReference(accessory), html));
      }
      final String separator = html ? "<br/>" : "";
      final Joiner joiner = Joiner.on(separator);
      description.append(buildMainColorString(joiner.join(allDescription), html));

      // Output order is the foot item, then the foot accessory's colors, then the accessory's own
      // colors in foot zones. The last of these use the main-color class.
      if (footReference != null) {
        description.append(buildFootString(textOf(footReference, context), html));
        description.append(buildFootColorString(joiner.join(legDescription), html));
        description.append(buildMainColorString(joiner.join(footDescription), html));
      }

      return description.toString();
    } else {
      return null;
    }
  }

  /**
   * Orders shades by parent zone through CommonUtils.compareNullSafe and breaks ties by comparing
   * the shades themselves. The private constructor leaves creation to the enclosing class.
   */
  public static class ShadeSorter implements Comparator<Shade> {
    private ShadeSorter() {}

    @Override
    public int compare(final Shade o1, final Shade o2) {
      final Zone zone1 = o1.parentTarget();
      final Zone zone2 = o2.parentTarget();
      final int zoneComparison = CommonUtils.compareNullSafe(zone1, zone2);
      return zoneComparison == 0 ? CommonUtils.compareNullSafe(o1, o2) : zoneComparison;
    }
  }
}
