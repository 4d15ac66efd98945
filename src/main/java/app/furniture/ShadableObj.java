/*
 * Pushes attribute values into the bindings of the stencil representation component on this
 * object. Each method finds that component by the stencil pass id and does nothing when it is
 * missing. The keyless form walks every name of the representation itself, while the two keyed
 * forms work on the node group of the representation's model.
 */
package app.furniture;

import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass;
import app.render.model.node.NodeOps;
import model.data.attribute.AttributeType;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Shadable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

/** Add shade change for simple shadable obj. */
public abstract class ShadableObj extends SimpleObj implements Shadable {
	/**
	 * Simple shadable object.
	 *
	 * @param path
	 *        the path
	 */
	public ShadableObj(final BasicObj path) {
		super(path);
	}

	@Override
	public <Data> void createAttribute(final AttributeType attribute, final Data value) {
		final Representation3D entity = this.getComponent(StencilPass.stencilComponentId);

		// With no stencil representation there is nothing to bind, so the call ends without any
		// effect.
		if(entity != null) {
			// Gives the same value to every name the representation exposes; the binding comes
			// from createBinding when hasKey holds for that name, otherwise from findBinding.
			for(final String key : entity.getNames()) {
				(entity.hasKey(key, attribute)
						? entity.createBinding(key, attribute)
						: entity.findBinding(key, attribute)).setValue(value);
			}
		}
	}

	@Override
	public <Data> void updateAttribute(final String key, final AttributeType attribute, final Data value) {
		final Representation3D entity = this.getComponent(StencilPass.stencilComponentId);

		if(entity != null) {
			final NodeOps model = entity.model.getGroup();

			// Only a key the group already has is written; an unknown key leaves the group
			// untouched.
			if(model.hasKey(key, attribute)) {
				model.createBinding(key, attribute).setValue(value);
			}
		}
	}

	@Override
	public <Data> void createAttribute(final String key, final AttributeType attribute, final Data value) {
		final Representation3D entity = this.getComponent(StencilPass.stencilComponentId);

		if(entity != null) {
			// Only the one key given is touched, on the model's node group rather than on the
			// representation's own names.
			final NodeOps model = entity.model.getGroup();
			(model.hasKey(key, attribute)
					? model.createBinding(key, attribute) : model.findBinding(key, attribute)).setValue(value);
		}
	}
}
