/*
 * ShaderProgramSource whose three constructor arguments are all null; ConfigurableShader replaces
 * null vertex or fragment sources with DefaultShader's.
 */
package app.render.shader3;

import app.render.shader.filter.ShaderProgramSource;

public class DefaultShaderSources extends ShaderProgramSource {

  protected DefaultShaderSources () {
    super( null, null, null );
  }

}
