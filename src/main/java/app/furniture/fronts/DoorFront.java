/*
 * Builds a hinged-door front whose layout depends on width. build snaps doorConfig.size.x to 600
 * or 900, shifts doorConfig.width by the same difference, and then runs the inherited build with
 * the changed config. createSidePanel and createBackPanel take the panels made by the base builder
 * and give them the material in otherParts entry 0. createAccessories lays two or three leaves
 * side by side in otherParts entry 1, adds separators between them, and finishes with a bottom
 * panel and a mount panel. The changes that build makes to doorConfig stay in place after the
 * call.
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

public class DoorFront extends StructureBuilder {
  @Override
  public void build(
    final FurnitureObj owner,
    final DoorConfig doorConfig,
    final DoorConfig.AnchorSet anchors
  ) {
    // fix the size to 600 (two doors) or 900 (three doors) and shift the width by the difference
    final float sizeWidth = doorConfig.width;
    // The branch tests width as it was before any change. If size.x is below its target, delta is
    // negative and width grows by that amount. Example: size.x 640 and width 700 give delta 40,
    // size.x 600 and width 660.
    if (sizeWidth < 750) {
      final float delta = doorConfig.size.x - 600;
      doorConfig.size.x = 600;
      doorConfig.width -= delta;
    } else {
      final float delta = doorConfig.size.x - 900;
      doorConfig.size.x = 900;
      doorConfig.width -= delta;
    }


    // The snapping has to run first so that the inherited build sees the changed size and width
    // rather than the configured ones.
    super.build(owner, doorConfig, anchors);
  }

  @Override
  public CupboardPanels createSidePanel(
    final FurnitureObj owner,
    final DoorConfig doorConfig,
    final DoorConfig.AnchorSet anchors
  ) {
    final CupboardPanels sidePanel = super.createSidePanel(owner, doorConfig, anchors);

    // This needs otherParts to have at least one entry. The same entry 0 colours the separators
    // and the bottom panel in createAccessories.
    sidePanel.setMaterialId(anchors.otherParts.get(0));


    return sidePanel;
  }

  @Override
  public CupboardPanels createBackPanel(
    final FurnitureObj furniture,
    final DoorConfig doorConfig,
    final DoorConfig.AnchorSet anchors
  ) {
    final CupboardPanels back = super.createBackPanel(furniture, doorConfig, anchors);

    // The back panel is given the same entry 0 material as the side panel.
    back.setMaterialId(anchors.otherParts.get(0));

    return back;
  }


  @Override
  public InnerArray<BasicObj> createAccessories(
    final FurnitureObj owner,
    final DoorConfig doorConfig,
    final DoorConfig.AnchorSet anchors
  ) {
    // height is origin.y plus half the height of the structure anchors' mesh. Leaves and the mount
    // lose twice this value from their width. Example: origin.y 8 with an anchor mesh 4 high gives
    // height 10.
    final float anchorSize = MeshData.getSize(doorConfig.structureAnchors).y * .5f;
    final float height = doorConfig.origin.y + anchorSize;
    final float width = doorConfig.width;
    final float potentialHeight = doorConfig.size.y;

    final InnerArray<Vector32> femaleAnchors = doorConfig.femaleAnchors.firstEntry().getValue();
    final InnerArray<BasicObj> parts = new InnerArray<>(16);


    // The leaf count depends on the width after build has changed it. Below 750 there are two
    // leaves, otherwise three, so the default branch adds no leaves.
    final int doors = (width < 750) ? 2 : 3;
    // Example: size.y 1000 gives leaves (1000 - 2) / 2 = 499 tall.
    final float panelHeight = (potentialHeight - 2) / 2;
    final String materialLeft = anchors.otherParts.get(0);

    switch (doors) {
      case 2: {
        // height * 2 / 2 comes to height. Example: width 660 and height 10 give two leaves 320
        // wide.
        final float panelWidth = (width) / 2f - height * 2 / 2;

        final BasicObj doorLeft = new PanelObj(owner, panelWidth, 10, panelHeight, anchors.otherParts.get(1));
        final BasicObj doorRight = new PanelObj(owner, panelWidth, 10, panelHeight, anchors.otherParts.get(1));

        final float h = panelHeight / 2;
        // The leaves sit at plus and minus a quarter of the width, the centres of the two halves.
        // For width 660 that is ±165.
        doorLeft.setPosition(width / 4, h, 0, true);
        doorRight.setPosition(-width / 4, h, 0, true);

        parts.add(doorLeft);
        parts.add(doorRight);

        // Each front here is turned -90 degrees about X before it is added.
        Vector32 track = Vector32.X;
        doorLeft.setRotation(track, -90f, true);
        doorRight.setRotation(track, -90f, true);
        track = Vector32.X;

        // The separator's length is panelHeight. It is turned about Y and then about X, and its
        // setPosition call passes false where the leaves pass true.
        final BasicObj topPanel = new CupboardPanels(owner, panelHeight, 0, femaleAnchors, null, materialLeft, false, null);
        topPanel.setPosition(0, .5f, 0, false);
        topPanel.setRotation(new Vector32(Vector32.Y), -90f, true);
        topPanel.setRotation(new Vector32(track), -90f, true);
        parts.add(topPanel);
      }
      break;
      case 3: {
        // Example: width 900 and height 10 give thirds of 300 and leaves 290 wide, centred at 300,
        // 0 and -300.
        final float panelWidth = (width / 3f);

        final BasicObj doorLeft = new PanelObj(owner, panelWidth - height * 2 / 2, 10, panelHeight, anchors.otherParts.get(1));
        final BasicObj doorCenter = new PanelObj(owner, panelWidth - height * 2 / 2, 10, panelHeight, anchors.otherParts.get(1));
        final BasicObj doorRight = new PanelObj(owner, panelWidth - height * 2 / 2, 10, panelHeight, anchors.otherParts.get(1));

        final float h = panelHeight / 2;
        doorLeft.setPosition(panelWidth, h, 0, true);
        doorCenter.setPosition(0, h, 0, true);
        doorRight.setPosition(-width / 3f, h, 0, true);

        parts.add(doorLeft);
        parts.add(doorCenter);
        parts.add(doorRight);

        Vector32 track = Vector32.X;
        doorLeft.setRotation(track, -90f, true);
        doorCenter.setRotation(track, -90f, true);
        doorRight.setRotation(track, -90f, true);
        track = Vector32.X;

        final BasicObj lower = new CupboardPanels(owner, panelHeight, 0, femaleAnchors, null, materialLeft, false, null);
        // The two separators sit at -width/6 and width/6, the lines between neighbouring thirds.
        // For width 900 these are -150 and 150.
        lower.setPosition(-width / 6f, 0.3333333432674408f, 0, false);
        lower.setRotation(new Vector32(Vector32.Y), -90f, true);
        lower.setRotation(new Vector32(track), -90f, true);
        parts.add(lower);
        final BasicObj upper = new CupboardPanels(owner, panelHeight, 0, femaleAnchors, null, materialLeft, false, null);
        upper.setPosition(width / 6f, 0.6666666865348816f, 0, false);
        upper.setRotation(new Vector32(Vector32.Y), -90f, true);
        upper.setRotation(new Vector32(track), -90f, true);
        parts.add(upper);
      }
      break;
      default:
    }


    // The bottom panel spans the full width. Its centre is half a leaf height plus 1 below the
    // origin, so panelHeight 499 gives y -250.5.
    final BasicObj bottom = new PanelObj(owner, width, 10, panelHeight, anchors.otherParts.get(0));
    bottom.setPosition(0, -panelHeight / 2 - 1, 0, true);
    parts.add(bottom);
    bottom.setRotation(Vector32.X, -90f, true);
    // The mount is width less twice height, e.g. 900 - 20 = 880. It is only turned about Y.
    final BasicObj mount = new CupboardPanels(owner, width - height * 2, 0, femaleAnchors, null, materialLeft, false, null);
    mount.setPosition(0, -.5f, 0, true);

    mount.setRotation(new Vector32(Vector32.Y), -90f, true);
    parts.add(mount);
    return parts;
  }
}
