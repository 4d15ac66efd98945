/*
 * Tracks which object is selected, which of its points of interest (POIs) are shown, which POI has
 * focus, and what the toolbar and camera do as a result. The entry points are select2,
 * selectPoisOfGroup, setFocusedPoi and showDimensions. They go through setSelectedObject, which
 * fills displayedPois and calls updatePoiVisibility, and then through refreshSelection, which
 * marks scene selection groups, picks a focused POI or toolbar mode, and starts shading tweens.
 * The shared state is selectedObj, focusedPoi, poiState, poiConfig, zoneId and displayedPois, and
 * every write to focusedPoi goes through setFocusedPoiEntry. Scene callbacks recompute POI
 * enablement and reselect. resume advances the tweens each frame, and hud must be set before init
 * creates the toolbar.
 */
package app.ui.poi;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.equations.Expo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Pickable;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.ar.camera.CameraController;
import app.collections.InnerArray;
import app.comparator.BoxFrame;
import app.comparator.CollisionResult;
import app.comparator.OrientedBox;
import app.visualization.selection.EditRecorder.ChangeRecord;
import app.visualization.selection.EditRecorder.ChangeType;
import app.editor.controller.DescendingDepthComparator;
import app.editor.controller.EditorScreen;
import app.editor.controller.PlacementManager;
import app.editor.controller.SceneObjectListener;
import app.editor.controller.ViewLifecycle;
import app.editor.toolbar.AccessoryMenu;
import app.editor.toolbar.ScreenController;
import app.furniture.FurnitureObj;
import app.furniture.GroupObj;
import app.furniture.QuadObj;
import app.furniture.UnlockedPanelFilter;
import app.input.InactiveInputHandler;
import app.physics.geometry.Ray2;
import app.render.scene.PerspectiveCameraWrapper;
import app.rx.BehaviorSubject;
import app.scene.points.ConfigPoint;
import app.scene.points.InfoPoint;
import app.scene.points.PoiObj;
import app.tween.ObjectTweenAccessor;
import app.tween.CameraManager;
import app.tween.ManipulatorController;
import app.tween.PointTweenAccessor;
import app.tween.TrackballController;
import app.tween.TweenController;
import app.tween.Vector3Set;
import app.ui.flip.FlipWidget;
import app.ui.render.RenderModeManager;
import java.util.Arrays;
import app.view.overlay.AngleTweenPath;
import app.view.overlay.GeometryUtils;
import app.render.scene2.Pointer;
import d.a.e.a.e.h.d.selection.SelectionStyles.SelectionGroup;
import gfx.math.vector3.Vector32;
import gfx.model.Vector4;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains all logic for managing visibility of Point of Interests (POIs) and toolbars. Causes updating of POI positions.
 */
public class PoiController implements ViewLifecycle, SceneObjectListener
{
	/**
	 * The {@link PoiViewConfig} taken from the first selected object, used for all objects once set
	 */
	public PoiViewConfig poiConfig;

	/**
	 * The object whose POIs are shown, which may be a GroupObj nested inside a root object; null
	 * when nothing is selected. It is assigned only in setSelectedObject and set back to null only
	 * in clearSelection.
	 */
	public FurnitureObj selectedObj;

	/**
	 * Set only when the selected object's config has zones. refreshSelection falls back to the
	 * object's first zone id, and sendSelectionEvent sends it in SHADE change records.
	 */
	public String zoneId;
	/**
	 * The only write in this class is false, made when selectPoisOfGroup deselects every object.
	 */
	public final BehaviorSubject<Boolean> visibleSubject = new BehaviorSubject<>();

	/**
	 * showDimensions sets this to false when it handles an input that leaves nothing selected for
	 * dimensions or info points.
	 */
	public final BehaviorSubject<Boolean> toolbarVisibility = new BehaviorSubject<>();

	/**
	 * The POI currently in POI_FOCUS mode, or null. Always change it through setFocusedPoiEntry so
	 * the previous POI gets its mode back.
	 */
	public ConfigPoint focusedPoi;

	/** Room and item under the pointer, and the object being dragged; the editor screen drops them on dispose. */
	public FurnitureObj hoveredRoom;
	public GroupObj hoveredItem;
	public FurnitureObj dragTarget;

	/**
	 * The POIs currently on screen. Its emptiness gates pulsePois, refreshSelection,
	 * refreshDisplayedSelection and clearDisplayedSelection, and the instance is reused, never
	 * replaced.
	 */
	public final InnerArray<PoiObj> displayedPois = new InnerArray<PoiObj>(16);


	/**
	 * Emits a SelectionKey on every setSelectedObject and clearSelection; setSelectedObject and
	 * clearSelection set value and hasValue directly before emitting.
	 */
	public final BehaviorSubject<SelectionKey> selectionHistory = new BehaviorSubject<>();

	/**
	 * poiId holds the root parent id of a selected GroupObj and groupId holds that group's id;
	 * both are -1 when the selection is not a group or has been cleared.
	 */
	public static class SelectionKey {
		public long poiId;
		public long groupId;
		public SelectionKey(long poiId, long groupId) {
			this.poiId = poiId;
			this.groupId = groupId;
		}
	}

	/**
	 * Starts as the full screen rectangle from the constructor, then applyZoomForState overwrites
	 * it with zoomSelected, zoomDefault or zoomFree, so those must be assigned before a matching
	 * state is applied.
	 */
	public final Vector4 viewport;
	/**
	 * Taken from screen.scene in the constructor; supplies the objects, the selection item
	 * manager, the shadow cache records and the dimension cursor.
	 */
	public PlacementManager view;

	/**
	 * Owns the tween manager that fades and shades POIs, plus the frame counter and reusable ray
	 * used by pulsePois.
	 */
	public final PoiTweenAnimator frameState = new PoiTweenAnimator();
	/**
	 * Picks which branches run: AR and corner-pointer modes drive depth fading, and viewer mode
	 * drives the camera animations.
	 */
	public RenderModeManager.RenderMode renderMode;
	public EditorScreen screen;
	public CameraController scene;
	/**
	 * Controller-level POI state. setFocusedPoiEntry sets POI_FOCUS while a POI is focused, and
	 * otherwise POI_UNVISIBLE or POI_VISIBLE depending on whether the object has a single POI; in
	 * POI_DEBUG, setFocusedPoi forwards the focus to debugger.
	 */
	public PoiState poiState;
	/**
	 * Created only when PoiDebug.enabled is set, but setFocusedPoi uses it whenever poiState is
	 * POI_DEBUG.
	 */
	public InactiveInputHandler debugger;
	/**
	 * The three viewport rectangles that applyZoomForState chooses between: zoomSelected when
	 * focusing with a selection, zoomFree when focusing without one, and zoomDefault otherwise.
	 */
	public Vector4 zoomSelected;
	public Vector4 zoomDefault;
	public Vector4 zoomFree;
	/**
	 * Position of the toolbar on the screen relative to the 3D scene
	 */
	public Vector32 toolbarPosition = new Vector32(0.0F);
	/**
	 * Toolbar shown by this {@link PoiController}
	 */
	public AccessoryMenu toolbar;
	/**
	 * Must be assigned before init, which builds the toolbar from its skin, camera and stage.
	 */
	public ScreenController hud;
	/**
	 * When true, refreshSelection puts the whole root parent into selection group 1 instead of
	 * only the selected object and its parts.
	 */
	public boolean multiSelect;


	/**
	 * Tween.registerAccessor is a static registry in the tween engine, so from here on every
	 * ConfigPoint and InfoPoint can be animated with Tween.to, which pulsePois and the fades rely
	 * on. screen.scene must already exist because it becomes view. The initial viewport covers
	 * width by height, and the debug handler is made only when POI debugging is enabled.
	 */
	public PoiController(EditorScreen screen,
		CameraController scene,
		RenderModeManager.RenderMode renderMode,
		int width, int height)
	{
		this.scene = scene;
		this.view = screen.scene;
		this.screen = screen;
		this.renderMode = renderMode;
		this.poiState = PoiState.POI_VISIBLE;

		PointTweenAccessor accessor = new PointTweenAccessor<>();
		Tween.registerAccessor(ConfigPoint.class, accessor);
		Tween.registerAccessor(InfoPoint.class, new PointTweenAccessor<>());
		viewport = new Vector4(0.0F, 0.0F, width, height);
		if(PoiDebug.enabled) {
			debugger = new InactiveInputHandler(scene);
		}
	}

	/**
	 * Checks if the toolbar of the specified menu object is visible.
	 * @param obj Menu object
	 * @return <code>true</code> if toolbar is visible
	 */
	public boolean isToolbarVisible(FurnitureObj obj)
	{
		// Returns the isCompact flag of the shared poiConfig or, before one is fixed, of the
		// object's own label style; obj must be non-null in that second case.
		return poiConfig == null ? obj.config.labelStyle.isCompact : poiConfig.isCompact;
	}

	/**
	 * Only acts in viewer mode. It stops any camera focus animation by resetting the trackball
	 * animator, and each level from sceneView down to the animator may be null, in which case
	 * nothing happens.
	 */
	public final void stopFocusAnimation()
	{
		if(renderMode == RenderModeManager.RenderMode.RENDER_MODE_VIEWER) {
			ManipulatorController sceneCache = screen.sceneView;
			if(sceneCache == null) {
				return;
			}
			TrackballController trackball = sceneCache.trackballManipulator;
			if(trackball != null) {
				TweenController animator = trackball.animator;
				if(animator != null) {
					animator.reset();
				}
			}
		}
	}

	/**
	 * Updates POI transformations and check if they have to be hidden.
	 */
	public void pulsePois()
	{
		// While any POI tween is still in the manager the depth check is skipped, and so is the
		// frame counter, so fades are never restarted mid-flight.
		if (!Collections.unmodifiableList(frameState.tweenManager.getObjects()).isEmpty()) {
			return;
		}
		// Depth fading only applies in AR or corner-pointer mode, with either shown POIs or shown
		// info points, and with something in displayedPois.
		if( (renderMode != RenderModeManager.RenderMode.RENDER_MODE_AR && renderMode != RenderModeManager.RenderMode.RENDER_MODE_CORNER_POINTER) ||
			(!hasSelection() && !isPendingReplace()) || displayedPois.isEmpty()) {
			return;
		}
		PoiTweenAnimator animator = frameState;
		Pointer camera = scene.perspectiveCamera;
		InnerArray<PoiObj> pois = displayedPois;
		if (FeatureFlags.depthFade) {
			// POIs hidden behind their own object are faded out, checked every 10th frame
			if (animator.frameCount == 0) {
				Timeline timeline = Timeline.createParallel();
				InnerArray.ArrayIterator iterator = new InnerArray.ArrayIterator<>(pois);
				while (iterator.hasNext()) {
					PoiObj poi = (PoiObj) iterator.next();
					// The focused POI is always tweened back to full scale, whatever lies in front
					// of it.
					if (poi.mode == PoiState.POI_FOCUS) {
						Tween tween = Tween.to(poi, 0, 0.5F);
						tween.target(1.0F);
						timeline.push(tween);
						continue;
					}
					Vector32 position = camera.getPosition();
					Vector32 worldPosition = poi.getWorldPosition();
					Vector32 direction = new Vector32(worldPosition);
					direction.sub(position);
					direction.normalize();
					// Reuses the animator's ray instead of allocating one per POI: origin at the
					// camera and direction from the camera toward the POI.
					Ray2 ray = animator.pendingCount;
					ray.origin.set(position);
					Vector32 rayDirection = ray.direction;
					rayDirection.set(direction);
					rayDirection.normalize();
					// The POI stays shown when its distance from the camera, less a 10-unit slack,
					// is below the value of the ray's intersection with the POI's root object, and
					// its scale is still above zero. For example, a POI 200 away with an
					// intersection value of 195 gives 190 < 195, so it tweens to 1; with a value
					// of 150 it fades out.
					if (animator.pendingCount.origin.distance(poi.getWorldPosition()) - 10.0F < poi.getRootParent().intersect(animator.pendingCount).value
							&& poi.scale > 0.0F) {
						timeline.push(Tween.to(poi, 0, 0.5F).target(1.0F));
						continue;
					}
					// Hidden POIs are tweened to 0.001 rather than 0.
					timeline.push(Tween.to(poi, 0, 0.5F).target(0.001F));
				}
				// All fades start together in one parallel timeline on the animator's manager, and
				// resume advances that manager each frame.
				timeline.start(animator.tweenManager);
			}
			// The counter wraps within 0 to 9, so the check runs on one idle frame in ten. Frames
			// skipped by the early return above do not count.
			if (++animator.frameCount >= 10) {
				animator.frameCount = 0;
			}
		}
	}

	/**
	 * Replaces the contents of displayedPois in place; an empty collection leaves it empty, which
	 * disables the refresh and shading paths.
	 */
	public void setDisplayedPois(Collection<? extends PoiObj> poiList)
	{
		displayedPois.clear();
		displayedPois.addAll(poiList);
	}

	/**
	 * Selects the object and shows its POIs.
	 * @param server Object to select
	 * @param group Group of the object to select, can be <code>null</code>
	 */
	public boolean select2(FurnitureObj server, GroupObj group, String zone, boolean dock, boolean swipe)
	{
		// The whole body runs only when the object passes isSelectable2, and the method returns
		// true either way. jobRun becomes refreshSelection's firstTimeSelection flag, which
		// decides whether a selection change record is emitted. With no group, the first GroupObj
		// child is selected along with its POI, unless the object is in all-POI mode, has neither
		// a valid external box nor is a room, or has no group child; in those cases the object
		// itself is selected.
		if ( isSelectable2(server) )
		{
			boolean jobRun = false;
			if ( group == null )
			{
				boolean selection = (server.getExternalModelBB().isValid() || server.isARoom());
				GroupObj r = null;
				for ( BasicObj n : server.getComposedChildren() )
				{
					if ( n instanceof GroupObj )
					{
						r = (GroupObj)n;
						break;
					}
				}
				ConfigPoint cacheEntry;
				if ( !isAllPoiMode(server) && selection && r != null )
				{
					cacheEntry = server.findPoiFor(r);
					// A selection counts as new when the object has zones or the group's POI
					// differs from the current focus, so tapping the already-focused POI again
					// does not re-send an event.
					if(server.config.hasZones || (cacheEntry == null || cacheEntry != focusedPoi)) {
						jobRun = true;
					}

					setSelectedObject(r, cacheEntry, zone, true);
					// The group's POI is focused only when the object has a toolbar or its display
					// mode is not ALL_POI.
					if ( hasToolbarAccess(server) || getPoiMode(server) != PoiViewConfig.PoiDisplayMode.ALL_POI) {
						setFocusedPoiEntry(cacheEntry);
					}
				}
				else
				{
					setSelectedObject(server, null, zone, true);
					jobRun = true;
				}
			}
			else
			{
				// With an explicit group, the POI is looked up in the group's parent, and jobRun
				// follows the same rule as above.
				FurnitureObj q = group.getParent();
				ConfigPoint cacheEntry = q.findPoiFor(group);
				if ( server.config.hasZones || (cacheEntry == null || cacheEntry != focusedPoi))
					jobRun = true;
				// All-POI mode keeps the whole object selected but focuses the group's POI; a
				// group without a valid box hands selection to its parent q, whose POI is found in
				// q's own parent, so q must be a GroupObj whenever it has a parent.
				if ( isAllPoiMode(server) ) {
					setSelectedObject(server, null, zone, true);
					setFocusedPoiEntry(cacheEntry);
				}
				else if ( group.getExternalModelBB().isValid() ) {
					setSelectedObject(group, cacheEntry, zone, true);
					setFocusedPoiEntry(cacheEntry);
				}
				else {
					setSelectedObject(q, null, zone, true);
					setFocusedPoiEntry(q.getParent() == null ? null : q.getParent().findPoiFor((GroupObj) q));
				}
			}
			// With more than one object in the view, the object is added to selection group 1
			// through the item manager unless it is already there. Both groups are then cleared on
			// the object so that refreshSelection can mark them afresh.
			if ( !view.hasSingleObject() && !server.isSelected(SelectionGroup.SELECTION_GROUP_1))
				view.itemManager.processSelection(SelectionGroup.SELECTION_GROUP_1, server);

			server.deselect(SelectionGroup.SELECTION_GROUP_1);
			server.deselect(SelectionGroup.SELECTION_GROUP_2);

			// In AR the selection is only refreshed while the AR controller is tracking; otherwise
			// the POIs are set but nothing is marked.
			if ( renderMode.isAR ) {
				if( screen.arController.isTracking() ) {
					refreshSelection(jobRun);
				}
			}
			else {
				if ( renderMode == RenderModeManager.RenderMode.RENDER_MODE_VIEWER ) {
					ManipulatorController sceneView = screen.sceneView;
					if ( sceneView != null ) {
						TrackballController trackball = sceneView.trackballManipulator;
						TweenController.DetailLevel detail = trackball != null ? trackball.animator.detail : TweenController.DetailLevel.NONE;
						TweenController.DetailLevel none = TweenController.DetailLevel.NONE;
						// The camera only moves when the trackball animator has a detail level
						// other than NONE and the newly selected object has a valid world box.
						if ( detail != none && selectedObj.getWorldBoundingBox().isValid() ) {
							// Docking stores the current camera state into the animator's
							// startState, which selectPoisOfGroup later animates back to when
							// everything is deselected.
							if ( dock ) {
								TweenController animator = screen.sceneView.trackballManipulator.animator;
								animator.host.fillDebugState(animator.startState);
							}
							// In all-POI mode the camera moves only when swipe is set; in every
							// other mode it always moves.
							if ( isAllPoiMode(server) && swipe || !isAllPoiMode(server) ) {
								FurnitureObj target = selectedObj;
								TweenController animator = screen.sceneView.trackballManipulator.animator;
								// move the camera in front of the selected object
								if ( animator.detail != none ) {
									animator.tweenManager.killAll();
									OrientedBox box;
									// Grouped GroupObj targets are framed by their external model
									// box, and everything else by its world box.
									if ( target.config.grouped && target instanceof GroupObj ) {
										box = target.getExternalModelBB();
									} else {
										box = target.getWorldBoundingBox();
									}
									Vector32 up = new Vector32(animator.scene.upDirection);
									Vector32 center = box.getCorner();
									Vector32 forward = box.getAxisZ();
									Vector32 direction = new Vector32(forward);
									Vector32 yAxis = Vector32.Y;
									// The view direction is the box's Z axis tilted by half a
									// unit. When that axis is nearly vertical it is tilted toward
									// Z, otherwise toward Y. For example, axis (0,1,0) has dot 1 >
									// 0.8 and becomes (0,1,0.5) normalised to about
									// (0,0.894,0.447), while axis (0,0,1) becomes (0,0.5,1), about
									// (0,0.447,0.894), raising the camera above the object.
									if ( direction.dot(yAxis) > 0.8F ) {
										Vector32 offset = new Vector32(Vector32.Z);
										offset.scale(0.5F);
										direction.add(offset);
										direction.normalize();
									} else {
										Vector32 offset = new Vector32(yAxis);
										offset.scale(0.5F);
										direction.add(offset);
										direction.normalize();
									}
									// The framed size is the length of the box's getOrigin vector,
									// or 0 for an invalid box, which leaves the camera at
									// minDistance.
									float size = box.isValid() ? box.getOrigin().length() : 0.0F;
									float distance = animator.scene.scaleForPixels(size);
									CameraManager framing = animator.scene;
									// Camera distance is the framing distance for the box
									// diagonal, scaled by the default state scale and never less than
									// framing.minDistance.
									float max = Math.max(distance * framing.defaultState.scale, framing.minDistance);
									// The eye sits at the box corner point plus the direction
									// times the distance. For example, a distance of 300 along
									// (0,0.447,0.894) gives an offset of about (0,134,268).
									Vector32 eye = (Vector32) new Vector32(direction).multiply(max);
									eye.add(center);
									float angle = ObjectTweenAccessor.getHeadingDegrees(direction);
									float duration;
									// When the target eye is within 10 units of the current camera
									// position the duration is 0, so the tweens complete at once
									// instead of animating a tiny move.
									if ( (float) Math.sqrt(animator.host.view.getPosition().dst2(eye)) < 10.0F ) {
										duration = 0.0F;
									} else {
										duration = 2.0F;
									}
									// Static, so the focus target is shared by every
									// CameraManager.
									CameraManager.focusTarget = center;
									// Five parallel tweens on the camera host, all easeOutExpo
									// over the same duration, target the centre, up vector,
									// distance, eye height and heading; the host's tween accessor
									// decides what each type number drives.
									Timeline timeline = Timeline.createParallel();
									Tween tween = Tween.to(animator.host, 4, duration);
									tween.target(center.x, center.y, center.z);
									Expo ease = TweenEquations.easeOutExpo;
									tween.ease(ease);
									timeline.push(tween);
									Tween tween2 = Tween.to(animator.host, 5, duration);
									tween2.target(up.x, up.y, up.z);
									tween2.ease(ease);
									timeline.push(tween2);
									Tween tween4 = Tween.to(animator.host, 7, duration);
									tween4.target(max);
									tween4.ease(ease);
									timeline.push(tween4);
									Tween tween6 = Tween.to(animator.host, 2, duration);
									tween6.target(eye.y);
									tween6.ease(ease);
									timeline.push(tween6);
									Tween tween8 = Tween.to(animator.host, 6, duration);
									tween8.target(angle);
									// The heading tween runs through AngleTweenPath with a
									// waypoint at 0 rather than interpolating the number directly.
									tween8.waypoint(0.0F);
									tween8.path(new AngleTweenPath());
									tween8.ease(ease);
									timeline.push(tween8);
									timeline.setCallbackTriggers(9);
									timeline.setCallback(animator.new TweenEventCallback());
									timeline.start(animator.tweenManager);
								}
							}
						}
					}
				}
				// Outside AR the selection is always refreshed, whether or not the camera moved.
				refreshSelection(jobRun);
			}
		}
		return true;
	}

	/**
	 * Selects or deselects the objects with the given id and shows their POIs.
	 * @param parentId Id of the object, -1 for all objects
	 * @param groupId Id of the group to select inside the object, -1 for none
	 * @param selected <code>true</code> to select, <code>false</code> to deselect
	 * @param showLabel Restore the saved camera view when selecting
	 */
	public void selectPoisOfGroup(long parentId, long groupId, boolean selected, boolean showLabel)
	{
		// The selected flag is mirrored into the shadow cache before anything else, and a running
		// focus animation is stopped before new selections start their own.
		view.shadowCache.selecting = selected;
		if ( selected ) {
			stopFocusAnimation();
		}

		// Captured before any change, so the camera only returns to the saved view when something
		// actually had visible POIs.
		boolean deselectAll = hasSelection();
		InnerArray objects = view.getAllObjects();
		InnerArray.ArrayIterator iterator = new InnerArray.ArrayIterator<>(objects);
		while (iterator.hasNext()) {
			FurnitureObj object = (FurnitureObj) iterator.next();
			// Walking the four cases: selecting with id 5 runs select2 on object 5 and deselects
			// the rest; selecting with -1 runs select2 on every object; deselecting with 5
			// deselects only object 5; deselecting with -1 deselects every object.
			if(parentId != -1 && object.id != parentId || !selected) {
				if( parentId != -1 && object.id != parentId && selected || (parentId == -1 || parentId == object.id) && !selected ) {
					deselect(object);
				}
				continue;
			}
			// A groupId of -1 selects the object without a group; showLabel is passed as the dock
			// flag, and swipe is always true.
			select2(object, groupId == -1 ? null : object.findById(groupId), null, showLabel, true);
		}
		// A full deselect also hides the POIs and clears the shared selection state.
		if(parentId == -1 && !selected) {
			visibleSubject.setValue(Boolean.FALSE);
			clearSelection(true);
		}
		// The camera goes back only in viewer mode, after a full deselect that removed a real
		// selection, and only while the scene view is not locked.
		if(parentId == -1 && !selected && deselectAll && renderMode == RenderModeManager.RenderMode.RENDER_MODE_VIEWER) {
			EditorScreen editorScreen = screen;
			if(editorScreen.sceneView != null && !editorScreen.sceneView.locked) {
				ManipulatorController sceneCache = editorScreen.sceneView;
				if(sceneCache != null) {
					TrackballController trackball = sceneCache.trackballManipulator;
					TweenController animator1 = trackball.animator;
					if(animator1.detail != TweenController.DetailLevel.NONE) {
						// move the camera back to the saved view
						Vector3Set saved = animator1.startState;
						// The saved state's side vector is used as the look target. Distance is
						// target to position, and heading comes from the vector from target to
						// position; nothing is animated unless the saved forward vector is
						// non-zero.
						Vector32 offset = saved.forward;
						Vector32 target = saved.side;
						Vector32 position = saved.position;
						Vector32 up = saved.up;
						float distance = target.distance(position);
						Vector32 direction = new Vector32(position);
						direction.sub(target);
						float angle = ObjectTweenAccessor.getHeadingDegrees(direction);
						if(!offset.isZero()) {
							animator1.reset();
							Timeline timeline = Timeline.createParallel();
							Tween tween = Tween.to(animator1.host, 4, 2.0F);
							tween.target(target.x, target.y, target.z);
							Expo ease = TweenEquations.easeOutExpo;
							tween.ease(ease);
							timeline.push(tween);
							Tween tween2 = Tween.to(animator1.host, 5, 2.0F);
							tween2.target(up.x, up.y, up.z);
							tween2.ease(ease);
							timeline.push(tween2);
							Tween tween4 = Tween.to(animator1.host, 7, 2.0F);
							tween4.target(distance);
							tween4.ease(ease);
							timeline.push(tween4);
							Tween tween6 = Tween.to(animator1.host, 2, 2.0F);
							tween6.target(position.y);
							tween6.ease(ease);
							timeline.push(tween6);
							Tween tween8 = Tween.to(animator1.host, 1, 2.0F);
							tween8.target(angle);
							tween8.path(new AngleTweenPath());
							tween8.waypoint(0.0F);
							tween8.ease(ease);
							timeline.push(tween8);
							timeline.setCallbackTriggers(9);
							timeline.setCallback(animator1.new TweenEventCallback());
							timeline.start(animator1.tweenManager);
						}
					} else {
						// With no trackball detail, the selection held by the animator's own
						// view-context controller is deselected instead of moving the camera.
						PoiController controller = animator1.viewContext;
						FurnitureObj current = controller.selectedObj;
						if(current != null) {
							controller.deselect(current);
						}
					}
				}
			}
		}
		// The screen is told the new selection mode after every path, including when nothing
		// changed.
		screen.onSelectionModeChanged(selected);
	}


	/**
	 * Set selected object and show POIs.
	 * @param object
	 * @param pointer Additional POI to display, can be <code>null</code>
	 * @param zone
	 * @param showLabel <code>true</code> to show the POIs, <code>false</code> to show the info points
	 */
	public void setSelectedObject(FurnitureObj object, PoiObj pointer, String zone, boolean showLabel)
	{
		// When switching objects, the previous object loses both selection groups and its POIs are
		// faded out. This must happen before selectedObj is reassigned, because
		// clearDisplayedSelection reads it; showLabel picks whether its POI or its info-point flag
		// is cleared.
		if ( selectedObj != null && object != selectedObj )
		{
			selectedObj.deselectAll(SelectionGroup.SELECTION_GROUP_1);
			selectedObj.deselectAll(SelectionGroup.SELECTION_GROUP_2);

			clearDisplayedSelection();
			if (showLabel) {
				selectedObj.showingPois = false;
			} else {
				selectedObj.showingInfo = false;
			}
			setFocusedPoiEntry(null);
		}

		// A GroupObj selection publishes its root parent id and its own id; anything else,
		// including null, publishes (-1, -1).
		if( object instanceof GroupObj ) {
			BehaviorSubject<SelectionKey> history = selectionHistory;
			SelectionKey key = (SelectionKey) (history.value = new SelectionKey(object.getRootParent().id, object.id));
			history.hasValue = true;
			history.emit(key);
		}
		else {
			BehaviorSubject<SelectionKey> history = selectionHistory;
			SelectionKey key = (SelectionKey) (history.value = new SelectionKey(-1L, -1L));
			history.hasValue = true;
			history.emit(key);
		}

		selectedObj = object;
		// Zones are kept only for objects configured with them, so a zone passed for an unzoned
		// object is dropped.
		zoneId = object == null || !object.config.hasZones ? null : zone;

		if ( object != null )
		{
			// The first object ever selected fixes poiConfig, and all later mode and toolbar
			// queries read that config instead of each object's own.
			if ( poiConfig == null ) {
				poiConfig = object.config.labelStyle;
			}
			// show POIs
			if ( showLabel )
			{
				if ( isAllPoiMode(object) )
				{
					setDisplayedPois(object.getPois());
				}
				else
				{
					// Grouped objects show their own POIs plus those passing UnlockedPanelFilter,
					// skipping any already present.
					if ( object.config.grouped )
					{
						InnerArray<ConfigPoint> searh = object.getPois();
						InnerArray filtered = object.filter(UnlockedPanelFilter.INSTANCE);
						InnerArray.ArrayIterator iterator = new InnerArray.ArrayIterator<>(filtered);
						while ( iterator.hasNext() )
						{
							ConfigPoint cacheEntry = (ConfigPoint) iterator.next();
							if ( !searh.contains(cacheEntry) ) {
								searh.add(cacheEntry);
							}
						}
						displayedPois.clear();
						displayedPois.addAll(searh);
					}
					else
					{
						// Ungrouped objects show getSelectablePois, which in ALL_POI mode adds the
						// object's POI from its parent.
						InnerArray<ConfigPoint> searh = getSelectablePois();
						displayedPois.clear();
						displayedPois.addAll(searh);
					}
					// The extra POI from select2 is appended after the list is built.
					if ( pointer != null ) {
						displayedPois.add(pointer);
					}
				}
				selectedObj.showingPois = true;
			}
			else
			{
				// Without labels, the object's info points are displayed and showingPois is left
				// unchanged; showDimensions sets showingInfo afterwards.
				setDisplayedPois(object.getAnchorFurniture());
			}
			// Recomputed on every selection, so POI visibility, enablement and modes always match
			// the current config and attachments.
			updatePoiVisibility(selectedObj);
		}
	}

	public void focusCurrentPoi(boolean isHandledInput)
	{
		// Needs both a selection and a focused POI. If the focused POI is anchored elsewhere while
		// a group is selected, focus moves to the POI for the selection's parent accessory in its
		// parent. isHandledInput adds a REPLACE change record.
		if ( selectedObj == null || focusedPoi == null ) return;

		if ( focusedPoi.anchor != selectedObj && selectedObj instanceof GroupObj ) {
			setFocusedPoiEntry(selectedObj.getParent().findPoiFor(selectedObj.getParentAccessory()));
		}
		applyZoomForState(PoiState.POI_FOCUS);

		if(isHandledInput) {
			sendSelectionEvent(ChangeType.REPLACE);
		}
	}

	public void focusFirstChild(boolean isHandledInput)
	{
		// A selected group with no focus does nothing. With no focus, the first nameOnly POI is
		// focused, or focus stays cleared if there is none, and isHandledInput adds a SHADE change
		// record.
		if ( selectedObj == null || (selectedObj instanceof GroupObj && focusedPoi == null)) return;

		if(focusedPoi == null) {
			ConfigPoint n = null;
			InnerArray.ArrayIterator iterator = new InnerArray.ArrayIterator<>(selectedObj.getPois());
			while ( iterator.hasNext() )
			{
				ConfigPoint cp = (ConfigPoint) iterator.next();
				if ( cp.nameOnly ) {
					n = cp;
					break;
				}
			}
			setFocusedPoiEntry(n);
		} else if ( focusedPoi.anchor != selectedObj && selectedObj instanceof GroupObj ) {
			setFocusedPoiEntry(selectedObj.getParent().findPoiFor(selectedObj.getParentAccessory()));
		}
		applyZoomForState(PoiState.POI_FOCUS);

		if(isHandledInput) {
			sendSelectionEvent(ChangeType.SHADE);
		}
	}

	public boolean setFocusedPoi(ConfigPoint pointer)
	{
		// In debug state the POI, or null, is handed to the debugger and its view is toggled to
		// match, before normal handling continues.
		if( poiState == PoiState.POI_DEBUG ) {
			debugger.controller = pointer;
			if(pointer != null) {
				screen.debugView.enable();
			} else {
				screen.debugView.disable();
			}
		}

		// A POI that is not yet focused gets focus. A CONFIG POI on an object with a toolbar keeps
		// the default zoom, and any other POI zooms to focus. An anchor with a valid box is then
		// selected, with a camera swipe when its root differs from the current selection;
		// otherwise the toolbar is hidden in FREE mode. This path always returns true.
		if ( pointer != null && pointer.mode != PoiState.POI_FOCUS )
		{
			FurnitureObj rootObj = pointer.getParent().getRootParent();
			setFocusedPoiEntry(pointer);
			if ( hasToolbarAccess(rootObj) && pointer.pointMode == ConfigPoint.PointMode.CONFIG ) {
				applyZoomForState(PoiState.POI_VISIBLE);
			}
			else {
				applyZoomForState(PoiState.POI_FOCUS);
			}
			if ( pointer.hasAnchor() && pointer.anchor.getExternalModelBB().isValid()) {
				select2(pointer.anchor.getRootParent(), pointer.anchor, null, false, pointer.getRootParent() != selectedObj);
			}
			else {
				toolbar.setMode(AccessoryMenu.Mode.FREE);
				toolbar.hide(true);
			}
			return true;
		}
		// Reached when the POI is null or already focused; false means there was nothing selected
		// to act on.
		if ( selectedObj == null ) {
			return false;
		}
		applyZoomForState(PoiState.POI_VISIBLE);
		// A null POI deselects the object with shown POIs, or clears the info-point mode through
		// showDimensions when info points are showing.
		if (pointer == null ) {
			if (hasSelection())
				deselect(selectedObj);
			else if ( isPendingReplace() ) {
				showDimensions(-1, false, true);
			}
		} else {
			// object with a toolbar
			if(hasToolbarAccess(selectedObj)) {
				// Tapping the focused POI again while the toolbar is visible resets the toolbar to
				// FREE, then either drops focus or deselects everything; for a selected group
				// without an anchor, focus moves to the parent's POI anchored to that group.
				if ( toolbar.isVisible() )
				{
					ConfigPoint replacedPoi = null;
					toolbar.setMode(AccessoryMenu.Mode.FREE);

					if(!hasSelection() || pointer.hasAnchor() || !(selectedObj instanceof GroupObj)) {
						if(isPendingReplace()) {
							setFocusedPoiEntry(null);
						} else if ( hasSelection() && !(selectedObj instanceof GroupObj)) {
							if( findSinglePoi(selectedObj) != null) {
								selectPoisOfGroup(-1, -1, false, false);
							} else {
								setFocusedPoiEntry(null);
							}
						}
					} else {
						FurnitureObj current = selectedObj;
						InnerArray.ArrayIterator iterator = new InnerArray.ArrayIterator<>(current.getParent().getPois());
						while ( iterator.hasNext() ) {
							ConfigPoint p = (ConfigPoint) iterator.next();
							if ( p.anchor == current ) {
								replacedPoi = p;
								break;
							}
						}
						setFocusedPoiEntry(replacedPoi);
						refreshSelection(true);
					}
				} else {
					// With the toolbar hidden, a repeat tap deselects every object.
					selectPoisOfGroup(-1, -1, false, false);
				}
			} else {
				// Objects without a toolbar deselect everything when they have exactly one visible
				// POI, and otherwise only drop focus.
				if ( findSinglePoi(selectedObj) != null) {
					selectPoisOfGroup(-1, -1, false, false);
				}
				else {
					setFocusedPoiEntry(null);
				}
			}
			hideFloatingLabel();
		}
		// True whenever an object was selected, whichever branch ran.
		return true;
	}

	public void hideFloatingLabel()
	{
		// Emits false on the view's flag subject, which is all this method does.
		view.flagHandler.flag.emit(Boolean.FALSE);
	}

	public final void sendSelectionEvent(ChangeType editType)
	{
		// Requires selectedObj and focusedPoi to be set. A SHADE edit on a zoned object sends the
		// zone id, an empty name list, the POI's name, position and rotation, and the group id, or
		// -1 when the selection is not a GroupObj. Every other edit sends the POI itself with the
		// parent group id or -1.
		if(editType == ChangeType.SHADE && zoneId != null && selectedObj.config.hasZones) {
			ChangeRecord record = new ChangeRecord(new InnerArray(zoneId), new InnerArray(16),
				focusedPoi.getName(),
				selectedObj instanceof GroupObj ? selectedObj.id : -1, selectedObj.getRootParent().id, focusedPoi.screenPosition,
				focusedPoi.anchorRequired, focusedPoi.getPosition(), focusedPoi.getRotation(), ChangeType.SHADE);
			view.shadowCache.records.emit(record);
		} else {
			ChangeRecord record = new ChangeRecord(focusedPoi, selectedObj.getParent() instanceof GroupObj ? selectedObj.getParent().id : -1,
				selectedObj.getRootParent().id, focusedPoi.screenPosition, editType);
			view.shadowCache.records.emit(record);
		}
	}

	public boolean isSelectable2(FurnitureObj object)
	{
		// NO_UI means not selectable. Once poiConfig is fixed the object is ignored, so even null
		// passes if the shared mode allows UI.
		return poiConfig == null ? ( object != null && object.config.labelStyle.poiMode != PoiViewConfig.PoiDisplayMode.NO_UI) : poiConfig.poiMode != PoiViewConfig.PoiDisplayMode.NO_UI;
	}

	public boolean isAllPoiMode(FurnitureObj object)
	{
		// ALL_POI, ONLY_ACCESSORY_POI and ONLY_SHADE_POI count as all-POI, but only for objects
		// without toolbar access.
		PoiViewConfig config = poiConfig;
		if ( config == null && object != null ) {
			config = object.config.labelStyle;
		}
		return config != null && !hasToolbarAccess(object) && ( config.poiMode == PoiViewConfig.PoiDisplayMode.ALL_POI ||
				config.poiMode == PoiViewConfig.PoiDisplayMode.ONLY_ACCESSORY_POI ||
				config.poiMode == PoiViewConfig.PoiDisplayMode.ONLY_SHADE_POI );
	}

	public PoiViewConfig.ToolbarLayout getToolbarMode(FurnitureObj foundObject)
	{
		// Falls back to HORIZONTAL when there is neither a shared config nor an object.
		return poiConfig == null ? (foundObject == null ? PoiViewConfig.ToolbarLayout.HORIZONTAL : foundObject.config.labelStyle.toolbarLayout) : poiConfig.toolbarLayout;
	}

	public boolean hasToolbarAccess(FurnitureObj object)
	{
		// With no shared config and a null object there is no toolbar access.
		return poiConfig == null ? ( object != null && object.config.labelStyle.hasToolbar()) : poiConfig.hasToolbar();
	}

	public PoiViewConfig.PoiDisplayMode getPoiMode(FurnitureObj server)
	{
		// Unlike its siblings this has no null guard, so server must be non-null until poiConfig
		// is fixed.
		return poiConfig == null ? server.config.labelStyle.poiMode : poiConfig.poiMode;
	}

	/**
	 * Hides the info points of the object and deselects focused POIs
	 * @param object
	 */
	public void unselect(FurnitureObj object)
	{
		// Only objects that are showing info points are affected. Focus is dropped, and clearing
		// with false resets the info flag rather than the POI flag; the info points are fetched
		// before the flag is cleared and then faded out.
		if(object == null || !object.showingInfo) {
			return;
		}
		setFocusedPoiEntry(null);

		InnerArray<InfoPoint> pois = object.getAnchorFurniture();
		object.showingInfo = false;
		if ( selectedObj == object ) {
			clearSelection(false);
		}
		frameState.fadeOutAll(pois);
		// The object is re-added to selection group 1 only while it is in the selection.
		if (view.getItems().contains(object)) {
			object.select(SelectionGroup.SELECTION_GROUP_1);
		}
	}
	public void deselect(FurnitureObj object)
	{
		// Only objects with visible POIs that pass isSelectable2 are touched. The toolbar is
		// hidden, the root's selection box is refreshed after the groups are cleared, and the POIs
		// fade out through the shared tween manager.
		if(object != null && object.hasVisiblePoi() && isSelectable2(object)) {
			setFocusedPoiEntry(null);
			object.deselectAll(SelectionGroup.SELECTION_GROUP_1);
			object.deselectAll(SelectionGroup.SELECTION_GROUP_2);
			toolbar.hide(true);
			if(selectedObj == object) {
				clearSelection(true);
			}
			object.getRootParent().updateSelectionBox();
			frameState.fadeOutAll(object.getPois());
		}
	}

	@Override
	public void resume()
	{
		// The only update of the POI tween manager in this class, so fades and shading advance
		// only while resume runs each frame. The toolbar follows the projected world shadow point
		// of a selected object that has a toolbar.
		frameState.tweenManager.update(Gdx.graphics.getDeltaTime());
		if(hasSelection() && hasToolbarAccess(selectedObj)) {
			PerspectiveCameraWrapper camera = (PerspectiveCameraWrapper) scene.perspectiveCamera;
			Vector32 anchor = selectedObj.worldShadow;
			toolbarPosition = camera.projectPoint(anchor.x, anchor.y, anchor.z);
			toolbar.setPosition(toolbarPosition.x, toolbarPosition.y);
		}
		// Depth fading runs only in AR with a room in the view and a non-zero AR controller mode.
		if(renderMode == RenderModeManager.RenderMode.RENDER_MODE_AR && view.hasRoom() && screen.arController.mode != 0) {
			pulsePois();
		}
	}

	@Override
	public void init()
	{
		// Builds the AccessoryMenu from the HUD's skin and camera with this controller as owner,
		// stores it as the HUD layout and adds it to the HUD stage. Toolbar calls elsewhere assume
		// this has run.
		ScreenController screenController = hud;
		(screenController.layout = new AccessoryMenu(screenController.skin, this, screenController.camera)).setTransform(true);
		screenController.stage.addActor(screenController.layout);
		toolbar = screenController.layout;
	}

	@Override
	public void dispose3()
	{

	}

	@Override
	public void resize(int width, int height)
	{

	}

	@Override
	public void pause()
	{

	}

	public boolean isPendingReplace()
	{
		// True while the selected object shows info points rather than POIs, the state
		// showDimensions enters for a single object.
		return selectedObj != null && selectedObj.showingInfo;
	}

	@Override
	public void update2() {

	}

	@Override
	public void setEnabled(boolean isDisplayed)
	{

	}

	/**
	 * Retrieves the POIs of the currently selected object; in {@link PoiViewConfig.PoiDisplayMode#ALL_POI} mode the POI of
	 * the object in its parent is added
	 * @return
	 */
	public final InnerArray<ConfigPoint> getSelectablePois()
	{
		// Returns selectedObj.getPois(), with the parent's POI for this object added in ALL_POI
		// mode. selectedObj must be non-null, and must be a GroupObj when it has a parent in that
		// mode.
		InnerArray<ConfigPoint> senders = selectedObj.getPois();
		if ( getPoiMode(selectedObj) == PoiViewConfig.PoiDisplayMode.ALL_POI ) {
			if ( selectedObj.getParent() != null ) {
				ConfigPoint pointer = selectedObj.getParent().findPoiFor((GroupObj)selectedObj);
				if ( pointer != null ) {
					senders.add(pointer);
				}
			}
		}
		return senders;
	}

	/**
	 * Finds the only visible POI of the object
	 * @return the POI, <code>null</code> if there are none or more than 1
	 */
	public final ConfigPoint findSinglePoi(FurnitureObj foundObject)
	{
		// Returns null for null objects, groups and objects configured without POIs.
		if( foundObject == null || foundObject instanceof GroupObj || !foundObject.config.hasPois) {
			return null;
		}
		// True when the object has a toolbar that is not delete-only; then an anchored POI is
		// judged by its anchor's button flags below.
		boolean cacheEntry = hasToolbarAccess(foundObject) && getToolbarMode(foundObject) != PoiViewConfig.ToolbarLayout.ONLY_DELETE;
		ConfigPoint pointer = null;
		InnerArray.ArrayIterator iterator = new InnerArray.ArrayIterator<>(foundObject.getPois());
		while ( iterator.hasNext() )
		{
			ConfigPoint sender = (ConfigPoint) iterator.next();
			// Only visible POIs count, and a second one ends the search. For example, [visible A,
			// hidden B, visible C] returns null when C is reached, while [hidden B, visible A]
			// returns A.
			if ( sender != null && sender.visible ) {
				if ( pointer != null ) {
					return null;
				} else {
					pointer = sender;
				}
				if ( !cacheEntry || !sender.hasAnchor() ) {
					continue;
				}
				// With a toolbar that is not delete-only, a single POI still counts only if its
				// anchor shows at most one of the delete, replace, shade or rotate buttons;
				// otherwise the toolbar is used instead.
				int cursor = 0;
				AccessoryMenu.ButtonFlags buttons = sender.anchor.shadowState;
				if(buttons.hasDelete) ++cursor;
				if(buttons.hasReplace) ++cursor;
				if(buttons.hasShade) ++cursor;
				// For example, an anchor with delete and shade reaches 2 and returns null, while
				// delete alone reaches 1 and keeps the POI.
				if(buttons.hasRotate) ++cursor;
				if(cursor > 1) {
					return null;
				}
			}
		}
		return pointer;
	}

	public void refreshSelection(boolean firstTimeSelection)
	{
		// A no-op when no POIs are shown, which also keeps selectedObj from being read when
		// nothing is selected.
		if(displayedPois.isEmpty()) {
			return;
		}

		// A zoned object with no chosen zone falls back to its first zone id; zoneIds must then be
		// non-empty.
		if ( selectedObj.config.hasZones && zoneId == null) {
			zoneId = (String) selectedObj.zoneIds.get(0);
		}
		if ( ! isAllPoiMode(selectedObj) )
		{
			// select container
			if ( selectedObj.getRootParent().config.grouped && zoneId == null) {
				// A grouped root with no zone selects the whole object tree in group 1. Otherwise
				// multiSelect picks the root or the object with its parts, and the object itself
				// also goes into group 2.
				selectedObj.selectRecursive(SelectionGroup.SELECTION_GROUP_1);
			}
			else {

				if(multiSelect) {
					selectedObj.getRootParent().select(SelectionGroup.SELECTION_GROUP_1, zoneId);
				} else {
					selectedObj.selectWithParts(SelectionGroup.SELECTION_GROUP_1, zoneId);
				}
				selectedObj.select(SelectionGroup.SELECTION_GROUP_2);
			}
		}

		// A focused state survives a refresh; any other state becomes visible.
		if(poiState != PoiState.POI_FOCUS) {
			poiState = PoiState.POI_VISIBLE;
		}

		ConfigPoint cacheEntry;
		// When the object has exactly one usable POI and the toolbar is not delete-only, that POI
		// is focused unless it already is.
		if ( getToolbarMode(selectedObj) != PoiViewConfig.ToolbarLayout.ONLY_DELETE && (cacheEntry = findSinglePoi(selectedObj)) != null )
		{
			if(focusedPoi != cacheEntry) {
				setFocusedPoiEntry(cacheEntry);
				// Branches on the POI's point mode ordinal. The first emits a change record
				// directly and marks the state unvisible; the record is SHADE for nameOnly POIs,
				// REPLACE for CONFIG and ADD otherwise. The second and third delegate to
				// focusCurrentPoi and focusFirstChild. The toolbar is then hidden.
				switch (cacheEntry.pointMode.ordinal()) {
					case 0:
						poiState = PoiState.POI_UNVISIBLE;
						ChangeRecord modelEntry;
						view.shadowCache.records.emit(
							modelEntry = new ChangeRecord(cacheEntry.anchorIds, cacheEntry.anchorNames, cacheEntry.getName(), -1L, ((FurnitureObj) cacheEntry.getRootParent()).id, null, cacheEntry.anchorRequired, cacheEntry.getPosition(), cacheEntry.getRotation(),
								cacheEntry.nameOnly ? ChangeType.SHADE : (cacheEntry.pointMode == ConfigPoint.PointMode.CONFIG ? ChangeType.REPLACE : ChangeType.ADD)
							));
						break;
					case 1:
						focusCurrentPoi(firstTimeSelection);
						break;
					case 2:
						focusFirstChild(firstTimeSelection);
						break;
				}
				toolbar.hide(false);
			}
		}
		else if ( getToolbarMode(selectedObj) != PoiViewConfig.ToolbarLayout.NO_TOOLBAR && selectedObj != null && toolbar != null)
		{
			// Otherwise a toolbar layout other than NO_TOOLBAR takes its button flags from the
			// object's state.
			toolbar.setFlags(selectedObj.shadowState);
			if(toolbar.isVisible()) {
				// A visible toolbar keeps its replace or shade mode only if the object still
				// offers that button, focusing to match; any other mode resets to FREE, and the
				// layout is rebuilt.
				switch (toolbar.mode.ordinal()) {
					default:
						toolbar.setMode(AccessoryMenu.Mode.FREE);
						break;
					case 1:
						if(selectedObj.shadowState.hasReplace) {
							focusCurrentPoi(firstTimeSelection);
							toolbar.setMode(AccessoryMenu.Mode.REPLACE);
						} else {
							toolbar.setMode(AccessoryMenu.Mode.FREE);
							hideFloatingLabel();
						}
						break;
					case 2:
						if(selectedObj.shadowState.hasShade) {
							focusFirstChild(firstTimeSelection);
							toolbar.setMode(AccessoryMenu.Mode.SHADE);
						} else {
							toolbar.setMode(AccessoryMenu.Mode.FREE);
							hideFloatingLabel();
						}
						break;
				}
				toolbar.layoutMenu();
			} else {
				// A hidden toolbar prefers shade over replace when choosing what to focus, then is
				// hidden.
				AccessoryMenu.ButtonFlags buttons = toolbar.flags;
				if(buttons.hasShade) {
					focusFirstChild(firstTimeSelection);
				}
				else if(buttons.hasReplace) {
					focusCurrentPoi(firstTimeSelection);
				}
				toolbar.hide(true);
			}
		}
		// Shading starts and the snapshot updates on every refresh, and auto-rotation stops so the
		// camera stays on the selection.
		refreshDisplayedSelection();
		if(screen.sceneView != null)
			screen.sceneView.setAutoRotate(false);
	}

	@Override
	public void clear()
	{

	}

	public void refreshDisplayedSelection()
	{
		// Shades the same list that clearDisplayedSelection later fades out; the item manager's
		// snapshot is updated even when nothing is shown.
		if(!displayedPois.isEmpty()) {
			InnerArray<ConfigPoint> selectable = isAllPoiMode(selectedObj) ? selectedObj.getPois() : getSelectablePois();
			frameState.animateShading(scene.perspectiveCamera, selectable);
		}
		view.itemManager.updateSnapshot();
	}

	public void applyZoomForState(PoiState state)
	{
		// POI_DEBUG leaves the viewport as it is; focusing chooses between zoomSelected and
		// zoomFree by hasSelection.
		switch (state) {
			case POI_VISIBLE:
			case POI_UNVISIBLE:
				viewport.set(zoomDefault);
				break;
			case POI_FOCUS:
				if(hasSelection()) {
					viewport.set(zoomSelected);
				} else {
					viewport.set(zoomFree);
				}
				break;
			case POI_DEBUG:
				break;
		}
	}

	public void setFocusedPoiEntry(ConfigPoint pointer)
	{
		// The outgoing POI gets its mode back: first its previous state through the state
		// overload, then its point mode through the point-mode overload.
		if(focusedPoi != null) {
			focusedPoi.setMode(focusedPoi.previousMode);
			focusedPoi.setMode(focusedPoi.pointMode);
		}
		focusedPoi = pointer;
		if(focusedPoi != null) {
			// A non-null POI switches both itself and the controller into focus mode.
			focusedPoi.setMode(PoiState.POI_FOCUS);
			poiState = PoiState.POI_FOCUS;
		}
		if ( focusedPoi != null )
		{
			// While something is focused, every other displayed POI is forced back to visible,
			// undoing any earlier hidden state.
			InnerArray.ArrayIterator iterator = new InnerArray.ArrayIterator<>(displayedPois);
			while ( iterator.hasNext() )
			{
				PoiObj p = (PoiObj) iterator.next();
				if ( p.mode != PoiState.POI_FOCUS )
					p.setMode(PoiState.POI_VISIBLE);
			}
		}
		else
		{
			// With no focus, the controller is unvisible when the selected object has a single POI
			// and visible otherwise, including when nothing is selected.
			if(findSinglePoi(selectedObj) != null) {
				poiState = PoiState.POI_UNVISIBLE;
			} else {
				poiState = PoiState.POI_VISIBLE;
			}
		}
	}

	public final void clearSelection(boolean b)
	{
		// Clears the same groups and shading as setSelectedObject, and must run before selectedObj
		// is nulled below; b picks whether the POI flag or the info flag is reset.
		if ( selectedObj != null )
		{
			selectedObj.deselectAll(SelectionGroup.SELECTION_GROUP_1);
			selectedObj.deselectAll(SelectionGroup.SELECTION_GROUP_2);
			clearDisplayedSelection();
			if (b) {
				selectedObj.showingPois = false;
			} else {
				selectedObj.showingInfo = false;
			}
			setFocusedPoiEntry(null);
		}
		// Always publishes (-1, -1) and empties selection, zone and displayed POIs, even when
		// nothing was selected.
		BehaviorSubject<SelectionKey> history = selectionHistory;
		SelectionKey key = (SelectionKey) (history.value = new SelectionKey(-1L, -1L));
		history.hasValue = true;
		history.emit(key);
		selectedObj = null;
		zoneId = null;
		displayedPois.clear();
	}

	public boolean hasSelection()
	{
		// Only a selected object with a visible POI counts; an object showing only info points
		// does not.
		return selectedObj != null && selectedObj.hasVisiblePoi();
	}

	public final void updatePoiVisibility(FurnitureObj selectedObj)
	{
		// Recomputes visible, enabled and mode for every POI of the object, and for anchored POIs
		// also the anchor's replace and shade buttons; onObjectUpdated and onObjectsLoaded call it
		// with the root object.
		InnerArray<ConfigPoint> pois = selectedObj.getPois();
		boolean isSelectable = isSelectable2(selectedObj);
		InnerArray.ArrayIterator iterator = new InnerArray.ArrayIterator<>(pois);
		while ( iterator.hasNext() )
		{
			ConfigPoint p = (ConfigPoint) iterator.next();
			// Shade POIs that do not have exactly one accessory are hidden in compact toolbar
			// mode, and their per-zone copies are hidden when the toolbar is not compact.
			if ( ((p.nameOnly && isToolbarVisible(selectedObj) && p.anchorIds.size() != 1) ) || (p.copied && !isToolbarVisible(selectedObj))) {
				p.visible = false;
				p.enabled = false;
				continue;
			}

			// Visibility and enablement start from isSelectable2, and the steps below only narrow
			// them.
			p.enabled = p.visible = isSelectable;
			boolean hasVisible = p.hasVisibleAnchors();
			boolean ct2Body = false;
			// For non-nameOnly POIs, ct2Body is true when the parent allows any accessory (a null
			// list) or when the POI's ids overlap its allowed or attached accessory ids.
			if(!p.nameOnly) {
				FurnitureObj t = p.getParent();
				ct2Body = t.allowedAccessoryIds == null || GeometryUtils.containsAny(t.allowedAccessoryIds, p.anchorIds, p.anchorRequired)
						|| GeometryUtils.containsAny(t.attachedAccessoryIds, p.anchorIds, p.anchorRequired);
			}
			// A POI is hidden when the object is not selectable, or when it has no usable
			// accessory and no visible anchor.
			if ( !isSelectable || ( !ct2Body && !hasVisible ) ) {
				p.visible = false;
				p.enabled = false;
				p.setMode(PoiState.POI_UNVISIBLE);
				continue;
			}

			// the cases are the ordinals of the POI display mode
			if ( p.hasAnchor() )
			{
				// An anchor with a valid external box sets the POI mode by the display-mode
				// ordinal; ordinal 1 always disables it, and ordinals 2 and 5 need visible anchors
				// and a non-compact toolbar to be SHADE.
				FurnitureObj r = p.anchor;
				if ( r.getExternalModelBB().isValid() )
				{
					switch ( getPoiMode(selectedObj).ordinal() )
					{
						case 1:
							p.enabled = false;
							break;
						case 2:
						case 5:
							if ( hasVisible && !isToolbarVisible(selectedObj) ) {
								p.setMode(ConfigPoint.PointMode.SHADE);
							}
							else {
								p.enabled = false;
							}
							break;
						case 3:
							if (ct2Body) {
								p.setMode(ConfigPoint.PointMode.CONFIG);
							}
							else {
								p.setMode(ConfigPoint.PointMode.SHADE);
							}
							break;
						case 4:
							if (ct2Body) {
								p.setMode(ConfigPoint.PointMode.CONFIG);
							}
							else {
								p.enabled = false;
							}
							break;
						default:
							break;
					}
					if( !hasToolbarAccess(selectedObj) ) {
						continue;
					}
					// Delete-only toolbars lose replace and shade on the anchor; otherwise replace
					// follows ct2Body and shade follows visible anchors.
					if( getToolbarMode(selectedObj) == PoiViewConfig.ToolbarLayout.ONLY_DELETE ) {
						r.shadowState.hasReplace = false;
						r.shadowState.hasShade = false;
					} else {
						if ( ct2Body ) {
							r.shadowState.hasReplace = true;
						}
						else {
							r.shadowState.hasReplace = false;
						}
						if ( hasVisible ) {
							r.shadowState.hasShade = true;
						}
						else {
							r.shadowState.hasShade = false;
						}
					}
				}
				else {
					// An anchor without a valid box becomes SHADE when its anchors are visible.
					// With a toolbar, the ordinal decides whether the parent's shade button turns
					// on or off and whether the POI is disabled, and each case ends the loop
					// iteration.
					if ( hasVisible ) {
						p.setMode(ConfigPoint.PointMode.SHADE);
						if( hasToolbarAccess(selectedObj)) {
							switch (getPoiMode(selectedObj).ordinal()) {
								default:
									continue;
								case 2:
								case 3:
									p.getParent().shadowState.hasShade = false;
									continue;
								case 1:
									p.enabled = false;
									if ( getToolbarMode(selectedObj) != PoiViewConfig.ToolbarLayout.ONLY_DELETE ) {
										p.getParent().shadowState.hasShade = true;
									}
									continue;
								case 4:
									p.enabled = false;
									continue;
							}
						}
						// Without a toolbar, ordinals 1 and 4 turn the POI back on as CONFIG.
						switch (getPoiMode(selectedObj).ordinal()) {
							case 1:
							case 4: {
								p.enabled = true;
								p.setMode(ConfigPoint.PointMode.CONFIG);
								break;
							}
						}
					}
					else if (getPoiMode(selectedObj) == PoiViewConfig.PoiDisplayMode.ONLY_SHADE_POI) {
						p.enabled = false;
					}
					else
						p.setMode(ConfigPoint.PointMode.CONFIG);
				}
			}
			else {
				// Unanchored POIs offer ADD_ACCESSORY only when an accessory is usable; otherwise
				// they fall back to SHADE or are disabled, depending on the ordinal.
				switch ( getPoiMode(selectedObj).ordinal() )
				{
					default:
						break;
					case 3:
						if ( ct2Body ) {
							p.setMode(ConfigPoint.PointMode.ADD_ACCESSORY);
						}
						else {
							p.setMode(ConfigPoint.PointMode.SHADE);
						}
						break;
					case 2:
						if ( hasVisible ) {
							p.setMode(ConfigPoint.PointMode.SHADE);
						}
						break;
					case 1:
					case 4:
						if ( ct2Body ) {
							p.setMode(ConfigPoint.PointMode.ADD_ACCESSORY);
						}
						else {
							p.enabled = false;
						}
						break;
					case 5:
						if ( hasVisible ) {
							p.setMode(ConfigPoint.PointMode.SHADE);
						}
						else
							p.enabled = false;
						break;
				}

			}
		}
		// The single POI, if any, is disabled because refreshSelection focuses it directly instead
		// of waiting for a tap.
		ConfigPoint sender = findSinglePoi(selectedObj);
		if(sender != null) {
			sender.enabled = false;
		}
	}

	public void updateAccessoryVisibility(FurnitureObj parent)
	{
		// Only grouped objects are checked. Each POI is first marked reachable, and an
		// ADD_ACCESSORY POI loses that when its world position lies inside any inner box of the
		// object other than its own parent's.
		if(parent.config.grouped)
		{
			InnerArray.ArrayIterator iterator = new InnerArray.ArrayIterator<>(parent.getPois());
			while(iterator.hasNext()) {
				ConfigPoint pointer = (ConfigPoint) iterator.next();
				boolean cacheEntry = true;
				pointer.reachable = true;
				if(pointer.pointMode == ConfigPoint.PointMode.ADD_ACCESSORY) {
					Vector32 point = pointer.getWorldPosition();
					FurnitureObj exclude = pointer.getParent();
					HashMap<Pickable, OrientedBox> obbs = (HashMap) parent.getInnerOBBs();
					for(Pickable child: obbs.keySet()) {
						if(exclude != child && obbs.get(child).containsPoint(point)) {
							cacheEntry = false;
							break;
						}
					}
					if(!cacheEntry) {
						pointer.reachable = false;
					}
				}
			}
		}
	}


	public final void updateAccessoriesFor(FurnitureObj tserver, String id, long parentId, GroupObj accessory) {
		// Walks the root's POIs whose anchor ids contain the accessory id under the matching
		// parent. A given accessory is attached to them, and a null accessory detaches them.
		InnerArray<ConfigPoint> senders = tserver.getPois();
		InnerArray.ArrayIterator iterator = new InnerArray.ArrayIterator<>(senders);
		while ( iterator.hasNext() )
		{
			ConfigPoint p = (ConfigPoint) iterator.next();
			List<String> ids = p.anchorIds;
			FurnitureObj parentFurniture = p.getParent();
			if ( accessory != null && ids.contains(id) && parentFurniture != null && parentFurniture.id == parentId ) {
				ConfigPoint.attachToAnchor(p, accessory, senders, getPoiMode(tserver));
			}
			if ( accessory == null && ids.contains(id) && parentFurniture.id == parentId ) {
				ConfigPoint.attachToAnchor(p, null, senders, getPoiMode(tserver));
			}
			// Only disables, never re-enables. A POI is switched off when its parent restricts
			// accessories and either the POI has no ids while nothing is attached, or its ids are
			// not allowed and its anchor carries no attached accessories.
			if(parentFurniture != null && parentFurniture.allowedAccessoryIds != null &&
					((ids.isEmpty() && parentFurniture.attachedAccessoryIds.isEmpty()) ||
					(!ids.isEmpty() && !(GeometryUtils.containsAny(parentFurniture.allowedAccessoryIds, ids, p.anchorRequired) ||
							(p.hasAnchor() && !p.anchor.attachedAccessoryIds.isEmpty())) ))) {
				p.enabled = false;
			}
		}
	}

	@Override
	public void onObjectAdded(GroupObj accessory)
	{
		// A newly added accessory is attached to matching POIs using its label as the id and its
		// parent's id.
		updateAccessoriesFor(accessory.getRootParent(), accessory.label, accessory.getParent().id, accessory);
	}

	@Override
	public void onObjectPlaced(ComposedObj tserver)
	{

	}

	@Override
	public void onObjectUpdated(FurnitureObj tserver, GroupObj accessory, boolean requestingViewPage)
	{
		// reset transformation of POI
		String id = accessory.label;
		// A parent id of -1 means the accessory hangs directly on the object, so the object's own
		// id is used for matching.
		long parentId = accessory.getParent().id;
		updateAccessoriesFor(tserver, id, parentId == -1 ? tserver.id : parentId, null);

		// only while an object with shown POIs is selected
		if(selectedObj == null ||  ! selectedObj.hasVisiblePoi() ) {
			return;
		}
		// recache current senders
		FurnitureObj rootParent = tserver.getRootParent();
		// POIs are re-evaluated on the root, whichever nested object was updated.
		updatePoiVisibility(rootParent);
		updateAccessoryVisibility(rootParent);

		// recompute shown senders
		if( accessory != selectedObj && accessory.findById(selectedObj.id) == null )
		{
			if ( selectedObj != null ) {
				setDisplayedPois(isAllPoiMode(rootParent) ? selectedObj.getPois() : getSelectablePois());
				refreshSelection(false);
			}
		}
		else if ( isSelectable2(rootParent) && !requestingViewPage ) {
			// Otherwise the object is reselected through selectPoisOfGroup, using the parent as
			// the group when it is a GroupObj, unless a view page was requested or the root is not
			// selectable; in that case focus is only dropped.
			selectPoisOfGroup(tserver.id, accessory.getParent() instanceof GroupObj ? parentId : -1, true, false);
		}
		else {
			setFocusedPoiEntry(null);
		}
	}

	@Override
	public void onObjectRemoved(ComposedObj selected)
	{
		// Removing the selected object's root clears the selection, using showingPois to decide
		// which flag clearSelection resets.
		if ( selectedObj != null && selected == selectedObj.getRootParent() ) {

			clearSelection(selectedObj.showingPois);
		}
	}

	@Override
	public void onObjectsLoaded(Map<FurnitureObj, InnerArray<GroupObj>> map)
	{
		// Every loaded root gets its POIs re-evaluated. When something is selected, the loaded
		// group with the lowest index is chosen, so each list must be non-empty.
		for ( Map.Entry<FurnitureObj, InnerArray<GroupObj>> entry : map.entrySet() )
		{
			FurnitureObj key = entry.getKey();
			InnerArray value = entry.getValue();
			updatePoiVisibility(key);
			updateAccessoryVisibility(key);
			if ( hasSelection() ) {
				GroupObj topGroup = (GroupObj) value.get(0);
				InnerArray.ArrayIterator iterator = new InnerArray.ArrayIterator<>(value);
				while ( iterator.hasNext() ) {
					GroupObj group = (GroupObj) iterator.next();
					if ( group.index < topGroup.index ) {
						topGroup = group;
					}
				}
				// For grouped roots outside all-POI mode, the choice climbs to the parent
				// accessory of the group's owner, when there is one.
				if ( !isAllPoiMode(key) && topGroup.getRootParent().config.grouped ) {
					FurnitureObj owner = topGroup.getParent();
					if ( owner.getParentAccessory() != null ) {
						topGroup = owner.getParentAccessory();
					}
				}
				if ( isSelectable2(selectedObj) ) {
					// In all-POI mode the whole selection is reselected, with a camera swipe only
					// when the trackball detail is FULL; screen.sceneView must be non-null here.
					if ( selectedObj != null && isAllPoiMode(selectedObj) ) {
						TrackballController trackball = screen.sceneView.trackballManipulator;
						select2(selectedObj, null, null, false,
								(trackball != null ? trackball.animator.detail : TweenController.DetailLevel.NONE) == TweenController.DetailLevel.FULL);
						continue;
					}
					if ( getToolbarMode(selectedObj) == PoiViewConfig.ToolbarLayout.ONLY_DELETE ) {
						toolbar.setMode(AccessoryMenu.Mode.FREE);
					} else {
						toolbar.setMode(AccessoryMenu.Mode.REPLACE);
					}
					// For an unanchored group, the owner's parent accessory updates its shadow
					// box, and a toolbar with an anchored focus takes fresh flags.
					if ( !topGroup.anchored && topGroup.getParent().getParentAccessory() != null ) {
						topGroup.getParent().getParentAccessory().updateShadowBox();
						if ( hasToolbarAccess(key) ) {
							if ( focusedPoi != null && focusedPoi.hasAnchor() ) {
								toolbar.setFlags(selectedObj.shadowState);
								toolbar.layoutMenu();
							}
						}
					}
					if ( topGroup.selectable ) {
						select2(key, topGroup, null, false, true);
					}
					continue;
				}
				// When the selection is not selectable, a focused POI with an anchor reselects
				// that anchor; without an anchor, the loaded group's parent group is reselected.
				if ( focusedPoi != null ) {
					if ( focusedPoi.hasAnchor() ) {
						select2(topGroup.getRootParent(), focusedPoi.anchor, null, false, false);
						continue;
					}
					select2(topGroup.getRootParent(),
							topGroup.getParent() instanceof GroupObj ? (GroupObj) topGroup.getParent() : null, null,
							false, false);
				}
			}
		}
	}

	public void setPoisVisible(FurnitureObj object, boolean visible)
	{
		// Only POIs whose visibility differs are switched, since switchVisiblity toggles the
		// current state. A visible toolbar is laid out again or hidden to match.
		if ( object.hasVisiblePoi() ) {
			InnerArray.ArrayIterator iterator = new InnerArray.ArrayIterator<>(object.getPois());
			while ( iterator.hasNext() ) {
				BasicObj poi = (PoiObj) iterator.next();
				if ( poi.getVisibility() != visible ) {
					poi.switchVisiblity();
				}
			}
			if ( getToolbarMode(object) != PoiViewConfig.ToolbarLayout.NO_TOOLBAR && toolbar.isVisible() ) {
				if ( visible ) {
					toolbar.layoutMenu();
				} else {
					toolbar.hide(false);
				}
			}
		} else if ( object.showingInfo ) {
			// Objects showing info points toggle those instead, and the toolbar is left alone.
			InnerArray.ArrayIterator iterator = new InnerArray.ArrayIterator<>(object.getAnchorFurniture());
			while ( iterator.hasNext() ) {
				BasicObj poi = (PoiObj) iterator.next();
				if ( poi.getVisibility() != visible ) {
					poi.switchVisiblity();
				}
			}
		}
	}

	@Override
	public void show()
	{

	}

	@Override
	public void hide2()
	{

	}

	public void showDimensions(long parentId, boolean selected, boolean isHandledInput)
	{
		// Mirrors selectPoisOfGroup's start: the selecting flag goes to the shadow cache and any
		// focus animation stops before selecting.
		Boolean hidden = Boolean.FALSE;
		view.shadowCache.selecting = selected;
		if ( selected ) {
			stopFocusAnimation();
		}

		if(parentId == -1) {
			if(!selected) {
				// A full deselect clears the selection and the dimension cursor, and removes info
				// points from every object; toolbarVisibility changes only for handled input.
				clearSelection(false);
				view.cursor.hide();
				view.cursorHandler.enabled = false;
				if(isHandledInput) {
					toolbarVisibility.setValue(hidden);
				}
				InnerArray objects = view.getAllObjects();
				InnerArray.ArrayIterator iterator = new InnerArray.ArrayIterator<>(objects);
				while(iterator.hasNext())
				{
					unselect((FurnitureObj) iterator.next());
				}
			}
			else {
				// Any wall-oriented placed object adds a wall dimension quad alongside the floor
				// one.
				boolean depth = false;
				InnerArray.ArrayIterator placedIterator = new InnerArray.ArrayIterator<>(view.placedObjects);
				while(placedIterator.hasNext()) {
					if(((FurnitureObj) placedIterator.next()).orientation == Model3D.Orientation.wall) {
						depth = true;
						break;
					}
				}
				// With placed objects, the dimension overlay is built from the view's footprint
				// and the size of each object; units come from the first placed object.
				if(!view.placedObjects.isEmpty()) {
					FlipWidget widget = view.cursor;
					BoxFrame mbb = view.computeFootprint();
					Model3D.DimensionUnit mDimUnit = view.placedObjects.get(0).config.dimensionUnit;

					Vector32 cacheEntry = new Vector32(Float.POSITIVE_INFINITY);
					Vector32 max = new Vector32(Float.NEGATIVE_INFINITY);
					Vector32 mercurySize = new Vector32(0.0F);
					Vector32 scale = new Vector32(Float.NEGATIVE_INFINITY);
					Vector32 spaceRatios = new Vector32(0.0F);
					InnerArray<OrientedBox> xFacesObbs = new InnerArray<OrientedBox>(16);
					InnerArray<OrientedBox> obbs = new InnerArray<OrientedBox>(16);

					InnerArray.ArrayIterator objectIterator = new InnerArray.ArrayIterator<>(view.placedObjects);
					while(objectIterator.hasNext()) {
						FurnitureObj object = (FurnitureObj) objectIterator.next();
						// the cases are the ordinals of the dimension unit
						switch (object.config.dimensionUnit.ordinal()) {
							case 0:
								// The first unit ordinal scales computeBounds by 10, and the
								// second by the imperial conversion; other units leave spaceRatios
								// as it was.
								spaceRatios.set(object.computeBounds());
								spaceRatios.scale(10.0F);
								break;
							case 1:
								spaceRatios.set(object.computeBounds());
								spaceRatios.scale(Model3D.DimensionUnit.IMPERIAL.conversionToMm);
								break;
						}
						Vector32 size = object.getWorldBoundingBox().getOrigin();
						// Zero or negative components fall back to the world box size. For
						// example, bounds (0,500,300) under the first unit become (0,5000,3000),
						// and x is then taken from the box.
						if(spaceRatios.x <= 0.0F) {
							spaceRatios.x = size.x;
						}
						if(spaceRatios.y <= 0.0F) {
							spaceRatios.y = size.y;
						}
						if(spaceRatios.z <= 0.0F) {
							spaceRatios.z = size.z;
						}
						OrientedBox e = object.getWorldBoundingBox();
						OrientedBox obb = new OrientedBox(e);
						// Each world box is copied and resized to spaceRatios, keeping its axes
						// and centre, and the original box is kept in obbs.
						obb.setAxesAndBounds(spaceRatios, obb.axisX, obb.axisY, obb.axisZ, obb.center);
						xFacesObbs.add(obb);
						obbs.add(e);
					}
					DescendingDepthComparator comparator = DescendingDepthComparator.INSTANCE;
					// Both lists are sorted with the same depth comparator, and the loops below
					// pair them by index.
					Arrays.sort(xFacesObbs.items, 0, xFacesObbs.size, comparator);
					Arrays.sort(obbs.items, 0, obbs.size, comparator);
					// push overlapping boxes apart
					for (int i = 0; i < xFacesObbs.size ; ++i) {
						OrientedBox obb = xFacesObbs.get(i);
						OrientedBox e = obbs.get(i);
						for (int j = i + 1; j < xFacesObbs.size; ++j) {
							OrientedBox obb1 = xFacesObbs.get(j);
							OrientedBox e1 = obbs.get(j);
							// Box i is tested against each later box by separating axis. On a hit
							// it moves by the returned translation and earlier pairs are
							// re-tested. Otherwise, when the world boxes' intersection point
							// vector is shorter than 100, it moves by that vector and all earlier
							// boxes are re-tested against each other.
							CollisionResult result1 = obb.separatingAxisResult(obb1);
							Vector32 mtv2 = e.getIntersectionPoint(e1);
							if(result1.hasCollision()) {
								obb.setCenterFromVector(result1.translation);
								if(i > 0) {
									for(int k = i; k > 0; --k) {
										OrientedBox obb2 = xFacesObbs.get(k - 1);
										CollisionResult result2 = obb2.separatingAxisResult(xFacesObbs.get(k));
										if(result2.hasCollision()) {
											obb2.setCenterFromVector(result2.translation);
										}
									}
								}
							}
							else if(mtv2.length() < 100.0F) {
								obb.setCenterFromVector(mtv2);
								if(i > 0) {
									for(int k = i; k > 0; --k) {
										OrientedBox obb2 = xFacesObbs.get(k);
										OrientedBox e2 = obbs.get(k);
										for(int l = k - 1; l >= 0; --l) {
											OrientedBox obb3 = xFacesObbs.get(l);
											OrientedBox e3 = obbs.get(l);
											Vector32 mtv3 = e3.getIntersectionPoint(e2);
											CollisionResult result2 = obb3.separatingAxisResult(obb2);
											if(result2.hasCollision()) {
												obb3.setCenterFromVector(result2.translation);
											} else if(mtv3.length() < 100.0F) {
												obb3.setCenterFromVector(mtv3);
											}
										}
									}
								}
							}
						}
					}
					// Accumulates the union of the boxes' axis-aligned bounds; after the loop,
					// scale holds the overall extent, max minus min.
					InnerArray.ArrayIterator boxIterator = new InnerArray.ArrayIterator<>(xFacesObbs);
					while(boxIterator.hasNext()) {
						BoxFrame mwbb = ((OrientedBox) boxIterator.next()).toAabb();
						cacheEntry.setComponents(Math.min(cacheEntry.x, mwbb.min.x), Math.min(cacheEntry.y, mwbb.min.y), Math.min(cacheEntry.z, mwbb.min.z));
						max.setComponents(Math.max(max.x, mwbb.max.x), Math.max(max.y, mwbb.max.y), Math.max(max.z, mwbb.max.z));
						scale.set(max);
						scale.sub(cacheEntry);
						mercurySize.set(max);
						mercurySize.add(cacheEntry);
						mercurySize.scale(0.5F);
					}
					widget.show();
					// The measuring box comes from the footprint, not from the pushed boxes; if
					// its bottom sits above 0 it is recentred at height 0.
					widget.measureBox.setAxesAndBounds(mbb.size, Vector32.X, Vector32.Y, Vector32.Z, mbb.center);
					Vector32 S = widget.measureBox.getMin();
					if(S.y > 0.0F) {
						widget.measureBox.setCenter(new Vector32(mbb.center.x, 0.0F, mbb.center.z));
					}

					Vector32 colorCacheEntry = widget.measureBox.getCorner();
					Vector32 b = widget.measureBox.getOrigin();

					// Any previous floor quad is detached and removed first, so repeated calls do
					// not stack quads.
					if(widget.leaderA != null) {
						widget.removeChild(widget.leaderA);
						widget.leaderA.remove();
						widget.leaderA = null;
					}
					Vector32 centerFloor = new Vector32(colorCacheEntry);
					// The floor quad sits half the box height below the box's corner point and
					// spans its x by z size.
					centerFloor.addComponents(0.0F, -b.y / 2.0F, 0.0F);
					widget.leaderA = new QuadObj(widget, Vector32.Y, centerFloor, b.x, b.z, widget.highlightColor, "Floor Dimension");
					if(depth) {
						OrientedBox bb = widget.measureBox;
						Vector32 centerWall = bb.getCorner();
						// For the wall quad the box is moved down to y = 0, and the quad is placed
						// half the depth back along z, spanning x by y.
						centerWall.scaleComponents(1.0F, 0.0F, 1.0F);
						bb.setCenter(centerWall);
						centerWall = widget.measureBox.getCorner();
						if(widget.leaderB != null) {
							widget.removeChild(widget.leaderB);
							widget.leaderB.remove();
							widget.leaderB = null;
						}
						Vector32 p = new Vector32(centerWall);
						p.addComponents(0.0F, 0.0F, -b.z / 2.0F);
						widget.leaderB = new QuadObj(widget, Vector32.Z, p, b.x, b.y, widget.highlightColor, "Wall Dimension");
					}
					widget.style = null;
					widget.pickable = null;
					FlipWidget.Mode mode = widget.mode = FlipWidget.Mode.DIMENSION;
					widget.handles.applyMode(mode);
					widget.handles.hide();
					Rectangle bounds = GeometryUtils.tmpRect;
					float size0 = 10;
					// Sizes are rounded to the nearest multiple of 10 before display. For example,
					// 1234.6 becomes 1230 and 1235 becomes 1240 because round(123.5) is 124.
					scale.setComponents(Math.round(scale.x / size0) * size0, Math.round(scale.y / size0) * size0, Math.round(scale.z / size0) * size0);
					widget.sizeBox.set(scale);
					// Rounded sizes are converted from millimetres into the first placed object's
					// unit and labelled with its symbol.
					String cacheEntry_w = widget.formatValue(widget.sizeBox.x * mDimUnit.conversionFromMm);
					String cacheEntry_h = widget.formatValue(widget.sizeBox.y * mDimUnit.conversionFromMm);
					String cacheEntry_d = widget.formatValue(widget.sizeBox.z * mDimUnit.conversionFromMm);
					String unit = " " + mDimUnit.symbol;
					widget.readout.setTexts(cacheEntry_w, cacheEntry_h, cacheEntry_d, unit);
					widget.refreshLabels();
				}
				// The cursor is shown only when the view has objects, but cursor input is enabled
				// regardless.
				if(view.hasObjects()) {
					view.cursor.show();
				}
				view.cursorHandler.enabled = true;
			}
		}
		else {
			InnerArray objects = view.getAllObjects();
			InnerArray.ArrayIterator iterator = new InnerArray.ArrayIterator<>(objects);
			while(iterator.hasNext()) {
				FurnitureObj tserver = (FurnitureObj) iterator.next();
				// With a specific id, the matching visible object switches to info points when
				// selecting. Every other object, or the match when deselecting, loses its info
				// points, and the cursor hides if it was pointing at it.
				if(tserver.id == parentId && selected && tserver.getVisibility()) {
					tserver.deselect(SelectionGroup.SELECTION_GROUP_1);
					tserver.deselect(SelectionGroup.SELECTION_GROUP_2);

					setSelectedObject(tserver, null, null, false);
					// Set after setSelectedObject, which displayed the anchor furniture, so
					// isPendingReplace becomes true for this object.
					selectedObj.showingInfo = true;

					if(!displayedPois.isEmpty()) {
						InnerArray<InfoPoint> infos = selectedObj.getAnchorFurniture();
						frameState.animateShading(scene.perspectiveCamera, infos);
					}
					view.itemManager.updateSnapshot();
					if(screen.sceneView != null)
						screen.sceneView.setAutoRotate(false);

					view.cursor.setObject(tserver);
					if (view.hasObjects()) {
						view.cursor.show();
					}
					continue;
				}
				unselect(tserver);
				FlipWidget cursor = view.cursor;
				if(cursor.style == tserver) {
					cursor.hide();
					view.cursorHandler.enabled = false;
				}
			}
			// A handled input hides the toolbar only when no info points remain showing and the
			// cursor is hidden.
			if ( isHandledInput && !isPendingReplace() && !view.cursor.getVisibility()) {
				toolbarVisibility.setValue(hidden);
			}
		}
		screen.onSelectionModeChanged(selected);
	}

	public final void clearDisplayedSelection()
	{
		// Fades out the list refreshDisplayedSelection shaded; whenever displayedPois is
		// non-empty, selectedObj must be set.
		if(!displayedPois.isEmpty()) {
			InnerArray<ConfigPoint> infos = isAllPoiMode(selectedObj) ? selectedObj.getPois() : getSelectablePois();
			frameState.fadeOutAll(infos);
		}
	}

	public enum PoiState
	{
		/**
		 * Used both for the controller's poiState and as a POI mode. POI_DEBUG only routes focus
		 * to the debugger and leaves the viewport unchanged.
		 */
		POI_VISIBLE, POI_FOCUS, POI_DEBUG, POI_UNVISIBLE
	}
}
