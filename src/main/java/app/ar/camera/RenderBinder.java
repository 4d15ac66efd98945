/*
 * Hooks a PolyShape input handler, bound to the perspective camera, into the editor screen when
 * the render mode becomes corner pointer, and removes it when that mode is left; the other two
 * listener callbacks do nothing.
 */
package app.ar.camera;

import ar.evtelin.Callback;
import app.editor.controller.EditorScreen;
import app.furniture.PolyShape;
import app.ui.render.RenderModeListener;
import app.ui.render.RenderModeManager;

public class RenderBinder implements RenderModeListener {
	
	public EditorScreen scene;
	public CameraController controller;
	public PolyShape inputProcessor;


	public RenderBinder(EditorScreen scene, CameraController controller, boolean attachNow) {
		this.scene = scene;
		this.controller = controller;
		if(attachNow) {
			this.attachProcessor();
		}
	}

	public final void attachProcessor() {
		// Every placed object is removed first, always taking index 0; the loop ends only if
		// onObjectRemoved takes the object out of placedObjects.
		while(this.scene.placementManager.hasObjects()) {
			this.scene.onObjectRemoved(this.scene.placementManager.placedObjects.get(0));
		}
		this.inputProcessor = new PolyShape(null, this.controller.perspectiveCamera);
		this.scene.manageContextualVisibility(this.inputProcessor);
		// The identity check keeps the same processor from being added twice.
		if(!this.scene.inputMultiplexer.getProcessors().contains(this.inputProcessor.support,true)) {
			this.scene.inputMultiplexer.addProcessor(this.inputProcessor.support);
		}
	}


	@Override
	public void onModeChanged(RenderModeManager.RenderMode render, RenderModeManager.RenderMode newMode) {}
	@Override
	public void onModeEntered(RenderModeManager.RenderMode render, RenderModeManager.RenderMode newMode) {}
	@Override
	public void onModeChangedWithContext(RenderModeManager.RenderMode oldMode, RenderModeManager.RenderMode newMode, Callback callback) {
		// Entering is handled before leaving, so the new handler is in place before any later
		// removal in this call.
		if (newMode == RenderModeManager.RenderMode.RENDER_MODE_CORNER_POINTER) this.attachProcessor();
		if (oldMode == RenderModeManager.RenderMode.RENDER_MODE_CORNER_POINTER) {
			this.scene.inputMultiplexer.removeProcessor(this.inputProcessor.support);
			this.scene.onObjectRemoved(this.inputProcessor);
			this.inputProcessor = null;
		}
	}
}
