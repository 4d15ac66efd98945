/*
 * Supplies setters for the light color, ambient color, light direction and shadow-map matrix
 * uniforms. Light color and direction both come from the first directional light in the combined
 * attributes, found through firstDirectionalLight, so any further directional lights are ignored.
 * Every setter skips the upload when its data is missing, which leaves the uniform at whatever
 * value it last held.
 */
package app.render.shader.hook;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DirectionalLightsAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.shader.filter.ArrayUniformSetter;
import app.render.shader.filter.UniformKey;
import app.render.shader.filter.UniformSetter;

/**
 * Lighting uniforms with their setters; each setter reads the renderable's environment, as
 * combined with its material attributes.
 */
public class LightingUniforms {

  /**
   * Returns null for null attributes, for a missing DirectionalLightsAttribute or for an empty
   * light list; otherwise it returns the light at index 0.
   */
  private static DirectionalLight firstDirectionalLight ( final Attributes attributes ) {
    final DirectionalLightsAttribute lights =
      attributes == null ? null : (DirectionalLightsAttribute) attributes.get( DirectionalLightsAttribute.Type );
    return (lights == null || lights.lights.size == 0) ? null : lights.lights.first();
  }

  /**
   * These keys take only a uniform name; their setters find the data themselves.
   */
  public static final UniformKey lightKey = new UniformKey( "u_lightColor" );
  public static final ArrayUniformSetter lightSetter = new UniformSetter() {
    @Override
    public void apply (
      InnerBaseShader shader, final int inputID,
      final Renderable renderable, final Attributes combinedAttributes
    ) {
      final DirectionalLight light = firstDirectionalLight( combinedAttributes );
      // The light color is sent as a vec4, alpha included.
      if (light != null) shader.set( inputID, light.color );
    }
  };

  public static final UniformKey ambientKey = new UniformKey( "u_ambientLight" );
  public static final ArrayUniformSetter ambientSetter = new UniformSetter() {
    @Override
    public void apply (
      InnerBaseShader shader, final int inputID,
      final Renderable renderable, final Attributes combinedAttributes
    ) {
      final ColorAttribute ambient = combinedAttributes == null
        ? null : (ColorAttribute) combinedAttributes.get( ColorAttribute.AmbientLight );
      if (ambient != null) shader.set( inputID, ambient.color );
    }
  };

  public static final UniformKey directionKey = new UniformKey( "u_light_direction" );
  public static final ArrayUniformSetter directionSetter = new UniformSetter() {
    @Override
    public void apply (
      InnerBaseShader shader, final int inputID,
      final Renderable renderable, final Attributes combinedAttributes
    ) {
      final DirectionalLight light = firstDirectionalLight( combinedAttributes );
      // The direction is sent as a vec3 exactly as stored on the light; nothing is normalized
      // here.
      if (light != null) shader.set( inputID, light.direction );
    }
  };

  public static final UniformKey shadowKey = new UniformKey( "u_shadowMapProjViewTrans" );
  public static final ArrayUniformSetter shadowSetter = new UniformSetter() {
    @Override
    public void apply (
      InnerBaseShader shader, final int inputID,
      final Renderable renderable, final Attributes combinedAttributes
    ) {
      // Reads the renderable's own environment instead of combinedAttributes, because the shadow
      // map is a field of the Environment object and not an attribute.
      if (renderable != null && renderable.environment != null && renderable.environment.shadowMap != null) {
        shader.set( inputID, renderable.environment.shadowMap.getProjViewTrans() );
      }
    }
  };
}
