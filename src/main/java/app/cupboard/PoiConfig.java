/*
 * Builds a configurable cupboard furniture object from a CupboardBuilder and recolours it. The
 * constructor creates the carcass panel, derives the wall sizes when none are preset, and lays out
 * one female door slot per compartment. It then builds configuration POIs: one for the rails and
 * one per door, each reading its slot's position. Next it creates the CupboardWalls layout and,
 * for a positive depth, four niche panels, and finally moves every composed child to the builder's
 * origin. applyShade2 passes a material to the doors only when one of that material's filters
 * matches the cupboard's material name.
 */
package app.cupboard;

import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.ui.editor.EditorScene;
import app.furniture.FurnitureObj;
import app.furniture.PanelObj;
import app.cupboard.door.structure.CupboardDoor;
import app.model2.ObjSettings;
import app.render.material.FilteredMaterial;
import app.render.material.TextureScaler;
import app.serial.anchor.AnchorData;
import app.serial.anchor.PlainAnchor;
import app.serial.anchor.Poi;
import app.serial.anchorset.AnchorPoint;
import app.serial.anchorset.AnchorSet;
import app.serial.anchorset.Location;
import app.assets.descriptors.SourcedDescriptor;
import app.render.mesh.MeshData;
import graphics.ext.TextureBase;
import app.collections.InnerArray;
import app.graphics.math.Quaternion2;
import gfx.math.vector3.Vector32;

import java.util.ArrayList;

/**
 * Meuble configurable : panneaux, portes et niche,
 * avec ses points de configuration (montants, portes).
 */
public class PoiConfig
extends FurnitureObj {
    public CupboardWalls doorLayout;
    public final CupboardBuilder cupboardBuilder;

    @Override
    public void centerInstanceToPos(Model3D.Orientation orientation) {
    }

    /**
     * The builder is kept and changed here: its walls size and width may be filled in, and both
     * depth branches replace its origin, so callers see those values after construction.
     */
    public PoiConfig(FurnitureObj furniture, CupboardBuilder config, String name, FurnitureObj.FurnitureType type, ObjSettings settings) {
        super(null, config.revision, name, type, settings);
        // The carcass panel is centred at half the height and turned -90 degrees about Y. Its
        // material name comes from the builder's materials.
        CupboardPanels panel = new CupboardPanels(this, config.width, config.height, config.bottomPoints, config.topPoints, config.materials.materialName, false, new Vector32(18.0f, 0.0f, 0.0f));
        this.cupboardBuilder = config;
        panel.setPosition(0.0f, config.height * 0.5f, 0.0f, true);
        Vector32 Y = Vector32.Y;
        panel.setRotation(new Vector32(Y), -90.0f, true);
        this.depth = 5;
        this.orientation = Model3D.Orientation.floor;
        // This is the height of the bottom profile. Door slots sit at this height plus 5, plus
        // half the wall height.
        float top = MeshData.getSize(config.bottomPoints).y;
        boolean widthSet = false;
        // A non-positive walls width is derived here: each of the count compartments gets an equal
        // share of the cupboard width plus the overlapping wall thicknesses, and widthSet skips
        // the slot correction below.
        if (this.cupboardBuilder.walls.size.x <= 0.0f) {
            float w = config.width;
            float wallDepth = MeshData.getSize(this.cupboardBuilder.walls.structureAnchors).y;
            CupboardBuilder cupboardConfig = this.cupboardBuilder;
            // Example: width 200, a wall profile depth of 2 and a count of 3 give (200 + 2*2) / 3
            // = 68 per compartment.
            float niche = (w + wallDepth * (float)(cupboardConfig.count - 1)) / (float)cupboardConfig.count;
            Vector32 wallSize = this.cupboardBuilder.walls.size;
            float wallW = wallSize.y;
            float wallH = wallSize.z;
            wallSize.x = niche;
            wallSize.y = wallW;
            wallSize.z = wallH;
            // This removes twice the part of the wall profile beyond its origin. With origin.y 0
            // the example gives 68 - 2 = 66.
            this.cupboardBuilder.walls.width = niche - (MeshData.getSize(this.cupboardBuilder.walls.structureAnchors).y / 2.0f - this.cupboardBuilder.walls.origin.y) * 2.0f;
            widthSet = true;
        }
        Array<AnchorPoint> slots = new Array<AnchorPoint>();
        float x = this.cupboardBuilder.walls.size.x;
        float dh = this.cupboardBuilder.walls.size.y;
        float rmWallDepth = MeshData.getSize(this.cupboardBuilder.walls.structureAnchors).y;
        for (int i = 0; i < this.cupboardBuilder.count; ++i) {
            String iStr = String.valueOf(i);
            AnchorPoint slot = new AnchorPoint();
            slot.name = this.cupboardBuilder.profile.female.first().name + " " + iStr;
            slot.id = this.cupboardBuilder.profile.female.first().id + "_" + iStr;
            Location location = new Location();
            location.names = new Array();
            location.names.add(this.cupboardBuilder.profile.female.first().location.names.first());
            slot.location = location;
            // Slot centres step from +X towards -X. With width 200, x 68 and a depth of 2, the
            // slots land at 66, 0 and -66.
            float doorX = this.cupboardBuilder.width * 0.5f - (float)x * ((float)i + 0.5f) + rmWallDepth * (float)i;
            float doorY = (float)dh * 0.5f + top + 5.0f;
            // Even slots take the back side and odd slots the front, each with its own fixed Z.
            CupboardDoor.Side side = (i & 1) == 0 ? CupboardDoor.Side.BACK : CupboardDoor.Side.FRONT;
            float doorZ = side == CupboardDoor.Side.FRONT ? 39.65f : -3.6499996f;
            slot.position = new Vector32(doorX, doorY, doorZ);
            slot.rotation = new Quaternion2();
            slots.add(slot);
        }
        // With a preset walls width, the last slot is moved so that it mirrors slot 0, the inner
        // slots are respaced, and slot 0 keeps its place.
        if (!widthSet) {
            AnchorPoint lastSlot = slots.get(slots.size - 1);
            Vector32 pos = ((AnchorPoint)slots.get(slots.size - 1)).position;
            // Example: width 200, x 70, count 3 and depth 2. The last slot moves from -71 to -71 -
            // (200 - 210 + 4) = -65, which mirrors slot 0 at 65.
            float newX = lastSlot.position.x - (this.cupboardBuilder.width - x * (float)this.cupboardBuilder.count + rmWallDepth * (float)(this.cupboardBuilder.count - 1));
            pos.x = newX;
            // The total overlap is shared among the count - 1 gaps. In the same example interDoor
            // is (210 - 200) / 2 = 5, so slot 1 becomes 100 - 105 + 5 = 0.
            float interDoor = ((float)x * (float)this.cupboardBuilder.count - this.cupboardBuilder.width) / (float)(this.cupboardBuilder.count - 1);
            for (int i = 1; i < slots.size - 1; ++i) {
                Vector32 slotPos = slots.get(i).position;
                float slotX = this.cupboardBuilder.width * 0.5f - (float)x * ((float)i + 0.5f) + (float)i * interDoor;
                slotPos.x = slotX;
            }
        }
        AnchorSet slotSet = this.slotSet;
        slotSet.female.clear();
        slotSet.female.addAll(slots);
        slotSet.male = null;
        // accessorySlots gets one null entry per slot, keeping its size and order in step with
        // slotSet.female.
        this.accessorySlots = new Array<>(slots.size);
        for (int i = 0; i < slots.size; ++i) {
            this.accessorySlots.add(null);
        }
        // pointSet is the same slotSet, so each door POI below reads the slot positions set above.
        AnchorSet pointSet = this.slotSet;
        InnerArray<PlainAnchor> informations = new InnerArray<>(16);
        InnerArray<AnchorData> configuration = new InnerArray<>(16);
        AnchorData poi = new AnchorData();
        poi.shadePoi = true;
        poi.anchorIds = new ArrayList<>(0);
        // The rails POI sits at the -X edge, a third of the height up, and in front by half the
        // bottom profile's X size plus the depth. It has no anchor ids.
        poi.position = new Vector32(- this.cupboardBuilder.width * 0.5f, this.cupboardBuilder.height / 3, MeshData.getSize(this.cupboardBuilder.bottomPoints).x * 0.5f + (float) this.cupboardBuilder.depth);
        poi.rotation = new Quaternion2();
        poi.id = "POI_config_rails";
        poi.name = "Montants";
        configuration.add(poi);
        for (int i = 0; i < this.cupboardBuilder.count; ++i) {
            AnchorData doorPoi = new AnchorData();
            AnchorPoint door = (AnchorPoint)pointSet.female.get(i);
            doorPoi.id = "POI_door_" + i;
            doorPoi.name = "Personnalisez votre porte";
            doorPoi.rotation = new Quaternion2();
            // Each door POI takes its slot's X, sits at half the height, and lies the depth plus
            // 20 beyond the slot's Z. Its single anchor id ties it to that slot.
            doorPoi.position = new Vector32(door.position.x, this.cupboardBuilder.height * 0.5f, door.position.z + (float)this.cupboardBuilder.depth + 20.0f);
            doorPoi.anchorIds = new ArrayList<String>();
            doorPoi.anchorIds.add(door.id);
            doorPoi.flagged = true;
            configuration.add(doorPoi);
        }
        Poi anchors = this.anchors;
        // Both POI lists are replaced, not appended to. Nothing is added to the information list
        // here, so it ends up empty.
        anchors.configuration.clear();
        anchors.configuration.addAll(configuration);
        anchors.information.clear();
        anchors.information.addAll(informations);
        
        this.doorLayout = new CupboardWalls(this, this.cupboardBuilder);
        
        // With no depth, no niche is built and the children are placed at Z -18.
        if (this.cupboardBuilder.depth <= 0.0f) {
            this.cupboardBuilder.origin = new Vector32(0.0f, 0.0f, -18.0f);
            this.applyPosition(this.cupboardBuilder.origin);
        } else {
            // Four niche panels frame the cupboard: two sides turned about Z at ±(width/2 + 5), a
            // top at height + 5, and a back turned about X. offset, half the top profile's X size,
            // shifts them all in Z.
            float offset = MeshData.getSize(this.cupboardBuilder.topPoints).x / 2.0f;
            
            PanelObj niche = new PanelObj(this, this.cupboardBuilder.height, 10.0f, this.cupboardBuilder.depth + 10.0f, "Material__niche");
            niche.setRotation(Vector32.Z, -90.0f, true);
            niche.setPosition(this.cupboardBuilder.width * 0.5f + 5.0f, this.cupboardBuilder.height * 0.5f, -this.cupboardBuilder.depth * 0.5f + 18.0f + offset, true);
            niche.applyShade(Materials.nicheMaterial);
            
            PanelObj niche2 = new PanelObj(this, this.cupboardBuilder.height, 10.0f, this.cupboardBuilder.depth + 10.0f, "Material__niche");
            niche2.setRotation(Vector32.Z, -90.0f, true);
            niche2.setPosition(- this.cupboardBuilder.width * 0.5f - 5.0f, this.cupboardBuilder.height * 0.5f, -this.cupboardBuilder.depth * 0.5f + 18.0f + offset, true);
            niche2.applyShade(Materials.nicheMaterial);
            
            PanelObj niche3 = new PanelObj(this, this.cupboardBuilder.width + 20.0f, 10.0f, this.cupboardBuilder.depth, "Material__niche");
            niche3.setPosition(0.0f, this.cupboardBuilder.height + 5.0f, -this.cupboardBuilder.depth * 0.5f + 18.0f + offset + 5.0f, true);
            niche3.applyShade(Materials.nicheMaterial);
            
            PanelObj niche4 = new PanelObj(this, this.cupboardBuilder.width + 20.0f, 10.0f, this.cupboardBuilder.height + 10.0f, "Material__niche");
            niche4.setRotation(Vector32.X, -90.0f, true);
            niche4.setPosition(0.0f, this.cupboardBuilder.height * 0.5f + 5.0f, -this.cupboardBuilder.depth + 18.0f + offset, true);
            niche4.applyShade(Materials.nicheMaterial);
            
            // Example: a depth of 60 and a top profile X size of 10 give an origin Z of 60 - 105 -
            // 5 = -50.
            this.cupboardBuilder.origin = new Vector32(0.0f, 0.0f, this.cupboardBuilder.depth - 105.0f - MeshData.getSize(this.cupboardBuilder.topPoints).x / 2.0f);
            this.applyPosition(this.cupboardBuilder.origin);
        }
    }

    /**
     * Passes the same vector to setPosition on every composed child, so all of them receive
     * identical coordinates.
     */
    public final void applyPosition(Vector32 vecMovement) {
        for (BasicObj model : this.getComposedChildren()) {
            model.setPosition(vecMovement.x, vecMovement.y, vecMovement.z, true);
        }
    }

    /**
     * Loads the material and searches its filters for one whose id, or one of whose allowed ids,
     * equals the cupboard's material name, ignoring case. On a match, the doors get the caller's
     * onFloor, the base class gets false, and the builder stores the material. Otherwise only the
     * base class is called. Either way the material is then unloaded and true is returned.
     */
    @Override
    public boolean applyShade2(SourcedDescriptor material, InnerArray<String> previousReferenceIds, boolean onFloor) {
        String materialName = this.cupboardBuilder.materials.materialName;
        FilteredMaterial materialFilter = null;
        TextureBase cache = (TextureBase) EditorScene.getRenderSystem().load(material);
        for (FilteredMaterial next : ((TextureScaler)cache).filters) {
            if (materialFilter != null) continue;
            if (next.id.equalsIgnoreCase(materialName)) {
                materialFilter = next;
                break;
            }
            if (next.allowedIds == null || next.allowedIds.size <= 0) continue;
            InnerArray<String> allowedIds = next.allowedIds;
            InnerArray.InnerArrayIterator<String> iterator = new InnerArray.InnerArrayIterator<>(allowedIds);
            while (iterator.hasNext()) {
                String allowed = iterator.next();
                if (!allowed.equalsIgnoreCase(materialName)) continue;
                materialFilter = next;
                break;
            }
        }
        if (materialFilter != null) {
            for (BasicObj child : this.getComposedChildren()) {
                if (!(child instanceof CupboardDoor)) continue;
                ((CupboardDoor)child).applyShade2(material, previousReferenceIds, onFloor);
            }
            super.applyShade2(material, previousReferenceIds, false);
            this.cupboardBuilder.materials.material = material;
        } else {
            super.applyShade2(material, previousReferenceIds, onFloor);
        }
        EditorScene.getRenderSystem().unload(material);
        return true;
    }
}
