/*
 * Contract for looking up the shader source pair to use at a given editor quality.
 */
package app.render.shader2;

import app.ui.editor.EditorScene;
import app.render.shader.filter.ShaderProgramSource;

public interface ShaderConfigSource {
  ShaderProgramSource getShaderConfig(EditorScene.Quality resolution);
}
