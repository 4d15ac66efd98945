/*
 * Turns every material of a ModelData into a FilteredMaterial and collects them in one
 * TextureScaler, which is returned as the asset. Each material is filled by the PBR or the
 * standard path of ModelUtils depending on its kind. Both paths get the model's version. Each
 * material is tagged with the model context's path.
 */
package model.loader;

import app.assets.Asset;
import app.collections.InnerArray;
import app.command.ModelUtils;
import app.render.material.FilteredMaterial;
import app.render.material.TextureScaler;
import app.util.ResourceHelper;
import graphics.texture.TextureProvider;
import gltf.loader.GltfLoader;
import model.data.ModelData;
import model.data.material.Material2;
import app.render.attribute.ShadeTypeAttribute;

public class MaterialSetLoader implements GltfLoader.ListLoader {
  @Override
  public Asset load(Object data, TextureProvider provider) {
    ModelData modelData = (ModelData) data;
    TextureScaler resource = new TextureScaler(modelData.context);
    InnerArray<Material2> materials = modelData.materials;
    InnerArray.InnerArrayIterator it = ResourceHelper.iterate(materials, materials);
    while (it.hasNext()) {
      Material2 mat = (Material2) it.next();
      int majorVersion = modelData.getVersion();
      FilteredMaterial wrapper = new FilteredMaterial();
      // A material with no ids falls back to the single id "material", so allowedIds is never left
      // null.
      if (mat.ids != null) {
        wrapper.allowedIds = mat.ids;
      } else {
        wrapper.allowedIds = new InnerArray<>(1);
        wrapper.allowedIds.add("material");
      }
      if (mat.kind == ShadeTypeAttribute.DefaultKind.PBR) {
        ModelUtils.applyPbrMaterial(mat, provider, wrapper, majorVersion);
      } else {
        ModelUtils.applyMaterial(mat, provider, wrapper, majorVersion);
      }
      wrapper.tag = modelData.context.path;
      resource.filters.add(wrapper);
    }
    return resource;
  }
}
