/*
 * Turns raw pointer events into editing gestures: a tap, a long press after 0.8 seconds, a
 * one-finger stroke, one-finger panning and two-finger pinch zoom. Per-pointer positions and
 * gesture flags are kept in TouchState, which touchDown fills, touchDragged advances and touchUp
 * clears pointer by pointer. Wherever the listener is used it is cast to PolygonEditorActor, so it
 * must be one. The long-press timer task reads the same state; a second finger, the start of a
 * stroke or lifting the finger cancels it.
 */
package app.door.layout.panels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;

import app.editor.factory.ScreenSize;
import shader.defaults.ShaderUtils;

import static app.command.ModelUtils.deltaX;
import static app.command.ModelUtils.deltaY;
import static app.command.ModelUtils.distance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TouchGestureHandler extends InputAdapter implements Disposable {
	final static public int TAP_SIZE = 8;

	final static public int SCROLL_SIZE = 20;

	final static public int ZOOM_SIZE = 20;

	public enum Phase {
		START,
		MIDDLE,
		END
	}

	public final Listener listener;

	public final int dragSlop;

	public final int pinchSlop;

	final public int tapSlop;

	public final LongPressTask pressTask = new LongPressTask();

	public static class TouchState {
		/**
		 * Holds the touchDown position; touchDragged never changes it, so the stroke threshold is
		 * measured from here.
		 */
		public final Map<Integer, Vector2> currentPositions = new HashMap<>(2);

		/**
		 * touchDragged overwrites this with each new position, so pinch distance and midpoint use
		 * where the fingers are now.
		 */
		public final Map<Integer, Vector2> startPositions = new HashMap<>(2);

		/**
		 * Pointers in the order they went down; the first two entries are the pair used for
		 * pinching.
		 */
		public final List<Integer> pointerIds = new ArrayList<>();

		public boolean strokeActive;

		public boolean multiTouch;

		public boolean strokeDragging;

		public Vector2 lastPoint;

		public boolean pinching;

		public double lastPinchDistance;

		/**
		 * Set only when a lone first finger goes down, and cleared by a second finger, a stroke or
		 * the timer firing; touchUp treats a lift while it is set as a tap.
		 */
		public boolean longPressPending;

		public static Vector2 startPositionOf(TouchState state, int pointerId) {
			return state.startPositions.get(pointerId);
		}

		public static Vector2 currentPositionOf(TouchState state, int pointerId) {
			return state.currentPositions.get(pointerId);
		}

		public static void reset(TouchState state) {
			state.pointerIds.clear();
			state.currentPositions.clear();
			state.startPositions.clear();
			state.strokeActive = false;
			state.multiTouch = false;
			state.strokeDragging = false;
			state.lastPoint = null;
			state.pinching = false;
			state.lastPinchDistance = 0;
			state.longPressPending = false;
		}
	}

	public final TouchState state = new TouchState();

	// ----- Interface -----
	public interface Listener {

	}

	// ----- Construction -----
	public TouchGestureHandler(Listener listener) {
		this.listener = listener;
		// Each slop is its constant times screen density, e.g. at density 2 the tap slop is 16 and
		// the drag and pinch slops are 40 pixels.
		final float density = Gdx.graphics.getDensity();
		this.tapSlop = (int) (density * TAP_SIZE);
		this.dragSlop = (int) (density * SCROLL_SIZE);
		this.pinchSlop = (int) (density * ZOOM_SIZE);
	}

	/**
	 * Converts a y-down screen coordinate to y-up using the camera height, and the camera must be
	 * a ScreenSize; e.g. with height 600, y 100 becomes 500.
	 */
	public final int flipY(int y) {
		return (int) ((ScreenSize) ShaderUtils.getCamera()).getHeight() - y;
	}

	/**
	 * Returns 0 unless exactly two pointers are down.
	 */
	public final double currentPinchDistance() {
		double d = 0;
		if (this.state.pointerIds.size() == 2) {
			final Vector2 v1 = TouchState.startPositionOf(this.state, this.state.pointerIds.get(0));
			final Vector2 v2 = TouchState.startPositionOf(this.state, this.state.pointerIds.get(1));
			d = distance(v1, v2);
		}
		return d;
	}

	/**
	 * Clears all active touches and resets the listener's drag state.
	 */
	public void cancel() {
		// Captured before the reset, because the listener's drag and selection are cleared only if
		// a touch was active.
		final boolean hadActive = !this.state.pointerIds.isEmpty();
		TouchState.reset(state);
		if (hadActive && this.listener != null) {
			final PolygonEditorActor actor = (PolygonEditorActor) this.listener;
			actor.activeDrag = null;
			actor.selectedPoint = -1;
		}
	}

	@Override
	public void dispose() {
		TouchState.reset(state);
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		boolean consumed = false;
		// Accepts up to three pointers, ignores a pointer that is already down, and refuses new
		// pointers while a stroke is running.
		if (!this.state.strokeActive && this.state.pointerIds.size() < 3 && !this.state.pointerIds.contains(pointer)) {
			consumed = true;
			this.state.pointerIds.add(pointer);
			this.state.currentPositions.put(pointer, new Vector2(x, y));
			this.state.startPositions.put(pointer, new Vector2(x, y));
			// Cleared first so that only a lone first finger arms the long press; any later finger
			// reaches the cancel below.
			this.state.longPressPending = false;
			switch (this.state.pointerIds.size()) {
				case 1 -> {
					this.state.longPressPending = true;
					this.pressTask.pointer = pointer;
					// The pointer is updated even if the task is already scheduled, so a pending
					// run reads the newest finger.
					if (!this.pressTask.isScheduled()) {
						Timer.schedule(this.pressTask, .8f);
					}
					this.state.lastPoint = new Vector2(x, y);
				}
				case 2 -> {
					// Baseline for the pinch threshold checked in touchDragged.
					this.state.lastPinchDistance = currentPinchDistance();
				}
			}
			if (!this.state.longPressPending) {
				this.pressTask.cancel();
			}
			if (this.listener != null) {
				final PolygonEditorActor actor = (PolygonEditorActor) this.listener;
				// Records which polygon point, if any, is under the finger, using polygon
				// coordinates with y flipped.
				final Vector2 polygonPoint = actor.toPolygonCoords(x, flipY(y));
				actor.selectedPoint = actor.pointStore.findPointIndex(polygonPoint);
			}
		}
		return consumed || super.touchDown(x, y, pointer, button);
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		boolean consumed = false;
		if (this.state.pointerIds.contains(pointer)) {
			final Vector2 startPosition = TouchState.startPositionOf(this.state, pointer);
			startPosition.set(x, y);
			final Vector2 currentPosition = TouchState.currentPositionOf(this.state, pointer);
			switch (this.state.pointerIds.size()) {
				case 1 -> {
					// Once two fingers have moved together, multiTouch stays set until every
					// finger lifts, so a remaining finger neither strokes nor pans.
					if (!this.state.multiTouch) {
						// stays true unless the listener handled the stroke itself
						boolean scroll = true;
						if (!this.state.strokeDragging) {
							if (!this.state.strokeActive) {
								final double distance = distance(currentPosition, new Vector2(x, y));
								// A stroke starts once the finger leaves the tap radius, e.g. with
								// tapSlop 16, a move from (100,100) to (112,112), about 17 pixels,
								// starts it, but a move to (110,110), about 14, does not.
								if (distance > this.tapSlop) {
									this.state.strokeActive = true;
									if (this.listener != null) {
										final Phase phase;
										phase = Phase.START;
										// handleTouch receives the present point and the touchDown
										// point, both with y flipped; if it returns true it claims
										// the drag and no panning follows.
										scroll = !((PolygonEditorActor) this.listener).handleTouch(phase, x, flipY(y), (int) currentPosition.x, flipY((int) currentPosition.y));
									}
									consumed = true;
								}
							} else {
								if (this.listener != null) {
									final Phase phase;
									phase = Phase.MIDDLE;
									scroll = !((PolygonEditorActor) this.listener).handleTouch(phase, x, flipY(y), (int) currentPosition.x, flipY((int) currentPosition.y));
								}
								consumed = true;
							}
						}
						if (scroll) {
							final Vector2 newPoint = new Vector2(x, y);
							if (!this.state.strokeDragging) {
								final double distance = distance(this.state.lastPoint, newPoint);
								// Panning starts only after the finger moves past dragSlop from
								// the last point, and then follows every move, with the y delta
								// negated.
								final boolean move = distance > this.dragSlop;
								if (move) {
									this.state.strokeDragging = true;
									if (this.listener != null) ((PolygonEditorActor) this.listener).panCamera((int) deltaX(this.state.lastPoint, newPoint), (int) -deltaY(this.state.lastPoint, newPoint));
									this.state.lastPoint = newPoint;
									consumed = true;
								}
							} else {
								if (this.listener != null) ((PolygonEditorActor) this.listener).panCamera((int) deltaX(this.state.lastPoint, newPoint), (int) -deltaY(this.state.lastPoint, newPoint));
								this.state.lastPoint = newPoint;
								consumed = true;
							}
						}
					}
				}
				case 2 -> {
					this.state.multiTouch = true;
					final double pinchDistance = currentPinchDistance();
					Vector2 midpoint = null;
					if (this.state.pointerIds.size() == 2) {
						final Vector2 v1 = TouchState.startPositionOf(this.state, this.state.pointerIds.get(0));
						final Vector2 v2 = TouchState.startPositionOf(this.state, this.state.pointerIds.get(1));
						// Midpoint of the two latest finger positions, used as the zoom centre.
						midpoint = new Vector2((v1.x + v2.x) / 2f, (v1.y + v2.y) / 2f);
					}
					if (!this.state.pinching) {
						// Zooming starts once the spread changes by more than pinchSlop, e.g. from
						// 200 to 250 with pinchSlop 40; the amount passed is old minus new, here
						// -50, so spreading the fingers gives a negative value.
						if (Math.abs(this.state.lastPinchDistance - pinchDistance) > this.pinchSlop) {
							this.state.pinching = true;
							if (this.listener != null) ((PolygonEditorActor) this.listener).zoomCamera((int) midpoint.x, (int) midpoint.y, (int) (this.state.lastPinchDistance - pinchDistance));
							this.state.lastPinchDistance = pinchDistance;
							consumed = true;
						}
					} else {
						if (this.listener != null) ((PolygonEditorActor) this.listener).zoomCamera((int) midpoint.x, (int) midpoint.y, (int) (this.state.lastPinchDistance - pinchDistance));
						this.state.lastPinchDistance = pinchDistance;
						consumed = true;
					}
				}
				default -> {
					this.state.multiTouch = true;
				}
			}
			// Once a stroke has started, a long press can no longer fire.
			if (this.state.longPressPending && this.state.strokeActive) {
				this.state.longPressPending = false;
				this.pressTask.cancel();
			}
		}
		return consumed || super.touchDragged(x, y, pointer);
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		boolean consumed = false;
		if (this.state.pointerIds.contains(pointer)) {
			// A lift before the timer fired counts as a tap, which is reported through
			// onPointMoved with the index findPointIndex returns at the lift position.
			if (this.state.longPressPending) {
				this.pressTask.cancel();
				if (this.listener != null) {
					final Vector2 polygonPoint = ((PolygonEditorActor) this.listener).toPolygonCoords(x, flipY(y));
					final PolygonEditorActor actor = (PolygonEditorActor) this.listener;
					final int index = actor.pointStore.findPointIndex(polygonPoint);
					actor.onPointMoved(index, polygonPoint);
				}
				consumed = true;
			}
			if (this.state.strokeActive) {
				consumed = true;
				this.state.strokeActive = false;
				final Vector2 currentPosition = this.state.currentPositions.get(pointer);
				if (this.listener != null) {
					final Phase phase;
					phase = Phase.END;
					((PolygonEditorActor) this.listener).handleTouch(phase, x, flipY(y), (int) currentPosition.x, flipY((int) currentPosition.y));
				}
			}
			if (this.state.strokeDragging) {
				consumed = true;
				this.state.strokeDragging = false;
			}
			if (this.state.pinching) {
				consumed = true;
				this.state.pinching = false;
			}
			// The cast to Integer makes List.remove(Object) remove the pointer id instead of the
			// entry at that index.
			this.state.pointerIds.remove((Integer) pointer);
			this.state.currentPositions.remove(pointer);
			this.state.startPositions.remove(pointer);
			// With fewer than two fingers left, the pinch baseline and the pan anchor are dropped.
			if (this.state.pointerIds.size() < 2) {
				this.state.lastPoint = null;
				this.state.lastPinchDistance = 0;
			}
			// Only when the last finger lifts are multiTouch and the selected point cleared.
			if (this.listener != null && this.state.pointerIds.isEmpty()) {
				this.state.multiTouch = false;
				flipY(y);
				((PolygonEditorActor) this.listener).selectedPoint = -1;
			}
		}
		return consumed || super.touchUp(x, y, pointer, button);
	}

	/**
	 * Runs 0.8 seconds after a lone first finger went down unless it is cancelled first; it reads
	 * that pointer's touchDown position and does nothing if the pointer has already lifted.
	 */
	public class LongPressTask extends Timer.Task {
		public int pointer;

		@Override
		public void run() {
			TouchGestureHandler.this.state.longPressPending = false;
			final int pointer = this.pointer;
			final Vector2 vector = TouchGestureHandler.this.state.currentPositions.get(pointer);
			if (TouchGestureHandler.this.listener != null) {
				if (vector != null) {
					final PolygonEditorActor actor = (PolygonEditorActor) TouchGestureHandler.this.listener;
					final Vector2 polygonPoint = actor.toPolygonCoords((int) vector.x, flipY((int) vector.y));
					final int index = actor.pointStore.findPointIndex(polygonPoint);
					// Reports the long press through onPointInserted with the index findPointIndex
					// returns at that position.
					actor.onPointInserted(index, polygonPoint);
				}
			}
		}
	}
}
