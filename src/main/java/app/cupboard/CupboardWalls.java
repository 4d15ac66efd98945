/*
 * Builds non-selectable surroundings around a CupboardBuilder: two side alcove panels, a floor,
 * and a back wall above the cupboard when it is shorter than 2500. The back planes are placed
 * using half the X extent of cupboard.topPoints, so topPoints must already be set. Every
 * bounding-box method resets its box and returns it empty.
 */
package app.cupboard;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;

import app.furniture.PanelObj;
import app.comparator.OrientedBox;
import app.assets.descriptors.SourcedDescriptor;
import app.render.mesh.MeshData;
import gfx.matrix.Matrix42;
import gfx.math.vector3.Vector32;

public class CupboardWalls extends ComposedObj {
  public final CupboardBuilder cupboard;

  public CupboardWalls(final PoiConfig scene, final CupboardBuilder cupboard) {
    super(scene);
    this.cupboard = cupboard;

    // Alcoves
    final float maxTopDepth = MeshData.getSize(cupboard.topPoints).x / 2f;
    // The back plane Z is -depth + maxTopDepth + 18. For example, depth 600 and a top profile 40
    // wide give -600 + 20 + 18 = -562.
    final PanelObj niche2 =
        new PanelObj(
            this, 2000, 10, cupboard.height, "Material__niche");
    niche2.setRotation(Vector32.X, -90, true);
    // The centre X is 1000 beyond half the cupboard width, which is half of the 2000 panel size.
    // niche3 mirrors this on the other side.
    niche2.setPosition(
        (cupboard.width * 0.5f) + 1000,
        cupboard.height * 0.5f,
        -cupboard.depth + maxTopDepth + 18,
        true);
    final SourcedDescriptor alcoveMaterial = Materials.nicheMaterial;
    niche2.applyShade(alcoveMaterial);
    niche2.setSelectable(false);

    final PanelObj niche3 =
        new PanelObj(
            this, 2000, 10, cupboard.height, "Material__niche");
    niche3.setRotation(Vector32.X, -90, true);
    niche3.setPosition(
        -(cupboard.width * 0.5f) - 1000,
        cupboard.height * 0.5f,
        -cupboard.depth + maxTopDepth + 18,
        true);
    niche3.applyShade(alcoveMaterial);
    niche3.setSelectable(false);

    // Floor
    final PanelObj floor =
        new PanelObj(
            this,
            cupboard.width + 4_000f,
            10,
            cupboard.depth + 3_000f,
            "Material__floor");
    // Z = -depth + 0.5*(3000 + depth). For example, depth 600 gives 1200. A Y of -5 is half of the
    // 10 passed as the panel size.
    floor.setPosition(
        0, -5, -cupboard.depth + 0.5f * (3_000f + cupboard.depth), true);
    floor.applyShade(Materials.floorMaterial);
    floor.setSelectable(false);

    // For example, height 2200 gives missing 300. The wall is then centred at Y 2350, covering
    // 2200 to 2500. Heights of 2500 or more add no wall.
    if (cupboard.height < 2500) {
      final float missing = 2500 - cupboard.height;
      final PanelObj wall =
          new PanelObj(
              this,
              cupboard.width + 4_000f,
              10,
              missing,
              "Material__niche");
      wall.setRotation(Vector32.X, -90, true);
      wall.setPosition(
          0, cupboard.height + (missing * 0.5f), -cupboard.depth + maxTopDepth + 18, true);
      wall.applyShade(alcoveMaterial);
      wall.setSelectable(false);
    }
  }

  /**
   * Returns the reset object box.
   */
  @Override
  public OrientedBox getObjectBoundingBox() {
    boundingBox.reset();
    return boundingBox;
  }

  @Override
  public OrientedBox getWorldBoundingBox(final Matrix42 worldCoordinateSystem) {
    worldBoundingBox.reset();
    return worldBoundingBox;
  }

  @Override
  public void updateBoundingBoxes() {
    boundingBox.reset();
    worldBoundingBox.reset();
  }
}
