/*
 * Editor screen for a filled shape. It supplies a FillTool as its polygon actor and republishes
 * the history's available actions through the history subject. Once the modified flag is set,
 * renderOverlay emits a FillSnapshot holding the canvas pixmap and the points as text. The screen
 * is active only while the render mode equals its own editor mode, and leaving that mode drops any
 * pending modification.
 */
package app.editor.fill;

import com.badlogic.gdx.InputMultiplexer;

import ar.evtelin.Callback;
import app.door.layout.panels.PolygonEditorActor;
import app.door.layout.panels.StageScreen;
import app.editor.model.EditorCallback.Action;
import app.editor.model.ModelHistory;
import app.rx.BehaviorSubject;
import app.rx.PublishSubject;
import app.ui.render.RenderModeManager;

public class FillEditor extends StageScreen {

    public PublishSubject<FillSnapshot> snapshots;
    public BehaviorSubject<Action[]> history;
    /**
     * Public flag set from outside this class; cleared after a snapshot is emitted or when the
     * screen stops being active.
     */
    public boolean modified;

    public FillEditor(InputMultiplexer inputMultiplexer, RenderModeManager renderModeManager) {
        super(inputMultiplexer, renderModeManager);
        // Registers the screen itself, so it receives input from the shared multiplexer.
        inputMultiplexer.addProcessor(this);
        this.snapshots = new PublishSubject<>();
        this.history = new BehaviorSubject<>();
    }

    @Override
    public PolygonEditorActor getPolygon() {
        return new FillTool();
    }


    @Override
    public void setActions(Action... actions) {
        // Fills value and hasValue before emitting, so the latest action array is still readable
        // after the event has passed.
        this.history.value = actions;
        this.history.hasValue = true;
        this.history.emit(actions);
    }

    @Override
    public void onModeChangedWithContext(RenderModeManager.RenderMode oldMode, RenderModeManager.RenderMode newMode, Callback onZoomChangeComplete) {
        this.active = newMode.equals(this.getMode());
        // Can only stay true while active; switching to another mode discards an unreported
        // change.
        this.modified = this.modified && this.active;
    }

    @Override
    public void dispose3() {
        super.dispose3();
        if (this.history != null) {
            this.history.dispose();
        }
        if (this.snapshots != null) {
            this.snapshots.dispose();
        }
        this.history = null;
        this.snapshots = null;
    }

    @Override
    public RenderModeManager.RenderMode getMode() {
        return RenderModeManager.RenderMode.RENDER_MODE_EDITOR;
    }

    @Override
    public void renderOverlay() {
        if (this.modified && this.stage.canvas != null) {
            // Cleared before emitting, so each change produces one snapshot; with fewer than three
            // points toText returns an empty name.
            this.modified = false;
            this.snapshots.emit(new FillSnapshot(this.stage.canvas.toPixmap(false, true), ModelHistory.toText(this.stage.canvas.history.model.points, 3)));
        }
    }

}
