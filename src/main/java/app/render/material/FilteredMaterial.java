package app.render.material;

import app.collections.InnerArray;
import com.badlogic.gdx.graphics.g3d.Material;

/**
 * A filter that should be applied to all allowedIds.
 */
public class FilteredMaterial extends TaggedMaterial {

    /**
     * The material ids this filter should be applied to.
     * <p>If this is empty it applies to all.</p>
     */
    public InnerArray<String> allowedIds;

    /**
     * Leaves allowedIds null, and scaleMaterials reads it without a null check, so set it before
     * adding this filter to a scaler.
     */
    public FilteredMaterial() {
        super();
    }

    /**
     * Limits the filter to the source material's id, so it applies to that material alone.
     */
    public FilteredMaterial(Material materialInstance) {
        super(materialInstance);
        allowedIds = new InnerArray<>(1);
        allowedIds.add(materialInstance.id);
    }
}
