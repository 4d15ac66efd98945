/*
 * Builds a front of four drawer faces stacked bottom to top, each the full width, and three rails
 * in the railsName material. Each face takes its own otherParts entry, so otherParts needs at
 * least four entries. Only createAccessories is overridden, so build and the panel methods come
 * from StructureBuilder.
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

public class FourDrawerFront extends StructureBuilder {
  @Override
  public InnerArray<BasicObj> createAccessories(
    final FurnitureObj owner,
    final DoorConfig doorConfig,
    final DoorConfig.AnchorSet anchors
  ) {
    final float anchorSize = MeshData.getSize(doorConfig.structureAnchors).y * .5f;
    final float height = doorConfig.origin.y + anchorSize;
    final float width = doorConfig.width;
    final float potentialHeight = doorConfig.size.y;

    final InnerArray<Vector32> femaleAnchors = doorConfig.femaleAnchors.firstEntry().getValue();
    final InnerArray<BasicObj> parts = new InnerArray<>(16);

    // Three 1-unit gaps come off before the height is split four ways. Example: size.y 1003 gives
    // faces 250 tall.
    final float panelHeight = (potentialHeight - 3) / 4f;

    final BasicObj drawUp = new PanelObj(owner, width, 10, panelHeight, anchors.otherParts.get(0));
    final BasicObj drawDown = new PanelObj(owner, width, 10, panelHeight, anchors.otherParts.get(1));
    final BasicObj drawRight = new PanelObj(owner, width, 10, panelHeight, anchors.otherParts.get(2));
    final BasicObj drawLeft = new PanelObj(owner, width, 10, panelHeight, anchors.otherParts.get(3));

    final float offsetY = panelHeight * .5f;
    final float z = 0;

    // Face centres run from -1.5 to 1.5 face heights about the origin, plus half a unit for each
    // gap crossed. With panelHeight 250 that gives -376.5, -125.5, 125.5 and 376.5.
    float h = -panelHeight * 1.5f - 1.5f;
    drawLeft.setPosition(0, h, z, true);
    h = -offsetY - .5f;
    drawRight.setPosition(0, h, z, true);
    h = offsetY + .5f;
    drawDown.setPosition(0, h, z, true);
    h = panelHeight * 1.5f + 1.5f;
    drawUp.setPosition(0, h, z, true);

    // parts gets the faces from top to bottom, followed by the rails.
    parts.add(drawUp);
    parts.add(drawDown);
    parts.add(drawRight);
    parts.add(drawLeft);


    Vector32 track = Vector32.X;
    drawUp.setRotation(track, -90f, true);
    drawDown.setRotation(track, -90f, true);
    drawRight.setRotation(track, -90f, true);
    drawLeft.setRotation(track, -90f, true);

    // All three rails are width less twice height long and share the same femaleAnchors list.
    final BasicObj panelLeft = new CupboardPanels(owner, width - height * 2, 0, femaleAnchors, null, anchors.railsName, false, null);
    final BasicObj panelRight = new CupboardPanels(owner, width - height * 2, 0, femaleAnchors, null, anchors.railsName, false, null);
    final BasicObj bottom = new CupboardPanels(owner, width - height * 2, 0, femaleAnchors, null, anchors.railsName, false, null);
    // The rails sit one face plus one unit away from the origin. With panelHeight 250 that is
    // ±251.
    h = panelHeight + 1;
    bottom.setPosition(0, -h, z, true);
    panelLeft.setPosition(0, h, z, true);
    bottom.setRotation(new Vector32(Vector32.Y), -90f, true);
    panelRight.setRotation(new Vector32(Vector32.Y), -90f, true);
    panelLeft.setRotation(new Vector32(Vector32.Y), -90f, true);

    parts.add(panelLeft);
    parts.add(panelRight);
    parts.add(bottom);

    return parts;
  }
}
