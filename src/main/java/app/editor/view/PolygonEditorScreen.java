/*
 * Editor screen that adds itself to the input multiplexer and publishes two streams. pointSignal
 * carries points moved in its PolygonInputHandler, and polygonSignal carries each point list
 * passed to setPoints. dispose3 disposes both subjects and sets them to null. After that,
 * setPoints and point moves emit nothing.
 */
package app.editor.view;

import app.door.layout.panels.PolygonEditorActor;
import app.door.layout.panels.StageScreen;
import app.rx.PublishSubject;
import app.rx.Subject;
import app.ui.render.RenderModeManager;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.math.Vector2;

import java.util.List;

public class PolygonEditorScreen extends StageScreen implements PolygonInputHandler.Listener {

    public PublishSubject<IntPoint> pointSignal;
    public PublishSubject<List<Vector2>> polygonSignal;

    public PolygonEditorScreen(InputMultiplexer inputMux, RenderModeManager renderModeManager) {
        super(inputMux, renderModeManager);

        inputMux.addProcessor(this);

        this.pointSignal = new PublishSubject<>();
        this.polygonSignal = new PublishSubject<>();
    }

    @Override
    public PolygonEditorActor getPolygon() {
        // Each call builds a new handler with this screen as its listener; the handler casts the
        // listener back to this class to reach pointSignal.
        return new PolygonInputHandler(this);
    }

    @Override
    public void setPoints(List<Vector2> points) {
        // The field is read into a local and null-checked because dispose3 sets it to null.
        Subject<List<Vector2>> signal = polygonSignal;
        if (signal != null) {
            signal.emit(points);
        }
    }

    @Override
    public void renderOverlay() {

    }

    @Override
    public void dispose3() {
        super.dispose3();
        // Each subject is disposed before its field is cleared, and the null check lets dispose3
        // run more than once.
        if (pointSignal != null) {
            pointSignal.dispose();
        }
        pointSignal = null;
        if (polygonSignal != null) {
            polygonSignal.dispose();
        }
        polygonSignal = null;
    }

    @Override
    public RenderModeManager.RenderMode getMode() {
        return RenderModeManager.RenderMode.RENDER_MODE_WHITE_PAGE_EDITOR;
    }

}
