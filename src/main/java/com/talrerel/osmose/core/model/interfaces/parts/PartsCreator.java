package com.talrerel.osmose.core.model.interfaces.parts;

import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.PartToDisplay;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Shade;

import app.common.Pair2;

import java.util.List;
import java.util.Map;

/**
 * Builds and tracks parts for the 3D display as the configuration changes.
 */
public interface PartsCreator {

  /**
   * Handles the {@link BasePart} instances of the {@link Map} that were removed.
   *
   * @param removedParts removed parts to handle
   */
  void registerRemovedParts(Map<Pair2<ModelType, Long>, BasePart<?>> removedParts);

  /**
   * Handles the {@link BasePart} instances of the {@link Map} that were added.
   *
   * @param newParts new parts to handle
   */
  void registerNewPart(Map<Pair2<ModelType, Long>, BasePart<?>> newParts);

  /**
   * Fill the catalog with part for the given shade.
   *
   * @param catalog catalog to fill
   * @param shades shades to use
   */
  void fillShadesData(Catalog catalog, List<Shade> shades);

  /**
   * Fill the catalog with part for the given accessories.
   *
   * @param catalog catalog to fill
   * @param accessories accessories to use
   */
  void fillAccessoryData(Catalog catalog, List<Accessory> accessories);

  /**
   * Fill the catalog with part for the given construction.
   *
   * @param catalog catalog to fill
   * @param constructions constructions to use
   */
  void fillConstructionData(Catalog catalog, List<Accessory> constructions);

  /**
   * Check if the given {@link PartToDisplay} is available for the given {@link Configuration}.
   * @param configuration the current configuration
   * @param partToDisplay the part 3d to display
   */
  boolean isPartAvailable(Configuration configuration, PartToDisplay partToDisplay);

  /**
   * Create the part to be displayed on the 3D engine
   * @param configuration the furniture configuration
   * @param partToDisplay the wrapped part to display
   */
  BasePart<?> createPart(Configuration configuration, PartToDisplay partToDisplay);

  /**
   * Check if this {@link PartsCreator} needs diff in comparison to last configuration tree.
   */
  boolean needsDiff();
}
