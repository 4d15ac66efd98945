/*
 * Forwards every mask call to a delegate chosen by setHandlerType: the handler type with ordinal 1
 * gets a DefaultMaskManager and the rest a NoOpMaskManager. Choosing the current type again keeps
 * the delegate and only clears crops on the affected objects; choosing another type disposes the
 * old delegate first.
 */
package app.ar.camera.planes;

import app.codec.error.PlaneHandlerException;
import ar.evtelin.AppMode;
import ar.evtelin.ChangeType;
import ar.evtelin.Tracked;
import app.furniture.FurnitureObj;
import app.resources.ResourceHelper;
import scene.renderer.mask.DefaultMaskManager;
import scene.renderer.mask.MaskManager;
import scene.renderer.mask.NoOpMaskManager;

public class PlaneRouter implements MaskManager {

	public MaskManager delegate;
	public AppMode handlerType;

	@Override public void applyCrop(FurnitureObj f) {
		this.delegate.applyCrop(f);
	}

	@Override public void clearCrop(Iterable<? extends FurnitureObj> objects) {
		this.delegate.clearCrop(objects);
	}

	@Override public void update(Tracked plane, ChangeType type, Iterable<? extends FurnitureObj> obj) {
		this.delegate.update(plane, type, obj);
	}

	public void setHandlerType(AppMode handlerType, Iterable<? extends FurnitureObj> affected) {
		if (handlerType == null) {
			// null is refused with an exception naming AppMode.NONE as the value to use instead.
			throw new PlaneHandlerException(ResourceHelper.startBuilder("null is not a plane handler type, use ").append(AppMode.NONE).toString());
		}
		MaskManager delegate;
		if ((delegate = this.delegate) != null && handlerType == this.handlerType) {
			delegate.clearCrop(affected);
			return;
		}
		if (delegate != null) delegate.dispose();
		this.handlerType = handlerType;
		// Only the handler type with ordinal 1 gets the default mask manager
		this.delegate = handlerType.ordinal() != 1 ? new NoOpMaskManager() : new DefaultMaskManager();
	}

	@Override
	public void dispose() {
		MaskManager delegate = this.delegate;
		if (delegate != null) {
		    delegate.dispose();
		}
	}
}
