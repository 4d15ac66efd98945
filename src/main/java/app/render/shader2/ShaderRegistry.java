package app.render.shader2;

import app.render.attribute.ParseUtils;
import java.util.EnumMap;
import java.util.Map;

/**
 * Maps each parsed material kind to the source of its per-quality shader program; a kind with no
 * entry gets null from the map.
 */
public final class ShaderRegistry {
  public Map<ParseUtils.DefaultKind, ShaderConfigSource> shaderByMaterial;

  public ShaderRegistry() {
    shaderByMaterial = new EnumMap<>(ParseUtils.DefaultKind.class);
    // The kinds are held in an EnumMap, so iteration follows the enum's declaration order and each
    // kind keeps one source.
    shaderByMaterial.put(ParseUtils.DefaultKind.DEFAULT, new DefaultShaderProvider());
    shaderByMaterial.put(ParseUtils.DefaultKind.LAMBERT, new BasicShaderByResolution());
    shaderByMaterial.put(ParseUtils.DefaultKind.PHONG, new PhongShaderByResolution());
    shaderByMaterial.put(ParseUtils.DefaultKind.PBR, new PbrShaderProvider());
    shaderByMaterial.put(ParseUtils.DefaultKind.VELVET, new VelvetShaderByResolution());
  }

}
