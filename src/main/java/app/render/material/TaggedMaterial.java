/*
 * Extends the libGDX Material with a string tag that TextureScaler overwrites from the last filter
 * it applies; copy() goes through the tag-preserving constructor, so copies keep the tag.
 */
package app.render.material;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Material;

public class TaggedMaterial extends Material {
    /**
     * Tag taken over from the {@link FilteredMaterial} last applied to this material.
     */
    public String tag;

    public TaggedMaterial(String id) {
        super(id);
    }

    @Override
    public Material copy() {
        return new TaggedMaterial(this);
    }

    public TaggedMaterial(TaggedMaterial materialInstance) {
        super(materialInstance);
        tag = materialInstance.tag;
    }

    /**
     * Built from a plain Material, the tag starts as null.
     */
    public TaggedMaterial(Material materialInstance) {
        super(materialInstance);
    }

    public TaggedMaterial(Attribute... attributes) {
        super(attributes);
    }

    public TaggedMaterial(String id, Attribute... attrs) {
        super(id, attrs);
    }
}
