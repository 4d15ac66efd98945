package app.render.shader.hook;

import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

/**
 * Holds the {@link InnerBaseShader} on which uniforms get registered.
 */
public class ShaderReference {

  /**
   * Public and mutable, so replacing it redirects later registrations.
   */
  public InnerBaseShader shader;

  public ShaderReference ( InnerBaseShader shader ) {
    this.shader = shader;
  }

}
