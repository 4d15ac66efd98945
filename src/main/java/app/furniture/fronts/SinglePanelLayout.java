/*
 * Builds a door's accessories as one panel as wide and high as the door, meshed from the first of
 * the anchor set's other parts and turned -90 degrees about X.
 */
package app.furniture.fronts;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import app.furniture.FurnitureObj;
import app.furniture.PanelObj;
import app.cupboard.door.structure.DoorConfig;
import app.cupboard.door.structure.StructureBuilder;
import app.collections.InnerArray;
import gfx.math.vector3.Vector32;

public class SinglePanelLayout extends StructureBuilder {

	@Override
	public InnerArray<BasicObj> createAccessories(FurnitureObj context, DoorConfig cfg, DoorConfig.AnchorSet anchorSet) {
		final float w = cfg.width;
		final float h = cfg.size.y;

		final InnerArray<BasicObj> accessories = new InnerArray<>(16);

		// The anchor set needs at least one entry in otherParts.
		final PanelObj panel = new PanelObj(context, w, 10f, h, anchorSet.otherParts.get(0));
		accessories.add(panel);
		panel.setRotation(Vector32.X, -90f, true);

		return accessories;
	}
}
