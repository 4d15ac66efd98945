/*
 * A mutable description of one placeable 3D item: where it sits, how big it is, which group,
 * parent and owner it links to, a set of behaviour and display flags, and two generic payloads of
 * type T. Callers read and write the public fields directly. The only logic is the two
 * constructors, a copying position getter, the unit conversion factors and the null-tolerant
 * equality of Pose.
 */
package com.talrerel.osmose.visualization.gdxengine.interfaces;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import app.furniture.FurnitureObj;
import app.ui.poi.PoiViewConfig;
import app.view.overlay.PhysicsMode;
import gfx.math.vector3.Vector32;
import model.params.Factory;
import app.graphics.math.Quaternion2;

import java.io.Serializable;
import java.util.ArrayList;

public class Model3D<T> {

    /**
     * The reference is final but the vector is not, so callers move the model by changing its
     * components in place, for example with set.
     */
    public final Vector3 position = new Vector3();
    public final String reference;
    public Vector3 offset;
    /**
     * createdAt, groupId and parentId stay at -1 until a caller assigns them; the short
     * constructor never sets them.
     */
    public long createdAt = -1L;
    public long groupId = -1L;
    public long parentId = -1L;
    /** The part whose support (female anchor) a group attaches to; -1, the structure, allows any. */
    public long ownerId = -1L;
    public String label;
    public boolean selectable;

    public boolean selected;
    public boolean highlighted;
    public boolean visible;
    public boolean enabled = true;
    public boolean editableInList = true;
    public final Vector3 size = new Vector3();
    public final Vector3 origin = new Vector3();
    public boolean movable;
    public AxisPosition xAxis;
    public AxisPosition yAxis;
    public AxisPosition zAxis;
    public MarkerCenter markerCenter;
    public T primary;
    public T secondary;
    public Factory modelData;
    public Type type;
    public String description;
    public Orientation orientation = Orientation.floor;
    public boolean locked;
    /**
     * Neither constructor sets priority, so every instance starts at 7.
     */
    public int priority = 7;
    public Vector3 scale;
    public boolean physical;
    public boolean editable;
    public ArrayList<String> aliases;
    public ArrayList<String> labels;
    public ArrayList<String> tags;
    public DimensionUnit unit = DimensionUnit.METRIC;
    public PhysicsMode physicType = PhysicsMode.NO_PHYSIC;
    public PoiViewConfig uiConfig = new PoiViewConfig(PoiViewConfig.PoiDisplayMode.NO_UI, PoiViewConfig.ToolbarLayout.NO_TOOLBAR);
    public boolean transparent;
    public Pose pose;
    public FurnitureObj.FurnitureType renderState = FurnitureObj.FurnitureType.UNDEFINED;
    public boolean shadowed;
    public boolean mirrored;
    public boolean dirty;
    public boolean loaded;
    /**
     * Only the long constructor sets opacity; the short one leaves it at 0.
     */
    public float opacity;
    public boolean transparentEdges;
    public boolean anchored;
    public boolean grouped;
    public boolean isRoom;
    public boolean root;
    public boolean canDelete;
    public boolean freelyRotatable;
    public ArrayList<String> zones;
    public boolean canBeLeveized;
    public boolean isLevelFoot;
    public boolean isModular;
    public boolean isDefault;
    public boolean isRotationParent;
    public boolean canShade;
    public int transformationFlags;
    public boolean isShelf;
    public boolean needShelf;
    public final Vector3 globalBounds = new Vector3();
    public final Vector3 roundingsValues = new Vector3();
    public boolean longPressConfiguration;
    public boolean shouldForwardMarkerTap;
    public boolean usesFloorLayoutGeneration;
    public ArrayList<String> accessoriesIntoIds;
    public boolean hasLabels;
    public boolean autoFit;
    public boolean flagA;
    public boolean flagC;
    public boolean flagD;


    /**
     * Leaves description null, createdAt and groupId at -1, and loaded, editable and movable
     * false, while enabled keeps its default of true.
     */
    public Model3D(T primary, T secondary, String reference, Type type, String label) {
        this.primary = primary;
        this.secondary = secondary;
        this.reference = reference;
        this.type = type;
        this.label = label;
    }

    /**
     * Any field not passed here keeps its initializer, so parentId and ownerId stay -1 and
     * orientation stays floor.
     */
    public Model3D(T primary, T secondary, String reference, Type type, String description,
                   long createdAt, long groupId,
                   boolean loaded, float opacity,
                   boolean enabled, boolean editable, boolean movable,
                   String label) {
        this.primary = primary;
        this.secondary = secondary;
        this.reference = reference;
        this.type = type;
        this.description = description;
        this.createdAt = createdAt;
        this.groupId = groupId;
        this.loaded = loaded;
        this.opacity = opacity;
        this.enabled = enabled;
        this.editable = editable;
        this.movable = movable;
        this.label = label;
    }

    /**
     * Returns a copy, so changing the returned vector never moves the model; only writing to
     * position does.
     */
    public Vector3 getPosition() {
        return position.cpy();
    }

    /**
     * Each constant holds its millimetres per unit. For METRIC, 5 cm times 10 gives 50 mm, and 50
     * mm times 0.1 gives back 5 cm.
     */
    public enum DimensionUnit {
        METRIC(10f, "cm"),
        IMPERIAL(25.4f, "\""),
        REBEL(3275f, "LY");

        public final float conversionToMm;
        public final float conversionFromMm;
        public final String symbol;

        DimensionUnit(float c, String s) {
            conversionToMm = c;
            // The reciprocal is computed once here so conversions back from millimetres need only
            // a multiplication.
            conversionFromMm = 1 / c;
            symbol = s;
        }
    }

    public enum Orientation {
        /**
         * The deprecated constants are still declared, so anything that stores or reads ordinals
         * depends on this order staying the same.
         */
        floor, wall, @Deprecated ceiling,
        floor_and_wall, @Deprecated wall_or_ceiling, @Deprecated floor_or_wall_or_ceiling,
    }

    public enum Type {
        furniture, accessory, shade
    }


    public enum AxisPosition {
        BACK, FRONT, CENTER
    }

    public enum MarkerCenter {
        CENTER, NORTH, NORHT_EAST, EAST, SOUTH_EAST, SOUTH, SOUTH_WEST, WEST, NORTH_WEST
    }

    /**
     * Holds a position and a rotation, and compares by value rather than by identity.
     */
    public static class Pose implements Serializable {
        public Vector3 position;
        public Quaternion rotation;

        /**
         * Stores the given objects themselves, so later changes to them show in this pose.
         */
        public Pose(Vector3 position, Quaternion rotation) {
            this.position = position;
            this.rotation = rotation;
        }

        /**
         * Copies the components into new libGDX objects, so the pose shares nothing with the
         * arguments.
         */
        public Pose(Vector32 position, Quaternion2 rotation) {
            this.position = new Vector3(position.x, position.y, position.z);
            this.rotation = new Quaternion(rotation.x, rotation.y, rotation.z, rotation.w);
        }

        @Override
        public boolean equals(Object obj) {
            // Needs the exact class, so an instance of a subclass is never equal to a Pose.
            if (obj == null || obj.getClass() != Pose.class) {
                return false;
            }
            Pose pose = (Pose) obj;
            // When both positions are set they compare by value; otherwise the poses match only if
            // both are null.
            if (position != null && pose.position != null) {
                if (!position.equals(pose.position)) {return false;}
            } else {
                if (position != pose.position) {return false;}
            }
            if (rotation != null && pose.rotation != null) {
                if (!rotation.equals(pose.rotation)) {return false;}
            } else {
                if (rotation != pose.rotation) {return false;}
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the parts as 31 times the position hash plus the rotation hash, with null
            // counting as 0, so a pose whose fields are both null hashes to 0.
            int result = 31 * (position == null ? 0 : position.hashCode());
            return result + (rotation == null ? 0 : rotation.hashCode());
        }
    }
}
