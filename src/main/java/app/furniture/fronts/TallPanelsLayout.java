/*
 * Lays out a door front as three stacked panels: a lower one at 36% of the height, a middle one
 * 300 high, and an upper one taking the rest less two 1-unit gaps. A rail CupboardPanels sits in
 * each gap. A door lower than hBot + hMid gets no accessories at all. The outer panels use the
 * anchor set's first other part and the middle panel its second.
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

public class TallPanelsLayout extends StructureBuilder {

	@Override
	public InnerArray<BasicObj> createAccessories(FurnitureObj context, DoorConfig cfg, DoorConfig.AnchorSet anchorSet) {
		final InnerArray<BasicObj> accessories = new InnerArray<>(16);

		final float thickness = MeshData.getSize(cfg.structureAnchors).y * .5f + cfg.origin.y;
		final float w = cfg.width;
		final float h = cfg.size.y;
		final float thickness2 = 2f * thickness;

		final InnerArray<Vector32> supports = cfg.femaleAnchors.firstEntry().getValue();

		final float hBot = h * 0.36f;
		final float hMid = 300f;
		// e.g. h = 1000 gives hBot = 360 and hTop = 1000 - 300 - 2 - 360 = 338.
		final float hTop = h - hMid - 2f - hBot;

		// If the door is too little for at least mid rail and reduced bot rail, there won't exist a layout.
		if (h < hBot + hMid) return accessories;

		final PanelObj bottomPanel = new PanelObj(context, w, 10f, hTop, anchorSet.otherParts.get(0));
		final PanelObj middlePanel = new PanelObj(context, w, 10f, hMid, anchorSet.otherParts.get(1));
		final PanelObj topPanel = new PanelObj(context, w, 10f, hBot, anchorSet.otherParts.get(0));

		// Each centre is the panel's lower edge plus half its height, counted up from -h/2. For h
		// = 1000 the panels span -500..-140, -139..161 and 162..500, and the one named topPanel is
		// the lowest.
		topPanel.setPosition(0f, (hBot - h) / 2f, 0f, true);
		final float y = -h / 2f + hBot;
		middlePanel.setPosition(0f, y + hMid / 2f + 1f, 0f, true);
		bottomPanel.setPosition(0f, y + hMid + 2f + hTop / 2f, 0f, true);

		accessories.add(bottomPanel);
		accessories.add(middlePanel);
		accessories.add(topPanel);

		bottomPanel.setRotation(Vector32.X, -90f, true);
		middlePanel.setRotation(Vector32.X, -90f, true);
		topPanel.setRotation(Vector32.X, -90f, true);

		final CupboardPanels leftPPanel = new CupboardPanels(context, w - thickness2, 0f, supports, null, anchorSet.railsName, false, null);
		final CupboardPanels rightPPanel = new CupboardPanels(context, w - thickness2, 0f, supports, null, anchorSet.railsName, false, null);

		// Rails sit half a unit into each gap, at -139.5 and 161.5 when h = 1000.
		rightPPanel.setPosition(0f, y + 0.5f, 0f, true);
		leftPPanel.setPosition(0f, y + 1f + 0.5f + hMid, 0f, true);

		rightPPanel.setRotation(new Vector32(Vector32.Y), -90f, true);
		leftPPanel.setRotation(new Vector32(Vector32.Y), -90f, true);

		accessories.add(leftPPanel);
		accessories.add(rightPPanel);

		return accessories;
	}
}
