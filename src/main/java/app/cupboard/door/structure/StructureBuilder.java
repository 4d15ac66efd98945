package app.cupboard.door.structure;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Pickable;

import app.collections.InnerArray;
import app.cupboard.CupboardPanels;
import app.cupboard.door.structure.DoorConfig.AnchorSet;
import app.furniture.FurnitureObj;
import app.furniture.MaterialLabelObj;
import app.assets.descriptors.ContentDescriptor;
import app.render.mesh.MeshData;
import model.context.BinaryContext;
import gfx.math.vector3.Vector32;

/**
 * Builds the panels and accessories of a cupboard door structure.
 */
public abstract class StructureBuilder {
    public static final ContentDescriptor ROULETTES_MODEL =
            ContentDescriptor.textures("3d/profiles/parts/roulettes.g3dj", new BinaryContext<>(null), true);

    /**
     * Creates the door's structure: back plate, side plate, accessories and roulettes
     *
     * @param obj        {@link FurnitureObj} parent
     * @param config     {@link DoorConfig} selected configuration
     * @param anchorSets {@link AnchorSet} accessories anchorSets
     */
    public void build(
            FurnitureObj obj, DoorConfig config, AnchorSet anchorSets
    ) {
        // Panels are built before the accessories, so an accessory can find them already attached
        // to the same parent.
        final CupboardPanels backPanel = createBackPanel(obj, config, anchorSets);
        final CupboardPanels sidePanel = createSidePanel(obj, config, anchorSets);
        final InnerArray<BasicObj> accessories = createAccessories(obj, config, anchorSets);
        // Shifts each accessory by half the door width left and half the height up, matching the
        // side panel's origin.
        for (final BasicObj accessory : accessories)
            accessory.setPosition(-config.width * 0.5f, config.size.y * 0.5f, 0, true);

        // Half the structure profile's depth plus the origin's y shift; it pushes each roulette
        // inward from its edge.
        final float offset = MeshData.getSize(config.structureAnchors).y * 0.5f + config.origin.y;
        final float totalWidth = config.width;
        final float furnitureHeight = config.size.y;
        final InnerArray<Pickable> accessorys = new InnerArray<>(16);
        // Both roulettes share one model descriptor and differ only in the sign of their x
        // placement.
        final MaterialLabelObj roulette_left = new MaterialLabelObj(obj, ROULETTES_MODEL);
        final MaterialLabelObj roulette_right = new MaterialLabelObj(obj, ROULETTES_MODEL);
        roulette_left.setRotation(Vector32.Y, 180f, true);
        roulette_right.setRotation(Vector32.Y, 180f, true);
        // Mirrored pair: with width 1000 and offset 20, the left sits at -430 and the right at
        // 430, both at the door's bottom edge.
        roulette_left.setPosition(-totalWidth * 0.5f + 50 + offset * 2 * 0.5f, -furnitureHeight / 2, -5, true);
        roulette_right.setPosition(totalWidth * 0.5f - 50 - offset * 2 * 0.5f, -furnitureHeight / 2, -5, true);
        accessorys.add(roulette_left);
        accessorys.add(roulette_right);

        // Applies the same corner shift as the accessories, after the roulettes were already
        // placed about the centre.
        for (Pickable accessory : accessorys) {
            accessory.setPosition(-config.width * 0.5f, config.size.y * 0.5f, 0, true);
        }
    }

    /**
     * Builds the accessories for this structure
     *
     * @param obj        {@link FurnitureObj} owner
     * @param config     {@link DoorConfig} current
     * @param anchorSets {@link AnchorSet}, if available
     * @return an iterable containing the part node
     */
    public abstract InnerArray<BasicObj> createAccessories(FurnitureObj obj, DoorConfig config, AnchorSet anchorSets);

    /**
     * Creates the door's side plate
     *
     * @param obj        {@link FurnitureObj} owner
     * @param config     {@link DoorConfig} current
     * @param anchorSets {@link AnchorSet}, if available
     * @return {@link CupboardPanels} generated
     */
    public CupboardPanels createSidePanel(final FurnitureObj obj, DoorConfig config, AnchorSet anchorSets) {
        // Side panel length is the door width less two profile depths, so it fits between both
        // profile strips.
        final CupboardPanels res = new CupboardPanels(obj,
                config.size.x - MeshData.getSize(config.structureAnchors).y * 2f,
                config.size.y,
                config.maleAnchors, MeshData.mirror(config.maleAnchors, MeshData.MirrorMode.MIRROR_MODE_X),
                anchorSets.railsName, false, null);
        // Moved to the door's corner before turning, so the turn happens about that corner.
        res.setPosition(-config.width * 0.5f, config.size.y * 0.5f, 0, true);
        res.setRotation(new Vector32(Vector32.Y), -90, true);
        return res;
    }

    /**
     * Creates the door's back plate
     *
     * @param obj        {@link FurnitureObj} owner
     * @param config     {@link DoorConfig} current
     * @param anchorSets {@link AnchorSet}, if available
     * @return {@link CupboardPanels} generated
     */
    public CupboardPanels createBackPanel(
            final FurnitureObj obj, DoorConfig config, AnchorSet anchorSets
    ) {
        // Height and width are passed swapped; the two rotations below bring the panel back
        // upright.
        final CupboardPanels res = new CupboardPanels(obj,
                config.size.y, config.width, // Inversed
                config.structureAnchors,
                MeshData.mirror(config.structureAnchors, MeshData.MirrorMode.MIRROR_MODE_X),
                anchorSets.railsName, false, null);
        // Reset to the local origin without the relative flag, clearing any earlier position.
        res.setPosition(0, 0, 0, false);
        res.setRotation(Vector32.Y, 90, true);
        // Order matters: the Y turn is applied first, then the X turn.
        res.setRotation(Vector32.X, -90, true);
        return res;
    }
}
