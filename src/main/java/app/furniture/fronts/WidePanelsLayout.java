/*
 * Lays out a door front as three stacked panels: a lower one 1033 high, a middle one 170 high, and
 * an upper one taking the remaining height less two 1-unit gaps. A rail CupboardPanels is centred
 * in each gap. A door lower than 1203 gets no accessories. The middle panel uses the anchor set's
 * second other part and the outer panels its first.
 */
package app.furniture.fronts;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import app.furniture.FurnitureObj;
import app.furniture.PanelObj;
import app.cupboard.CupboardPanels;
import app.cupboard.door.structure.DoorConfig;
import app.cupboard.door.structure.StructureBuilder;
import app.collections.InnerArray;
import gfx.math.vector3.Vector32;
import app.render.mesh.MeshData;

public class WidePanelsLayout extends StructureBuilder {

	@Override
	public InnerArray<BasicObj> createAccessories(FurnitureObj context, DoorConfig cfg, DoorConfig.AnchorSet anchorSet) {
		final float thickness = MeshData.getSize(cfg.structureAnchors).y * .5f + cfg.origin.y;
		final float w = cfg.width;
		final float h = cfg.size.y;
		final float thickness2 = 2f * thickness;

		final InnerArray<Vector32> supports =
			cfg.femaleAnchors.firstEntry().getValue();

		final InnerArray<BasicObj> accessories = new InnerArray<>(16);
		final float hBot = 170f;
		final float hMid = 1033f;
		// e.g. h = 2000 gives hTop = 2000 - 170 - 2 - 1033 = 795.
		final float hTop = h - hBot - 2f - hMid;

		// If the door is too little for at least mid rail and reduced bot rail, there
		// won't exist a layout.
		if (h < hMid + hBot) return accessories;

		final PanelObj leftPanel = new PanelObj(context, w, 10f, hTop, anchorSet.otherParts.get(0));
		final PanelObj middlePanel = new PanelObj(context, w, 10f, hBot, anchorSet.otherParts.get(1));
		final PanelObj rightPanel = new PanelObj(context, w, 10f, hMid, anchorSet.otherParts.get(0));

		// Counted up from the lower edge -h/2: for h = 2000, rightPanel spans -1000..33,
		// middlePanel 34..204 and leftPanel 205..1000. y marks the top of the lowest panel.
		rightPanel.setPosition(0f, (hMid - h) / 2f, 0f, true);
		final float y = -h / 2f + hMid;
		middlePanel.setPosition(0f, y + hBot / 2f + 1f, 0f, true);
		leftPanel.setPosition(0f, y + hBot + 2f + hTop / 2f, 0f, true);

		accessories.add(leftPanel);
		accessories.add(middlePanel);
		accessories.add(rightPanel);

		leftPanel.setRotation(Vector32.X, -90f, true);
		middlePanel.setRotation(Vector32.X, -90f, true);
		rightPanel.setRotation(Vector32.X, -90f, true);

		// Rails are the door width minus the anchor thickness on each side.
		final CupboardPanels leftPPanel = new CupboardPanels(context, w - thickness2, 0f, supports, null, anchorSet.railsName, false, null);
		final CupboardPanels rightPPanel = new CupboardPanels(context, w - thickness2, 0f, supports, null, anchorSet.railsName, false, null);

		// Each rail sits half a unit into its gap, at 33.5 and 204.5 for h = 2000.
		rightPPanel.setPosition(0f, y + 0.5f, 0f, true);
		leftPPanel.setPosition(0f, y + 1f + 0.5f + hBot, 0f, true);

		rightPPanel.setRotation(new Vector32(Vector32.Y), -90f, true);
		leftPPanel.setRotation(new Vector32(Vector32.Y), -90f, true);

		accessories.add(leftPPanel);
		accessories.add(rightPPanel);

		return accessories;
	}
}
