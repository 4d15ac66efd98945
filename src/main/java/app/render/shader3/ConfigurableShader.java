package app.render.shader3;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.StringBuilder;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.material.attributes.TextureWrapper;
import app.render.shader.filter.ShaderProgramSource;
import app.render.shader.filter.UniformKey;
import app.render.shader.hook.LightingUniforms;
import app.render.shader.hook.ShaderReference;
import app.render.shader.hook.Uniforms;
import app.util.ResourceHelper;

/**
 * A {@link com.badlogic.gdx.graphics.g3d.Shader} tuned for displaying a given {@link Renderable}.
 * Relies on a {@link ShaderProgramSource} to compile its sources. Gleans this {@link Renderable}'s
 * variable vertex attributes to use in its preprocessor definitions and registers uniform setters
 * for the camera, the elapsed time and the lighting.
 */
public class ConfigurableShader extends InnerBaseShader {

  /**
   * {@link ShaderProgramSource} for the underlying {@link ShaderProgram}.
   */
  public ShaderProgramSource shaderSources;

  public ShaderReference attributes;

  public ShaderReference lightingUniforms;

  public int timeUniform;
  public float elapsedTime;

  /**
   * Vertex attributes required for a {@link Shader} to fully render the {@link Renderable}.
   */
  public long vertexMask;

  /**
   * Initialization references for {@link #init()}.
   */
  public Renderable renderable;

  /**
   * This scratch {@link Attributes} instance collects the combined {@link Environment} and
   * material attributes.
   */
  public final Attributes collectedAttributes = new Attributes();

  /**
   * Instantiates a {@link ShaderProgram} from the given {@link ShaderProgramSource}, prefixed with
   * definitions for the vertex attributes of the {@link Renderable}. Missing sources fall back to
   * those of {@link DefaultShader}.
   *
   * @param renderable {@link Renderable} for which to generate a {@link ShaderProgram}
   * @param sources {@link ShaderProgramSource} for the underlying {@link ShaderProgram}
   */
  public ConfigurableShader (
    final Renderable renderable, final ShaderProgramSource sources
  ) {

    // One prefix goes before both stages, so the vertex and fragment sources see the same flags.
    final String prefix = buildShaderPrefix( renderable, sources );
    final String vertexSource = sources.vertexSource;
    final String vertex = vertexSource == null ? DefaultShader.getDefaultVertexShader() : vertexSource;
    final String fragmentSource = sources.fragmentSource;
    final String fragment = fragmentSource == null ? DefaultShader.getDefaultFragmentShader() : fragmentSource;

    setup(
      renderable, // renderable
      sources, // shaderSources
      new ShaderProgram(  // program
        ResourceHelper.concat( prefix, vertex ),
        ResourceHelper.concat( prefix, fragment )
      )
    );

  }

  /**
   * Copy the {@link Attributes} stored on the {@link Renderable#material} and the {@link
   * Environment}. Disabled {@link TextureWrapper} attributes are skipped.
   *
   * @param renderable {@link Renderable} instance whose {@link Attributes} to collect
   * @return Distinct collected globals
   */
  public Attributes collectAttributes (final Renderable renderable) {
    // The same instance is cleared and returned on every call, so the next call overwrites a
    // previous result.
    collectedAttributes.clear();
    if (renderable.environment != null) {
      // Environment goes in first, so a material attribute of the same type replaces the
      // environment one.
      collectedAttributes.set( renderable.environment );
    }
    if ( renderable.material != null ) {
      for (Attribute attr: renderable.material) {
        // Exact class match, so subclasses of TextureWrapper skip the enabled check and are always
        // copied.
        if (attr.getClass() == TextureWrapper.class) {
          if (((TextureWrapper) attr).enabled) { collectedAttributes.set( attr ); }
        } else {
          collectedAttributes.set( attr );
        }
      }
    }
    return collectedAttributes;
  }

  @Override
  public void begin (final Camera camera, final RenderContext context) {

    super.begin( camera, context );

    // Time only advances while the program has u_time. It grows by the frame delta on every begin,
    // so two begins in one frame add it twice.
    if ( has( timeUniform ) ) {
      set( timeUniform, (elapsedTime += Gdx.graphics.getDeltaTime()) );
    }

  }

  @Override
  public boolean canRender ( final Renderable renderable ) {
    // Requires an exact mask match with the mesh this shader was built for, because the compiled
    // prefix depends on those attribute flags.
    return vertexMask == renderable.meshPart.mesh.getVertexAttributes().getMask();

  }

  @Override
  public int compareTo ( final Shader other ) {
    // Every non-null shader compares equal, so shaders impose no ordering among themselves. Null
    // sorts after this one.
    if (other == null) {
      return -1;
    }
    return 0;
  }

  /**
   * @return Preprocessor definitions for the vertex attributes of the {@link Renderable}
   */
  public String buildShaderPrefix ( Renderable renderable, ShaderProgramSource sources ) {

    StringBuilder prefix = new StringBuilder( "" );
    // Shadows the field. The constructor calls this before setup assigns vertexMask, so it reads
    // the mesh directly.
    long vertexMask = renderable.meshPart.mesh.getVertexAttributes().getMask();
    if ( hasFlag( vertexMask, Usage.Position ) ) {
      prefix.append( "#define positionFlag\n" );
    }
    // Either a packed or an unpacked color counts
    if ( (vertexMask & (Usage.ColorUnpacked | Usage.ColorPacked)) != 0L ) {
      prefix.append( "#define colorFlag\n" );
    }
    if ( hasFlag( vertexMask, Usage.BiNormal ) ) {
      prefix.append( "#define binormalFlag\n" );
    }
    if ( hasFlag( vertexMask, Usage.Tangent ) ) {
      prefix.append( "#define tangentFlag\n" );
    }
    if ( hasFlag( vertexMask, Usage.Normal ) ) {
      prefix.append( "#define normalFlag\n" );
    }
    final int vertexAttributeSize = renderable.meshPart
      .mesh.getVertexAttributes().size();
    // Bone weights and texture coordinates get one define per unit. For example, texture
    // coordinates on unit 1 add "#define texCoord1Flag".
    for (int i = 0; i < vertexAttributeSize; i++) {
      final VertexAttribute attr = renderable.meshPart.mesh.getVertexAttributes().get( i );
      if (attr.usage == Usage.BoneWeight) {
        prefix.append( "#define boneWeight" ).append( String.valueOf( attr.unit ) ).append( "Flag\n" );
      } else if (attr.usage == Usage.TextureCoordinates) {
        prefix.append( "#define texCoord" ).append( String.valueOf( attr.unit ) ).append( "Flag\n" );
      }
    }

    return prefix.toString();

  }

  /**
   * @param vertexMask Bitmask of the required vertex attributes
   * @param attribute Flag to test for
   * @return True if our flag is raised
   */
  public boolean hasFlag ( final long vertexMask, final long attribute ) {
    // True only when every bit of attribute is set. An attribute of 0 always passes.
    return (vertexMask & attribute) == attribute;
  }

  @Override
  public void init () {
    // Uses the renderable kept by setup, then drops the reference. A second init passes null.
    init( program, renderable );
    renderable = null;
  }

  @Override
  public boolean equals (final Object obj) {
    // Equal only to the same instance.
    return (obj instanceof ConfigurableShader)
      && ((ConfigurableShader) obj) == this;
  }

  /**
   * Stores the {@link ShaderProgramSource}, {@link ShaderProgram} and {@link Renderable}, and
   * registers the camera, time and lighting uniforms.
   */
  public void setup (
    final Renderable renderable, final ShaderProgramSource shaderSources,
    final ShaderProgram program
  ) {

    this.shaderSources = shaderSources;
    this.program = program;
    this.renderable = renderable;
    // Recorded from the same mesh that shaped the prefix. canRender compares against it.
    vertexMask = renderable.meshPart.mesh.getVertexAttributes().getMask();

    attributes = new ShaderReference( this );

    /* libGDX-style camera uniforms */
    register( Uniforms.projectionUniform, Uniforms.projectionSetter );
    // attributes.shader is this shader, so these calls register exactly like the one above.
    this.attributes.shader.register( Uniforms.viewUniform, Uniforms.viewSetter );
    this.attributes.shader.register( Uniforms.projViewUniform, Uniforms.projViewSetter );
    this.attributes.shader.register( Uniforms.cameraPositionUniform, Uniforms.cameraPositionSetter );
    this.attributes.shader.register( Uniforms.cameraDirectionUniform, Uniforms.cameraDirectionSetter );
    this.attributes.shader.register( Uniforms.cameraUpUniform, Uniforms.cameraUpSetter );
    this.attributes.shader.register( Uniforms.cameraRightUniform, Uniforms.cameraRightSetter );
    this.attributes.shader.register( Uniforms.cameraNearFarUniform, Uniforms.nearFarSetter );
    this.attributes.shader.register( Uniforms.screenSizeUniform, Uniforms.screenSizeSetter );

    /* Global uniforms */
    timeUniform = register( new UniformKey( "u_time" ) );

    /* Lighting */
    lightingUniforms = new ShaderReference( this );
    register( LightingUniforms.lightKey, LightingUniforms.lightSetter );
    lightingUniforms.shader.register( LightingUniforms.ambientKey, LightingUniforms.ambientSetter );
    lightingUniforms.shader.register( LightingUniforms.directionKey, LightingUniforms.directionSetter );
    lightingUniforms.shader.register( LightingUniforms.shadowKey, LightingUniforms.shadowSetter );

  }

}
