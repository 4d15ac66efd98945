/*
 * Builds a front of two full-width panels, one above the other: a lower panel 987.5 tall in
 * otherParts entry 1, an upper panel taking the remaining height in entry 0, and one rail in the
 * railsName material.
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

public class TwoDoorFront extends StructureBuilder {
  @Override
  public InnerArray<BasicObj> createAccessories(
    final FurnitureObj furniture,
    final DoorConfig doorConfig,
    final DoorConfig.AnchorSet anchors
  ) {
    final float anchorSize = MeshData.getSize(doorConfig.structureAnchors).y * .5f;
    final float height = doorConfig.origin.y + anchorSize;
    final float width = doorConfig.width;
    final float potentialHeight = doorConfig.size.y;

    final InnerArray<Vector32> femaleAnchors = doorConfig.femaleAnchors.firstEntry().getValue();
    final InnerArray<BasicObj> parts = new InnerArray<>(16);

    // the lower panel has a fixed height, the upper one takes the rest
    final float freeHeight = potentialHeight - .5f - 987.5f;
    final BasicObj panelHigh = new PanelObj(furniture, width, 10, freeHeight, anchors.otherParts.get(0));
    final BasicObj panelLow = new PanelObj(furniture, width, 10, 987.5f, anchors.otherParts.get(1));
    // With size.y 2000 the upper panel is centred at (2000 - 1012) / 2 = 494.
    float y = (potentialHeight - freeHeight) / 2;
    panelHigh.setPosition(0, y, 0, true);
    // The lower panel is centred at (987.5 - 2000 - 1) / 2 = -506.75 for size.y 2000.
    y = (987.5f - potentialHeight - 1) / 2;
    panelLow.setPosition(0, y, 0, true);

    parts.add(panelHigh);
    parts.add(panelLow);

    Vector32 track = Vector32.X;
    panelHigh.setRotation(track, -90f, true);
    panelLow.setRotation(track, -90f, true);

    final BasicObj panel = new CupboardPanels(furniture, width - height * 2, 0, femaleAnchors, null, anchors.railsName, false, null);
    // This works out to -size.y/2 + 987.5, which is -12.5 for size.y 2000. The rail is then turned
    // only about Y.
    panel.setPosition(0, -(potentialHeight / 2 - 987.5f), 0, true);
    track = new Vector32(Vector32.Y);
    panel.setRotation(track, -90f, true);

    parts.add(panel);

    return parts;
  }
}
