/*
 * Tracks the objects placed in an editor scene and keeps them positioned, grouped and visible.
 * Scene listener callbacks feed it: each placed ComposedObj joins composedObjects, a FurnitureObj
 * that is a room is held in room, and other FurnitureObj join placedObjects. On placement,
 * addition or update, an object's base offset is realigned to the side it stands on before its
 * position data and shadow box are recomputed. findFreePosition scans rings of candidate
 * translations around a reference point, testing each against the other objects' boxes and the
 * room box. Pose changes are published as Snapshots through history, followed by a camera bounds
 * update through the host.
 */
package app.editor.controller;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.furniture.FurnitureObj;
import app.furniture.GroupObj;
import app.furniture.HighlightObj;
import app.ui.flip.FlipStyle;
import app.ui.flip.FlipWidget;
import app.tween.CameraManager;
import app.tween.ManipulatorController;
import app.room.split.RoomSplitter;
import app.ui.render.RenderModeManager;
import app.visualization.selection.EditRecorder;
import app.visualization.selection.FlagHandler;
import app.visualization.selection.SelectionController;
import app.visualization.selection.SelectionHandler;
import app.ui.toolbar.SimpleObjClickHandler;
import studio.room.planner.view.gdx.model.marker.PlacementMarker;
import studio.room.planner.view.gdx.camera.CameraBehavior;
import studio.room.engine.core.animation.actions.fade.FadeAction;
import app.pellerix.MagnetDragController;
import app.view.overlay.GeometryUtils;
import furniture.exception.FurnitureNoSpaceException;
import app.cupboard.PoiConfig;
import app.rx.BehaviorSubject;
import app.comparator.BoxFrame;
import app.comparator.OrientedBox;
import app.physics.geometry.Ray2;
import app.collections.InnerArray;
import app.render.model.node.ShaderSource;
import d.a.e.a.e.h.d.selection.SelectionStyles;
import app.render.shader4.ValueHolder;
import gfx.math.vector2.Vector22;
import gfx.math.vector3.Vector32;
import app.graphics.math.Quaternion2;
import gfx.matrix.Matrix42;

import java.util.HashMap;
import java.util.Map;

/**
 * composedObjects holds every placed ComposedObj, the room included, while placedObjects holds
 * only non-room furniture, so the bounding-box methods below differ in whether the room counts.
 */
public class PlacementManager implements SceneObjectListener, Disposable {

    public static final int DEFAULT_MODE = 0;
    public PlacementHost host;
    public SelectionController itemManager;
    public FlagHandler flagHandler;
    public final RoomSplitter modelCache;
    /**
     * x spans the X axis and y the Z axis: centerSingleObject uses half of each as the anchor
     * distance from the origin.
     */
    public final Vector22 roomSize = new Vector22();
    public final ManipulatorController sceneContext;
    public MagnetDragController placer;
    /**
     * Non-room FurnitureObj only; hasObjects, hasSingleObject, findFreePosition and placeObjects
     * all count this list, so the room never counts as an object.
     */
    public final InnerArray<FurnitureObj> placedObjects;
    /**
     * Also holds the room, so computeBoundingBox covers it and dispose removes it through this
     * list.
     */
    public final InnerArray<BasicObj> composedObjects;
    /**
     * Receives one Snapshot per recordHistory call that has at least one item; dispose sets it to
     * null.
     */
    public BehaviorSubject<Snapshot> history;
    public final SimpleObjClickHandler gridHelper;
    public final HighlightObj roomSelector;
    public final EditRecorder shadowCache;
    /**
     * Set by onObjectPlaced for an object whose isARoom is true and cleared by onObjectRemoved;
     * findFreePosition with hasRoom true and clampToWall dereference it.
     */
    public FurnitureObj room;
    public final SelectionHandler cursorHandler;
    public final FlipWidget cursor;
    private static final Color COLOR_DEBUG_UNATTACHED = new Color(1f, 1f, 1f, 0.4f);
    private static final Color COLOR_DEBUG_CONFLICT = new Color(1f, 0.2f, 0.1f, 1f);
    /**
     * Built lazily by rebuildSelectionBox and stays null until that method first runs.
     */
    public OrientedBox selectionBox;
    /**
     * When true, placeObjects skips the free-space search for a scene with no placed objects and
     * puts the new objects at the origin.
     */
    public boolean resetOnEmpty;
    public final PlacementMarker marker = new PlacementMarker(null);
    /** Camera behaviour the scene is seen through by default (the editor screen's orbit controller). */
    public CameraBehavior mainController;
    /** Drawing settings of the dimension box around the selection (set by DimensionBoxOrientationCommand). */
    public final SceneRenderer sceneRenderer = new SceneRenderer();
    /** Scene-wide display settings of the dimension labels (set by PoiInfoCommand). */
    public final Quality quality = new Quality();
    /** Fade the scene's objects run from, as last applied; null while none was applied. */
    public FadeAction fade;

    public PlacementManager(ManipulatorController sceneContext_) {
        sceneContext = sceneContext_;
        shadowCache = new EditRecorder();
        itemManager = new SelectionController(this, sceneContext_);
        flagHandler = new FlagHandler();
        modelCache = new RoomSplitter();
        placedObjects = new InnerArray<>(16);
        composedObjects = new InnerArray<>(16);
        history = new BehaviorSubject<>();
        gridHelper = new SimpleObjClickHandler();
        roomSelector = new HighlightObj(null, placedObjects);
        cursor = new FlipWidget(null, sceneContext_, FlipStyle.PRESET_MONTSERRAT);
        cursorHandler = new SelectionHandler(cursor);
        // The handler starts disabled, so the cursor widget takes no selection input until
        // something enables it.
        cursorHandler.enabled = false;
        // the placement marker only shows while an object is dragged
        marker.hide();
    }

    // moves the base of the object onto the side it stands on (floor or wall)
    public void alignObjectBase(FurnitureObj furnitureObj) {
        // An invalid box leaves the current base offset untouched.
        OrientedBox box = furnitureObj.getObjectBoundingBox();
        if (box.isValid()) {
            Vector32 center = box.center;
            // The object position is added here and subtracted again below, so the offset equals
            // the box centre moved back by half the size along one axis; for a floor object whose
            // box centre is (0,50,0) and height 100 the offset becomes (0,0,0).
            center.add(furnitureObj.getPosition());
            Vector32 size = box.getOrigin();
            switch (furnitureObj.orientation) {
                case wall: {
                    Vector32 vector = new Vector32(Vector32.Z);
                    vector.scale(-size.z / 2);
                    vector.add(center);
                    vector.sub(furnitureObj.getPosition());
                    furnitureObj.setOffsetBasePos(vector);
                    break;
                }
                // Objects standing on floor and wall are based like floor objects, on the bottom
                // face rather than the back face.
                case floor_and_wall:
                case floor: {
                    Vector32 vector = new Vector32(Vector32.Y);
                    vector.scale(-size.y / 2);
                    vector.add(center);
                    vector.sub(furnitureObj.getPosition());
                    furnitureObj.setOffsetBasePos(vector);
                    break;
                }
            }
        }
    }

    public void translateAll(Vector32 translation) {
        // The box is the union of all composed objects, the room included.
        OrientedBox b = computeBoundingBox();
        Vector32 centralPoint = b.center;
        Vector32 newPosition = new Vector32(translation);
        // Every placed object receives the same absolute position rather than a shift: translation
        // (100,0,0) with box centre (40,30,20) gives (60,0,-20) for each object, with the height
        // forced to 0.
        newPosition.sub(centralPoint);
        newPosition.y = 0;
        for (FurnitureObj furnitureObj : this.placedObjects) {
            furnitureObj.setPosition(newPosition.x, newPosition.y, newPosition.z, true);
        }
        // The new poses are published and the camera bounds refreshed.
        recordHistory(placedObjects);
    }

    @Override
    public void onObjectAdded(GroupObj groupObj) {
        // Alignment and position data are computed on the root parent, since the group is a child
        // of that furniture.
        FurnitureObj parent = groupObj.getRootParent();
        alignObjectBase(parent);
        parent.computePosToCn(parent.orientation);

        groupObj.updateShadowBox();

        // In box outline mode the selection box is always rebuilt; otherwise the selection is
        // refreshed only for a visible parent.
        if (((ValueHolder.ValueBox<?>) SelectionStyles.outlineMode).value
                == SelectionStyles.OutlineMode.BOX_MODE) {
            parent.updateSelectionBox();
        } else if (!parent.hidden) {
            parent.refreshSelection();
        }
    }

    public void rebuildSelectionBox() {
        if (selectionBox == null) {
            selectionBox = new OrientedBox();
        }
        // Resetting first drops the previous selection's extent; with nothing selected the box
        // stays in its reset state.
        selectionBox.reset();
        for (FurnitureObj furnitureObj : itemManager.selection.items) {
            // All corners of each world box are added, so rotated objects are fully enclosed by
            // the axis-aligned result.
            for (Vector32 vertex : furnitureObj.getWorldBoundingBox().getCorners()) {
                selectionBox.expandToInclude(vertex);
            }
        }
    }

    @Override
    public void dispose() {
        // Helpers are disposed before the objects they may refer to are removed.
        if (itemManager != null) {
            itemManager.dispose();
        }
        if (shadowCache != null) {
            shadowCache.dispose();
        }
        if (flagHandler != null) {
            flagHandler.dispose();
        }
        itemManager = null;
        flagHandler = null;
        for (FurnitureObj furnitureObj : placedObjects) {
            furnitureObj.remove();
        }
        placedObjects.clear();
        // The room is in composedObjects, so this loop also removes it even though room itself is
        // not cleared.
        for (BasicObj mainObj : composedObjects) {
            mainObj.remove();
        }
        composedObjects.clear();
        if (history != null) {
            history.dispose();
        }
        history = null;

        // The cursor is removed last; it is not held in either object list.
        cursor.remove();
    }

    @Override
    public void onObjectUpdated(
            FurnitureObj furnitureObj, GroupObj childTemplate, boolean cancelled) {
        // The same realignment as on placement, since an update can change the object's size or
        // orientation.
        alignObjectBase(furnitureObj);
        furnitureObj.computePosToCn(furnitureObj.orientation);
    }

    @Override
    public void onObjectRemoved(ComposedObj furnitureObj) {
        // Dropped from the composed list first, whatever its type.
        composedObjects.remove(furnitureObj);
        try {
            // A ComposedObj that is not a FurnitureObj makes this cast throw, which is caught so
            // that only the list bookkeeping for furniture is skipped.
            FurnitureObj testFurnitureObj = (FurnitureObj) furnitureObj;
            if (testFurnitureObj != null) {
                if (testFurnitureObj.isARoom()) {
                    room = null;
                } else {
                    placedObjects.remove(testFurnitureObj);
                }
            }
        } catch (ClassCastException e) {
        }
        // The scene object is removed in every case, furniture or not.
        furnitureObj.remove();
    }

    @Override
    public void onObjectsLoaded(Map<FurnitureObj, InnerArray<GroupObj>> preloadedItems) {}

    /**
     * Averages the centered positions of every selected object into the given vector.
     */
    public Vector32 toCenteredPos(Vector32 p) {
        // Reuses the caller's vector: it is zeroed, summed into and returned.
        if (!p.isZero()) {
            p.set(0, 0, 0);
        }
        for (FurnitureObj furnitureObj : itemManager.selection.items) {
            p.add(furnitureObj.getCenteredPos());
        }
        // Dividing by the selection count averages the sum: centred positions (0,0,0) and
        // (100,0,50) give (50,0,25); with an empty selection the factor is 1/0, infinite, and the
        // components become NaN.
        p.scale(1f / itemManager.selection.items.size);
        return p;
    }

    // searches a position where the given objects overlap no other object
    // and, with a room, stay inside it
    public final Vector32 findFreePosition(
            InnerArray<FurnitureObj> toPlace, boolean hasRoom, Vector32 refPosition)
            throws FurnitureNoSpaceException {
        // One box enclosing all objects to place is tested, so the group moves as a block.
        OrientedBox boundingBox = new OrientedBox();
        for (FurnitureObj box : toPlace) {
            boundingBox.union(box.getWorldBoundingBox());
        }

        // An invalid union, as for an empty list, returns the zero translation without searching.
        if (!boundingBox.isValid()) return new Vector32(0);

        // Copied so the caller's vector is never modified.
        refPosition = new Vector32(refPosition);

        // Search bound used when there is no room; with a room it is replaced by a room dimension.
        float maxDimensionBounds = 1000000.f / 2.f;
        Model3D.Orientation orientation = null;

        // Orientations combine: floor with wall, in either order, becomes floor_and_wall, and any
        // floor_and_wall object makes the whole group floor_and_wall.
        for (FurnitureObj furnitureObj : toPlace) {
            switch (furnitureObj.orientation) {
                case floor:
                    orientation =
                            orientation == null
                                    ? Model3D.Orientation.floor
                                    : orientation == Model3D.Orientation.wall
                                            ? Model3D.Orientation.floor_and_wall
                                            : orientation;
                    break;
                case wall:
                    orientation =
                            orientation == null
                                    ? Model3D.Orientation.wall
                                    : orientation == Model3D.Orientation.floor
                                            ? Model3D.Orientation.floor_and_wall
                                            : orientation;
                    break;
                case floor_and_wall:
                    orientation = Model3D.Orientation.floor_and_wall;
                    break;
            }
        }

        OrientedBox roomBox = null;

        if (hasRoom) {
            Ray2 ray;
            Ray2.Length ix;
            // With a room, the search always starts from the room centre, whatever refPosition was
            // passed in.
            roomBox = room.getObjectBoundingBox();
            switch (orientation) {
                case floor:
                    refPosition = new Vector32(roomBox.center);
                    refPosition.y = 0;
                    // getOrigin gives the full box size here, as alignObjectBase halves it to
                    // reach a face; the larger floor dimension bounds the search.
                    maxDimensionBounds =
                            Math.max(roomBox.getOrigin().x, roomBox.getOrigin().z);
                    break;
                case wall:
                    refPosition = new Vector32(roomBox.center);
                    // A wall group starts on the room surface found behind the room centre along
                    // -Z.
                    clampToWall(refPosition, roomBox);
                    maxDimensionBounds =
                            Math.max(roomBox.getOrigin().x, roomBox.getOrigin().y);
                    break;
                case floor_and_wall:
                    refPosition = new Vector32(roomBox.center);
                    Vector32 origin = new Vector32(Vector32.Z);
                    origin.scale(-1);
                    ray = new Ray2(refPosition, origin);
                    // A missed ray puts the reference at z 0 instead of on the wall.
                    ix = this.room.intersect(ray, ShaderSource.IntersectionMode.TRIANGLE_INTERSECTION);
                    if (ix.isValid()) refPosition.setFrom(ray.pointAt(ix.value));
                    else refPosition.z = 0;
                    refPosition.y = 0;
                    maxDimensionBounds = roomBox.getOrigin().x;
                    break;
            }
        }

        Vector32 center = boundingBox.center;
        Vector32 s = boundingBox.getOrigin();
        switch (orientation) {
            case floor:
                // Lifts the reference so the box bottom is not below 0: a centre y of 20 with
                // height 100 gives -30, so the reference moves up by 30.
                float minimumAltitude = center.y - (s.y * .5f);
                if (minimumAltitude < 0) refPosition.offset(0, -minimumAltitude, 0);
                break;
            case floor_and_wall:
                float minDepth = center.y - (s.y * .5f);
                float minimumHeight = center.z - (s.z * .5f);
                if (minDepth < 0) refPosition.offset(0, -minDepth, 0);
                // Floor-and-wall groups are corrected along both height and depth.
                if (minimumHeight < 0) refPosition.offset(0, 0, -minimumHeight);
                break;
            case wall:
                float minHeight = center.z - (s.z * .5f);
                if (minHeight < 0) refPosition.offset(0, 0, -minHeight);
                break;
        }

        Matrix42 ref = new Matrix42();
        float step = 1000;
        switch (orientation) {
            case floor:
                // The ring spacing is the group's smaller extent in its placement plane, plus 1
                // below, so neighbouring candidates differ by more than that extent.
                step = Math.min(s.x, s.z);
                break;
            case floor_and_wall:
                step = s.x;
                break;
            case wall:
                step = Math.min(s.x, s.y);
                break;
        }

        step = step + 1;
        boolean conflict = false;

        // boxes of the other objects that the placed ones must not overlap
        InnerArray<OrientedBox> overlappingBoxes = new InnerArray<>(placedObjects.size);
        for (FurnitureObj furnitureObj : placedObjects) {
            // The room and the objects being placed are excluded, so the group is only tested
            // against other furniture.
            if (!furnitureObj.isARoom() && !toPlace.contains(furnitureObj))
                overlappingBoxes.add(furnitureObj.getWorldBoundingBox());
        }

        // put the selection at reference position in the environment
        ref.translate(refPosition);
        // The box is moved by the candidate translation in place, so each test must be undone
        // before the next one.
        boundingBox.transform(ref);

        if (!overlappingBoxes.isEmpty()) {
            for (OrientedBox box : overlappingBoxes) {
                // The assignment keeps the collision result, so the loop stops at the first
                // overlapping box with conflict true.
                if (conflict = box.separatingAxisResult(boundingBox).hasCollision()) break;
            }
        } else {
            conflict = false;
        }

        // With a room, a box that does not fit fully inside the room box also counts as a
        // conflict.
        if (!conflict && roomBox != null && !roomBox.contains(boundingBox)) conflict = true;

        if (!conflict) { // no problems in ref coords are detected
            return refPosition;
        }

        // transform box back to absolute coords
        ref.invert();
        boundingBox.transform(ref);

        // Ring count from the bound: a 4000 by 3000 floor room with a group step of 601 gives
        // (int)(4000 / 1202) = 3 rings; floor_and_wall uses the bound over one step since it only
        // moves along X.
        int nbSteps =
                (int)
                        (orientation == Model3D.Orientation.floor_and_wall
                                ? maxDimensionBounds / step
                                : maxDimensionBounds / (2.f * step));

        // scan rings of growing radius around the reference position to get a free place
        Vector32 inspectPosition = new Vector32(0);
        int t = 0;
        while (conflict && t < nbSteps) {
            t++;
            // Ring t holds 8t samples evenly spaced in angle, so the density along each ring stays
            // roughly constant as the radius t * step grows.
            double nr = t * 8;
            double da = Math.PI * 2.0 / nr;
            boolean scanning = true;
            for (int i = 0; scanning && i < nr; i++) {
                double a = i * da;
                switch (orientation) {
                    case floor: {
                        float radius = t * step;
                        inspectPosition.set(
                                (float) Math.cos(a) * radius, 0, radius * (float) Math.sin(a));
                        inspectPosition.add(refPosition);
                        break;
                    }
                    case wall: {
                        float radius = t * step;
                        inspectPosition.set(
                                (float) Math.cos(a) * radius, radius * (float) Math.sin(a), 0);
                        inspectPosition.add(refPosition);
                        float offset = boundingBox.getOrigin().y * .5f + 1200;
                        // Without a room, a wall candidate whose box would reach below the floor
                        // is raised to half the box height plus 1200.
                        if (!hasRoom && inspectPosition.y - offset < 0) inspectPosition.y = offset;
                        break;
                    }
                    case floor_and_wall:
                        // only the two positions left and right of the reference are tried
                        if (i > 1) {
                            scanning = false;
                        } else {
                            // i 0 tries +X and i 1 tries -X at distance t * step.
                            inspectPosition.set(t * step * (i == 1 ? -1 : 1), 0, 0);
                            inspectPosition.add(refPosition);
                        }
                        break;
                }

                if (scanning) {
                    // move the box to the inspected position
                    ref.setIdentity();
                    ref.translate(inspectPosition);
                    boundingBox.transform(ref);

                    if (!overlappingBoxes.isEmpty()) {
                        for (OrientedBox box : overlappingBoxes) {
                            if (conflict = box.separatingAxisResult(boundingBox).hasCollision()) break;
                        }
                    } else {
                        conflict = false;
                    }

                    if (!conflict && roomBox != null && !roomBox.contains(boundingBox)) conflict = true;

                    if (!conflict) {
                        // The returned vector is the translation the box was tested with;
                        // placeObjects passes it to translateGroup.
                        return inspectPosition;
                    }

                    // transform box back to absolute coords
                    ref.invert();
                    boundingBox.transform(ref);
                }
            }
        }

        // All rings were exhausted with a conflict at every candidate.
        throw new FurnitureNoSpaceException(toPlace);
    }

    /**
     * search in the current containing data for an object that is identified by given id
     *
     * @return the found furniture or null if not found
     */
    public FurnitureObj findObjectById(long targetId) {
        // When no object is placed, an id of -1 falls through to the normal search and can still
        // match the room.
        if (targetId == -1 && placedObjects.size > 0) { // -1 asks for the first placed object
            return placedObjects.get(0);
        }
        for (FurnitureObj fObj : placedObjects)
            if (fObj.id == targetId) {
                return fObj;
            }
        // The room is checked after all placed objects.
        if (room != null && room.id == targetId) return room;
        return null;
    }

    @Override
    public void onObjectPlaced(ComposedObj furnitureObj) {
        // A null object is ignored.
        if (furnitureObj != null) {
            composedObjects.add(furnitureObj);
            try {
                FurnitureObj fObj = (FurnitureObj) furnitureObj;
                // The base is aligned before classification, so rooms get a base offset too.
                alignObjectBase(fObj);
                if (fObj.isARoom()) room = fObj;
                else placedObjects.add(fObj);

                fObj.computePosToCn(fObj.orientation);
                fObj.updateShadowBox();
            } catch (ClassCastException e) {
                // NOP
            }
        }
    }

    public InnerArray<FurnitureObj> getAllObjects() {
        // A fresh array each call: the placed objects, then the room last when one exists.
        InnerArray<FurnitureObj> all = new InnerArray<>(16);
        all.addAll(placedObjects);
        if (hasRoom()) all.add(room);
        return all;
    }

    public OrientedBox computeBoundingBox() {
        // init with null object
        OrientedBox box = new OrientedBox();
        // A reset box with no objects to union is what an empty scene returns.
        box.reset();
        for (BasicObj furnitureObj : composedObjects) {
            box.union(furnitureObj.getWorldBoundingBox());
        }
        return box;
    }

    public OrientedBox computeObjectsBoundingBox() {
        OrientedBox box = new OrientedBox();
        box.reset();
        for (BasicObj furnitureObj : composedObjects) {
            // Same union as computeBoundingBox without the room.
            if (!furnitureObj.isARoom()) {
                box.union(furnitureObj.getWorldBoundingBox());
            }
        }
        return box;
    }

    public BoxFrame computeFootprint() {
        BoxFrame shape = new BoxFrame();
        for (BasicObj furnitureObj : composedObjects) {
            if (!furnitureObj.isARoom()) {
                // Each non-room object adds the rectangle of its world box to the footprint.
                Rectangle r = furnitureObj.getWorldBoundingBox().getRectangle();
                shape.add(r);
            }
        }
        return shape;
    }

    public InnerArray<FurnitureObj> getItems() {
        // Returns the selection's own array, so changes to it change the selection.
        return itemManager.selection.items;
    }

    public boolean hasObjects() {
        return !placedObjects.isEmpty();
    }

    public boolean hasRoom() {
        return room != null;
    }

    public boolean needsRepositioning() {
        // True when the cursor's style has a box of non-degenerate size, or when its measure box
        // is valid and its size box is not degenerate; && binds tighter than ||.
        return cursor != null
                && (cursor.style != null
                                && !GeometryUtils.isDegenerate(
                                        cursor.style.getObjectBoundingBox().getOrigin())
                        || cursor.measureBox.isValid()
                                && !GeometryUtils.isDegenerate(cursor.sizeBox));
    }

    public boolean hasSingleObject() {
        // Counts only placedObjects, so a scene with one object and a room still answers true.
        return placedObjects.size == 1;
    }

    // places the given objects at a free position
    public void placeObjects(InnerArray<FurnitureObj> toPlace) throws FurnitureNoSpaceException {
        // objects added to an empty scene go to the origin
        if (resetOnEmpty && placedObjects.isEmpty()) {
            // The origin is set without a search, even if objects would overlap each other.
            for (FurnitureObj furnitureObj : toPlace) {
                furnitureObj.setPosition(0, 0, 0, false);
            }
        } else {
            // The search starts from a zero reference; with a room it starts from the room
            // instead.
            Vector32 foundPosition = findFreePosition(toPlace, hasRoom(), new Vector32(0));
            // placer is not assigned in this class and must be set before this branch runs.
            placer.translateGroup(toPlace, foundPosition, false);
        }
    }

    public void recordHistory(Iterable<? extends FurnitureObj> items) {
        // Poses are keyed by object id; a repeated id keeps the pose of its last occurrence.
        Map<Long, Model3D.Pose> coords = new HashMap<>();
        for (FurnitureObj item : items) {
            Model3D.Pose pr = new Model3D.Pose(item.getPosition(), item.getRotation());
            coords.put(item.id, pr);
        }

        // An empty item list publishes nothing, but the camera bounds below are still updated.
        if (!coords.isEmpty()) {
            BehaviorSubject<Snapshot> history = this.history;
            // Recorded snapshots always carry -1 as focus id.
            Snapshot snapshot = new Snapshot(coords, -1L);
            history.value = snapshot;
            history.hasValue = true;
            // The value and flag are set before emitting, so a subscriber reading the current
            // value during emit sees this snapshot.
            history.emit(snapshot);
        }
        // host must be a CameraManager; any other host makes this cast throw.
        CameraManager camera = (CameraManager) host;
        camera.applyBounds(camera.sceneProvider.computeBoundingBox());
    }

    // places the only object of a scene without room relative to the room area,
    // following the anchor and alignments of its configuration
    public void centerSingleObject() {
        // Only a single placed object with no room is moved; any other scene is left unchanged.
        if (placedObjects.size == 1 && !hasRoom()) {
            FurnitureObj selectedObject = placedObjects.get(0);
            // Reset to the origin first, so the world box read below reflects only the object's
            // own extent.
            selectedObject.setPosition(0, 0, 0, false);
            Vector32 atPosition = new Vector32(0);
            // Ordinals 1 to 8 pick the edge midpoints and corners of the room area in turn,
            // starting from the middle of the -Z edge; any other ordinal keeps the origin.
            switch (selectedObject.config.markerCenter.ordinal()) {
                case 1:
                    atPosition.set(0, 0, -roomSize.y / 2.f);
                    break;
                case 2:
                    atPosition.set(roomSize.x / 2.f, 0, -roomSize.y / 2.f);
                    break;
                case 3:
                    atPosition.set(roomSize.x / 2.f, 0, 0);
                    break;
                case 4:
                    atPosition.set(roomSize.x / 2.f, 0, roomSize.y / 2.f);
                    break;
                case 5:
                    atPosition.set(0, 0, roomSize.y / 2.f);
                    break;
                case 6:
                    atPosition.set(-roomSize.x / 2.f, 0, roomSize.y / 2.f);
                    break;
                case 7:
                    atPosition.set(-roomSize.x / 2.f, 0, 0);
                    break;
                case 8:
                    atPosition.set(-roomSize.x / 2.f, 0, -roomSize.y / 2.f);
                    break;
                default:
                    break;
            }
            OrientedBox b = selectedObject.getWorldBoundingBox();
            Vector32 position = b.center;
            Vector32 size = b.getOrigin();
            Matrix42 absoluteRef = b.worldMatrix;

            Quaternion2 arrowQuaternion = new Quaternion2();
            absoluteRef.getRotation(arrowQuaternion, true);
            // The conjugate undoes the box rotation, giving its extents in world axes once made
            // positive below.
            arrowQuaternion.conjugate();

            // compute new size for rotated box
            size.rotate(arrowQuaternion);
            Rectangle tmpRect = GeometryUtils.tmpRect;
            size.set(Math.abs(size.x), Math.abs(size.y), Math.abs(size.z));
            Vector32 localCenter = new Vector32(0);
            Vector32 factor = new Vector32(0);

            // Per axis, ordinal 0 aligns the box's + face, 1 its - face and 2 its centre with the
            // target: roomSize (4000,3000), markerCenter 3 and xAxisPosition 0 with a centred box
            // 600 wide give 2000 - 300 = 1700, putting the right face at x 2000.
            switch (selectedObject.config.xAxisPosition.ordinal()) {
                case 0:
                    factor.setFrom(position);
                    factor.offset(size.x / 2, 0, 0);
                    break;
                case 1:
                    factor.setFrom(position);
                    factor.offset(-size.x / 2, 0, 0);
                    break;
                case 2:
                    factor.setFrom(position);
                    break;
            }
            localCenter.offset(atPosition.x - factor.x, 0, 0);

            switch (selectedObject.config.yAxisPosition.ordinal()) {
                case 0:
                    factor.setFrom(position);
                    factor.offset(0, size.y / 2, 0);
                    break;
                case 1:
                    factor.setFrom(position);
                    factor.offset(0, -size.y / 2, 0);
                    break;
                case 2:
                    factor.setFrom(position);
                    break;
            }
            // The target height is always 0, so this aligns the chosen face or centre with height
            // 0.
            localCenter.offset(0, atPosition.y - factor.y, 0);

            switch (selectedObject.config.zAxisPosition.ordinal()) {
                case 0:
                    factor.setFrom(position);
                    factor.offset(0, 0, size.z / 2);
                    break;
                case 1:
                    factor.setFrom(position);
                    factor.offset(0, 0, -size.z / 2);
                    break;
                case 2:
                    factor.setFrom(position);
                    break;
            }
            localCenter.offset(0, 0, atPosition.z - factor.z);

            // The configured offset is applied after alignment, as a final shift.
            localCenter.add(selectedObject.config.offset);

            selectedObject.setPosition(localCenter.x, localCenter.y, localCenter.z, true);
        }
    }

    // drops the position onto the room surface below it, 10 units above the hit point
    public final void clampToWall(Vector32 position, OrientedBox roomBox) {
        // A position in front of the room box's minimum Z is first pulled back to the box centre
        // depth, so the ray starts inside the room.
        if (position.z < roomBox.toAabb().min.z) position.z = roomBox.center.z;
        Vector32 refVector = new Vector32(Vector32.Z);
        refVector.scale(-1);
        Ray2 ray = new Ray2(position, refVector);
        // Requires a non-null room; on a miss the position keeps its possibly reset Z and is not
        // snapped.
        Ray2.Length ix = room.intersect(ray);
        if (ix.isValid()) {
            position.setFrom(ray.pointAt(ix.value));
            position.offset(0, 0, 10);
        }
    }

    public final Vector32 adjustPositionAgainst(FurnitureObj m, final OrientedBox b, OrientedBox ref) {
        Vector32 adjusted = new Vector32(0);
        // Lifts the object by the gap plus 1 when its box bottom is below the reference bottom: a
        // bottom at -5 over a floor at 0 gives 6.
        float instanceProgress = b.getMin().y;
        float floorAlt = ref.getMin().y;
        if (instanceProgress < floorAlt) {
            adjusted.y = floorAlt - instanceProgress + 1;
        }

        if (m.orientation == Model3D.Orientation.wall
                || m.orientation == Model3D.Orientation.floor_and_wall) {
            // The back point of the box, its centre moved along the box Z axis by the full depth,
            // is snapped onto the wall.
            Vector32 latestOrigin = new Vector32(b.center);
            Vector32 inc = new Vector32(b.axisZ);
            inc.scale(b.getOrigin().z);
            latestOrigin.add(inc);
            clampToWall(latestOrigin, ref);

            // The same unsnapped point is rebuilt so that the difference is exactly the move the
            // snap made.
            Vector32 origin = new Vector32(b.center);
            Vector32 direction = new Vector32(b.axisZ);
            direction.scale(b.getOrigin().z);
            origin.add(direction);
            latestOrigin.sub(origin);
            adjusted.add(latestOrigin);
        }
        // The accumulated correction is applied as the object's position, and the box centre is
        // set to the same vector.
        m.setPosition(adjusted.x, adjusted.y, adjusted.z, true);
        b.setCenterFromVector(adjusted);
        return adjusted;
    }

    /** Dimension box settings: whether the box follows the orientation of the selected objects. */
    public static class SceneRenderer {
        public boolean orientationEnabled;
    }

    /** Label settings: whether the dimension labels of the scene are visible. */
    public static class Quality {
        public boolean labelsVisible;
    }

    /** Fades the scene's objects in from the action's opacity: the action becomes the scene's fade. */
    public void apply(FadeAction action) {
        fade = action;
    }

    /**
     * Poses of the recorded objects keyed by object id, with the id of the object in focus.
     */
    public static class Snapshot {
        public Map<Long, Model3D.Pose> positions;
        public long focusId;

        public Snapshot(Map<Long, Model3D.Pose> positions, long focusId) {
            this.positions = positions;
            this.focusId = focusId;
        }
    }

    public void applyVisibility(RenderModeManager.RenderMode editorState) {
        // Every composed object is shown first; the mode then hides or shows parts of individual
        // furniture.
        for (BasicObj mainObj : composedObjects) {
            mainObj.show();
        }
        for (FurnitureObj furnitureObj : placedObjects) {
            if (furnitureObj instanceof FurnitureObj) {
                switch (editorState.ordinal()) {
                    // Mode 0 shows door layouts of PoiConfig objects and makes them selectable,
                    // and shows the main model of flooring types.
                    case 0:
                        if (furnitureObj instanceof PoiConfig) {
                            if (((PoiConfig) furnitureObj).doorLayout != null) {
                                ((PoiConfig) furnitureObj).doorLayout.show();
                                ((PoiConfig) furnitureObj).doorLayout.setSelectable(true);
                            }
                        } else {
                            if (furnitureObj.type.isFlooring) {
                                furnitureObj.mainObj.show();
                            }
                        }
                        break;
                    // Modes 1 to 8 hide door layouts, make them unselectable and hide flooring
                    // main models.
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        if (furnitureObj instanceof PoiConfig) {
                            if (((PoiConfig) furnitureObj).doorLayout != null) {
                                ((PoiConfig) furnitureObj).doorLayout.hide();
                                ((PoiConfig) furnitureObj).doorLayout.setSelectable(false);
                            }
                        } else {
                            if (furnitureObj.type.isFlooring) {
                                furnitureObj.mainObj.hide();
                            }
                        }
                        break;
                    default:
                        // A mode ordinal outside 0 to 8 fails here.
                        throw new GdxRuntimeException(
                                "manageContextualVisibility() : Engine config not implemented");
                }
            }
        }
    }

    /**
     * Has no members; recordHistory casts the host to CameraManager to reach the camera.
     */
    public interface PlacementHost {}
}
