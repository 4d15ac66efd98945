/*
 * Maps each editor quality level to a fixed vertex and fragment source pair for plain shading,
 * built once in the constructor and looked up by quality. LOW uses the reflection vertex shader
 * with the basic fragment builder, while MEDIUM and HIGH share the full vertex and fragment
 * builders. Both text arguments to every fragment builder are empty strings, unlike the Phong and
 * Velvet sources.
 */
package app.render.shader2;

import app.ui.editor.EditorScene;
import app.render.shader.filter.ShaderProgramSource;
import shader.defaults.ShaderUtils;
import java.util.EnumMap;
import java.util.Map;

public class BasicShaderByResolution implements ShaderConfigSource {
  public Map<EditorScene.Quality, ShaderProgramSource> shaderByResolution;

  public BasicShaderByResolution() {
    shaderByResolution = new EnumMap<>(EditorScene.Quality.class);
    shaderByResolution.put(
      EditorScene.Quality.LOW,
      new ShaderProgramSource(
        EditorScene.Quality.LOW,
        ShaderUtils.getVertexShaderReflection(),
        ShaderUtils.getFragmentShaderBasic("", "")
      )
    );
    shaderByResolution.put(
      EditorScene.Quality.MEDIUM,
      new ShaderProgramSource(
        EditorScene.Quality.MEDIUM,
        ShaderUtils.getVertexShaderFull(),
        ShaderUtils.getFragmentShaderFull("", "")
      )
    );
    shaderByResolution.put(
      EditorScene.Quality.HIGH,
      new ShaderProgramSource(
        EditorScene.Quality.HIGH,
        ShaderUtils.getVertexShaderFull(),
        ShaderUtils.getFragmentShaderFull("", "")
      )
    );
  }

  @Override
  public ShaderProgramSource getShaderConfig(EditorScene.Quality resolution) {
    // EnumMap.containsKey returns false for null, so a null quality also throws here rather than
    // reaching get and returning null.
    if (!shaderByResolution.containsKey(resolution)) {
      throw new IllegalArgumentException("Unsuported resolution type : " + resolution);
    }
    return shaderByResolution.get(resolution);
  }
}
