package app.door.layout.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;

import app.command.ModelUtils;
import app.editor.model.EditorCallback;
import app.editor.model.ModelHistory;
import app.editor.model.ShapeModel;
import app.editor.action.Action;
import app.editor.action.ClearAllAction;
import app.editor.action.MovePointAction;
import app.editor.action.RemovePointAction;
import app.editor.action.SelectPointAction;
import app.shared.support.helpers.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A Scene2D Actor that provides interactive editing of a polygon
 * represented by draggable points. Supports zooming, panning,
 * triangulation, and undo/redo via a {@link ModelHistory}.
 */
public abstract class PolygonEditorActor extends Actor implements TouchGestureHandler.Listener,
		ShapeModel.Listener, Disposable {


	private static final double CAMERA_MARGIN_RATIO = 0.30000001192092896;

	// Point data and its undo/redo history
	public final ShapeModel pointStore = new ShapeModel(this);
	public final ModelHistory history = new ModelHistory(pointStore);
	// Actor dimensions and camera parameters
	public final Vector2 size = new Vector2();
	public final Vector3 cameraPosition = new Vector3();
	public final Vector2 center = new Vector2();
	public final Vector2 pointer = new Vector2();
	public int minCameraX, maxCameraX, minCameraY, maxCameraY;
	// Triangulation data
	public final EarClippingTriangulator triangulator = new EarClippingTriangulator();
	public float[] polygonVertices;
	public short[] triangleIndices;
	public int selectedPoint = -1;
	public MovePointAction activeDrag;
	// Tasks and renderers
	public final TouchGestureHandler renderTask = new TouchGestureHandler(this);
	public final ShapeStyle shapeStyle = createShapeStyle();
	/**
	 * Exports the current polygon shape as a pixmap.
	 *
	 * @param isLogicalScale if true, uses scaled actor dimensions
	 * @param isFlipY        if true, flips Y axis relative to height
	 */
	public final Pixmap toPixmap(boolean isLogicalScale, boolean isFlipY) {
		List<Vector2> polygon = pointStore.getClosedPoints();

		if (isLogicalScale) polygon = scalePoints(polygon);

		int width = (int) (isLogicalScale ? getWidth() : size.x);
		int height = (int) (isLogicalScale ? getHeight() : size.y);

		Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
		pixmap.setColor(Color.WHITE);
		pixmap.fill();

		// Three points are the fewest that enclose an area; with fewer the pixmap stays plain
		// white.
		if (polygon.size() >= 3) {
			float[] poly = new float[polygon.size() * 2];
			for (int i = 0; i < polygon.size(); i++) {
				Vector2 v = polygon.get(i);
				poly[i * 2] = v.x;
				// Flipping here and again with height minus y when filling leaves the two flips
				// cancelling out, so isFlipY true keeps the source y.
				poly[i * 2 + 1] = isFlipY ? height - v.y : v.y;
			}

			// The triangulator returns vertex indices, so each is doubled below to reach its x
			// slot in the interleaved array; y sits one slot after it.
			short[] triIndices = triangulator.computeTriangles(poly).toArray();
			pixmap.setColor(Color.BLACK);

			for (int i = 0; i < triIndices.length / 3; i++) {
				short i0 = (short) (triIndices[i * 3] * 2);
				short i1 = (short) (triIndices[i * 3 + 1] * 2);
				short i2 = (short) (triIndices[i * 3 + 2] * 2);
				// Y is turned over to pixmap rows, which run downward, and clamped at 0 so a point
				// above the top edge cannot give a negative row.
				pixmap.fillTriangle(
						(int) poly[i0], (int) Math.max(0, height - poly[i0 + 1]),
						(int) poly[i1], (int) Math.max(0, height - poly[i1 + 1]),
						(int) poly[i2], (int) Math.max(0, height - poly[i2 + 1])
				);
			}
		}

		return pixmap;
	}

	/**
	 * Constructs the shape style used when rendering.
	 */
	public abstract ShapeStyle createShapeStyle();

	/**
	 * Called when a point has been moved.
	 */
	public abstract void onPointMoved(int index, Vector2 newPos);

	/**
	 * Called when a point has been inserted.
	 */
	public abstract void onPointInserted(int index, Vector2 pos);

	/**
	 * Checks if the point at the given index is editable.
	 */
	public abstract boolean isEditable(int index);

	/**
	 * Updates triangulation data when editing the polygon.
	 */

	public final void updateTriangles() {
		// Uses actor-scaled points, so the cached arrays are in actor units and must be rebuilt
		// whenever width, height or size change.
		List<Vector2> points = scalePoints(pointStore.getClosedPoints());

		// Clearing both arrays makes draw skip the fill rather than reuse triangles from an older
		// shape.
		if (points.size() < 3) {
			polygonVertices = null;
			triangleIndices = null;
			return;
		}

		polygonVertices = new float[points.size() * 2];

		for (int i = 0; i < points.size(); i++) {
			Vector2 p = points.get(i);
			polygonVertices[i * 2] = p.x;
			polygonVertices[i * 2 + 1] = p.y;
		}

		short[] tris = triangulator.computeTriangles(polygonVertices).toArray();
		triangleIndices = new short[tris.length];
		// Copied into a fresh array because the triangulator hands back storage it may reuse on
		// the next call.
		System.arraycopy(tris, 0, triangleIndices, 0, tris.length);
	}

	@Override
	public void dispose() {
		if (pointStore != null) pointStore.points.clear();
		if (history != null) history.dispose();
		if (shapeStyle != null) shapeStyle.dispose();
		if (renderTask != null) renderTask.pressTask.cancel();
	}

	@Override
	public final void draw(Batch batch, float parentAlpha) {
		List<Vector2> points = scalePoints(pointStore.getClosedPoints());
		float[] vertices = polygonVertices;
		short[] indices = triangleIndices;
		// Skipped while no stage has set a renderer, and for an empty shape, since the outline
		// reads points.get(0).
		if (points.isEmpty() || shapeStyle.renderer == null) return;

		// The batch must be ended before ShapeRenderer begins, because the two cannot draw at
		// once; it is begun again at the end.
		batch.end();
		ShapeRenderer renderer = shapeStyle.renderer;
		renderer.setProjectionMatrix(batch.getProjectionMatrix());
		renderer.setTransformMatrix(batch.getTransformMatrix());
		renderer.translate(getX(), getY(), 0);
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		renderer.begin(ShapeRenderer.ShapeType.Filled);

		// Fill the triangulated interior
		if (shapeStyle.getMode().equals(ShapeStyle.FillMode.FILLED_SHAPE) && indices != null && vertices != null) {
			renderer.setColor(shapeStyle.fillColor);
			for (int i = 0; i < indices.length / 3; i++) {
				int i0 = (short) (indices[i * 3] * 2);
				int i1 = (short) (indices[i * 3 + 1] * 2);
				int i2 = (short) (indices[i * 3 + 2] * 2);
				// Guards against triangles cached for a longer polygon when the points have since
				// shrunk.
				if (i0 < vertices.length && i1 < vertices.length && i2 < vertices.length) {
					renderer.triangle(vertices[i0], vertices[i0 + 1], vertices[i1], vertices[i1 + 1],
							vertices[i2], vertices[i2 + 1]);
				}
			}
		}

		// Outline: solid when filled, otherwise every other segment
		renderer.setColor(shapeStyle.primaryColor);
		boolean filled = shapeStyle.getMode().equals(ShapeStyle.FillMode.FILLED_SHAPE);
		boolean closed = points.get(0).equals(points.get(points.size() - 1));
		// In dashed mode the closing duplicate point is left out so that only real edges
		// alternate; for 5 closed points the loop runs i = 0..2 and draws segments 0 and 2.
		for (int i = 0; i < points.size() - (!filled && closed ? 2 : 1); i++) {
			if (filled || i % 2 == 0) {
				renderer.rectLine(points.get(i), points.get(i + 1), shapeStyle.lineWidth);
			}
		}

		// Point handles
		renderer.setColor(shapeStyle.secondaryColor);
		for (Vector2 p : points) {
			renderer.circle(p.x, p.y, shapeStyle.pointSize);
		}
		renderer.end();
		batch.begin();
	}

	/**
	 * Scales polygon points to actor dimensions.
	 */
	public final List<Vector2> scalePoints(List<Vector2> normalized) {
		List<Vector2> scaled = new ArrayList<>(normalized.size());
		for (Vector2 p : normalized) {
			Vector2 sp = new Vector2();
			// Maps model units to actor units: with size.x 1000 and width 500, x 200 becomes 100.
			sp.x = p.x * getWidth() / size.x;
			sp.y = p.y * getHeight() / size.y;
			scaled.add(sp);
		}
		return scaled;
	}

	/**
	 * Setup the pixels per unit for input precision.
	 */
	@Override
	public final void setBounds(float x, float y, float width, float height) {
		super.setBounds(x, y, width, height);

		// Ratio of model units to actor units, used to keep the hit radius a fixed on-screen size.
		pointStore.scale = size.x / width;
		pointStore.updateHitRadius();

		center.set(width / 2f, height / 2f);

		// The camera must be reset before triangulating, and getStage() is used, so setBounds
		// needs the actor attached to a stage.
		resetCamera();
		updateTriangles();
	}

	/**
	 * Resets zoom level and camera position.
	 */
	public final void resetCamera() {
		((OrthographicCamera) getStage().getCamera()).zoom = 1;
		((OrthographicCamera) getStage().getCamera()).setToOrtho(false);
		cameraPosition.set(getStage().getCamera().position);
		updateCameraBounds();
	}

	public final void updateCameraBounds() {
		float zoom = ((OrthographicCamera) getStage().getCamera()).zoom;

		// Extra pan room grows as zoom shrinks: width 800 at zoom 0.5 gives (1600 - 800) / 4 =
		// 200.
		float panX = (getWidth() / zoom - getWidth()) / 4f;
		float panY = (getHeight() / zoom - getHeight()) / 4f;

		// At zoom 1 with width 800 and camera x 400, x may range over 400 ± 240.
		minCameraX = (int) (cameraPosition.x - getWidth() * CAMERA_MARGIN_RATIO * zoom - panX);
		maxCameraX = (int) (cameraPosition.x + getWidth() * CAMERA_MARGIN_RATIO * zoom + panX);

		minCameraY = (int) (ResourceHelper.subtractScaled(getHeight(), CAMERA_MARGIN_RATIO, zoom, cameraPosition.y) - panY);
		maxCameraY = (int) (cameraPosition.y + getHeight() * CAMERA_MARGIN_RATIO * zoom + panY);

		clampCamera(); // Keep the camera inside the new bounds
	}

	/**
	 * Converts parent coordinates into polygon coordinates, undoing zoom and camera pan.
	 */
	public final Vector2 toPolygonCoords(int screenX, int screenY) {
		Vector2 coords = parentToLocalCoordinates(new Vector2(screenX, screenY));

		float zoom = ((OrthographicCamera) getStage().getCamera()).zoom;
		// Undoes zoom about the centre: centre 400, point 500, zoom 0.5 gives 450.
		coords.x = center.x - (center.x - coords.x) * zoom;
		coords.y = center.y - (center.y - coords.y) * zoom;

		Vector3 camPos = getStage().getCamera().position;
		// Removes how far the camera has panned since the last reset.
		coords.x -= (cameraPosition.x - camPos.x);
		coords.y -= (cameraPosition.y - camPos.y);

		// Converts back from actor units to model units, the reverse of scalePoints.
		coords.x = coords.x * size.x / getWidth();
		coords.y = coords.y * size.y / getHeight();

		return coords;
	}

	/**
	 * Handles touch gestures for selecting and dragging points.
	 */
	public final boolean handleTouch(TouchGestureHandler.Phase phase, int startX, int startY, int currX, int currY) {
		Vector2 startPos = toPolygonCoords(startX, startY);
		Vector2 currentPos = toPolygonCoords(currX, currY);

		// A point is chosen only when the touch starts; MIDDLE and END keep acting on that same
		// point.
		if (phase.equals(TouchGestureHandler.Phase.START))
			selectedPoint = pointStore.findPointIndex(currentPos);

		// isEditable is called before the -1 check, so it must accept -1 without throwing.
		if (!isEditable(selectedPoint) || selectedPoint == -1) return false;

		switch (phase) {
			case START:
				Vector2 p = pointStore.getPoint(selectedPoint);
				activeDrag = new MovePointAction(selectedPoint, (int) p.x, (int) p.y);
				break;

			case MIDDLE:
				break;

			case END:
				MovePointAction action = activeDrag;
				// The final position comes from the start coordinates, not from the current ones.
				action.newX = (int) startPos.x;
				action.newY = (int) startPos.y;
				// The lock is held so undo and redo, which take the same lock, cannot change the
				// stacks during the push.
				synchronized (history.lock) {
					history.pushAction(action, true);
				}
				activeDrag = null;
				break;
		}
		Action pointAction = new SelectPointAction(selectedPoint, (int) startPos.x, (int) startPos.y);
		history.apply(pointAction, false);

		return true;
	}

	/**
	 * Pans the camera by the given screen delta.
	 */
	public final void panCamera(int dx, int dy) {
		float zoom = ((OrthographicCamera) getStage().getCamera()).zoom;
		getStage().getCamera().translate(dx * zoom, dy * zoom, 0);
		clampCamera();
	}

	/**
	 * Zooms the camera around the given screen point.
	 */
	public final void zoomCamera(int screenX, int screenY, int amountY) {
		pointer.set(screenX, screenY);
		// Zoom is clamped to 0.2..2; each scroll unit changes it by 0.001.
		float newZoom = (float) Math.max(0.2f, Math.min(2f, ((OrthographicCamera) getStage().getCamera()).zoom - (-amountY) / 1000.0));
		float zoomDisplacement = newZoom - ((OrthographicCamera) getStage().getCamera()).zoom;
		((OrthographicCamera) getStage().getCamera()).zoom = newZoom;

		float displacementX = ModelUtils.deltaX(center, pointer);
		float displacementY = -ModelUtils.deltaY(center, pointer);
		// The camera is moved toward the pointer in proportion to the zoom change, so the spot
		// under the cursor stays about where it was.
		getStage().getCamera().translate(displacementX * zoomDisplacement, displacementY * zoomDisplacement, 0);

		pointStore.zoom = newZoom;
		pointStore.updateHitRadius();
		updateCameraBounds(); // camera bounds depend on zoom
	}

	public final void clampCamera() {
		// Apply clamp both manual & automatic
		Vector3 camPos = getStage().getCamera().position;
		camPos.x = Math.max(minCameraX, Math.min(maxCameraX, camPos.x));
		camPos.y = Math.max(minCameraY, Math.min(maxCameraY, camPos.y));
	}

	/**
	 * Replaces the stage associated with this actor.
	 * This will recreate the shape renderer for the actor.
	 *
	 * @param stage the new stage
	 */
	@Override
	public final void setStage(Stage stage) {
		super.setStage(stage);

		if (stage != null) {
			// Dispose old renderer if it exists
			ShapeRenderer renderer = shapeStyle.renderer;
			// Only one ShapeRenderer is kept per actor; the old one is disposed before it is
			// replaced so its GL resources are freed.
			if (renderer != null) renderer.dispose();

			// Create new renderer
			this.shapeStyle.renderer = new ShapeRenderer();

			// Reset camera since stage changed
			resetCamera();
		}

		// This cast requires any stage that is not null to implement EditorCallback; a null stage
		// clears the listener.
		EditorCallback listener = history.listener = (EditorCallback) stage;
		history.pendingUpdate = null;
		if (listener != null) history.updateActions();
	}

	/**
	 * Redoes the most recently undone action.
	 */
	public final void canRedo() {
		// Checked once without the lock so the render task is not cancelled when there is nothing
		// to do, and again under the lock.
		if (history.canRedo()) {
			renderTask.cancel();
			synchronized (history.lock) {
				if (history.canRedo()) {
					Action action = history.redoActions.removeFirst();
					action.revert(history.model);

					history.pushAction(action, false);
				}
			}
		}
	}

	/**
	 * Undoes the most recent action, keeping at most 40 redo steps.
	 */
	public final void canUndo() {
		if (history.canUndo()) {
			renderTask.cancel();
			synchronized (history.lock) {
				if (history.canUndo()) {
					Action action = history.undoActions.removeFirst();
					action.apply(history.model);
					history.redoActions.addFirst(action);
					// Caps the redo stack at 40 steps by dropping the oldest step.
					if (history.redoActions.size() > 40) {
						history.redoActions.removeLast();
					}
					history.updateActions();
				}
			}
		}
	}

	/**
	 * Removes the selected point through the history, so that it can be undone; nothing happens
	 * without an editable selected point.
	 */
	public final void deleteSelected() {
		if (selectedPoint != -1 && isEditable(selectedPoint)) {
			history.apply(new RemovePointAction(selectedPoint), true);
			selectedPoint = -1;
		}
	}

	public final void canClear() {
		synchronized (history.lock) {
			if (history.canClear()) {
				history.apply(new ClearAllAction(), true);
			}
		}
	}
}
