/*
 * Maps each default shading kind to the source that supplies its per-quality shader programs,
 * filled once in the constructor. LAMBERT, PHONG and VELVET use the quality-keyed map classes,
 * while DEFAULT and PBR use their own provider types. There is no lookup method, so callers read
 * the public map directly, and get returns null for any kind not put here.
 */
package app.render.shader2;

import app.render.attribute.ShadeTypeAttribute;
import java.util.EnumMap;
import java.util.Map;

public final class ShaderRegistry {
  public Map<ShadeTypeAttribute.DefaultKind, ShaderConfigSource> shaderByMaterial;

  public ShaderRegistry() {
    shaderByMaterial = new EnumMap<>(ShadeTypeAttribute.DefaultKind.class);
    shaderByMaterial.put(ShadeTypeAttribute.DefaultKind.DEFAULT, new DefaultShaderProvider());
    shaderByMaterial.put(ShadeTypeAttribute.DefaultKind.LAMBERT, new BasicShaderByResolution());
    shaderByMaterial.put(ShadeTypeAttribute.DefaultKind.PHONG, new PhongShaderByResolution());
    shaderByMaterial.put(ShadeTypeAttribute.DefaultKind.PBR, new PbrShaderProvider());
    shaderByMaterial.put(ShadeTypeAttribute.DefaultKind.VELVET, new VelvetShaderByResolution());
  }

}
