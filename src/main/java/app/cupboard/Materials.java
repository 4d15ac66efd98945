/*
 * Holds a cupboard's chosen material and its name, which PoiConfig.applyShade2 matches against
 * material filters, plus shared floor and niche material descriptors that both load through one
 * binary cache rooted at the materials profile folder.
 */
package app.cupboard;

import app.assets.descriptors.ContentDescriptor;
import app.assets.descriptors.SourcedDescriptor;
import graphics.ext.TextureBase;
import model.context.BinaryContext;

public class Materials {

  public SourcedDescriptor material;
    public String materialName;

    final public static BinaryContext<TextureBase> materialCache
            = new BinaryContext<>("3d/profiles/materials");
    final public static SourcedDescriptor floorMaterial = ContentDescriptor.models(
            "3d/profiles/materials/floor_material.g3dj", materialCache, true);
    final public static SourcedDescriptor nicheMaterial = ContentDescriptor.models(
            "3d/profiles/materials/niche_material.g3dj", materialCache, true);


}
