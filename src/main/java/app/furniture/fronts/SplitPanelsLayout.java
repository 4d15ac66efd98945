/*
 * Lays out a door front as three panels stacked along the door height, with a horizontal rail in
 * each of the two 1-unit gaps between them. The rails are CupboardPanels as wide as the door minus
 * twice a thickness taken from the structure anchors mesh, and they are fed the supports of the
 * first female anchor entry. The outer panels use the anchor set's first other part and the middle
 * panel its second.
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

public class SplitPanelsLayout extends StructureBuilder {

	@Override
	public InnerArray<BasicObj> createAccessories(FurnitureObj context, DoorConfig cfg, DoorConfig.AnchorSet anchorSet) {
		final float thickness = MeshData.getSize(cfg.structureAnchors).y * .5f + cfg.origin.y;
		final float w = cfg.width;
		final float h = cfg.size.y;
		final float thickness2 = 2f * thickness;

		final InnerArray<Vector32> supports =
			cfg.femaleAnchors.firstEntry().getValue();

		final InnerArray<BasicObj> accessories = new InnerArray<>(16);
		// Three stacked panels: the outer two share one height, the middle one is twice as high.
		final float hPanel = (h - 2f) / 4f;

		final PanelObj leftPanel = new PanelObj(context, w, 10f, hPanel, anchorSet.otherParts.get(0));
		final PanelObj leftTopPanel = new PanelObj(context, w, 10f, hPanel * 2f, anchorSet.otherParts.get(1));
		final PanelObj leftBotPanel = new PanelObj(context, w, 10f, hPanel, anchorSet.otherParts.get(0));

		// Outer centres sit at ±(1.5 hPanel + 1): with hPanel = 200 they span -401..-201 and
		// 201..401 around the middle panel, which is not moved.
		leftBotPanel.setPosition(0f, -hPanel * 1.5f - 1f, 0f, true);
		leftPanel.setPosition(0f, hPanel * 1.5f + 1f, 0f, true);
		accessories.add(leftPanel);
		accessories.add(leftTopPanel);
		accessories.add(leftBotPanel);
		leftPanel.setRotation(Vector32.X, -90f, true);
		leftTopPanel.setRotation(Vector32.X, -90f, true);
		leftBotPanel.setRotation(Vector32.X, -90f, true);

		// Rails are narrower than the panels by the anchor thickness on each side.
		final CupboardPanels leftPPanel = new CupboardPanels(context, w - thickness2, 0f, supports, null, anchorSet.railsName, false, null);
		final CupboardPanels rightPPanel = new CupboardPanels(context, w - thickness2, 0f, supports, null, anchorSet.railsName, false, null);

		// ±(2 hPanel + 1)/2 is the middle of each gap, e.g. ±200.5 when hPanel = 200.
		rightPPanel.setPosition(0f, -(hPanel * 2f + 1) / 2f, 0f, true);
		leftPPanel.setPosition(0f, (hPanel * 2f + 1) / 2f, 0f, true);

		rightPPanel.setRotation(new Vector32(Vector32.Y), -90f, true);
		leftPPanel.setRotation(new Vector32(Vector32.Y), -90f, true);

		accessories.add(leftPPanel);
		accessories.add(rightPPanel);

		return accessories;
	}
}
