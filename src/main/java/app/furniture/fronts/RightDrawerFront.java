/*
 * Builds the mirror of the left-drawer layout: two full-height plates and an upright divider in
 * railsName. plateLeft is the narrow plate, placed at positive x in otherParts entry 1, and
 * plateRight is the wide plate at negative x in entry 0.
 */
package app.furniture.fronts;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Pickable;

import app.collections.InnerArray;
import gfx.math.vector3.Vector32;
import app.furniture.FurnitureObj;
import app.furniture.PanelObj;
import app.cupboard.CupboardPanels;
import app.cupboard.door.structure.DoorConfig;
import app.cupboard.door.structure.StructureBuilder;

public class RightDrawerFront extends StructureBuilder {

  @Override
  public InnerArray<BasicObj> createAccessories(
    final FurnitureObj furniture,
    final DoorConfig doorConfig,
    final DoorConfig.AnchorSet anchors
  ) {
    final float width = doorConfig.width;
    final float potentialHeight = doorConfig.size.y;

    final InnerArray<Vector32> femaleAnchors = doorConfig.femaleAnchors.firstEntry().getValue();
    final InnerArray<BasicObj> parts = new InnerArray<>(16);

    // one quarter for the right plate, three quarters for the left one
    final float panelWidth = (width - 2) / 4;

    final BasicObj plateLeft = new PanelObj(furniture, panelWidth - 1, 10, potentialHeight, anchors.otherParts.get(1));
    final BasicObj plateRight = new PanelObj(furniture, 3 * panelWidth, 10, potentialHeight, anchors.otherParts.get(0));

    // + +.5f adds 0.5. For width 802, plateLeft is centred at 301.25 and plateRight at -100.25.
    plateLeft.setPosition(width / 4 * 1.5f + +.5f, 0, 0, true);
    plateRight.setPosition(-width / 4 / 2f, 0, 0, true);

    parts.add(plateLeft);
    parts.add(plateRight);

    Vector32 track = Vector32.X;
    plateLeft.setRotation(track, -90f, true);
    plateRight.setRotation(track, -90f, true);

    // The divider is full height and sits at +width/4, close to where the two plates meet, with
    // false as the last setPosition argument.
    final BasicObj plateBottom = new CupboardPanels(furniture, potentialHeight, 0, femaleAnchors, null, anchors.railsName, false, null);
    plateBottom.setPosition(width / 4f, -potentialHeight / 2, 0, false);
    track = new Vector32(Vector32.Y);
    // The divider is turned about Y and then about X.
    plateBottom.setRotation(track, -90f, true);
    track = new Vector32(Vector32.X);
    plateBottom.setRotation(track, -90f, true);

    parts.add(plateBottom);
    return parts;

  }
}
