/*
 * Rewrites materials in place from a list of filter materials. For each material that passes the
 * id checks, every matching filter replaces its attributes with the filter's own, scales texture
 * attributes to the size bound for that material id on the node, copies the filter's tag, then
 * sets back a few attributes that must survive. Filters run in list order, and each starts from
 * the material as the previous one left it, so the last matching filter decides the result.
 */
package app.render.material;

import gfx.math.vector2.Vector22;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import app.assets.descriptors.AssetDescriptor2;
import app.collections.InnerArray;
import app.material.attributes.TextureWrapper;
import app.scene.model.ModelBinding;
import app.render.model.node.NodeBase;
import app.scene.model.ModelSceneInstance;
import graphics.ext.TextureBase;

import java.util.Collection;

/**
 * Applies {@link FilteredMaterial}s to materials and scales their {@link TextureWrapper}s to the bound size.
 */
public class TextureScaler implements TextureBase, Disposable {
    public final AssetDescriptor2 settings;

    public final Iterable<Disposable> disposables = new Array<>();
    public final Array<FilteredMaterial> filters = new Array<>();

    public TextureScaler(AssetDescriptor2 settings) {
        this.settings = new AssetDescriptor2(settings);
    }

    @Override
    public AssetDescriptor2 getDescriptor() {
        return settings;
    }

    @Override
    public void dispose() {
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }

    /**
     * allowedMaterialIds must be null or an InnerArray, since it is cast without a check; null or
     * an empty list lets every material through.
     */
    @SuppressWarnings("unchecked")
    public boolean scaleMaterials(Iterable<Material> materials, Collection<String> allowedMaterialIds, NodeBase node) {
        boolean appliedFilters = false;
        for (Material material : materials) {
            String id = material.id;
            // If our scaler is configured to apply on specific material ids
            // but the current material id isn't in the list then we
            // don't apply any scaling.
            if (allowedMaterialIds != null) {
                InnerArray<String> allowedIds = (InnerArray<String>) allowedMaterialIds;
                if (!allowedIds.isEmpty() && !allowedIds.contains(id))
                    continue;
            }
            // An ultimate exception.
            if (id.equals("Material__Shadow"))
                continue;

            // Apply filters.
            for (FilteredMaterial filter : filters) {
                // allowedIds is read without a null check, so each filter in the list needs it
                // set, as the Material constructor does; an empty list matches every id.
                InnerArray<String> filterPredicate = filter.allowedIds;
                if (!filterPredicate.isEmpty() && !filterPredicate.contains(id))
                    continue;

                // Exceptions: These attributes are not to be replaced.
                Array<Attribute> filterIgnore = new Array<>();
                // These are collected before the clear below and set again afterwards, so they
                // survive even when the filter carries the same attribute types.
                if (material.has(TextureWrapper.alphaMaskKey)) {
                    filterIgnore.add(material.get(TextureWrapper.alphaMaskKey));
                }
                if (material.has(TextureAttribute.Ambient)) {
                    filterIgnore.add(material.get(TextureAttribute.Ambient));
                }
                // A bump map on the material is kept only when the filter has none; a filter bump
                // replaces it.
                if (material.has(TextureAttribute.Bump) && !filter.has(TextureAttribute.Bump)) {
                    filterIgnore.add(material.get(TextureAttribute.Bump));
                }

                // node must be a ModelSceneInstance; a null binding leaves the texture scales as
                // copied from the filter.
                final Vector22 binding = ((ModelSceneInstance) node).bindings.getShader(id);
                InnerArray<Attribute> filtered = new InnerArray<>(material.size());
                for (Attribute attribute : filter) {
                    if (TextureAttribute.is(attribute.type)) {
                        // Every texture attribute in a filter must be a TextureWrapper, or this
                        // cast throws ClassCastException.
                        TextureWrapper filterAttr = (TextureWrapper) attribute;
                        TextureWrapper pureAttr = new TextureWrapper(filterAttr);
                        pureAttr.channel = filterAttr.channel;
                        pureAttr.pivotU = filterAttr.pivotU;
                        pureAttr.pivotV = filterAttr.pivotV;
                        // A nonzero channel and positive pivots keep the divisors in the scale
                        // formulas below nonzero.
                        if (binding != null && filterAttr.channel != 0 && filterAttr.pivotU > 0 && filterAttr.pivotV > 0) {
                            float nodeW = binding.x, nodeH = binding.y;
                            // Example: bound width 100, pivotU 2 and channel 1 give 100 / (2 *
                            // 25.4 / 1) = 100 / 50.8, about 1.97 repeats across U.
                            float unit = filterAttr.channel;
                            // Tile the texture over the bound size, converting its size with 25.4 (mm per inch) over the unit.
                            pureAttr.scaleU = nodeW / (filterAttr.pivotU * 25.4f / unit);
                            pureAttr.scaleV = nodeH / (filterAttr.pivotV * 25.4f / unit);
                        }
                        filtered.add(pureAttr);
                    } else {
                        filtered.add(attribute);
                    }
                }
                // Clearing first means nothing from the old material survives except what is set
                // back from filterIgnore.
                material.clear();
                material.set(filtered);
                if (material instanceof TaggedMaterial) {
                    // Apply our filter's tag onto the material.
                    ((TaggedMaterial) material).tag = filter.tag;
                }

                // Set the kept attributes again.
                for (Attribute attr : filterIgnore) {
                    material.set(attr);
                }
                appliedFilters = true;
            }
        }
        // True when at least one filter matched at least one material.
        return appliedFilters;
    }

    @Override
    public String toString() {
        return settings.path;
    }
}
