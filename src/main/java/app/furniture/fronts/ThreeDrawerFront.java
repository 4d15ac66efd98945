/*
 * Builds three drawer faces stacked in a column, each the full width, and two rails between them
 * in the railsName material. The faces take otherParts entries 0 to 2, so at least three entries
 * are needed. Only createAccessories differs from StructureBuilder.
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

public class ThreeDrawerFront extends StructureBuilder {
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

    // Two 1-unit gaps come off before the split. Example: size.y 902 gives faces 300 tall.
    final float panelHeight = (potentialHeight - 2) / 3f;

    final BasicObj drawDown = new PanelObj(furniture, width, 10, panelHeight, anchors.otherParts.get(0));
    final BasicObj drawLeft = new PanelObj(furniture, width, 10, panelHeight, anchors.otherParts.get(1));
    final BasicObj drawRight = new PanelObj(furniture, width, 10, panelHeight, anchors.otherParts.get(2));
    final float z = 0;

    // With panelHeight 300, drawRight is centred at y -301 and drawDown at 301.
    float h = -panelHeight - 1;
    drawRight.setPosition(0, h, z, true);
    h = panelHeight + 1;
    drawDown.setPosition(0, h, z, true);

    // parts holds drawDown, drawLeft and drawRight in that order, followed by the rails.
    parts.add(drawDown);
    parts.add(drawLeft);
    parts.add(drawRight);


    Vector32 track = Vector32.X;
    drawDown.setRotation(track, -90f, true);
    drawLeft.setRotation(track, -90f, true);
    drawRight.setRotation(track, -90f, true);

    // Each rail is width less twice height long, where height is origin.y plus half the structure
    // anchors' mesh height.
    final BasicObj panelLeft = new CupboardPanels(furniture, width - height * 2, 0, femaleAnchors, null, anchors.railsName, false, null);
    final BasicObj panelRight = new CupboardPanels(furniture, width - height * 2, 0, femaleAnchors, null, anchors.railsName, false, null);
    // h still holds panelHeight + 1 from placing drawDown, so this must follow that step. The
    // rails end up halfway to the outer faces, e.g. ±150.5 for panelHeight 300.
    panelRight.setPosition(0, -h / 2f, z, true);
    panelLeft.setPosition(0, h / 2f, z, true);
    panelRight.setRotation(new Vector32(Vector32.Y), -90f, true);
    panelLeft.setRotation(new Vector32(Vector32.Y), -90f, true);

    parts.add(panelLeft);
    parts.add(panelRight);

    return parts;
  }
}
