/*
 * Holds a door's size, origin offset and anchor point lists, all read as mesh data through the
 * render system. The constructor has to run its steps in order: it sets the origin from the
 * structure file name, loads the structure points shifted by that origin, loads the male and
 * female anchor files, and only then derives the usable width from the size and the anchor extent.
 * It also writes the structure mesh name into the shared Materials. AnchorSet carries the rails
 * part name and the other part names that the door's builder uses.
 */
package app.cupboard.door.structure;

import com.badlogic.gdx.utils.Array;

import app.collections.InnerArray;
import app.cupboard.CupboardBuilder;
import app.cupboard.Materials;
import app.render.mesh.MeshData;
import app.ui.editor.EditorScene;
import app.assets.descriptors.SourcedDescriptor;
import app.furniture.cupboard.door.parts.DoorPartType;
import gfx.math.vector3.Vector32;

import java.io.File;
import java.util.TreeMap;

/**
 * Contains elements for {@link CupboardDoor} config
 */
public class DoorConfig {
    public final Vector32 size = new Vector32(0);
    public final Vector32 origin = new Vector32(0);
    public InnerArray<Vector32> maleAnchors, structureAnchors;
    /**
     * Female anchors are keyed by mesh name and kept sorted. A second file with the same mesh name
     * replaces the first.
     */
    public final TreeMap<String, InnerArray<Vector32>> femaleAnchors = new TreeMap<>(String::compareTo);
    public float width;

    public DoorConfig(
            final File structureFile,
            float doorWidth,
            float doorHeight,
            final Array<File> anchors,
            final Materials materials
    ) {
        this.origin.setVector(CupboardBuilder.offsetFor(structureFile.getName()));
        this.size.x = doorWidth;
        this.size.y = doorHeight;
        // The depth is fixed at 10, whatever the files contain.
        this.size.z = 10;
        final MeshData meshData = (MeshData) EditorScene.getRenderSystem().load(
                SourcedDescriptor.mesh(structureFile.getAbsolutePath(), false));
        this.structureAnchors = MeshData.translate(meshData.points, this.origin);
        this.loadAnchors(anchors);
        // This is a side effect on the caller's Materials, and the door later reads it as its
        // rails fallback.
        materials.materialName = meshData.name;
        // The width is size.x minus twice the amount by which half the anchors' y-extent exceeds
        // origin.y. For example, 800 − (40/2 − 5) × 2 = 770.
        this.width = this.size.x - (MeshData.getSize(this.structureAnchors).y / 2.f - this.origin.y) * 2;
    }

    /**
     * Loads the male and female anchors from the anchor files, female anchors
     * being keyed by their name
     *
     * @param anchorset {@link Array} container
     */
    public void loadAnchors(final Array<File> anchorset) {
        // The female map is cleared once, at the first female file of this call. Earlier loads are
        // replaced, while several files in one call add up.
        boolean femalePurge = false;
        for (final File file : anchorset) {
            final DoorPartType partType = DoorPartType.defineType(file.getName());
            // Files whose name yields no part type are skipped before any mesh is loaded.
            if (partType == null) continue;
            int extIndex = file.getName().indexOf('.');
            // The name is cut at the first dot, so "anchor.left.obj" gives "anchor". A name with
            // no dot, or with a dot at position 0, is used whole.
            String offperString = (extIndex > 0) ? file.getName().substring(0, extIndex) : file.getName();
            final MeshData data_ = (MeshData) EditorScene.getRenderSystem().load(
                    SourcedDescriptor.mesh(file.getAbsolutePath(), false));
            final Vector32 offset = CupboardBuilder.offsetFor(offperString);
            final InnerArray<Vector32> anch_ = MeshData.translate(data_.points, offset);
            switch (partType) {
                // If several male files are given, the last one wins.
                case ANCHOR_MALE -> this.maleAnchors = anch_;
                case ANCHOR_FEMALE -> {
                    if (!femalePurge) {
                        femalePurge = true;
                        this.femaleAnchors.clear();
                    }
                    this.femaleAnchors.put(data_.name, anch_);
                }
            }
        }
    }

    /**
     * Leaves the anchors null and the width at 0.
     */
    public DoorConfig() {
    }

    /**
     * {@link AnchorSet} configuration, describing anchors
     */
    public static class AnchorSet {
        public String railsName;
        public InnerArray<String> otherParts = new InnerArray<>(16);

        public AnchorSet() {
        }
    }

}
