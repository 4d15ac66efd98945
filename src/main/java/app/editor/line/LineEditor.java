/*
 * Editor screen for a polyline. It supplies a LineTool as its actor and keeps the current point
 * list pushed in through setPoints. It also owns a cache subject for LineShape values, which is
 * released in dispose3, and it reports the line editor render mode.
 */
package app.editor.line;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.math.Vector2;

import app.door.layout.panels.PolygonEditorActor;
import app.door.layout.panels.StageScreen;
import app.rx.PublishSubject;
import app.ui.render.RenderModeManager;

import java.util.ArrayList;
import java.util.List;

public class LineEditor extends StageScreen {

    /**
     * Starts empty and is replaced, never merged, on each setPoints call.
     */
    public List<Vector2> points = new ArrayList<>();
    public PublishSubject<LineShape> cache;

    public LineEditor(InputMultiplexer inputMultiplexer, RenderModeManager renderModeManager) {
        super(inputMultiplexer, renderModeManager);
        // Adds the screen to the shared multiplexer so it receives input events.
        inputMultiplexer.addProcessor(this);
        this.cache = new PublishSubject<>();
    }

    @Override
    public PolygonEditorActor getPolygon() {
        return new LineTool();
    }

    @Override
    public void setPoints(List<Vector2> points) {
        if (points != null) {
            // Keeps the caller's list itself, so later changes to that list show here too.
            this.points = points;
        } else {
            // A null argument resets to an empty list, so points is never null.
            this.points = new ArrayList<>();
        }
    }

    @Override
    public void dispose3() {
        super.dispose3();
        // Null check guards against a second dispose3 call after the field has been cleared.
        if (this.cache != null) this.cache.dispose();
        this.cache = null;
    }

    @Override
    public RenderModeManager.RenderMode getMode() {
        return RenderModeManager.RenderMode.RENDER_MODE_LINE_EDITOR;
    }

    @Override
    public void renderOverlay() {

    }

}
