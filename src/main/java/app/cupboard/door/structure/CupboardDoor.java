/*
 * Builds a cupboard door from a structure file and an anchor file. The structure file is loaded
 * through the render system as a name plus a list of part names. The anchor JSON must hold exactly
 * one male anchor name. The parts are split into a rails part and the other parts, and the
 * structure name picks a DoorStructure. The door is then positioned, and only after that does that
 * structure's builder create the children; atelier panels get a material and an optional shade is
 * applied last.
 */
package app.cupboard.door.structure;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import app.cupboard.CupboardBuilder;
import app.cupboard.CupboardPanels;
import app.cupboard.PoiConfig;
import app.furniture.FurnitureObj;
import app.furniture.GroupObj;
import app.serial.anchorset.AnchorPoint;
import app.serial.anchorset.AnchorSet;
import app.serial.anchorset.Location;
import app.core.viewer.gdx.engine.command.action.ShadeTargetsMapper;
import app.assets.descriptors.SourcedDescriptor;
import app.ui.editor.EditorScene;
import gltf.loader.holder.StringArrayHolder;
import gfx.math.vector3.Vector32;

import java.io.File;
import java.util.regex.Matcher;

/**
 * Cupboard door part, loaded from a structure file and an anchor file, whose
 * panels and accessories are built by its {@link DoorStructure} using the {@link DoorConfig}
 */
public class CupboardDoor extends GroupObj {
    public final DoorConfig config;
    public final DoorStructure structure;

    public CupboardDoor(
            PoiConfig poiConfig,
            DoorConfig doorConfig,
            File structureFile,
            File anchorSetFile,
            long nodeId,
            final String label,
            final String code,
            final FurnitureObj.FurnitureType type
    ) {
        super(poiConfig, nodeId, label, code, type);

        this.config = doorConfig;

        // Turns the platform separators into forward slashes, so C:\doors\a.json becomes
        // C:/doors/a.json, before the path goes to the loaders.
        final String structFile = structureFile.getAbsolutePath().replaceAll(Matcher.quoteReplacement(File.separator), "/");
        final String anchFile = anchorSetFile.getAbsolutePath().replaceAll(Matcher.quoteReplacement(File.separator), "/");
        if (structFile.isEmpty()) throw new CupboardBuilder.CupboardException("Cupboard door structure file empty or null");
        if (anchFile.isEmpty()) throw new CupboardBuilder.CupboardException("Cupboard door anchor file empty or null");
        final StringArrayHolder names = (StringArrayHolder) EditorScene.getRenderSystem().load(
                new SourcedDescriptor(structFile, null, StringArrayHolder.class, false));
        // The structure file must give a name and at least one part; the name selects the
        // DoorStructure entry.
        if (names == null || names.name == null || names.values.size == 0)
            throw new CupboardBuilder.CupboardException("Cupboard door structure file not confrom");
        final AnchorSet anchors = ShadeTargetsMapper.createJson().fromJson(AnchorSet.class, Gdx.files.absolute(anchFile));
        // There must be exactly one male anchor name, because the code below takes the first one
        // as the male link of this door's own slot set.
        if (anchors == null || anchors.male == null || anchors.male.names.size != 1)
            throw new CupboardBuilder.CupboardException("Cupboard door anchor file not conform : no male anchor");
        final DoorConfig.AnchorSet anchorSet = new DoorConfig.AnchorSet();
        anchorSet.otherParts.clear();
        // A part whose lowercase name contains "rails" becomes railsName, and a later match
        // overwrites an earlier one. The other parts keep their order. For example, ["Frame",
        // "Side_Rails"] gives the rails part "Side_Rails" and the other parts ["Frame"].
        for (final String part : names.values) {
            if (!part.toLowerCase().contains("rails"))
                anchorSet.otherParts.add(part);
            else anchorSet.railsName = part;
        }
        // Falls back to the builder's material name. When the same Materials object was passed to
        // it, DoorConfig's constructor has set that name from the structure mesh.
        if (anchorSet.railsName == null)
            anchorSet.railsName = poiConfig.cupboardBuilder.materials.materialName;
        this.structure = DoorStructure.getStructureByName(names.name);

        final Vector32 origin = poiConfig.cupboardBuilder.origin;
        final AnchorSet anchors_ = this.slotSet;

        // Linking the male to the male anchor position
        final String spot = anchors.male.names.first();
        final Array<AnchorPoint> bonds = new Array<>();
        final Location maleLink_ = new Location();
        maleLink_.names = new Array<>();
        maleLink_.names.add(spot);
        anchors_.female.clear();
        anchors_.female.addAll(bonds);
        anchors_.male = maleLink_;
        this.accessorySlots = new Array<>(bonds.size);
        for (int i = 0; i < bonds.size; i++)
            this.accessorySlots.add(null);

        // Offsets the door by half its width and minus half its height, so width 800 and height
        // 2000 give (400, -1000, 0). The second call then applies the builder origin with the flag
        // set.
        this.setPosition(doorConfig.width * 0.5f, -doorConfig.size.y * 0.5f, 0, false);
        this.setPosition(origin.x, origin.y, origin.z, true);

        // Runs after positioning. The builder reads the config's anchors and size, and the rails
        // name from the set built above.
        this.structure.getBuilder().build(this, this.config, anchorSet);
        // For the atelier structure, each panel child takes the first non-rails part as its
        // material id, so this code expects at least one such part.
        if (this.structure == DoorStructure.STRUCT_ATELIER) {
            for (BasicObj child : this.getComposedChildren()) {
                if (child instanceof CupboardPanels)
                    ((CupboardPanels) child).setMaterialId(anchorSet.otherParts.get(0));
            }
        }

        // The shade is optional and is skipped when the builder's materials hold no material
        // descriptor.
        final SourcedDescriptor shade = poiConfig.cupboardBuilder.materials.material;
        if (shade != null) {
            this.applyShade(shade);
        }
    }

    public enum Side {
        FRONT,
        BACK;
    }
}
