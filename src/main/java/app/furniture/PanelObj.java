/*
 * A named, shadable box panel built from width, length, height and a texture. It reports a surface
 * and ignores attribute creation and updates.
 */
package app.furniture;

import app.scene.shape.Box3DShape;
import app.ui.editor.EditorScene;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import model.data.attribute.AttributeType;

public class PanelObj extends ShadableObj {
	public float width;
	public float height;

	public PanelObj(final BasicObj parent, final float width, final float length,
			final float height, final String textureName) {
		super(parent);
		this.setName("panel");
		this.width = width;
		this.height = height;
		EditorScene.addListener(this, new Box3DShape.Box3DParams(width, length, height,
				textureName));
		// Materials are backed up after the box listener is attached, the reverse of
		// MaterialLabelObj's order.
		this.backupMaterials();
	}

	/**
	 * The surface ignores length: a 2 by 3 panel reports 6 whatever its length.
	 */
	@Override
	public float getSurface() {
		return this.width * this.height;
	}

	/**
	 * All three attribute overrides have empty bodies, so attribute calls on a panel have no
	 * effect.
	 */
	@Override
	public <Data> void createAttribute(AttributeType parent, Data data) {
	}

	@Override
	public <Data> void createAttribute(String predicate, AttributeType parent, Data data) {
	}

	@Override
	public <Data> void updateAttribute(String regex, AttributeType parent, Data data) {
	}
}
