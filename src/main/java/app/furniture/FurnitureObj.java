/*
 * Models one piece of furniture as a composite scene node: a main model, accessory objects
 * attached at named anchor slots, and configuration and information points built from anchor data.
 * setSlots sizes accessorySlots to match slotSet.female, so a female anchor's index is also the
 * index of the accessory it holds. attachAccessory picks the slot in one of three ways (by label
 * anywhere under the root, by location names on this object, or through the first GroupObj child),
 * then placeAccessory fits the accessory to the slot's transform, checks it for overlap, and
 * records it. Most other methods walk the composed children, often recursively, to select, shade,
 * lock, search or set attributes.
 */
package app.furniture;

import app.assets.descriptors.SourcedDescriptor;
import app.collections.InnerArray;
import app.comparator.OrientedBox;
import engine.ecs.render.RenderComponent;
import engine.ecs.render.RenderSystem;
import d.a.e.a.e.h.d.selection.SelectionStyles.SelectionGroup;
import engine.ecs.transform.TransformComponent;
import engine.ecs.transform.TransformSystem;
import app.editor.controller.EditorScreen;
import app.ui.poi.PoiController.PoiState;
import app.graphics.math.Quaternion2;
import gfx.matrix.Matrix42;
import gfx.math.vector3.Vector32;
import app.model2.ObjSettings;
import app.scene.points.ConfigPoint;
import app.scene.points.InfoPoint;
import app.scene.serial.EntityRecord;
import app.serial.anchor.AnchorData;
import app.serial.anchor.PlainAnchor;
import app.serial.anchor.Poi;
import app.serial.anchorset.AnchorPoint;
import app.serial.anchorset.AnchorSet;
import app.serial.anchorset.Location;
import model.data.attribute.AttributeType;
import app.editor.toolbar.AccessoryMenu.ButtonFlags;
import app.view.overlay.EditorIcons;
import app.view.overlay.GeometryUtils;
import furniture.exception.AccessoryPlacementException;
import scene.transform.NameMatchFilter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Pickable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Shadable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FurnitureObj extends ComposedObj {

    /** A flag shared by every furniture object; resetFlag and GroupObj.clearFlag clear it. */
    public static boolean flag;

    /**
     * Appended to the node name in the constructor, and compared with the ids passed to
     * removeAccessory, findById and findChildById.
     */
    public final long id;
    /**
     * Read for minPoint (hasMoved), autoFit (selectWithParts) and mirrored (the overlap test in
     * placeAccessory and getFlooringRoot).
     */
    public final ObjSettings config;

    /**
     * Added to the slot maximum in computeBounds; computeBounds also reads this field on attached
     * accessories.
     */
    public final Vector32 offset = new Vector32(0);
    /**
     * Set to floor by the constructor.
     */
    public Model3D.Orientation orientation;
    /**
     * female is the ordered list of slots this object offers. male is the location an object needs
     * when it is itself attached; NameMatchFilter and the location search in attachAccessory both
     * read it.
     */
    public final AnchorSet slotSet = new AnchorSet();
    public final FurnitureType type;
    public final ButtonFlags shadowState = new ButtonFlags();
    /**
     * Null until setSlots runs, then the same length and order as slotSet.female. A null entry
     * means the slot at that index is empty.
     */
    public Array<GroupObj> accessorySlots;
    public int depth;
    /**
     * Set through setMainObj and cleared by remove. centerInstanceToPos, selectRecursive and the
     * flooring branch of addCropMask use it without a null check, so it must be set before they
     * are called.
     */
    public SimpleObj mainObj;
    /**
     * Local shadow anchor computed by updateShadowBox. worldShadow is this offset multiplied by
     * the current matrix, and updateMatrix recomputes it each time.
     */
    public final Vector32 shadowOffset = new Vector32(0);
    public final Vector32 worldShadow = new Vector32(0);
    public boolean selectable;
    /**
     * createPois only adds copied points for zones named in this list.
     */
    public final ArrayList<String> zoneIds = new ArrayList<>();
    /** Ids of the accessory locations this object offers (Model3D.accessoriesIntoIds); null when any is allowed. */
    public ArrayList<String> allowedAccessoryIds;
    /** Names of the anchors of this object that hold an accessory now (kept with accessorySlots). */
    public final ArrayList<String> attachedAccessoryIds = new ArrayList<>();
    /**
     * Holds configuration and information anchor data. createPois turns it into ConfigPoint and
     * InfoPoint children, and resetAnchors rotates it in place.
     */
    public final Poi anchors = new Poi();
    public boolean hidden;
    /** Whether the configuration points, and the information points, of this object are shown. */
    public boolean showingPois;
    public boolean showingInfo;
    public ArrayList<String> tags = new ArrayList<>();
    /**
     * Set by setLockedRecursive and read by hasLockedDescendant.
     */
    public boolean locked;

    /**
     * The node name joins objectName and id with an underscore, so "sofa" with id 42 gives
     * "sofa_42".
     */
    public FurnitureObj(
        FurnitureObj parent, long id, String objectName, FurnitureType type, ObjSettings config) {
        super(parent);
        this.setName(objectName + "_" + id);
        this.id = id;
        orientation = Model3D.Orientation.floor;
        this.type = type;
        this.config = config;
    }

    /**
     * Multiplies the point's current local matrix by a matrix built from the anchor's rotation and
     * position, then writes the product back. A ConfigPoint records its resulting position as
     * fallbackPosition only after the multiply, so the fallback is the aligned position.
     */
    public static void alignToAnchor(EntityRecord anchor, BasicObj poi) {
        final TransformComponent transformComponent =
            (TransformComponent) poi.getComponent(TransformSystem.componentId);
        Matrix42 entityMatrix = new Matrix42(anchor.rotation, anchor.position);
        Matrix42 poiMatrix = new Matrix42(transformComponent.localMatrix);
        poiMatrix.mul(entityMatrix);
        transformComponent.setLocalMatrix(poiMatrix);
        if (poi instanceof ConfigPoint) {
            ConfigPoint casted = (ConfigPoint) poi;
            casted.fallbackPosition = new Vector32(casted.getPosition());
        }
    }

    /**
     * Return true if the obj has at least one visible anchor POI. If all anchors are unvisible
     * then return false.
     */
    public boolean hasVisiblePoi() {
        // getAnchorPois filters the root parent's whole tree, so a visible point anywhere under
        // the same root counts, not only this object's children. An empty result gives false.
        for (ConfigPoint poi : getAnchorPois()) {
            if (poi.mode != PoiState.POI_UNVISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when minPoint is not degenerate, differs from computeBounds, and is not
     * below the bounds on any axis. With bounds (1,1,1), a minPoint of (2,1,1) gives true, while
     * (0.5,2,2) gives false because x is smaller.
     */
    public boolean hasMoved() {
        Vector32 min = config.minPoint;
        Vector32 max;
        boolean cropMask;
        if (!GeometryUtils.isDegenerate(min) && !min.equals(computeBounds())) {
            max = computeBounds();
            cropMask = min.x < max.x || min.y < max.y || min.z < max.z;
            return !cropMask;
        }
        return false;
    }

    /**
     * Applies EditorIcons.defaultRotation to the female slots, configuration anchors and
     * information anchors. Each position is rotated by it and each rotation is multiplied by its
     * conjugate, skipping null fields one by one. Each call rotates again, so two calls apply the
     * rotation twice.
     */
    public void resetAnchors() {
        for (AnchorPoint anchor : slotSet.female) {
            if (anchor.position != null) {
                anchor.position.rotate(EditorIcons.defaultRotation);
            }
            if (anchor.rotation != null) {
                // A fresh quaternion is conjugated here so that defaultRotation itself is left
                // unchanged. For a unit quaternion the conjugate is the inverse.
                final Quaternion2 q = new Quaternion2(EditorIcons.defaultRotation);
                q.conjugate();
                anchor.rotation.mulQuat(q);
            }
        }

        for (AnchorData poiData : anchors.configuration) {
            if (poiData.position != null) {
                poiData.position.rotate(EditorIcons.defaultRotation);
            }
            if (poiData.rotation != null) {
                final Quaternion2 q = new Quaternion2(EditorIcons.defaultRotation);
                q.conjugate();
                poiData.rotation.mulQuat(q);
            }
        }

        for (PlainAnchor poiData : anchors.information) {
            if (poiData.position != null) {
                poiData.position.rotate(EditorIcons.defaultRotation);
            }
            if (poiData.rotation != null) {
                final Quaternion2 q = new Quaternion2(EditorIcons.defaultRotation);
                q.conjugate();
                poiData.rotation.mulQuat(q);
            }
        }
    }

    /**
     * Clears the slot named anchorName on this object when the anchor exists here and parentId
     * matches this object's parent accessory id; otherwise it asks each child in turn. Here
     * getParentAccessory returns null, so itemId stays -1. A local removal then needs parentId -1,
     * and for example parentId 7 always sends the search to the children.
     */
    public GroupObj removeAccessory(String anchorName, long parentId) {
        final AnchorPoint foundAnchor = slotSet.findByName(anchorName);

        // Identity lookup. An anchor that is not found gives -1, which routes the call to the
        // children.
        int index = slotSet.female.indexOf(foundAnchor, true);
        FurnitureObj furnitureObj = getParentAccessory();
        long itemId = -1;
        if (furnitureObj != null && parentId != -1) {
            itemId = furnitureObj.id;
        }

        GroupObj accessory = null;

        if (index < 0 || itemId != parentId) {
            // don't seek the index in the current level but request
            // a removal in the whole children level
            for (BasicObj subObject : getComposedChildren()) {
                // Any exception is swallowed and the loop moves to the next child. This includes
                // the ClassCastException thrown for a child that is not a GroupObj.
                try {
                    FurnitureObj child = (GroupObj) subObject;
                    if (child != null) {
                        accessory = child.removeAccessory(anchorName, parentId);
                        if (accessory != null) {
                            return accessory;
                        }
                    }
                } catch (Exception e) {
                }
            }
        } else {
            // The slot is set to null rather than removed, which keeps accessorySlots aligned with
            // slotSet.female.
            accessory = accessorySlots.get(index);
            accessorySlots.set(index, null);
            // The anchor name is dropped even if the slot was already empty.
            attachedAccessoryIds.remove(foundAnchor.name);
            if (accessory != null) {
                accessory.anchored = false;
                removeChild(accessory);
            }
        }

        return accessory;
    }

    /**
     * Registers the accessory under this object's root in the map, creating the list lazily, then
     * recurses into its GroupObj children depth first. For a chain A, B, C the root's list
     * receives A, B, C in that order.
     */
    public final void detachAccessoryTree(Map<FurnitureObj, InnerArray<GroupObj>> map, GroupObj accessory) {
        FurnitureObj root = this.getRootParent();
        if (!map.containsKey(root)) {
            map.put(root, new InnerArray<>(16));
        }
        map.get(root).add(accessory);
        Array<BasicObj> toRemove = new Array<>();
        for (BasicObj child : accessory.getComposedChildren()) {
            if (child instanceof GroupObj) {
                toRemove.add(child);
                detachAccessoryTree(map, (GroupObj) child);
            }
        }
        // Children are detached only after the loop, so the child list is not changed while it is
        // being iterated.
        for (BasicObj obj : toRemove) {
            accessory.removeChild(obj);
        }
    }

    /**
     * Clears the group from the whole root tree first, then selects only the Shadable direct
     * children. With autoFit the part names are passed along; otherwise each child is selected
     * whole.
     */
    public void selectWithParts(SelectionGroup group, String... partNames) {
        getRootParent().deselect(group);
        for (BasicObj child : getComposedChildren()) {
            if (!(child instanceof Shadable)) {
                continue;
            }
            if (config.autoFit) {
                child.select(group, partNames);
            } else {
                child.select(group);
            }
        }
    }

    /**
     * A null set leaves everything unchanged. Otherwise female takes the new entries, male is
     * shared with the given set, and accessorySlots is rebuilt with one null per slot.
     * attachedAccessoryIds is cleared at the same time so both stay empty together.
     */
    public void setSlots(AnchorSet anchorSet) {
        if (anchorSet != null) {
            AnchorSet anchorObjects = slotSet;
            anchorObjects.female.clear();
            anchorObjects.female.addAll(anchorSet.female);
            anchorObjects.male = anchorSet.male;
            if (anchorSet.female != null) {
                accessorySlots = new Array<>(anchorSet.female.size);
                attachedAccessoryIds.clear();
                for (int j = 0; j < anchorSet.female.size; j++) {
                    accessorySlots.add(null);
                }
            }
        }
    }

    /**
     * Only GroupObj children are descended into.
     */
    public void setLockedRecursive(boolean locked) {
        this.locked = locked;
        for (BasicObj child : getComposedChildren()) {
            if (child instanceof GroupObj) {
                ((GroupObj) child).setLockedRecursive(locked);
            }
        }
    }

    public void setMainObj(SimpleObj product3D) {
        this.mainObj = product3D;
    }

    /**
     * Needs mainObj and accessorySlots set first. Accessories flagged isRoot are skipped, along
     * with their subtrees.
     */
    public void selectRecursive(SelectionGroup group) {
        mainObj.select(group);
        for (GroupObj accessory : accessorySlots) {
            if (accessory != null) {
                if (!accessory.isRoot) {
                    accessory.selectRecursive(group);
                }
            }
        }
    }

    /**
     * Replaces the contents of both anchor lists; a null argument changes nothing.
     */
    public void setAnchors(Poi anchorSet) {
        if (anchorSet != null) {
            Poi anchorObjects = this.anchors;
            anchorObjects.configuration.clear();
            anchorObjects.configuration.addAll(anchorSet.configuration);
            anchorObjects.information.clear();
            anchorObjects.information.addAll(anchorSet.information);
        }
    }

    /**
     * Deselects the whole root tree for the tag, then each Shadable direct child.
     */
    public void deselectAll(SelectionGroup tag) {
        getRootParent().deselect(tag);
        for (BasicObj child : getComposedChildren()) {
            if (!(child instanceof Shadable)) {
                continue;
            }
            child.deselect(tag);
        }
    }

    /**
     * A child that is Shadable gets the update directly; that check comes first, so it wins over
     * the FurnitureObj branch. FurnitureObj children recurse only when recursive is true.
     */
    public <Data> void updateAttribute2(boolean recursive, String id, AttributeType type, Data data) {
        for (BasicObj child : getComposedChildren()) {
            if (child instanceof Shadable) {
                final Shadable shadable = (Shadable) child;
                shadable.updateAttribute(id, type, data);
            } else if (recursive && child instanceof FurnitureObj) {
                final FurnitureObj gobj = (FurnitureObj) child;
                gobj.updateAttribute2(true, id, type, data);
            }
        }
    }

    @Override
    public void addCropMask(boolean cropMask) {
        // The default crop path applies unless this object is a room and its type is flooring. In
        // that case only the crop field, the main object and children named "fakefloor" are
        // updated.
        if (!isARoom() || !this.type.isFlooring) {
            super.addCropMask(cropMask);
        } else {
            this.crop = cropMask;
            this.mainObj.addCropMask(cropMask);
            for (BasicObj child : getComposedChildren()) {
                if (child.getName().equals("fakefloor")) {
                    child.addCropMask(cropMask);
                }
            }
        }
    }

    @Override
    public void centerInstanceToPos(Model3D.Orientation wall) {
        // Records the main object's world box corner, recenters the object, and measures how far
        // the corner moved. It then sets the position to the negated shift: a corner moving from
        // (0,0,0) to (1,0,2) gives setPosition(-1,0,-2).
        final Vector32 old = mainObj.getWorldBoundingBox().getCorner();
        mainObj.centerInstanceToPos(wall);
        final Vector32 actual = mainObj.getWorldBoundingBox().getCorner();
        actual.subVector(old);
        mainObj.setPosition(-actual.x, -actual.y, -actual.z, true);
    }

    @Override
    public void computePosToCn(Model3D.Orientation orientation) {
        OrientedBox box = getObjectBoundingBox();
        Vector32 offset;
        // Only rotated boxes move the center. Wall orientation uses the corner plus half the Z
        // axis vector; any other orientation uses the corner minus half the Y axis vector. For
        // example, a corner of (0,0,0) with Y axis (0,2,0) gives (0,-1,0).
        if (box.isRotated()) {
            if (orientation == Model3D.Orientation.wall) {
                offset = box.getCorner();
                Vector32 zaxis = new Vector32(box.getAxisZ());
                zaxis.scale(0.5f);
                offset.addVector(zaxis);
            } else {
                offset = box.getCorner();
                Vector32 yaxis = new Vector32(box.getAxisY());
                yaxis.scale(-0.5f);
                offset.addVector(yaxis);
            }
            setPosToCn(offset);
        }
    }

    public boolean attachAccessory(
        GroupObj gobj,
        EditorScreen screen,
        Map<FurnitureObj, InnerArray<GroupObj>> accessoryAttachments,
        boolean withAutoSnap,
        Model3D.Pose autoSnap
    ) throws AccessoryPlacementException {
        // Returns false when the accessory or the slot array is null, or when no strategy finds a
        // target. Each failure that throws first calls gobj.remove().
        if (gobj != null && accessorySlots != null) {
            String anchorToolName = gobj.label;
            // Read before the label check, so every path needs the accessory to already have a
            // parent.
            long parentID = gobj.getParent().id;
            if (anchorToolName != null && !anchorToolName.isEmpty()) {
                ComposedObj root = getRootParent();

                if (root == null) {
                    gobj.remove();
                    throw new AccessoryPlacementException(gobj, null,
                            "Accessory parent not found : not parent, no scene available");
                }
                // Takes the first node under the root that matches the label, parent id and male
                // location. An empty result is reported as a missing parent.
                FurnitureObj option;
                try {
                    option = root
                            .filter(new NameMatchFilter(anchorToolName, parentID, gobj.slotSet.male), new InnerArray<FurnitureObj>(16)).get(0);
                } catch (IndexOutOfBoundsException e) {
                    gobj.remove();
                    throw new AccessoryPlacementException(gobj, null, "Accessory parent not found");
                }
                // The slot is looked up on the matched node, which can be any object under the
                // root, not only this one.
                final AnchorPoint anchorP = option.slotSet.findByName(anchorToolName);
                if (anchorP == null) {
                    gobj.remove();
                    throw new AccessoryPlacementException(gobj, null, "Accessory parent not found");
                }
                // The identity index into female is also the index into option.accessorySlots.
                int i = option.slotSet.female.indexOf(anchorP, true);
                if (i > -1) {
                    return option.placeAccessory(
                        gobj,
                        i,
                        anchorP,
                        screen,
                        accessoryAttachments,
                        withAutoSnap,
                        autoSnap
                    );
                } else {
                    gobj.remove();
                    throw new AccessoryPlacementException(
                        gobj,
                        option,
                        "Accessory anchor not found : invalid index"
                    );
                }
            }

            // otherwise look for a slot of this furniture matching the accessory locations
            Location placeG = gobj.slotSet.male;
            AnchorSet anchors = this.slotSet;
            Array<AnchorPoint> array = new Array<>(anchors.female.size);
            // Collects candidate slots in order of the accessory's location names, then slot
            // order. With names ["arm","back"], slot A at "back" and slot B at "arm", the list
            // becomes [B, A] and B is chosen.
            for (String placeC : placeG.names) {
                Array<AnchorPoint> tmpPiece = new Array<>(anchors.female.size);
                for (AnchorPoint anchorObj : anchors.female) {
                    for (String name : anchorObj.location.names) {
                        // Duplicates are removed only within one location name. A slot matching
                        // two names can appear twice in the list, which does not change the first
                        // entry.
                        if (placeC.equals(name) && !tmpPiece.contains(anchorObj, true)) {
                            tmpPiece.add(anchorObj);
                        }
                    }
                }
                array.addAll(tmpPiece);
            }

            AnchorPoint defaultAnchor;
            // No match is only logged at debug level, and the search falls through to the
            // children.
            if (array.size == 0) {
                Gdx.app.debug(
                    "Accessory not compatible",
                    "No slot with the accessory type and location exists in this furniture"
                );
                defaultAnchor = null;
            } else {
                if (array.size > 1) {
                    Gdx.app.log(
                        "Accessory not compatible",
                        "Too much slot with the accessory type and location exists in the furniture : get the first one"
                    );
                }
                defaultAnchor = array.iterator().next();
            }
            if (defaultAnchor != null) {
                int i = this.slotSet.female.indexOf(defaultAnchor, true);
                if (i > -1) {
                    return placeAccessory(
                        gobj,
                        i,
                        defaultAnchor,
                        screen,
                        accessoryAttachments,
                        withAutoSnap,
                        autoSnap
                    );
                } else {
                    gobj.remove();
                    throw new AccessoryPlacementException(
                        gobj,
                        this,
                        "Accessory index error on default anchor"
                    );
                }
            }

            // no matching slot here: delegate to the first accessory child
            for (BasicObj child : getComposedChildren()) {
                // Requires the exact class, so GroupObj subclasses are not tried. Only the first
                // match is used: a false result throws instead of trying the next child.
                if (child.getClass() == GroupObj.class) {
                    if (!((GroupObj) child).attachAccessory(
                        gobj,
                        screen,
                        accessoryAttachments,
                        withAutoSnap,
                        autoSnap
                    )) {
                        gobj.remove();
                        throw new AccessoryPlacementException(gobj, this, "Accessory is not compatible");
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the slot's occupant, fits the new accessory, optionally shifts the root vertically,
     * then either records the accessory or discards it. Returns whether it was kept.
     */
    public final boolean placeAccessory(
        GroupObj childOld,
        int slotIndex,
        AnchorPoint anchor,
        EditorScreen screen,
        Map<FurnitureObj, InnerArray<GroupObj>> accessoryAttachments,
        boolean withAutoSnap,
        Model3D.Pose autoSnap
    ) {
        // Removing old accessory
        GroupObj old = accessorySlots.get(slotIndex);
        // The old occupant is reported to the screen, detached from this object, marked unanchored
        // and, when a map is given, has its whole accessory subtree registered for detachment.
        if (old != null) {
            if (screen != null) {
                screen.updateItem(old.getRootParent(), old, true);
            }
            this.removeChild(old);
            old.anchored = false;
            if (accessoryAttachments != null) {
                detachAccessoryTree(accessoryAttachments, old);
            }
        }

        // Adding new one
        boolean allowed = true;
        // Without auto snap, the transform is left as it is and the overlap test is skipped, so
        // allowed stays true. A pose puts the accessory at that rotation and position; a null pose
        // aligns it to the slot instead.
        if (withAutoSnap) {
            if (autoSnap != null) {
                Vector3 pos = autoSnap.position;
                Quaternion rot = autoSnap.rotation;
                childOld.rotateAround(
                    new Quaternion2(rot.x, rot.y, rot.z, rot.w),
                    childOld.computeShadableBox().getCorner()
                );
                childOld.setPosition(pos.x, pos.y, pos.z, true);
            } else {
                // sync accessories positions
                final TransformComponent transformComponent =
                    (TransformComponent) childOld.getComponent(TransformSystem.componentId);
                // Same composition as alignToAnchor: the local matrix multiplied by the slot's
                // rotation and position matrix.
                Matrix42 entityMatrix = new Matrix42(anchor.rotation, anchor.position);
                Matrix42 poiMatrix = new Matrix42(transformComponent.localMatrix);
                poiMatrix.mul(entityMatrix);
                transformComponent.setLocalMatrix(poiMatrix);

                // mirror across the plane through the anchor position with the symmetry normal
                if (anchor.symmetry != null) {
                    // Built as translate(p) times reflection times translate(-p), so the mirror
                    // plane passes through the anchor position rather than the origin.
                    Matrix42 symmetryMatrix = new Matrix42();
                    float x = anchor.symmetry.x;
                    float y = anchor.symmetry.y;
                    float z = anchor.symmetry.z;
                    float px = anchor.position.x;
                    float py = anchor.position.y;
                    float pz = anchor.position.z;
                    symmetryMatrix.idt();
                    symmetryMatrix.translate(px, py, pz);

                    Matrix42 sym = Matrix42.scratch;
                    float[] values = sym.values;
                    // With a unit-length symmetry vector these entries form the identity minus
                    // twice the outer product of the vector with itself. For (1,0,0) the diagonal
                    // is (-1,1,1) and the off-diagonal entries are 0, which flips x. The block is
                    // symmetric, so row or column order does not matter. All 16 values of the
                    // scratch matrix are written here, so nothing left in it from earlier use
                    // carries over.
                    values[0] = (-x * x + y * y + z * z);
                    values[1] = (y * -2 * x);
                    values[2] = (-2 * x * z);
                    values[3] = 0;
                    values[4] = (y * -2 * x);
                    values[5] = (x * x - y * y + z * z);
                    values[6] = (y * -2 * z);
                    values[7] = 0;
                    values[8] = (-2 * x * z);
                    values[9] = (y * -2 * z);
                    values[10] = (-z * z + x * x + y * y);
                    values[11] = 0;
                    values[12] = 0;
                    values[13] = 0;
                    values[14] = 0;
                    values[15] = 1;
                    symmetryMatrix.mul(sym);
                    symmetryMatrix.translate(-px, -py, -pz);
                    childOld.setReflection(symmetryMatrix);
                }

                // sync poi position
                if ((Object) childOld instanceof ConfigPoint) {
                    ConfigPoint casted = (ConfigPoint) (Object) childOld;
                    casted.fallbackPosition = new Vector32(casted.getPosition());
                }
            }

            FurnitureObj root = getRootParent();
            // Runs only for mirrored configurations and selectable accessories. The accessory's
            // box is copied and its origin scaled by 0.9, so (1,2,1) becomes (0.9,1.8,0.9). Any
            // other selectable entry whose box collides with that copy makes the placement
            // rejected.
            if (config.mirrored && childOld.selectable) {
                Map<Pickable, OrientedBox> hitboxes = root.getInnerOBBs();
                OrientedBox copy = hitboxes.get(childOld).copy();
                Vector32 reducedCopyBounds = new Vector32(copy.getOrigin());
                reducedCopyBounds.scale(0.9f);
                copy.setBounds(reducedCopyBounds);
                for (Pickable otherChild : hitboxes.keySet()) {
                    if (otherChild == childOld) continue;
                    // getInnerOBBs keys its map by the FurnitureObj that owns each shadable child,
                    // so every key can be cast here.
                    FurnitureObj other = (FurnitureObj) otherChild;
                    if (other.selectable
                        && hitboxes.get(other).separatingAxisResult(copy).hasCollision()) {
                        allowed = false;
                        break;
                    }
                }
            }
        }

        // This vertical adjustment runs only when EditorScreen.debugBounds is set. Among the
        // types, only FOOT has accessoryImpliesMotion.
        if (EditorScreen.debugBounds) {
            boolean oldImpliedMotion = old != null && old.type.accessoryImpliesMotion;
            FurnitureObj root = getRootParent();
            float sinkSsq = 0f;
            boolean newImpliedMotion = childOld.type.accessoryImpliesMotion;
            Quaternion2 rotation = root.getRotation();
            Quaternion2 inverseRot = new Quaternion2(rotation);
            // The conjugate of the root rotation brings the boxes into the root's unrotated frame,
            // so y is the root's own up axis.
            inverseRot.conjugate();
            if (newImpliedMotion) {
                if (old != null) {
                    OrientedBox oldOBB = childOld.getExternalModelBB();
                    oldOBB.applyRotation(inverseRot);
                    float with = oldOBB.getMax().y;
                    OrientedBox halo = old.getExternalModelBB();
                    halo.applyRotation(inverseRot);
                    float sinkSsquare = halo.getMax().y;
                    // Lowers the new accessory by the difference between its top and the old
                    // one's. Maximum y values of 0.12 and 0.10 give setPosition(0,-0.02,0). The
                    // new bottom then becomes the amount the root sinks.
                    childOld.setPosition(0, -(with - sinkSsquare), 0, true);
                    OrientedBox newOBB = childOld.getExternalModelBB();
                    newOBB.applyRotation(inverseRot);
                    sinkSsq = newOBB.getMin().y;
                } else {
                    OrientedBox newOBB = childOld.getExternalModelBB();
                    newOBB.applyRotation(inverseRot);
                    // Without a previous occupant, the new accessory is moved by its bottom so
                    // that its lowest y lands at 0, and the root does not move.
                    childOld.setPosition(0, -newOBB.getMin().y, 0, true);
                }
            } else {
                if (oldImpliedMotion) {
                    // Removing a motion accessory lets the root drop to the bottom of its box
                    // measured without the new child.
                    OrientedBox boxWithout = root.getWorldBoundingBoxWithout(childOld);
                    boxWithout.applyRotation(inverseRot);
                    sinkSsq = boxWithout.getMin().y;
                }
            }
            // The root moves by -sinkSsq on y and the shadows receive the opposite delta. A sink
            // of 0.05 lowers the root by 0.05 and passes +0.05 to translateShadows.
            Vector32 delta = new Vector32(0, -sinkSsq, 0);
            root.setPosition(delta, true);
            delta.scale(-1);
            root.translateShadows(delta);
        }

        if (allowed) {
            accessorySlots.set(slotIndex, childOld);
            // The anchor name is added only once, however often the slot is refilled.
            if (!attachedAccessoryIds.contains(anchor.name)) {
                attachedAccessoryIds.add(anchor.name);
            }
            childOld.anchored = true;
            // Here getParentAccessory returns null, so this branch needs an override, and the cast
            // then expects this object to be a GroupObj.
            if (getParentAccessory() != null) {
                ((GroupObj) this).clearFlag();
            }
            if (childOld.getParent() != null) {
                if (childOld.getParent() instanceof GroupObj) {
                    // Nesting depth: one more than a GroupObj parent, 1 under another parent, 0
                    // with no parent. A parent at index 2 gives 3.
                    childOld.index = ((GroupObj) childOld.getParent()).index + 1;
                } else {
                    childOld.index = 1;
                }
            } else {
                childOld.index = 0;
            }
            return true;
        } else {
            // A rejected accessory leaves the slot empty and is removed for good. The old
            // accessory is not put back in the slot; it is only handed back to the screen.
            GroupObj child = childOld;
            accessorySlots.set(slotIndex, null);
            attachedAccessoryIds.remove(anchor.name);
            removeChild(child);
            child.remove();
            if (old != null && screen != null) {
                screen.addItem(old);
            }
            return false;
        }
    }

    @Override
    public OrientedBox getExternalModelBB() {
        // Unions world boxes of Shadable children and, recursively, of GroupObj children not
        // flagged isRoot. With neither kind of child, the reset box is returned.
        OrientedBox box = new OrientedBox();
        box.reset();
        for (BasicObj child : getComposedChildren()) {
            if (child instanceof Shadable) {
                box.union(child.getWorldBoundingBox());
            } else if (child instanceof GroupObj) {
                GroupObj childObj = (GroupObj) child;
                if (childObj.isRoot == false) {
                    box.union(child.getExternalModelBB());
                }
            }
        }
        return box;
    }

    @Override
    public Map<Pickable, OrientedBox> getInnerOBBs() {
        // A Shadable child's box is keyed by this object rather than the child, while GroupObj
        // children merge their own maps in.
        Map<Pickable, OrientedBox> allHitboxes = new HashMap<>();

        for (BasicObj child : getComposedChildren()) {
            if (child instanceof Shadable) {
                allHitboxes.put(this, child.getWorldBoundingBox());
            } else if (child instanceof GroupObj) {
                allHitboxes.putAll(child.getInnerOBBs());
            }
        }
        return allHitboxes;
    }

    public boolean applyShade2(SourcedDescriptor shadeId, InnerArray<String> array, boolean recursive) {
        // The results are combined with AND, and the loop goes on after a failure so that every
        // child is shaded. No children gives true.
        boolean result = true;
        for (BasicObj child : getComposedChildren()) {
            if (child instanceof Shadable) {
                result &= child.applyShade(shadeId, array);
            } else if (recursive && child instanceof FurnitureObj) {
                final FurnitureObj childObj = (FurnitureObj) child;
                result &= childObj.applyShade2(shadeId, array, true);
            }
        }
        return result;
    }

    public void updateShadowBox() {
        OrientedBox box = computeShadableBox();
        // Only a rotated box updates the shadow. The offset is the corner plus half the origin
        // along X and Y, minus half along Z: with unit axes, corner (0,0,0) and origin (2,1,4), it
        // gives (1,0.5,-2). An unrotated box leaves the previous values in place.
        if (box.isRotated()) {
            Vector32 offset = box.getCorner();
            Vector32 yaxis = new Vector32(box.getAxisY());
            yaxis.scale(box.getOrigin().y / 2f);
            offset.addVector(yaxis);
            Vector32 xaxis = new Vector32(box.getAxisX());
            xaxis.scale(box.getOrigin().x / 2f);
            offset.addVector(xaxis);
            Vector32 zaxis = new Vector32(box.getAxisZ());
            zaxis.scale(-box.getOrigin().z / 2f);
            offset.addVector(zaxis);
            this.shadowOffset.setVector(offset);
            worldShadow.setVector(shadowOffset);
            worldShadow.mul(getMatrix());
        }
    }

    /**
     * Same traversal as updateAttribute2: Shadable children first, and FurnitureObj children only
     * when recursive.
     */
    public <Data> void createAttributes(boolean recursive, AttributeType type, Data value) {
        for (BasicObj child : getComposedChildren()) {
            if (child instanceof Shadable) {
                final Shadable shadable = (Shadable) child;
                shadable.createAttribute(type, value);
            } else if (recursive && child instanceof FurnitureObj) {
                final FurnitureObj gobj = (FurnitureObj) child;
                gobj.createAttributes(true, type, value);
            }
        }
    }

    /**
     * Same traversal as createAttributes, passing the attribute name through as well.
     */
    public <Data> void createNamedAttributes(
        boolean recursive, String name, AttributeType type, Data value) {
        for (BasicObj child : getComposedChildren()) {
            if (child instanceof Shadable) {
                final Shadable shadable = (Shadable) child;
                shadable.createAttribute(name, type, value);
            } else if (recursive && child instanceof FurnitureObj) {
                final FurnitureObj gobj = (FurnitureObj) child;
                gobj.createNamedAttributes(true, name, type, value);
            }
        }
    }

    /**
     * Builds one hidden ConfigPoint per configuration anchor, aligned to it and given the names of
     * the slots whose ids it lists. Copied points are then added for tracked zones that have none
     * yet. Last, it builds one hidden InfoPoint per information anchor, carrying a direction
     * vector.
     */
    public void createPois() {
        if (this.anchors != null) {
            for (final AnchorData poiData : this.anchors.configuration) {
                final ConfigPoint poi = new ConfigPoint(poiData, this);
                poi.nameOnly = poiData.shadePoi;
                poi.anchorRequired = poiData.flagged;
                alignToAnchor(poiData, poi);
                poi.applyRotationOffset();
                poi.hide();
                AnchorSet anchorList = this.slotSet;
                for (String id : poi.anchorIds) {
                    for (AnchorPoint anchorBase : anchorList.female) {
                        // Ids match case-insensitively, and only the first matching slot name is
                        // taken per id.
                        if (anchorBase.id.equalsIgnoreCase(id)) {
                            poi.anchorNames.add(anchorBase.name);
                            break;
                        }
                    }
                }
                // Reported only when the point has no visible anchors and at least one id found no
                // slot.
                if (!poi.hasVisibleAnchors() && poi.anchorIds.size() != poi.anchorNames.size()) {
                    Gdx.app.error(
                        "ConfigPoi Error",
                        "Parsing error in anchor names: an anchor id was not found for POI " + poi.getName());
                }

                // add a copied POI for each tracked zone of the shadable children that has none yet
                if (poi.nameOnly && poi.anchorIds.size() == 1) {
                    continue;
                }
                for (BasicObj child : getComposedChildren()) {
                    if (child instanceof ShadableObj) {
                        // Uses the child's own zone ids unless the point is name-only and lists
                        // ids, in which case the point's ids are used.
                        Iterable<String> cshadableIds = poi.anchorIds.isEmpty() || !poi.nameOnly
                                ? ((ShadableObj) child).getZoneIds()
                                : poi.anchorIds;
                        for (String name : cshadableIds) {
                            if (zoneIds.contains(name)) {
                                boolean found = false;
                                for (BasicObj child2 : getComposedChildren()) {
                                    if (child2 instanceof ConfigPoint) {
                                        ConfigPoint cpoi = (ConfigPoint) child2;
                                        // An existing ConfigPoint child whose only anchor id is
                                        // this zone counts as already present.
                                        if (cpoi.anchorIds.size() == 1 && cpoi.anchorIds.get(0).equals(name)) {
                                            found = true;
                                            break;
                                        }
                                    }
                                }
                                if (!found) {
                                    final RenderComponent renderComponent =
                                        (RenderComponent) ((ShadableObj) child).getComponent(RenderSystem.componentId);
                                    final ConfigPoint duplicatePoi = new ConfigPoint(name, this);
                                    // The copy is placed at the render delegate's attribute named
                                    // after the zone.
                                    Vector32 position = renderComponent.delegate.getAttribute(name);
                                    duplicatePoi.setPosition(position.x, position.y, position.z, true);
                                    duplicatePoi.applyRotationOffset();
                                    duplicatePoi.hide();
                                    duplicatePoi.copied = true;
                                }
                            }
                        }
                    }
                }
            }

            for (final PlainAnchor poiData : this.anchors.information) {
                final InfoPoint poi = new InfoPoint(poiData, this);
                alignToAnchor(poiData, poi);
                Vector32 dirVector = new Vector32(Vector32.Z);
                Quaternion2 planePose = poi.getRotation();
                Quaternion2 rotInv = new Quaternion2(planePose);
                rotInv.conjugate();
                // The Z axis rotated by the inverse of the point's rotation, then normalized. An
                // identity rotation leaves it at (0,0,1).
                dirVector.rotate(rotInv);
                dirVector.normalize();
                poi.position.setVector(dirVector);
                poi.hide();
            }
        }
    }

    @Override
    public void clearAll() {
    }

    /**
     * The flag is static, so clearing it here clears it for every furniture object.
     */
    public void resetFlag() {
        FurnitureObj.flag = false;
    }

    /**
     * Depth first over GroupObj children. Each child is checked, then its subtree, before the next
     * sibling, and the first hit wins. This object's own id is not compared.
     */
    public GroupObj findById(long idGroup) {
        GroupObj gobj = null;
        for (BasicObj child : getComposedChildren()) {
            if (child instanceof GroupObj) {
                GroupObj cobj = (GroupObj) child;
                if (cobj.id == idGroup) {
                    gobj = (GroupObj) child;
                    break;
                } else {
                    gobj = cobj.findById(idGroup);
                    if (gobj != null) {
                        break;
                    }
                }
            }
        }
        return gobj;
    }

    public InnerArray<ConfigPoint> getAnchorPois() {
        ComposedObj scene = getRootParent();
        // Searches the root's whole tree. Without a root it returns an empty array.
        return scene != null ? scene.filter(PanelFilter.INSTANCE) : new InnerArray<>(16);
    }

    public InnerArray<InfoPoint> getAnchorFurniture() {
        ComposedObj root = getRootParent();
        return root != null ? root.filter(FrameFilter.INSTANCE) : new InnerArray<>(16);
    }

    /**
     * Always null in this class, which makes the local branch of removeAccessory and the flag
     * clear in placeAccessory depend on overrides.
     */
    public GroupObj getParentAccessory() {
        return null;
    }

    public FurnitureObj getFlooringRoot() {
        // This object when the configuration is mirrored, otherwise null.
        return config.mirrored ? this : null;
    }

    @Override
    public void remove() {
        // Cleared before the parent's removal, so methods that dereference mainObj fail
        // afterwards.
        this.mainObj = null;
        super.remove();
    }

    /**
     * Compares the anchor by identity and looks only at direct children.
     */
    public ConfigPoint findPoiFor(GroupObj accessory) {
        for (BasicObj child : getComposedChildren()) {
            if (child instanceof ConfigPoint) {
                ConfigPoint poi = (ConfigPoint) child;
                if (poi.anchor == accessory) {
                    return poi;
                }
            }
        }
        return null;
    }

    @Override
    public void setAsRoom(boolean value) {
        super.setAsRoom(value);
        for (BasicObj child : getComposedChildren()) {
            if (child instanceof SimpleObj) {
                // Passes the room state as it stands after super.setAsRoom, not the raw argument,
                // to the SimpleObj children.
                child.setAsRoom(this.isARoom());
            }
        }
    }

    /**
     * Takes the per-axis maximum of the offsets of occupied slots whose accessory has a parent
     * accessory, starting at 0 so nothing goes negative, then adds this object's offset. Slot
     * offsets (1,0,2) and (0,3,1) with an own offset of (0.5,0,0) give (1.5,3,2).
     */
    public Vector32 computeBounds() {
        Vector32 max = new Vector32(0);
        if (accessorySlots != null) {
            for (BasicObj slotObject : accessorySlots) {
                if (slotObject != null) {
                    if (((GroupObj) slotObject).getParentAccessory() != null) {
                        Vector32 offset = ((GroupObj) slotObject).offset;
                        if (offset.x > max.x) max.x = offset.x;
                        if (offset.y > max.y) max.y = offset.y;
                        if (offset.z > max.z) max.z = offset.z;
                    }
                }
            }
        }
        // The loop's local offset is out of scope here, so this adds the field.
        max.addVector(offset);
        return max;
    }

    @Override
    public String toString() {
        return getName();
    }

    // compute the enclosing box of the shadable object children
    public OrientedBox computeShadableBox() {
        OrientedBox box = new OrientedBox();
        for (BasicObj child : getComposedChildren()) {
            if (child instanceof Shadable) {
                box.union(child.getObjectBoundingBox());
            }
        }
        return box;
    }

    @Override
    public void updateMatrix() {
        super.updateMatrix();
        // The fields are final and initialized, but a call coming from the superclass constructor
        // would run before those initializers, while they are still null.
        if (worldShadow != null && shadowOffset != null) {
            worldShadow.setVector(shadowOffset);
            worldShadow.mul(getMatrix());
        }
    }

    public FurnitureObj findChildById(long accessoryId) {
        FurnitureObj result = null;
        // An id of -1, or this object's own id, returns this object. Otherwise direct children are
        // checked first and the last match among them is kept. Only if none matches are the
        // children's subtrees searched, again keeping the last hit.
        if (accessoryId != -1 && this.id != accessoryId) {
            for (BasicObj child : getComposedChildren()) {
                if (child instanceof FurnitureObj) {
                    FurnitureObj gchild = (FurnitureObj) child;
                    if (gchild.id == accessoryId) {
                        result = gchild;
                    }
                }
            }
            if (result == null) {
                for (BasicObj child : getComposedChildren()) {
                    if (child instanceof FurnitureObj) {
                        FurnitureObj gchild = (FurnitureObj) child;
                        FurnitureObj foundInChild = gchild.findChildById(accessoryId);
                        if (foundInChild != null) {
                            result = foundInChild;
                        }
                    }
                }
            }
        } else {
            result = this;
        }
        return result;
    }

    /**
     * Direct children only, unlike getAnchorPois, which searches from the root.
     */
    public InnerArray<ConfigPoint> getPois() {
        InnerArray<ConfigPoint> pois = new InnerArray<>(16);
        for (BasicObj child : getComposedChildren()) {
            if (child instanceof ConfigPoint) {
                pois.add((ConfigPoint) child);
            }
        }
        return pois;
    }

    @Override
    public FurnitureObj getParent() {
        // Assumes the parent is itself a FurnitureObj.
        return (FurnitureObj) super.getParent();
    }

    @Override
    public FurnitureObj getRootParent() {
        // Assumes the root is a FurnitureObj.
        return (FurnitureObj) super.getRootParent();
    }

    public boolean hasLockedDescendant() {
        // True if this object, or any GroupObj below it at any depth, is locked.
        if (locked) {
            return true;
        }
        for (BasicObj child : getComposedChildren()) {
            if (child instanceof GroupObj) {
                GroupObj gChild = (GroupObj) child;
                if (gChild.locked) {
                    return true;
                }
                if (gChild.hasLockedDescendant()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Furniture archetypes.
     */
    public enum FurnitureType {
        /**
         * The first flag marks flooring, read by addCropMask. The second marks accessories whose
         * attachment moves the root vertically, read by placeAccessory. CARPET, PARQUET, ROOLS and
         * TILES are flooring, and FOOT is the only type that implies motion.
         */
        UNDEFINED(false, false),
        ARMCHAIR(false, false),
        SOFA(false, false),
        TABLE(false, false),
        CHAIR(false, false),
        CARPET(true, false),
        PARQUET(true, false),
        ROOLS(true, false),
        TILES(true, false),
        ARMREST(false, false),
        FOOT(false, true),
        SEAT(false, false);

        public final boolean isFlooring;
        public final boolean accessoryImpliesMotion;

        /**
         * The argument order is flooring first, then motion.
         */
        FurnitureType(boolean flooring, boolean motion) {
            isFlooring = flooring;
            accessoryImpliesMotion = motion;
        }
    }
}
