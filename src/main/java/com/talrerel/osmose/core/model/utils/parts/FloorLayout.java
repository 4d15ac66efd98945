package com.talrerel.osmose.core.model.utils.parts;

import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a grid of copies of a single root tile by chaining copies along its left, right, top and
 * bottom locations.
 */
public final class FloorLayout {
  public static final BigDecimal EXTRA_TILES_FACTOR = new BigDecimal("1.1");

  private static final double FLOOR_SIZE = 800d;
  private static final String LEFT_TAG = "left";
  private static final String TOP_TAG = "top";
  private static final String RIGHT_TAG = "right";
  private static final String BOTTOM_TAG = "bottom";

  private FloorLayout() {}

  /**
   * Apply accessory and move on to location, N times.
   *
   * @param replacements The output replacement list to modify.
   * @param configuration The configuration on which the operations are applied.
   * @param accessory The accessory to be applied.
   * @param location The location on which the accessory will be added.
   * @param repetitions How many times the accessory should be added.
   * @return The list of all added accessories.
   */
  private static List<Accessory> addNAccessories(
      final List<AccessoryReplacement> replacements,
      final Configuration configuration,
      final Accessory accessory,
      final AssemblyLocation location,
      final int repetitions) {
    final List<Accessory> accessories = new ArrayList<>();
    // Each copy is placed on the location of the previous copy, so the tiles form a chain instead
    // of stacking on the first.
    Accessory current = accessory;
    for (int i = 0; i < repetitions; i += 1) {
      current =
          AccessoryOperations.addAccessoryReplacement(
              replacements, configuration, current, current, location);
      accessories.add(current);
    }
    return accessories;
  }

  public static List<AccessoryReplacement> generateFloorLayout(
      final PartsUtils.DefaultPartsConfig defaultPartsConfig) {
    final List<AccessoryReplacement> replacements = new ArrayList<>();
    final Configuration configuration = defaultPartsConfig.workingCopy;
    final LayoutInformation layoutInformation = LayoutInformation.from(configuration);
    if (layoutInformation == null) {
      return replacements;
    }

    // With no furniture width, the 800 default is used without the 180 margin.
    final double totalWidth =
        configuration.furniture().x == null
            ? FLOOR_SIZE
            : configuration.furniture().x.doubleValue() + 180.0;
    final double totalHeight =
        configuration.furniture().y == null
            ? FLOOR_SIZE
            : configuration.furniture().y.doubleValue() + 100.0;
    // Number of tiles needed on each side of the first tile.
    final int tileWidth =
        (int)
            Math.ceil((totalWidth / layoutInformation.tile.x().doubleValue() - 1.0d) / 2.0d);
    final int tileHeight =
        (int)
            Math.ceil((totalHeight / layoutInformation.tile.y().doubleValue() - 1.0d) / 2.0d);
    // The centre tile plus its left and right chains form the row that is then extended
    // vertically.
    final List<Accessory> allTopLeftTiles = new ArrayList<>();
    allTopLeftTiles.add(layoutInformation.tile);
    // Add duplicates to the left.
    allTopLeftTiles.addAll(
        addNAccessories(
            replacements,
            configuration,
            layoutInformation.tile,
            layoutInformation.leftLocation,
            tileWidth));
    // Add duplicates to the right.
    allTopLeftTiles.addAll(
        addNAccessories(
            replacements,
            configuration,
            layoutInformation.tile,
            layoutInformation.rightLocation,
            tileWidth));
    // Add duplicates above and below each tile of the row.
    for (final Accessory topLeftTile : allTopLeftTiles) {
      // Every tile in the row gets its own up and down chains, giving (2w+1) by (2h+1) tiles.
      addNAccessories(
          replacements,
          configuration,
          topLeftTile,
          layoutInformation.topLocation,
          tileHeight);
      addNAccessories(
          replacements,
          configuration,
          topLeftTile,
          layoutInformation.bottomLocation,
          tileHeight);
    }
    AccessoryOperations.fillAndApplyAccessories(
        defaultPartsConfig.partsCreator, configuration, replacements, false);

    return replacements;
  }

  public static boolean usesFloorLayoutGeneration(final Configuration configuration) {
    return LayoutInformation.from(configuration) != null;
  }

  /** Target instance information for a floor layout. */
  public static class LayoutInformation {
    private Accessory tile;
    public AssemblyLocation leftLocation;
    public AssemblyLocation topLocation;
    public AssemblyLocation rightLocation;
    public AssemblyLocation bottomLocation;

    private LayoutInformation() {}

    /**
     * Gather all accessories needed for generation.
     *
     * @param configuration The configuration on which the operations are finally applied.
     * @return Null if invalid.
     */
    private static LayoutInformation from(final Configuration configuration) {
      // Null means no layout: feature off, furniture not classified for it, not exactly one root
      // accessory, a zero-sized tile, or a missing side location.
      if (!ModelConfiguration.isFloorLayoutGenerationEnabled) {
        return null;
      }
      if (!configuration.furniture().classifier.needsLayoutGeneration) {
        return null;
      }
      // Root accessories are those on parent id -1; exactly one is required as the tile.
      final List<Accessory> rootAccessoriesList = configuration.accessoriesOnParent(-1L);
      if (rootAccessoriesList.size() != 1) {
        return null;
      }
      final LayoutInformation layoutInformation = new LayoutInformation();
      layoutInformation.tile = rootAccessoriesList.get(0);
      // The tile needs a non-zero size.
      if (layoutInformation.tile.x().compareTo(BigDecimal.ZERO) == 0
          || layoutInformation.tile.y().compareTo(BigDecimal.ZERO) == 0) {
        return null;
      }
      for (final AssemblyLocation location :
          layoutInformation.tile.<AssemblyLocation>allTargets(Modifiable.ModifiableType.ACCESSORIES)) {
        // Tags are tested in order with contains, so an id containing several tags goes to the
        // first one matched.
        if (location.internalId().contains(LEFT_TAG)) {
          layoutInformation.leftLocation = location;
        } else if (location.internalId().contains(TOP_TAG)) {
          layoutInformation.topLocation = location;
        } else if (location.internalId().contains(RIGHT_TAG)) {
          layoutInformation.rightLocation = location;
        } else if (location.internalId().contains(BOTTOM_TAG)) {
          layoutInformation.bottomLocation = location;
        }
      }
      if (!layoutInformation.hasValidLocations()) {
        return null;
      }
      return layoutInformation;
    }

    private boolean hasValidLocations() {
      return leftLocation != null
          && topLocation != null
          && rightLocation != null
          && bottomLocation != null;
    }
  }
}
