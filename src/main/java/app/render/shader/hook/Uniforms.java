/*
 * Pairs each camera uniform name with a setter that ConfigurableShader registers on itself in
 * setup. Every setter reads the camera of the InnerBaseShader passed to apply and writes into the
 * uniform slot given by inputID. The renderable and combined attributes are ignored, so each value
 * depends only on the camera state at that moment. The keys and setters are shared static
 * instances, so one pair serves every shader that registers it.
 */
package app.render.shader.hook;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.shader.filter.AcceptAllShaderFilter;
import app.render.shader.filter.ArrayUniformSetter;
import app.render.shader.filter.UniformKey;

/**
 * Camera uniforms under the names used by libGDX shaders, with their setters.
 */
public class Uniforms {

  /* Default uniforms */

  public static final UniformKey projectionUniform = new UniformKey( "u_projTrans" );
  /**
   * Writes camera.projection as a matrix. Like the view and combined matrices below, it reflects
   * the camera only as of its last update() call.
   */
  public static final ArrayUniformSetter projectionSetter = new AcceptAllShaderFilter() {
    @Override
    public void apply (
      InnerBaseShader instance, final int inputID,
      final Renderable renderable, final Attributes combinedAttributes
    ) {
      instance.set( inputID, instance.camera.projection );
    }
  };

  public static final UniformKey viewUniform = new UniformKey( "u_viewTrans" );
  public static final ArrayUniformSetter viewSetter = new AcceptAllShaderFilter() {
    @Override
    public void apply (
      InnerBaseShader instance, final int inputID,
      final Renderable renderable, final Attributes combinedAttributes
    ) {
      instance.set( inputID, instance.camera.view );
    }
  };

  /**
   * camera.combined is libGDX's projection times view product, so a shader can use this one matrix
   * instead of multiplying the two itself.
   */
  public static final UniformKey projViewUniform = new UniformKey( "u_projViewTrans" );
  public static final ArrayUniformSetter projViewSetter = new AcceptAllShaderFilter() {
    @Override
    public void apply (
      InnerBaseShader instance, final int inputID,
      final Renderable renderable, final Attributes combinedAttributes
    ) {
      instance.set( inputID, instance.camera.combined );
    }
  };

  public static final UniformKey cameraPositionUniform = new UniformKey( "u_cameraPosition" );
  public static final ArrayUniformSetter cameraPositionSetter = new AcceptAllShaderFilter() {
    @Override
    public void apply (
      InnerBaseShader instance, final int inputID,
      final Renderable renderable, final Attributes combinedAttributes
    ) {
      // Packs the position into xyz and a far-plane term into w. With far = 100 the fourth value
      // is 1.1881 / 10000 = 0.00011881, and a far of 0 makes the float division give Infinity.
      instance.set( inputID, instance.camera.position.x, instance.camera.position.y
        , instance.camera.position.z, 1.1881f / (instance.camera.far * instance.camera.far) );
    }
  };

  public static final UniformKey cameraDirectionUniform = new UniformKey( "u_cameraDirection" );
  public static final ArrayUniformSetter cameraDirectionSetter = new AcceptAllShaderFilter() {
    @Override
    public void apply (
      InnerBaseShader instance, final int inputID,
      final Renderable renderable, final Attributes combinedAttributes
    ) {
      // Sends the direction vector as the camera holds it; unlike the right vector below, it is
      // not normalized here.
      instance.set( inputID, instance.camera.direction );
    }
  };

  public static final UniformKey cameraUpUniform = new UniformKey( "u_cameraUp" );
  public static final ArrayUniformSetter cameraUpSetter = new AcceptAllShaderFilter() {
    @Override
    public void apply (
      InnerBaseShader instance, final int inputID,
      final Renderable renderable, final Attributes combinedAttributes
    ) {
      instance.set( inputID, instance.camera.up );
    }
  };

  public static final UniformKey cameraRightUniform = new UniformKey( "u_cameraRight" );
  public static final ArrayUniformSetter cameraRightSetter = new AcceptAllShaderFilter() {
    @Override
    public void apply (
      InnerBaseShader instance, final int inputID,
      final Renderable renderable, final Attributes combinedAttributes
    ) {
      // cpy() keeps camera.direction unchanged. Direction (0,0,-1) crossed with up (0,1,0) gives
      // (1,0,0). Parallel up and direction give a zero vector, which nor() leaves as is.
      instance.set( inputID, instance.camera.direction.cpy().crs( instance.camera.up ).nor() );
    }
  };

  public static final UniformKey cameraNearFarUniform = new UniformKey( "u_cameraNearFar" );
  public static final ArrayUniformSetter nearFarSetter = new AcceptAllShaderFilter() {
    @Override
    public void apply (
      InnerBaseShader instance, final int inputID,
      final Renderable renderable, final Attributes combinedAttributes
    ) {
      // Sends near and far as a two-component value, so near 1 and far 100 become (1, 100).
      instance.set( inputID, instance.camera.near, instance.camera.far );
    }
  };

  public static final UniformKey screenSizeUniform = new UniformKey( "u_screenSize" );
  public static final ArrayUniformSetter screenSizeSetter = new AcceptAllShaderFilter() {
    @Override
    public void apply (
      InnerBaseShader instance, final int inputID,
      final Renderable renderable, final Attributes combinedAttributes
    ) {
      // Uses the camera's viewport width and height, not the window size, so the two match only
      // when the camera viewport was set to the window in pixels.
      instance.set(
        inputID, instance.camera.viewportWidth, instance.camera.viewportHeight
      );
    }
  };

}
