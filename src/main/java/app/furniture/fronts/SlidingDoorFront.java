/*
 * Builds a sliding-door front: a row of door panels whose count grows with width, dividers between
 * neighbouring panels, a lower full-width panel and a top rail. Door panels use otherParts entry
 * 1, the lower panel uses entry 0 and the dividers and top use railsName. The public static
 * fullHeight is shared by every instance and is read once per call.
 */
package app.furniture.fronts;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Pickable;

import app.collections.InnerArray;
import gfx.math.vector3.Vector32;
import app.render.mesh.MeshData;
import app.furniture.FurnitureObj;
import app.furniture.PanelObj;
import app.cupboard.CupboardPanels;
import app.cupboard.door.structure.DoorConfig;
import app.cupboard.door.structure.StructureBuilder;

public class SlidingDoorFront extends StructureBuilder {
  /**
   * Changing this value moves the door panels, dividers and top and changes the lower panel's
   * height in every later build.
   */
  public static float fullHeight = 988 - 2;

  @Override
  public InnerArray<BasicObj> createAccessories(
    final FurnitureObj furniture,
    final DoorConfig doorConfig,
    final DoorConfig.AnchorSet anchors
  ) {
    final float jumpH = fullHeight;
    final float anchorSize = MeshData.getSize(doorConfig.structureAnchors).y * .5f;
    final float height = doorConfig.origin.y + anchorSize;
    final float width = doorConfig.width;
    final float potentialHeight = doorConfig.size.y;

    // This takes the first list the map's values iterator returns, and throws
    // NoSuchElementException if there are none.
    final InnerArray<Vector32> femaleAnchors = doorConfig.femaleAnchors.values().iterator().next();
    final InnerArray<BasicObj> parts = new InnerArray<>(16);

    // one panel for the first 400 of width, plus one per started 300 beyond
    final float panels = (float) Math.ceil((width - 400) / 300d) + 1;
    // The door panels get the height beyond 988. Example: size.y 2000 gives 1012.
    final float singlePanelHeight = potentialHeight - 988;
    final float sizeForPanels = width - height * 2;
    // Example: width 1000 gives ceil(600 / 300) + 1 = 3 panels. With height 10, 980 is shared, so
    // each panel is about 326.7 wide. Width 400 gives 1 panel, 700 gives 2 and 701 gives 3.
    final float panelWidth = sizeForPanels / panels;

    float thickness = 4;


    for (int i = 0; i < panels; i++) {
      final BasicObj panel = new PanelObj(furniture, panelWidth, thickness, singlePanelHeight, anchors.otherParts.get(1));
      // Centres are width / panels apart and symmetric about 0. For 3 panels at width 1000 they
      // are -333.3, 0 and 333.3, at y = jumpH / 2 = 493.
      panel.setPosition(
        width * (2 * i + (1 - panels)) / (2 * panels), jumpH / 2,
        0, true
      );
      panel.setRotation(Vector32.X, -90, true);

      parts.add(panel);
    }
    // Starting at 1 gives panels - 1 dividers, at width*(2i - panels)/(2*panels). For 3 panels at
    // width 1000 these are -166.7 and 166.7, between neighbouring centres.
    for (int i = 1; i < panels; i++) {
      final BasicObj side = new CupboardPanels(
        furniture,
        singlePanelHeight, 0, femaleAnchors,
        null, anchors.railsName, false, null);
      // sidesZone is the total height less the female anchors' mesh height. Each divider is
      // centred at jumpH less half of that.
      final float sidesZone = (potentialHeight - MeshData.getSize(femaleAnchors).y);
      side.setPosition(
        width * (2 * i - panels) / (2 * panels), jumpH - sidesZone / 2,
        0, false
      );
      side.setRotation(new Vector32(Vector32.Y), -90f, true);
      side.setRotation(new Vector32(Vector32.X), -90f, true);
      parts.add(side);
    }


    final BasicObj bottomPanel = new PanelObj(furniture, width, 10, jumpH, anchors.otherParts.get(0));
    final BasicObj top = new CupboardPanels(
      furniture,
      sizeForPanels, 0, femaleAnchors,
      null, anchors.railsName, false, null);


    // The lower panel is jumpH tall. With size.y 2000 it is centred at (986 - 2000) / 2 = -507,
    // and the top rail sits at 986 - 1000 = -14.
    bottomPanel.setPosition(0, (jumpH - potentialHeight) / 2, 0, true);
    top.setPosition(0, jumpH - potentialHeight / 2, 0, true);

    bottomPanel.setRotation(Vector32.X, -90, true);
    top.setRotation(new Vector32(Vector32.Y), -90f, true);


    parts.add(bottomPanel);
    parts.add(top);


    return parts;
  }

}
