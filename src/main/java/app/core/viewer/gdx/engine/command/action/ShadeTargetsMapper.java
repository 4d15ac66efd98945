/*
 * Turns a batch of Model3D descriptions into scene objects as an editor command that can be rolled
 * back. addModel sorts entries by type into three lists. run then builds furniture, then groups
 * attached to parents found in the scene, then merges shade entries and applies them to existing
 * objects. Afterwards it refreshes the affected layouts and places the new furniture according to
 * the render mode. Subclasses supply objects, anchor sets, POIs and shade descriptors through the
 * abstract hooks. groupsByParent, deferredGroups and loadedFurniture record what run did, so
 * rollback can detach created groups, re-attach deferred ones and remove loaded furniture.
 */
package app.core.viewer.gdx.engine.command.action;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Shadable;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.serial.anchor.AnchorData;
import app.serial.anchor.AnchorSerializer;
import app.serial.anchor.PlainAnchor;
import app.serial.anchor.PlainAnchorSerializer;
import app.serial.anchor.Poi;
import app.serial.anchor.PoiSerializer;
import app.serial.anchorset.AnchorPoint;
import app.serial.anchorset.AnchorPointSerializer;
import app.serial.anchorset.AnchorSet;
import app.serial.anchorset.AnchorSetSerializer;
import app.serial.anchorset.Location;
import app.serial.anchorset.LocationSerializer;
import app.collections.InnerArray;
import d.a.e.a.e.h.d.selection.SelectionStyles.SelectionGroup;
import engine.ecs.transform.TransformComponent;
import engine.ecs.transform.TransformSystem;
import app.comparator.OrientedBox;
import app.core.toolkit.base.geometry.plane.Hyperplane;
import app.physics.geometry.Ray2.Length;
import app.render.model.node.ShaderSource;
import app.assets.descriptors.SourcedDescriptor;
import app.graphics.math.Color2;
import gfx.math.vector3.Vector32;
import gfx.matrix.Matrix42;
import model.data.attribute.AttributeType;
import app.command.CmdBase;
import app.command.action.ZOrderComparator;
import app.tween.CameraManager;
import app.editor.controller.EditorScreen;
import app.ui.render.RenderModeManager.RenderMode;
import app.furniture.FurnitureObj;
import app.furniture.GroupObj;
import app.furniture.QuadObj;
import app.furniture.group.GroupContainer;
import app.room.split.RoomSplitter;
import app.ui.editor.EditorScene;
import app.view.overlay.GeometryUtils;
import furniture.exception.AccessoryNoSpaceException;
import furniture.exception.AccessoryPlacementException;
import furniture.exception.ExceptionReporter;
import furniture.exception.FurnitureNoSpaceException;
import furniture.exception.UnfoundSupportException;
import furniture.graph.FurnitureNode;
import furniture.graph.NodeEdge;
import furniture.graph.Vertex;
import app.stats.TimedOperation;
import scene.transform.NameMatchFilter;
import scene.transform.TransformSession;
import lombok.val;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * T is the payload type of the Model3D entries; subclasses must implement the five abstract
 * factory hooks that run calls for each entry.
 */
public abstract class ShadeTargetsMapper<T> extends CmdBase {
    /**
     * Starting capacity for every InnerArray this command creates, including the per-parent lists
     * in groupsByParent.
     */
    private static final int INITIAL_SIZE = 16;
    /**
     * Filled by addModel: furniture entries go here, accessory entries go to groupModels and shade
     * entries go to accessoryModels.
     */
    public final Array<Model3D<T>> furnitureModels;
    public final Array<Model3D<T>> groupModels;
    public final Array<Model3D<T>> accessoryModels;
    /**
     * Cleared at the start of each run and filled with every furniture object it creates;
     * placement, history and rollback all read this list.
     */
    public final InnerArray<FurnitureObj> loadedFurniture = new InnerArray<>(INITIAL_SIZE);
    /**
     * Keyed by the object looked up through each group entry's parentId, even when the group was
     * created on a matched support further down that parent's root. It is cleared at the start of
     * each run.
     */
    public final Map<FurnitureObj, InnerArray<GroupObj>> groupsByParent = new HashMap<>();
    /**
     * Handed to attachAccessory as its deferred map and never cleared here; run removes every
     * group it holds at the end, and rollback re-attaches them.
     */
    public final Map<FurnitureObj, InnerArray<GroupObj>> deferredGroups = new HashMap<>();
    /**
     * When true and furniture was loaded, run calls MergeNodes after placement and before
     * recording history.
     */
    public boolean replace;
    /**
     * Cached by json(); stays null until first requested.
     */
    public Json json;

    public ShadeTargetsMapper(EditorScreen editor) {
        super(editor);
        rollbackOnError = true;
        furnitureModels = new Array<>();
        groupModels = new Array<>();
        accessoryModels = new Array<>();
    }

    /**
     * Builds a new Json with custom serializers for the six anchor-related classes; each call
     * returns a fresh instance, while json() keeps one.
     */
    public static Json createJson() {
        Json json = new Json();
        json.setSerializer(AnchorSet.class, new AnchorSetSerializer());
        json.setSerializer(AnchorPoint.class, new AnchorPointSerializer());
        json.setSerializer(Location.class, new LocationSerializer());
        json.setSerializer(PlainAnchor.class, new PlainAnchorSerializer());
        json.setSerializer(AnchorData.class, new AnchorSerializer());
        json.setSerializer(Poi.class, new PoiSerializer());
        return json;
    }

    /**
     * Undoes run in order: detach created groups, re-attach deferred groups, push the deferred map
     * to the project, then remove loaded furniture from the scene.
     */
    @Override
    public void rollback() {

        // Only groups that still have a root parent are detached. The accessory is dropped from
        // the root by label and parent id before the parent is updated and loses the child.
        for (FurnitureObj parent : groupsByParent.keySet())
            for (GroupObj group : groupsByParent.get(parent))
                if (group.getRootParent() != null) {
                    FurnitureObj root = group.getRootParent();
                    FurnitureObj actualParent = group.getParent();
                    root.removeAccessory(group.label, actualParent.id);
                    project.updateItem(actualParent, group, false);

                    actualParent.removeChild(group);
                }

        for (val parent : deferredGroups.keySet()) {
            // Deferred groups are re-attached in ZOrderComparator order; groups the comparator
            // ranks equal collapse into one TreeSet entry, so only one of them is re-attached.
            TreeSet<GroupObj> sorted = new TreeSet<>(ZOrderComparator.INSTANCE);
            sorted.addAll(deferredGroups.get(parent));
            for (GroupObj group : sorted) {
                try {
                    // Re-attached with remap false and no pose. A failure is reported and the loop
                    // goes on, so one group that no longer fits does not stop the rest.
                    attach(parent, group, true, deferredGroups, false, null);
                    group.getParent().addChild(group);
                } catch (AccessoryPlacementException | AccessoryNoSpaceException e) {
                    ExceptionReporter.report(e);
                }
            }
        }

        project.updateItems(deferredGroups);

        // Rollback takes the loaded furniture out of the scene again.
        for (FurnitureObj obj : loadedFurniture)
            project.scene.onObjectRemoved(obj);

    }

    /**
     * Runs three passes in a fixed order: furniture, then groups (which may look up supports
     * created earlier), then shades. Layout refresh, scene update and placement follow, and any
     * thrown exception aborts the rest.
     */
    @Override
    public void run()
            throws AccessoryPlacementException, UnfoundSupportException, AccessoryNoSpaceException,
            FurnitureNoSpaceException {
        // Paired with the tock at the end of run; an exception skips the tock.
        TimedOperation.LAST_LOADING_PERIOD.tick();
        // Collects GroupContainers so each layout is refreshed once, after all three passes have
        // changed them.
        val needsRefresh = new InnerArray<GroupContainer>(INITIAL_SIZE);

        // Only this run's objects are tracked; deferredGroups is kept across runs.
        loadedFurniture.clear();
        groupsByParent.clear();

        for (val model : furnitureModels) {
            val furniture = createPlaceholder(model);
            val slots = loadSettings(model);
            val pois = loadMaterials(model);

            float x = model.getPosition().x;
            float y = model.getPosition().y;
            float z = model.getPosition().z;

            // The model's Y and Z are swapped into the offset; for example, position (1, 2, 3)
            // becomes offset (1, 3, 2).
            furniture.offset.x = x;
            furniture.offset.y = z;
            furniture.offset.z = y;

            furniture.setPhysicMode(model.physicType);
            furniture.setSlots(slots);
            if (model.tags != null) {
                furniture.tags.clear();
                furniture.tags.addAll(model.tags);
            } else
                furniture.tags = null;
            if (model.zones != null) {
                furniture.zoneIds.clear();
                furniture.zoneIds.addAll(model.zones);
            }
            furniture.setAnchors(pois);
            // Anchors are rebuilt only if at least one of the anchor set and POI is present.
            if (slots != null || pois != null)
                furniture.resetAnchors();
            // Rooms are not re-centred on their orientation.
            if (!model.isRoom)
                furniture.centerInstanceToPos(model.orientation);
            // Without a size, selectable keeps whatever createPlaceholder set; with one, a
            // degenerate size or a disabled config makes the object unselectable.
            if (model.size != null) {
                val size = new Vector32(model.size.x, model.size.y, model.size.z);
                furniture.selectable = furniture.config.enabled && !GeometryUtils.isDegenerate(size);
            }

            furniture.createPois();
            furniture.setAsRoom(model.isRoom);
            furniture.orientation = model.orientation;
            furniture.depth = model.priority;

            // FLOOR
            if (furniture.type.isFlooring && !furniture.getExternalModelBB().isDegenerate()) {
                // Flooring with a non-degenerate external box becomes a room and gets a hidden,
                // fully transparent quad facing +Y. The quad's width and height are taken from the
                // x and z of the box origin.
                furniture.setAsRoom(true);

                OrientedBox bb = furniture.getExternalModelBB();
                float w = bb.getOrigin().x;
                float h = bb.getOrigin().z;

                val topleft = bb.getCorner();
                val vertical = bb.getAxisY();
                val offset = new Vector32(vertical);
                // Moves the corner against the box's Y axis by half of origin.y; for origin.y = 2,
                // the quad corner shifts 1 unit along -axisY.
                offset.scale(bb.getOrigin().y * -0.5f);

                topleft.addVector(offset);
                new QuadObj(furniture, new Vector32(0, 1, 0), topleft, w, h, new Color2(0.0f, 0.0f, 0.0f, 0.0f), "fakefloor").hide();
            }

            project.manageContextualVisibility(furniture);
            // A pose replaces the local matrix of non-room furniture with its translation and
            // quaternion rotation (x, y, z, w order).
            if (!furniture.isARoom() && model.pose != null) {
                val transform = model.pose;
                val tc = (TransformComponent) furniture.getComponent(TransformSystem.componentId);
                val ltw = new Matrix42();
                ltw.setTranslationRotation(transform.position.x, transform.position.y, transform.position.z, transform.rotation.x, transform.rotation.y,
                        transform.rotation.z, transform.rotation.w);
                tc.setLocalMatrix(ltw);
            }

            loadedFurniture.add(furniture);
            // The contains check keeps a container from being refreshed twice.
            if (!needsRefresh.contains(furniture) && furniture instanceof GroupContainer)
                needsRefresh.add((GroupContainer) furniture);
        }

        for (val model : groupModels) {
            val deferred = deferredGroups;
            val parentLinks = groupsByParent;

            FurnitureObj parent = project.scene.findObjectById(model.parentId);
            AnchorSet slots = loadSettings(model);
            Poi pois = loadMaterials(model);
            GroupObj group;

            // With anchor set, parent and description all present, the group goes on the first
            // object under the parent's root that matches description, owner id and slots.male. No
            // match throws UnfoundSupportException and ends run.
            if (slots != null && parent != null && model.description != null) {
                val parentObj = parent.getRootParent();
                InnerArray<FurnitureObj> objs = parentObj.filter(new NameMatchFilter(model.description, model.ownerId, slots.male));
                if (objs.isEmpty())
                    throw new UnfoundSupportException(model.ownerId, model.description, slots.male);
                group = createNode(model, objs.get(0));
            } else
                group = createNode(model, parent);
            // Lists are created on first use per parent, so several groups for one parent share
            // one list.
            if (!parentLinks.containsKey(parent))
                parentLinks.put(parent, new InnerArray<>(INITIAL_SIZE));
            parentLinks.get(parent).add(group);

            // References ending in "bm3" switch the group to global bounding-box intersection.
            if (model.reference.endsWith("bm3"))
                group.setPrecision(ShaderSource.IntersectionMode.GLOBALBOUNDINGBOX_INTERSECTION);

            if (model.canDelete)
                group.shadowState.hasDelete = true;

            if (model.freelyRotatable) {
                group.shadowState.hasRotate = true;
                group.shadowState.hasFree = true;
            }

            group.flagA = model.flagA;
            group.isRoot = model.root;
            group.flagC = model.flagC;
            group.setSlots(slots);
            if (model.tags != null) {
                group.tags.clear();
                group.tags.addAll(model.tags);
            } else
                group.tags = null;
            if (model.zones != null) {
                group.zoneIds.clear();
                group.zoneIds.addAll(model.zones);
            }
            group.setAnchors(pois);
            if (slots != null || pois != null)
                group.resetAnchors();
            group.flagD = model.flagD;

            // Unlike the furniture pass, size is read unconditionally here. Any positive component
            // makes the group selectable if the parent's config is enabled: (0, 0, 0.5) qualifies,
            // (0, 0, 0) does not.
            val size = new Vector32(model.size.x, model.size.y, model.size.z);
            group.selectable = parent.config.enabled && (size.x > 0 || size.y > 0 || size.z > 0);
            group.createPois();

            float x = model.getPosition().x;
            float y = model.getPosition().y;
            float z = model.getPosition().z;

            group.offset.x = x;
            group.offset.y = z;
            group.offset.z = y;
            // Attached with remap true, the shared deferred map and the model pose; no room raises
            // AccessoryNoSpaceException.
            attach(parent, group, true, deferred, true, model.pose);

            // The check looks for the group's root in the list, but the group itself is what gets
            // added.
            if (group instanceof GroupContainer && !needsRefresh.contains(((GroupContainer) group).getRoot()))
                needsRefresh.add((GroupContainer) group);

        }

        if (accessoryModels.size > 0) {
            // Merge accessory entries sharing source, object, owner and texture rotation
            val temp = new Array<Model3D<T>>();
            // The grouping key uses equals for the reference and == for parentId, groupId and
            // opacity. For example, two entries with the same key and tags [a] and [b] end as one
            // entry with tags [a, b].
            for (val model : accessoryModels) {
                var found = false;
                Model3D<T> parent = null;
                for (val m : temp) {
                    if (m.reference.equals(model.reference)
                            && m.parentId == model.parentId
                            && m.groupId == model.groupId
                            && m.opacity == model.opacity) {
                        found = true;
                        parent = m;
                        break;
                    }
                }

                if (!found) {
                    // The first entry of each key is copied into a new Model3D, and its mesh-name tags
                    // list is reused as is, so later entries with the same key add their meshes to
                    // that list.
                    Model3D<T> m = new Model3D<>(model.primary, model.secondary, model.reference, model.type, model.description, model.createdAt, model.groupId, model.loaded,
                            model.opacity, model.enabled, model.editable, model.movable, model.label);
                    m.tags = model.tags;
                    m.parentId = model.parentId;
                    m.modelData = model.modelData;
                    temp.add(m);
                } else
                    parent.tags.addAll(model.tags);
            }

            // The merged list replaces the originals, so the shade pass below sees one entry per
            // key.
            accessoryModels.clear();
            accessoryModels.addAll(temp);
        }
        for (val model : accessoryModels) {
            val descriptor = createDescriptor(model);
            val parent = project.scene.findObjectById(model.parentId);
            FurnitureObj target = null;
            // With no parent, every composed object is visited. Once one Shadable object accepts
            // the descriptor, later Shadable objects are skipped without shading. Non-Shadable
            // objects, or all objects when the descriptor is null, get their default materials
            // restored.
            if (parent == null) {
                boolean shaded = false;
                for (val obj : project.scene.composedObjects) {
                    if (descriptor != null && obj instanceof Shadable)
                        if (!shaded && !obj.applyShade(descriptor))
                            continue;
                        else
                            shaded = true;
                    else
                        obj.restoreDefaultMaterials();
                }

            } else {
                // The target is the parent's child whose id matches groupId.
                target = parent.findChildById(model.groupId);
                if (descriptor != null) {
                    // The merged mesh-name tags are copied so applyShade2 receives every mesh of
                    // the key in one call.
                    val meshes = new InnerArray<String>(INITIAL_SIZE);
                    for (String mesh : model.tags)
                        meshes.add(mesh);
                    target.applyShade2(descriptor, meshes, model.loaded);

                } else
                    target.restoreDefaultMaterials();

                // Each mesh gets BLENDING_USAGE set from enabled, whether the shade was applied or
                // defaults were restored.
                for (String mesh : model.tags)
                    target.updateAttribute2(model.movable, mesh, AttributeType.BLENDING_USAGE, model.enabled);

                // Zero opacity skips the TEXTURE_ROTATION_USAGE attributes; otherwise opacity is
                // the value written for each mesh.
                if (model.opacity != 0) {
                    for (String mesh : model.tags)
                        target.createNamedAttributes(model.editable, mesh, AttributeType.TEXTURE_ROTATION_USAGE, model.opacity);
                }
            }
            // target stays null on the no-parent path, so only matched children can be queued
            // here.
            if (target instanceof GroupContainer && !needsRefresh.contains(((GroupContainer) target).getRoot()))
                needsRefresh.add(((GroupContainer) target));

        }

        // Layouts are refreshed before EditorScene.updateAll and before the project is told about
        // new groups.
        for (GroupContainer root : needsRefresh) {
            root.refreshLayout();
        }

        EditorScene.updateAll();

        if (!groupsByParent.isEmpty())
            project.updateItems(groupsByParent);

        if (!loadedFurniture.isEmpty()) {
            // Rooms are never moved by placement; only non-room furniture is collected.
            val addables = new InnerArray<FurnitureObj>(INITIAL_SIZE);
            for (val furniture : loadedFurniture)
                if (!furniture.isARoom()) {
                    addables.add(furniture);
                }
            val state = project.renderState.mode;
            val sceneContext = project.scene;
            // In the three listed modes, a lone object without a room is centred. Several objects
            // with AR active are dropped where the camera ray meets the ground plane. Anything
            // else, and every other mode, falls back to placeObjects.
            if (state != RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER && state != RenderMode.RENDER_MODE_AR && state != RenderMode.RENDER_MODE_CORNER_POINTER)
                sceneContext.placeObjects(addables);
            else if (sceneContext.hasSingleObject() && !sceneContext.hasRoom())
                sceneContext.centerSingleObject();
            else if (!sceneContext.hasSingleObject() && project.arController.active) {
                // Ground plane with normal along Y; its distance field is the u in the formula
                // below.
                Hyperplane plane = new Hyperplane(Vector32.Y, new Vector32(0));
                // The placement host is the camera manager, which holds the scene bounds.
                Vector32 center = ((CameraManager) sceneContext.host).bounds.getCorner();
                Vector32 direction = ((CameraManager) sceneContext.host).bounds.getAxisY();
                Vector32 c = new Vector32(0), t = new Vector32(0);
                c.setVector(center);
                t.setVector(direction);
                t.normalize();

				/*
				 * c + t*lambda in P(0,n,u)
				 * n.(c+t*lambda) + u == 0 ;; n.c + u + lambda*(n.t) == 0
				 * lambda == -(n.c + u) / (n.t)
				 */
                float q = t.dotVector(plane.normal);
                // q = t·n decides the case. If q ≠ 0, λ = -(n·c + u)/q; a ray parallel to the
                // plane gives 0 if c lies on it and unlimited otherwise. For example, n = (0,1,0),
                // u = 0, c = (0,4,0), t = (0,-1,0) gives q = -1 and λ = 4, hitting (0,0,0).
                Length r;
                if (q != 0)
                    r = new Length(-(c.dotVector(plane.normal) + plane.distance) / q);
                else if (c.dotVector(plane.normal) == 0)
                    r = new Length(0);
                else
                    r = Length.unlimited;

                // Nothing is moved unless λ is valid and there is at least one non-room object.
                if (r.isValid() && !addables.isEmpty()) {

                    // The union of all addables' world boxes is moved as one block.
                    OrientedBox addable = new OrientedBox(addables.get(0).getWorldBoundingBox());
                    for (int i = 1, n = addables.size; i < n; i++) {
                        addable.union(addables.get(i).getWorldBoundingBox());
                    }

                    // The reference corner is shifted by half of origin.y along -axisY.
                    Vector32 topleft = addable.getCorner();
                    Vector32 axis = addable.getAxisY();
                    Vector32 dif = new Vector32(axis);
                    dif.scale(addable.getOrigin().y * 0.5f);
                    topleft.subVector(dif);

                    // The ray hit point c + t·λ seeds the free-position search. The whole group is
                    // then translated by the free position minus the reference corner, keeping
                    // relative spacing.
                    float l2 = r.value;
                    Vector32 target = new Vector32(t);
                    target.scale(l2);
                    target.addVector(c);
                    Vector32 xdiff = sceneContext.findFreePosition(addables, sceneContext.hasRoom(), target);
                    xdiff.subVector(topleft);
                    sceneContext.placer.translateGroup(addables, xdiff, false);
                }
            } else {
                sceneContext.placeObjects(addables);
            }
            // Boxes are computed after placement, before the room checks read them; the returned
            // values are discarded here.
            for (val furniture : loadedFurniture)
                furniture.getWorldBoundingBox();

            // Room fitting only runs when the single loaded object is a room.
            for (val furniture : loadedFurniture)
                if (furniture.isARoom() && loadedFurniture.size == 1) {
                    // The room goes to (0, -5, 0) before placed objects are tested against the
                    // scene room's box.
                    furniture.setPosition(0, -5, 0, false);
                    val placerObject = sceneContext.room.getWorldBoundingBox();

                    // An object outside the room throws FurnitureNoSpaceException unless it is
                    // wall-oriented. A wall object is adjusted first; if it still does not
                    // overlap, it is moved by the negated adjustment and the exception is thrown.
                    // Overlapping objects poking past the room's max z are only adjusted.
                    for (val furnitureObj : sceneContext.placedObjects) {
                        val objectBox = furnitureObj.getWorldBoundingBox();
                        if (!placerObject.overlaps(objectBox)) {
                            if (furnitureObj.orientation != Model3D.Orientation.wall)
                                throw new FurnitureNoSpaceException(furnitureObj);
                            val adjust = sceneContext.adjustPositionAgainst(furnitureObj, objectBox, placerObject);
                            if (!placerObject.overlaps(objectBox)) {
                                adjust.scale(-1);
                                furnitureObj.setPosition(adjust.x, adjust.y, adjust.z, true);
                                throw new FurnitureNoSpaceException(furnitureObj);
                            }
                        } else if (objectBox.getMax().z > placerObject.getMax().z) {
                            sceneContext.adjustPositionAgainst(furnitureObj, objectBox, placerObject);
                        }
                    }
                }

            if (replace) {
                MergeNodes();
            }
            // History records all loaded furniture, rooms included, after placement and merging.
            project.scene.recordHistory(loadedFurniture);

        }

        // These steps run even when no furniture was loaded.
        project.selectionManager.clear();
        project.arController.setEnabled(true);
        // Deferred groups leave the scene after every run; rollback is what attaches them again.
        for (FurnitureObj obj : deferredGroups.keySet()) {
            for (GroupObj group : deferredGroups.get(obj))
                group.remove();
        }
        TimedOperation.LAST_LOADING_PERIOD.tock();
    }

    // Moves the loaded objects to the splitter's target, pushes overlapping neighbours apart and selects the loaded objects
    private void MergeNodes() {
        // nodes aliases loadedFurniture and becomes the cell's data, which the edge checks below
        // compare by identity. Callers must pass a non-empty list, since the averaging and
        // nodes.get(0) need one.
        InnerArray<FurnitureObj> nodes = loadedFurniture;
        RoomSplitter splitter = project.scene.modelCache;
        splitter.cell.data = nodes;
        // center is the splitter's own tolerance vector, so the subtraction rewrites it in place.
        // With tolerance (10,0,0) and base positions (0,0,0) and (2,0,0), the average is (1,0,0)
        // and the group moves by (9,0,0).
        Vector32 center = splitter.tolerance;
        Vector32 offset = new Vector32(0);
        for (int i = 0, l = nodes.size; i < l; i++) {
            offset.addVector(nodes.get(i).getBasePos());
        }
        offset.scale(1f / nodes.size);
        center.subVector(offset);
        splitter.context.translateGroup(nodes, splitter.tolerance, false);
        InnerArray<FurnitureObj> friends;
        // The box is reset and grown to the union of all loaded objects' world boxes; it is not
        // updated after later pushes.
        OrientedBox box = new OrientedBox();
        box.reset();
        for (FurnitureObj obj : nodes) {
            box.union(obj.getWorldBoundingBox());
        }
        TransformSession process = splitter.selection;

        FurnitureObj first = nodes.get(0);
        // Levels come from a DEGREE pass, which resets the session, so it runs before the GATHER
        // pass.
        int level = getLevel(first, process, splitter.cell);

        // A GATHER pass with no target collects entries; they are copied before the session is
        // reused for each friend.
        process.reset();
        process.mode = TransformSession.TransformMode.GATHER;
        process.target = null;
        splitter.cell.resetVisited();
        splitter.cell.propagate(process);
        friends = new InnerArray<>(process.entries);
        Vector32 diff = new Vector32(0); Vector32 diffNeg = new Vector32(0);
        for (FurnitureObj friend : friends) {
            if (nodes.contains(friend))
                continue;
            val box2 = friend.getWorldBoundingBox();
            // The friend's level is read before the GETTER pass, because getLevel resets the
            // shared session.
            int l2 = getLevel(friend, process, splitter.cell);
            diff.setZero();
            process.reset();
            process.mode = TransformSession.TransformMode.GETTER;
            process.target = friend;
            splitter.cell.resetVisited();
            splitter.cell.propagate(process);
            // diff takes the vector of the last edge with the loaded group on one side and the
            // friend absent from that side's data.
            for (NodeEdge e : process.controller.edges) {
                if (!((FurnitureNode) e.right).data.contains(friend) && (InnerArray<FurnitureObj>) ((FurnitureNode) e.right).data == nodes
                        || !((FurnitureNode) e.left).data.contains(friend) && (InnerArray<FurnitureObj>) ((FurnitureNode) e.left).data == nodes)
                    diff.setVector((Vector32) e.data);
            }
            // A friend with no such edge stops the whole loop, so later friends are skipped as
            // well.
            if (diff.isZero())
                break;

            // diff is lengthened to at least half the box origin's length; for origin length 4 and
            // diff length 1, it becomes 2.
            if (diff.len() < box.getOrigin().len() / 2) {
                diff.setLength(box.getOrigin().len() / 2);
            }

            // On collision the higher-level side stays put: if level > l2, the friend is pushed by
            // diff; otherwise the first loaded node is pushed by -diff.
            if (box.collides(box2)) {
                if (level > l2) {
                    splitter.selection.start(diff, friend, splitter.cell, false, diff,
                            splitter.context);
                } else {
                    diffNeg.setVector(diff);
                    diffNeg.scale(-1);
                    splitter.selection.start(diffNeg, nodes.get(0), splitter.cell, false, diffNeg, splitter.context);
                }
            }
            // The intersection point is shortened by 0.5 before use.
            val cp = box.getIntersectionPoint(box2);

            cp.setLength(cp.len() - 0.5f);
            if (GeometryUtils.isFinite(cp)) {

                // Floor objects drop y, wall objects drop z, floor_and_wall drop both; other
                // orientations keep all components.
                switch (friend.orientation) {
                    case floor:
                        cp.y = 0;
                        break;
                    case wall:
                        cp.z = 0;
                        break;
                    case floor_and_wall:
                        cp.y = 0;
                        cp.z = 0;
                        break;
                }

                // Second push with the flag set: the friend moves by -cp, or the first node moves
                // by cp with diff negated. diff is recomputed for the next friend.
                if (level > l2) {
                    cp.scale(-1);
                    splitter.selection.start(cp, friend, splitter.cell, true, diff, splitter.context);
                } else {
                    diff.scale(-1);
                    splitter.selection.start(cp, nodes.get(0), splitter.cell, true, diff, splitter.context);
                }
            }
        }

        // Every loaded object ends in SELECTION_GROUP_1.
        for (FurnitureObj obj : loadedFurniture) {
            project.scene.itemManager.processSelection(SelectionGroup.SELECTION_GROUP_1, obj);
        }

    }


    // Degree of the given object in the splitter's graph
    private int getLevel(FurnitureObj friend, TransformSession process, Vertex vertex) {
        // Resets the session and visited marks, then runs a DEGREE pass targeting the given
        // object; the result is the session's step count. Any earlier session results are lost.
        process.reset();
        process.mode = TransformSession.TransformMode.DEGREE;
        process.target = friend;
        vertex.resetVisited();
        vertex.propagate(process);
        return process.step;
    }


    /**
     * Routes an entry by type into its list; any other type value is ignored.
     */
    public void addModel(Model3D<T> m) {
        switch (m.type) {
            case furniture:
                furnitureModels.add(m);
                break;
            case shade:
                accessoryModels.add(m);
                break;
            case accessory:
                groupModels.add(m);
        }
    }

    /**
     * A null support logs an error and adds nothing. Otherwise attachAccessory returning false
     * throws AccessoryNoSpaceException, and success registers the group with the project.
     */
    public void attach(FurnitureObj obj, GroupObj group, boolean rbcomputing, Map<FurnitureObj, InnerArray<GroupObj>> deferred, boolean remap, Model3D.Pose orientation)
            throws AccessoryPlacementException, AccessoryNoSpaceException {
        if (obj != null) {
            if (!obj.attachAccessory(group, project, deferred, remap, orientation)) {
                throw new AccessoryNoSpaceException(group, obj);
            }
            project.addItem(group);
        } else
            Gdx.app.error("Accessory load error", "No model to support this accessory.");
    }

    /**
     * Built on first call and reused afterwards.
     */
    public Json json() {
        if (json == null) {
            json = createJson();
        }
        return json;
    }

    /**
     * Called once per group entry with either the parent found by id or the matched support under
     * its root.
     */
    public abstract GroupObj createNode(Model3D<T> m, FurnitureObj parent);

    public abstract FurnitureObj createPlaceholder(Model3D<T> m);

    /**
     * May return null; run then skips anchor resets unless a POI exists, and the support lookup by
     * description is skipped.
     */
    public abstract AnchorSet loadSettings(Model3D<T> m);

    public abstract Poi loadMaterials(Model3D<T> m);

    /**
     * A null descriptor makes the shade pass restore default materials instead of shading.
     */
    public abstract SourcedDescriptor createDescriptor(Model3D<T> m);
}
