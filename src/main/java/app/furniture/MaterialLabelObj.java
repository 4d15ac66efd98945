/*
 * Like LabelObj, shows an external model from a label descriptor with no physics and names it
 * after the path. Unlike LabelObj, it calls backupMaterials before the model listener is attached.
 */
package app.furniture;

import app.assets.descriptors.SourcedDescriptor;
import app.scene.model2.ExternalModel3D;
import app.ui.editor.EditorScene;
import app.view.overlay.PhysicsMode;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

public class MaterialLabelObj extends ShadableObj {
	public MaterialLabelObj(final BasicObj parent, final SourcedDescriptor labelDesc) {
		super(parent);
		this.setPhysicMode(PhysicsMode.NO_PHYSIC);
		this.backupMaterials();
		EditorScene.addListener(this, new ExternalModel3D.ExternalModel3DData(labelDesc));
		this.setName(labelDesc.path);
	}
}
