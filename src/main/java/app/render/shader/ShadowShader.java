/*
 * Draws shadow-material renderables as see-through overlays inside a libGDX ModelBatch pass, so
 * the scene gets darker where the shadow's source color is dark. begin stores the camera and
 * RenderContext, turns on alpha blending and turns off depth writes. render chooses the textured
 * program when the material has an ambient texture and the color program otherwise. It then limits
 * drawing with a stencil comparison taken from the renderable's userData and sets saturation,
 * contrast and tint uniforms. end restores blending and depth writes. render and end read fields
 * that begin sets, so begin must come first.
 */
package app.render.shader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.render.shader4.SceneShaderPass;
import app.render.scene.SceneModelRenderer;
import app.ui.editor.EditorScene;
import gfx.attribute.ShadeVersionAttribute;
import gfx.math.vector3.Vector32;

public class ShadowShader implements Shader {

    /**
     * Vertex stage shared by both programs: it passes the first texture coordinate through and
     * transforms a_position by u_world and then by u_projection, which render fills with the
     * camera's combined matrix.
     */
    private static final String vertex = "#ifdef GL_ES                                                                       \n" +
            "    precision highp float;                                                         \n" +
            "#endif                                                                             \n" +
            "attribute vec3 a_position;                                                         \n" +
            "attribute vec3 a_normal;                                                           \n" +
            "attribute vec3 a_tangent;                                                          \n" +
            "attribute vec2 a_texCoord0;                                                        \n" +
            "attribute vec2 a_texCoord1;                                                        \n" +
            "attribute vec2 a_texCoord2;                                                        \n" +
            "attribute vec2 a_texCoord3;                                                        \n" +
            "attribute vec2 a_texCoord4;                                                        \n" +
            "attribute vec2 a_texCoord5;                                                        \n" +
            "attribute vec2 a_texCoord6;                                                        \n" +
            "attribute vec2 a_texCoord7;                                                        \n" +
            "attribute vec2 a_texCoord8;                                                        \n" +
            "attribute vec2 a_texCoord9;                                                        \n" +
            "attribute vec3 a_alignedNormal;                                        \n" +
            "varying vec2 v_texCoords;                                              \n" +
            "uniform mat4 u_world;                                                  \n" +
            "uniform mat4 u_projection;                                             \n" +
            "void main() {                                                          \n" +
            "    v_texCoords = a_texCoord0;                                         \n" +
            "    // world space position                                            \n" +
            "    vec4 worldPos = u_world * vec4(a_position, 1.0);                   \n" +
            "    // finish                                                          \n" +
            "    gl_Position = u_projection * worldPos;                             \n" +
            "}";


    /**
     * Fragment stage for textured shadows. It pulls the texel toward its luminance (the weights
     * sum to 1.0), pushes it away from 0.5 by u_contrast, adds u_luminosity, and writes black with
     * alpha equal to one minus the luminance. With saturation and contrast at 1.35 and no tint, a
     * black texel becomes 0.5 - 0.675 = -0.175, giving alpha 1.175, which is fully opaque. A 0.5
     * gray stays 0.5 and gives alpha 0.5. White becomes 1.175, giving alpha -0.175, which a
     * normalized color buffer clamps to 0.
     */
    private static final String fragment = "#ifdef GL_ES                                                                       \n" +
            "    precision highp float;                                                         \n" +
            "#endif                                                                             \n" +
            "varying vec2 v_texCoords;                                              \n" +
            "uniform sampler2D u_texture;                                           \n" +
            "uniform float u_saturation;                                             \n" +
            "uniform float u_contrast;                                               \n" +
            "uniform vec3 u_luminosity;                                             \n" +
            "void main() {                                                          \n" +
            "    vec3 color = texture2D(u_texture, v_texCoords).rgb;                \n" +
            "    vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);                      \n" +
            "    vec3 AvgLumin = vec3(0.5, 0.5, 0.5);                               \n" +
            "    vec3 intensity = vec3(dot(color, LumCoeff));                       \n" +
            "    vec3 satColor = mix(intensity, color, u_saturation);               \n" +
            "    color = mix(AvgLumin, satColor, u_contrast);                       \n" +
            "    color += u_luminosity;                                             \n" +
            "    gl_FragColor = vec4(vec3(0.0), 1.0 - dot(vec3(0.2125, 0.7154, 0.0721), color));\n" +
            "}                                                                      \n";

    /**
     * Set in begin and read in render for u_projection; it is null until the first begin.
     */
    public Camera camera;

    public final ShaderProgram texturedProgram;
    public final ShaderProgram colorProgram;

    /**
     * Context from the latest begin. render uses its texture binder and cull state, and end
     * restores blending and the depth mask through it, so calling end before any begin throws a
     * NullPointerException.
     */
    public RenderContext renderContext;

    public ShadowShader() {
        // Both programs compile eagerly. A compile failure throws GdxRuntimeException carrying the
        // driver log, and colorProgram is not built if this first program fails.
        texturedProgram = new ShaderProgram(vertex, fragment);

        if (!texturedProgram.isCompiled()) throw new GdxRuntimeException(texturedProgram.getLog());

        // Color program: it runs the same saturation, contrast and tint steps on u_color instead
        // of a texel. It writes the adjusted color itself rather than black, again with alpha
        // equal to one minus its luminance. Only the rgb of u_color feeds the result.
        colorProgram = new ShaderProgram(vertex, "#ifdef GL_ES                                                                       \n" +
                "    precision highp float;                                                         \n" +
                "#endif                                                                             \n" +
                "varying vec2 v_texCoords;                                              \n" +
                "uniform vec4 u_color;                                                  \n" +
                "uniform float u_saturation;                                            \n" +
                "uniform float u_contrast;                                              \n" +
                "uniform vec3 u_luminosity;                                             \n" +
                "void main() {                                                          \n" +
                "    vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);                      \n" +
                "    vec3 AvgLumin = vec3(0.5, 0.5, 0.5);                               \n" +
                "    vec3 intensity = vec3(dot(u_color.rgb, LumCoeff));                 \n" +
                "    vec3 satColor = mix(intensity, u_color.rgb, u_saturation);         \n" +
                "    vec3 finalColor =  mix(AvgLumin, satColor, u_contrast);            \n" +
                "    finalColor += u_luminosity;                                        \n" +
                "    gl_FragColor = vec4(finalColor.rgb, 1.0 - dot(vec3(0.2125, 0.7154, 0.0721), finalColor.rgb));\n" +
                "}                                                                      \n");

        if (!colorProgram.isCompiled()) throw new GdxRuntimeException(colorProgram.getLog());
    }

    @Override
    public void init() {

    }


    @Override
    public void begin(Camera camera, RenderContext context) {
        this.camera = camera;
        this.renderContext = context;

        // Blending by source alpha lets the computed alpha decide how much the shadow darkens what
        // is already in the framebuffer.
        context.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // Depth writes are off so the see-through shadow does not block geometry drawn after it;
        // the depth test is left as the context already has it.
        context.setDepthMask(false);
    }

    /**
     * Both conditions must hold. The id must match exactly (String.equals is case-sensitive), and
     * the material must carry an ambient texture or an ambient color, which render uses as the
     * shadow source.
     */
    @Override
    public boolean canRender(Renderable renderable) {

        // shadow materials are recognised by their id
        return renderable.material.id.equals("Material__Shadow") && (renderable.material.has(TextureAttribute.Ambient) || renderable.material.has(ColorAttribute.Ambient));
    }

    @Override
    public void dispose() {
        texturedProgram.dispose();
        colorProgram.dispose();
    }

    @Override
    public void end() {
        // Undoes the blend and depth-mask changes from begin, so later shaders get opaque drawing
        // with depth writes; blending is switched off, not restored to any earlier value.
        renderContext.setBlending(false, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        renderContext.setDepthMask(true);
    }

    @Override
    public int compareTo(Shader other) {
        // Returning 0 gives this shader no sort preference over any other shader.
        return 0;
    }

    @Override
    public void render(Renderable renderable) {

        // get returns null when an attribute is absent; when both are present, the texture wins
        // over the color.
        final TextureAttribute textureAttribute = (TextureAttribute)renderable.material.get(TextureAttribute.Ambient);
        final ColorAttribute colorAttribute = (ColorAttribute) renderable.material.get(ColorAttribute.Ambient);

        final ShaderProgram program = textureAttribute != null ? texturedProgram : colorProgram;
        // The program is bound for each renderable and released at the end of render, not once in
        // begin.
        program.begin();
        // Culling is off so shadow geometry draws whichever side faces the camera.
        renderContext.setCullFace(GL20.GL_NONE);

        // userData must be a SceneModelRenderer.RenderEntry, or this cast fails. Its stencil setting
        // limits the shadow to pixels whose stencil value, masked by stateMask, equals featureMask.
        SceneModelRenderer.RenderEntry model = (SceneModelRenderer.RenderEntry) renderable.userData;
        SceneShaderPass.StencilSetting ss = model.type;
        // GL_EQUAL passes where (featureMask & stateMask) equals (stencil & stateMask). For
        // example, featureMask 1 with stateMask 3 passes pixels whose stencil is 1 or 5 but not 3.
        // The call only takes effect while GL_STENCIL_TEST is enabled, which this class never
        // switches.
        Gdx.gl.glStencilFunc(GL20.GL_EQUAL, ss.featureMask, ss.stateMask);

        // u_world moves the mesh into world space, and camera.combined maps world space to clip
        // space.
        program.setUniformMatrix("u_world", renderable.worldTransform);
        program.setUniformMatrix("u_projection", camera.combined);

        if (textureAttribute != null) {
            // textureBinder.bind returns the texture unit it picked, and that unit number becomes
            // the sampler value.
            program.setUniformi("u_texture", renderContext.textureBinder.bind(textureAttribute.textureDescription));
        } else if (colorAttribute != null) {
            Color color = colorAttribute.color;
            program.setUniformf("u_color", color.r, color.g, color.b, color.a);
        } else {
            program.setUniformf("u_color", 1, 0f, 0f, 1);
        }

        // Materials whose shade version is at least 30 get fixed saturation and contrast of 1.35.
        // All others, including those without the attribute, take their values from EditorScene.
        // Either branch sets all three adjustment uniforms, which both programs declare, so
        // ShaderProgram's default pedantic mode does not throw on an unknown name.
        if (renderable.material.has(ShadeVersionAttribute.SHADE_VERSION) && ((IntAttribute)renderable.material.get(ShadeVersionAttribute.SHADE_VERSION)).value >= 30){
            program.setUniformf("u_saturation", 1.35f);
            program.setUniformf("u_contrast", 1.35f);
            Vector32 tint = EditorScene.getTint();
            program.setUniformf("u_luminosity", tint.x, tint.y, tint.z );
        }else{
            program.setUniformf("u_saturation", EditorScene.getInstance().maxScale);
            program.setUniformf("u_contrast", EditorScene.getInstance().minScale);
            program.setUniformf("u_luminosity", EditorScene.getTint().x, EditorScene.getTint().y, EditorScene.getTint().z );
        }

        // Draws only this part's range with its own primitive type, so several parts that share
        // one mesh are drawn separately.
        renderable.meshPart.mesh.render(program, renderable.meshPart.primitiveType, renderable.meshPart.offset, renderable.meshPart.size);
        program.end();
    }}
