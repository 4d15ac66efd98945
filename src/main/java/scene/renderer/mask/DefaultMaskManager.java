/*
 * Keeps one MaskedObj per plane id and controls cropping of flooring furniture. Plane changes and
 * mask clearing are not applied at once: they are queued on the dispatcher's PRE_RENDER stack and
 * run by MaskUpdateTask or clearMasks when that phase is drained. The task writes scene and
 * lastTargetId back to record which plane's mask is the crop mask. It also checks disposed so that
 * work queued before dispose is skipped.
 */
package scene.renderer.mask;

import app.ar.PlaneModel;
import app.ui.editor.EditorScene;
import app.furniture.FurnitureObj;
import scene.renderer.RenderPhaseDispatcher;
import scene.renderer.RenderPhaseDispatcher.RenderPhase;
import ar.evtelin.ChangeType;
import ar.evtelin.PlaneOrientation;
import ar.evtelin.Tracked;
import app.ecs.Entity;
import d.a.e.a.e.h.d.outline.StencilOutlinePass;

import java.util.HashMap;

/**
 * Keeps one mask object per tracked plane and crops flooring furniture to the chosen one.
 *
 * <p>Mask changes are queued on the {@link RenderPhase#PRE_RENDER} phase.</p>
 */
public class DefaultMaskManager implements MaskManager {

  /**
   * Queued MaskUpdateTasks read this flag and do nothing once it is true.
   */
  public boolean disposed = false;

  /**
   * The mask object used for cropping, or null while no plane is chosen; MaskUpdateTask sets it.
   */
  public Entity scene;
  /**
   * Id of the chosen plane; a non-horizontal plane stays the crop target only while its id matches
   * this value.
   */
  public String lastTargetId;
  /**
   * Maps a plane id to its mask object; MaskUpdateTask adds and removes entries, and clearMasks
   * empties it.
   */
  public final HashMap<String, MaskedObj> maskedObjects = new HashMap<>();

  @Override
  public void applyCrop(FurnitureObj obj) {
    // Cropping is turned on only after a mask has been chosen and only for flooring types; in
    // every other case the call does nothing.
    if (scene != null && (obj.type.isFlooring)) {
      obj.enableCropEffect();
    }
  }

  @Override
  public void clearCrop(Iterable<? extends FurnitureObj> objects) {
    for (final FurnitureObj obj : objects) {
      if (obj != null && obj.type.isFlooring) {
        obj.disableCropEffect();
      }
    }
    lastTargetId = null;
    // The HUD state may be absent, so highlighted components are cleared only when it exists.
    if (EditorScene.getInstance().hudState != null) {
      EditorScene.getInstance().hudState.highlightedComponents.clear();
    }
    if (scene != null) {
      // Drops the stencil outline selection on the chosen mask before the mask is forgotten.
      final StencilOutlinePass.StencilOutlineComponent stencilOultine =
          (StencilOutlinePass.StencilOutlineComponent) scene.requireComponent(StencilOutlinePass.typeId);
      if (stencilOultine != null) {
        stencilOultine.deselect();
      }
      scene = null;
    }
    // Queued at the bottom of the stack, this runs after any earlier updates.
    RenderPhaseDispatcher.Holder.instance.stacksByPhase.get(RenderPhase.PRE_RENDER).add(0, this::clearMasks);
  }

  @Override
  public void update(
          final Tracked plane, final ChangeType change, final Iterable<? extends FurnitureObj> objects) {
    // Planes of unknown orientation queue nothing. The cast needs target to be a PlaneModel and
    // throws ClassCastException otherwise. The objects iterable is read later, when the task runs.
    if (((PlaneModel) plane).getPlaneType() != PlaneOrientation.UNKOWN) {
      RenderPhaseDispatcher.Holder.instance.stacksByPhase.get(RenderPhase.PRE_RENDER)
              .add(0, new MaskUpdateTask(this, plane, change, objects));
    }
  }

  /** Removes every mask object. */
  public final void clearMasks() {
    for (MaskedObj m : this.maskedObjects.values()) {
      m.remove();
    }
    this.maskedObjects.clear();
  }

  @Override
  public void dispose() {
    // The flag is set first so that tasks still queued skip their work; the masks themselves are
    // removed at once, not queued.
    disposed = true;
    clearMasks();
  }
}
