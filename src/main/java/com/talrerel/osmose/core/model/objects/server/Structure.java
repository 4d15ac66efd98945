/*
 * Holds one catalog structure: fixed data copied once from a StructureTempData, plus mutable
 * collections (model documents, location targets, zone targets) and a Configuration link that
 * callers fill in after construction. The Modifiable methods all dispatch on ModifiableType the
 * same way: ACCESSORIES reads the location map, SHADES reads the zone map, and any other type gets
 * an empty result. catalog() and containerId() return null until linkTo has been given a non-null
 * Configuration. Support and transformation rights are stored as small bit masks, and static
 * helpers convert them between booleans, database integers and SurfaceType. Equality and hashing
 * use the id alone.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle;
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;

import app.common.CommonUtils;
import app.common.Pair2;
import d.a.a.b.g.geometry.SurfaceType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p/>
 * A Structure (walls, floors, simple furnitures...) is a simple 3D object.
 * It has two flags, {@link #transformationFlag() transformationFlag} and {@link #support() support}.
 */
public class Structure implements Serializable, Modifiable {
    /** The MOVE element */
    private static final int MOVE_FLAG = 0x01;
    /** The UP element */
    private static final int UP_FLAG = 0x02;
    /** The ROTATE element */
    private static final int ROTATE_FLAG = 0x04;
    /** All transformations are allowed */
    private static final int DEFAULT_FLAG = MOVE_FLAG | UP_FLAG | ROTATE_FLAG;
    /**
     * Bits of the database support mask, read by supportFromDBFlag and written by
     * dbSupportFlagFromBooleans; they share the values 1, 2 and 4 with the transformation bits but
     * form a separate encoding.
     */
    private static final int FLOOR_FLAG = 0x01;
    private static final int WALL_FLAG = 0x02;
    private static final int CEILING_FLAG = 0x04;
    /**
     * Stays false until setConstructionDataReady is called; copy() carries the current value over
     * to the new instance.
     */
    private boolean isConstructionDataReady;
    /**
     * The {@link Zone}s of this structure.
     */
    private final Map<Long, BaseTarget> zones = new HashMap<>();
    /**
     * The {@link AssemblyLocation AssemblyLocation}s of this structure.
     */
    private final Map<Long, BaseTarget> locations = new HashMap<>();
    /**
     * The model documents of this structure.
     */
    private final List<Document> models = new ArrayList<>();
    private final boolean isRoom;                             // special "flag" for "rooms"
    private final long id;
    private final String name;
    private final BigDecimal price;
    private final int catalogId;
    private final String reference;
    /** The {@link Configuration} this structure is linked to. */
    private Configuration linkedConfig;
    private final BigDecimal surface;
    private final ShadeOpacityStyle shadeOpacityStyle;
    private final ShadeRotationStyle shadeRotationStyle;
    private final SurfaceType support;
    /**
     * Raw transformation bits as received from the temp data; read them through
     * transformationFlag(), which masks them and applies the all-allowed default.
     */
    private final int transformationFlag;
    /**
     * Is used as a shelf for following furnitures
     */
    private final boolean isShelf;
    /**
     * Has to be put in a shelf
     */
    private final boolean needsShelf;

    /**
     * Copies every scalar field from the temp data, so later changes to temp do not affect this
     * object; models, locations and zones start empty, and linkedConfig starts null until linkTo
     * is called.
     */
    public Structure(StructureTempData temp) {
        this.id = temp.id;
        this.name = temp.name;
        this.price = temp.price;
        this.catalogId = temp.catalogId;
        this.reference = temp.reference;
        this.surface = temp.surface;
        this.shadeOpacityStyle = temp.shadeOpacityStyle;
        this.shadeRotationStyle = temp.shadeRotationStyle;
        this.isRoom = temp.isRoom;
        this.support = temp.support;
        this.transformationFlag = temp.transformations;
        this.isShelf = temp.isShelf;
        this.needsShelf = temp.needsShelf;
    }

    /**
     * <p/>
     * This converts a flag from the database into the Java {@link SurfaceType} API.
     */
    public static SurfaceType supportFromDBFlag(int dbFlag) {
        // Bits are tested floor first, then wall, then ceiling, and the first matching branch
        // wins: 3 gives floor_and_wall, 7 gives floor_or_wall_or_ceiling, 6 gives wall_or_ceiling
        // and 4 gives ceiling, but 5 (floor plus ceiling) returns plain floor because the ceiling
        // bit is only looked at when the wall bit is also set.
        if ((dbFlag & FLOOR_FLAG) == FLOOR_FLAG) {
            if ((dbFlag & WALL_FLAG) == WALL_FLAG) {
                if ((dbFlag & CEILING_FLAG) == CEILING_FLAG) {
                    return SurfaceType.floor_or_wall_or_ceiling;
                }
                return SurfaceType.floor_and_wall;
            }
            return SurfaceType.floor;
        }
        if ((dbFlag & WALL_FLAG) == WALL_FLAG) {
            if ((dbFlag & CEILING_FLAG) == CEILING_FLAG) {
                return SurfaceType.wall_or_ceiling;
            }
            return SurfaceType.wall;
        }
        if ((dbFlag & CEILING_FLAG) == CEILING_FLAG) {
            return SurfaceType.ceiling;
        }
        // A mask with none of the three bits, such as 0 or 8, falls back to floor, the same
        // support that initAsEmpty uses.
        return SurfaceType.floor;
    }

    /**
     * Returns the live values() view of the chosen map, so later changes to the map show through
     * it; the element type T is only an unchecked cast chosen by the caller.
     */
    @Override public <T extends BaseTarget> Collection<T> allTargets(ModifiableType type) {
        switch (type) {
            case ACCESSORIES:
                return (Collection<T>) locations.values();
            case  SHADES:
                return (Collection<T>) zones.values();
            default:
                return Collections.emptyList();
        }
    }

    @Override public Catalog        catalog() {
        // Yields null when the structure has not been linked to a Configuration.
        return linkedConfig == null ? null : linkedConfig.requireCatalog();
    }

    @Override public Long           containerId(ModifiableType type) {
        if (this.linkedConfig == null) {
            return null;
        }
        switch (type) {
            case ACCESSORIES:
                return this.linkedConfig.furniture().assemblyId();
            case SHADES:
                return this.linkedConfig.furniture().dressingId();
            default:
                return null;
        }
    }

    /**
     * Rebuilds the scalar fields through a StructureTempData, then copies models, locations and
     * zones into the new object's own collections, whose elements are the same instances as this
     * object's. linkedConfig is not carried over, so the copy answers null from catalog() and
     * containerId() until it is linked.
     */
    public final Structure      copy() {
        final StructureTempData temp = new StructureTempData();
        temp.id = this.id;
        temp.name = this.name;
        temp.price = this.price;
        temp.catalogId = this.catalogId;
        temp.reference = this.reference;
        temp.surface = this.surface;
        temp.shadeOpacityStyle = this.shadeOpacityStyle;
        temp.shadeRotationStyle = this.shadeRotationStyle;
        temp.isRoom = this.isRoom;
        temp.support = this.support;
        temp.transformations = this.transformationFlag;
        temp.isShelf = this.isShelf;
        temp.needsShelf = this.needsShelf;

        final Structure ret = new Structure(temp);
        ret.models.addAll(this.models);
        ret.locations.putAll(this.locations);
        ret.zones.putAll(this.zones);
        ret.isConstructionDataReady = this.isConstructionDataReady;

        return ret;
    }

    @Override public boolean        equals(final Object o) {
        //noinspection SimplifiableIfStatement,ConstantConditions,EqualsReplaceableByObjectsCall
        if (o == null || o.getClass() != Structure.class) return false;

        final Structure dr = (Structure) o;
        // Only the id is compared; name, price, targets and models are ignored.
        return id == dr.id;
    }

    @Override public <T extends BaseTarget> Collection<T> filteredTargets(ModifiableType type, String... ids) {
        switch (type) {
            case ACCESSORIES:
                // Hands the location map and the requested ids to BaseTarget.targets; the double
                // cast through Collection<?> retypes the result to the caller's T.
                return (Collection<T>) (Collection<?>) BaseTarget.targets(this.locations, ids);
            case SHADES:
                return (Collection<T>) (Collection<?>) BaseTarget.targets(this.zones, ids);
            default:
                return Collections.emptyList();
        }
    }

    public int                  getCatalogId() {
        return catalogId;
    }

    @Override public Pair2<String, Long>  getFileableInfo() {
        return new Pair2<>("structure", id);
    }

    public String               getName() {
        return name;
    }

    public BigDecimal           getPrice() {
        return this.price;
    }

    public String               getReference() {
        return this.reference;
    }

    @Override public int        hashCode() {
        // Hashes the id only, which matches equals.
        return CommonUtils.combineHash(0, id);
    }

    public long                 id() {
        return this.id;
    }

    @Override public boolean    isConstructionDataReady() {
        return isConstructionDataReady;
    }

    public boolean              isParametric() {
        // Returns true as soon as one model document has file type "param"; an empty model list
        // gives false.
        for (Document dc : this.models) {
            if (dc.fileType().equals("param")) {
                return true;
            }
        }
        return false;
    }

    public boolean              isRoom() {
        return isRoom;
    }

    /**
     * @return True for a structure that can be used as a "shelf" support (eg: a desk)
     */
    public final boolean        isShelf() {
        return this.isShelf;
    }

    public void                 linkTo(final Configuration config) {
        // Replaces any earlier link; passing null makes catalog() and containerId() return null
        // again.
        this.linkedConfig = config;
    }

    @Override public List<Document> models() {
        // Returns the internal list itself, so a caller that adds documents here changes this
        // structure and what isParametric() sees.
        return this.models;
    }

    /**
     * @return True if this structure should be put in a shelf.
     */
    public final boolean needsShelf() {
        return this.needsShelf;
    }

    @Override public <T extends BaseTarget> Collection<T> overridableTargets(ModifiableType type, String... ids) {
        switch (type) {
            case ACCESSORIES:
                // Same dispatch as filteredTargets, but selection is done by
                // BaseTarget.overridableTargets.
                return (Collection<T>) (Collection<?>) BaseTarget.overridableTargets(this.locations, ids);
            case SHADES:
                return (Collection<T>) (Collection<?>) BaseTarget.overridableTargets(this.zones, ids);
            default:
                return Collections.emptyList();
        }
    }

    @Override public final String               rawReference() {
        return this.reference;
    }

    @Override public void                       setConstructionDataReady() {
        this.isConstructionDataReady = true;
    }

    @Override public ShadeOpacityStyle          shadeOpacityStyle() {
        return shadeOpacityStyle;
    }

    @Override public ShadeRotationStyle         shadeRotationStyle() {
        return shadeRotationStyle;
    }

    /**
     * Returns the surface style of this structure.
     */
    public SurfaceType          support() {
        return this.support;
    }

    @Override public BigDecimal                 surface() {
        return this.surface;
    }

    /**
     * Hands out the internal maps themselves, so callers can fill targets in place; the default
     * branch returns an immutable empty map that cannot be filled.
     */
    @Override public <T extends BaseTarget> Map<Long, T> targets(ModifiableType type) {
        switch (type) {
            case ACCESSORIES: //Emplacement
                return (Map<Long, T>) this.locations;
            case SHADES: //Zone
                return (Map<Long, T>) this.zones;
            default:
                return Collections.emptyMap();
        }
    }

    @Override public String toString() {
        return "Structure " + this.id;
    }

    public int                  transformationFlag() {
        // Keeps only the MOVE, UP and ROTATE bits and drops any others. If none of them remains,
        // every transformation is allowed: a stored 0 or 8 gives 7, while a stored 5 gives 5 (move
        // and rotate only).
        int ret = (transformationFlag & MOVE_FLAG) == MOVE_FLAG ? MOVE_FLAG : 0;
        ret |= (transformationFlag & UP_FLAG) == UP_FLAG ? UP_FLAG : 0;
        ret |= (transformationFlag & ROTATE_FLAG) == ROTATE_FLAG ? ROTATE_FLAG : 0;
        return ret == 0 ? DEFAULT_FLAG : ret;
    }

    @Override public List<Document> models(String fileType) {
        return Document.documentsFor(this.models, fileType);
    }

    /**
     * @param wall true if it can be placed on a wall
     * @param floor true if it can be placed on a floor
     * @param ceiling true if it can be placed on a ceiling
     * @return An integer containing flags for the floor/wall/ceiling
     */
    public static int dbSupportFlagFromBooleans(boolean wall, boolean floor, boolean ceiling) {
        // For example, floor plus ceiling gives 1 | 4 = 5, which supportFromDBFlag then reads back
        // as floor.
        int ret = floor ? FLOOR_FLAG : 0;
        ret |= wall ? WALL_FLAG : 0;
        ret |= ceiling ? CEILING_FLAG : 0;
        return ret;
    }

    /**
     * Same as {@link #dbSupportFlagFromBooleans(boolean, boolean, boolean)}, but for {@link #transformationFlag}.
     */
    public static int dbTransformationFlagFromBooleans(boolean move, boolean scale, boolean rotate) {
        // The scale argument sets UP_FLAG. If all three arguments are false the result is 0, which
        // transformationFlag() later turns into all transformations allowed.
        int ret = move ? MOVE_FLAG : 0;
        ret |= scale ? UP_FLAG : 0;
        ret |= rotate ? ROTATE_FLAG : 0;
        return ret;
    }

    /**
     * A structure acts as a root: it has no parent id (-1), sits at level 0, has no parent
     * location, and adds nothing to a parent location chain.
     */
    @Override public long                       idAsParent() {
        return -1;
    }

    @Override public long                       level() {
        return 0;
    }

    @Override public AssemblyLocation parentLocation() {
        return null;
    }

    @Override public void                               parentLocationChain(Set<AssemblyLocation> locations) {
    }

    /**
     * Mutable holder whose public fields are set one by one by loaders or by copy() before being
     * passed to the Structure constructor.
     */
    public static class StructureTempData {
        public long id;
        public String name;
        public String reference;
        public BigDecimal price;
        public int catalogId;
        public BigDecimal surface;
        public ShadeOpacityStyle shadeOpacityStyle;
        public ShadeRotationStyle shadeRotationStyle;
        public boolean isRoom;
        public SurfaceType support;
        public int transformations;
        public boolean isShelf;
        public boolean needsShelf;

        /**
         * Placeholder values: id and catalogId are -1, strings are empty, price and surface are
         * zero, both shade styles are deactivated, support is floor, and every transformation is
         * allowed.
         */
        public final void initAsEmpty() {
            this.id = -1;
            this.name = "";
            this.reference = "";
            this.price = BigDecimal.ZERO;
            this.catalogId = -1;
            this.surface = BigDecimal.ZERO;
            this.shadeOpacityStyle = ShadeOpacityStyle.DEACTIVATED;
            this.shadeRotationStyle = ShadeRotationStyle.DEACTIVATED;
            this.isRoom = false;
            this.support = SurfaceType.floor;
            this.transformations = DEFAULT_FLAG;
            this.isShelf = false;
            this.needsShelf = false;
        }
    }
}
