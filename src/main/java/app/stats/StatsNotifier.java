/*
 * Builds an on-screen statistics overlay: a caption block with a two-column row for each CallRate
 * and TimedOperation, a marker block with fixed text, and, when a tracking controller is given, a
 * block whose labels follow its tracking state and reason through observers. Two translucent red
 * bands are added at the top and bottom of the view. A libGDX timer then runs RefreshTask every
 * second to copy the enum counters into the value labels. Touches show the stencil representation
 * only while a pointer is held down.
 */
package app.stats;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.utils.Timer;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import ar.evtelin.TrackingStates;
import app.ar.TrackingStateHolder;
import app.editor.factory.ScreenSize;
import app.feature.style.Style;
import app.feature.style.StyleFactory;
import app.graphics.math.Color2;
import app.graphics.math.Colors;
import app.render.stencil.Representation3D;
import app.render.stencil.StencilPass;
import app.rx.Observer;
import app.scene.model.primitive.Shape2D;
import ui.element2d.UI2D.Data;
import app.ui.editor.EditorScene;
import app.ui.layout.container.BorderedContainer;
import app.ui.layout.container.CaptionNode;
import app.ui.layout.container.grid.FixedColumnGrid;
import app.ui.layout.container.grid.VerticalStack;
import app.ui.layout.node.TextNode;
import gfx.math.vector3.Vector32;
import shader.defaults.ShaderUtils;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * {@link InputProcessor} displaying statistics labels to monitor operations (Render time...).
 */
public class StatsNotifier extends SimpleObj implements InputProcessor {

    /** Color of the bands drawn at the top and bottom of the view. */
    public static final Color2 LABEL_STYLE = new Color2(1.0f, 0.0f, 0.0f, 0.7f);

    /**
     * One value label per CallRate, in declaration order; RefreshTask rewrites these texts each
     * second.
     */
    public final Map<CallRate, TextNode> callRateLabels = new EnumMap<>(CallRate.class);
    /**
     * One value label per TimedOperation, filled by RefreshTask with six-digit formatting.
     */
    public final Map<TimedOperation, TextNode> timeLabels = new EnumMap<>(TimedOperation.class);
    /**
     * May be null, in which case no AR tracking block is built.
     */
    public final TrackingStates arController;

    /**
     * Constructor.
     */
    public StatsNotifier(final BasicObj example, final TrackingStates arController) {
        super(null);
        setName("StatsNotifier");
        this.arController = arController;
        // The cast requires the shader camera to be a ScreenSize; its dimensions place the blocks
        // and size the bands below.
        final ScreenSize camera = (ScreenSize) ShaderUtils.getCamera();
        final int width = (int) camera.getWidth();
        final int height = (int) camera.getHeight();
        setSelectable(false);
        final BorderedContainer container = new BorderedContainer(null);
        final Style screenStyle = ShaderUtils.instantiate(StyleFactory.class).create(Style.Builder.ofSized("fonts/Montserrat-Regular.ttf", 22, Colors.BLACK));
        //
        final CaptionNode callCountCaption = new CaptionNode(container, screenStyle, "Computation statistics");
        VerticalStack verticalStack = new VerticalStack(callCountCaption);
        callRateLabels.clear();
        // Create labels
        final CaptionNode callRates = new CaptionNode(verticalStack, screenStyle, "Number of calls by seconds");
        // Two columns so each counter forms a row: a name cell, then a value cell starting at "0".
        FixedColumnGrid grid = new FixedColumnGrid(callRates, 2);
        for (final CallRate counter : CallRate.values()) {
            new TextNode(grid, screenStyle, counter.getFancyName() + ": ");
            final TextNode text = new TextNode(grid, screenStyle, "0");
            callRateLabels.put(counter, text);
        }
        timeLabels.clear();
        final CaptionNode operationTime = new CaptionNode(verticalStack, screenStyle, "Operations Elapsed time");
        grid = new FixedColumnGrid(operationTime, 2);
        for (final TimedOperation operation : TimedOperation.values()) {
            new TextNode(grid, screenStyle, operation.getFancyName() + ": ");
            final TextNode text = new TextNode(grid, screenStyle, "0");
            timeLabels.put(operation, text);
        }
        // Places the statistics block so its top sits at 90% of the screen height; with height
        // 1000 and a block 200 high, y is 700.
        callCountCaption.setOrigin(0, 0.9f * height - callCountCaption.size.y);
        //
        final CaptionNode marker = new CaptionNode(container, screenStyle, "Marker State");
        verticalStack = new VerticalStack(marker);
        new TextNode(verticalStack, screenStyle, "No Marker");
        // The marker block is anchored at 10% of the height, near the bottom.
        marker.setOrigin(0, 0.1f * height);
        //
        if (this.arController != null) {
            final CaptionNode tracking = new CaptionNode(container, screenStyle, "AR Tracking State");
            verticalStack = new VerticalStack(tracking);
            // The cast requires the controller to be a TrackingStateHolder, or a
            // ClassCastException is thrown.
            final TrackingStateHolder tracker = (TrackingStateHolder) this.arController;
            // Each subject gets its own label in the stack, so state and reason appear on separate
            // lines.
            tracker.trackingStateSubject.subscribe(new ArTrackingListener<>(new TextNode(verticalStack, screenStyle)));
            tracker.trackingReasonSubject.subscribe(new ArTrackingListener<>(new TextNode(verticalStack, screenStyle)));
            // Right-aligned: width minus the block width puts its right edge on the screen edge,
            // at the same height as the statistics block.
            tracking.setOrigin(width - tracking.size.x, 0.9f * height - tracking.size.y);
        }
        // Registers the whole container of text blocks with the editor scene under this object.
        EditorScene.addListener(this, new Data(container));

        final Shape2D.Shape2DData shapes = new Shape2D.Shape2DData();
        // Points are centred on the view, so x runs from -width/2 to width/2; with height 1080 the
        // top band spans y 540 to 510.
        final Vector32 origin = new Vector32(-width * 0.5f, height * 0.5f, -1.0f);
        final Vector32 size = new Vector32(width * 0.5f, height * 0.5f - 30.0f, -1.0f);
        shapes.addQuad(origin, size, LABEL_STYLE);
        // The second band mirrors the first at the bottom: with height 1080, y runs from -510 to
        // -540.
        origin.setValues(-width * 0.5f, -height * 0.5f + 30.0f, -1.0f);
        size.setValues(width * 0.5f, -height * 0.5f, -1.0f);
        shapes.addQuad(origin, size, LABEL_STYLE);
        EditorScene.addListener(this, shapes);

        // The stencil representation starts hidden; only a touch shows it.
        final Representation3D render = (Representation3D) getComponent(StencilPass.stencilComponentId);
        if (render != null) {
            render.visible = false;
        }

        // libGDX timer: first run immediately, then every second, matching the one-second windows
        // of the counters.
        Timer.schedule(new RefreshTask(this), 0, 1);
    }

    @Override
    public boolean mouseMoved(final int screenX, final int screenY) {
        return false;
    }

    @Override
    public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
        // Shows the stencil representation while the pointer is down; returning true consumes the
        // event.
        final Representation3D render = (Representation3D) getComponent(StencilPass.stencilComponentId);
        if (render != null) {
            render.visible = true;
        }
        return true;
    }

    @Override
    public boolean touchDragged(final int screenX, final int screenY, final int pointer) {
        return false;
    }

    @Override
    public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
        // Hides it again on release, undoing touchDown.
        final Representation3D render = (Representation3D) getComponent(StencilPass.stencilComponentId);
        if (render != null) {
            render.visible = false;
        }
        return true;
    }

    /** A touch the system cancels ends like a release. */
    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean keyDown(final int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(final char character) {
        return false;
    }

    @Override
    public boolean keyUp(final int keycode) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    /** Internal class used to update the UI labels. */
    public static final class RefreshTask extends Timer.Task {
        // Fields.
        public final StatsNotifier owner;

        /**
         * Constructor.
         * @param owner {@link StatsNotifier} to update with task.
         */
        public RefreshTask(final StatsNotifier owner) {
            super();
            this.owner = owner;
        }

        /**
         * Format the given frequency to print in board.
         * @param frequency to format.
         * @param digits to keep.
         * @return {@link String}.
         */
        public static String formatFrequency(final double frequency, final int digits) {
            // Truncates the fraction without rounding: the text keeps characters up to comma +
            // digits, so digits - 1 decimals remain, e.g. 0.0166666 with 6 becomes "0.01666" and
            // 59.0 with 2 stays "59.0".
            String text = String.valueOf(frequency);
            final int comma = text.indexOf('.');
            final int exponent = text.indexOf('E');
            // Any exponent part is re-appended after truncation, so "1.5E-4" with 6 digits stays
            // "1.5E-4".
            final int end = exponent < 0 ? text.length() : exponent;
            // With scientific notation such as "1.5E-4", the exponent is kept.
            if (comma > 0) {
                // Only taken when a '.' exists; "NaN" and "Infinity" contain none and are returned
                // unchanged.
                text = text.substring(0, Math.min(end, comma + digits)) + text.substring(end);
            }
            return text;
        }

        @Override
        public void run() {
            // Call rates keep 2 digits (one decimal); the EnumMap yields entries in enum
            // declaration order.
            for (Map.Entry<CallRate, TextNode> counter : Collections.unmodifiableMap(owner.callRateLabels).entrySet()) {
                counter.getValue().setText(formatFrequency(counter.getKey().getUpdateFrequency(), 2));
            }
            for (Map.Entry<TimedOperation, TextNode> counter : Collections.unmodifiableMap(owner.timeLabels).entrySet()) {
                // Elapsed times keep 6 digits (five decimals), since averaged periods are
                // fractions of a second.
                counter.getValue().setText(formatFrequency(counter.getKey().getElapsedTime(), 6));
            }
        }
    }

    /** Listener update text according to observed event. */
    public static final class ArTrackingListener<Data extends Enum> implements Observer<Data> {
        public final TextNode label;

        /**
         * Constructor.
         * @param label to update.
         */
        public ArTrackingListener(final TextNode label) {
            super();
            this.label = label;
        }

        @Override
        public void onNext(final Data next) {
            // Shows the emitted enum constant's name as the label text.
            label.setText(next.name());
        }

        @Override
        public void onComplete() {
            // When the subject completes, the label falls back to fixed text instead of the last
            // state.
            label.setText("No Tracking");
        }
    }
}
