/*
 * Draws each renderable colored only by its per-vertex a_color, blended smoothly across each
 * primitive, with no texture or lighting. begin stores the camera and binds the program once.
 * render uploads u_world from the renderable and u_projection from the camera's combined matrix,
 * then draws the mesh part. end unbinds the program. render relies on the camera set in begin, so
 * it must run between begin and end. canRender accepts any renderable, so the shader puts no
 * requirement on a mesh's attributes when it is chosen.
 */
package app.render.shader.basic;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class VertexColorShader implements Shader {

    public final ShaderProgram program;
    public Camera camera;

    public VertexColorShader() {
        // The vertex stage only forwards a_color and transforms a_position by u_world and then by
        // u_projection.
        String vertexShader = "#ifdef GL_ES                                                                       \n" +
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
                "attribute vec4 a_color;                                                \n" +
                "varying vec4 v_color;                                                  \n" +
                "uniform mat4 u_world;                                                  \n" +
                "uniform mat4 u_projection;                                             \n" +
                "void main() {                                                          \n" +
                "    vec4 worldPos = u_world * vec4(a_position, 1.0);                   \n" +
                "    v_color = a_color;                                                 \n" +
                "    gl_Position = u_projection * worldPos;                             \n" +
                "}";

        // The fragment stage writes the blended vertex color, alpha included. This class sets no
        // blend state, so the alpha only mixes with the framebuffer if the context already has
        // blending on.
        String fragmentShader = "#ifdef GL_ES                                                                       \n" +
                "    precision highp float;                                                         \n" +
                "#endif                                                                             \n" +
                "varying vec4 v_color;                                                  \n" +
                "uniform sampler2D u_texture;                                           \n" +
                "void main() {                                                          \n" +
                "    gl_FragColor = v_color;                                            \n" +
                "}                                                                      \n";

        program = new ShaderProgram(vertexShader, fragmentShader);

        // A compile failure throws GdxRuntimeException with the driver log.
        if (!program.isCompiled()) throw new GdxRuntimeException(program.getLog());
    }

    @Override
    public void init() {

    }

    @Override
    public int compareTo(Shader other) {
        return 0;
    }

    @Override
    public boolean canRender(Renderable instance) {
        return true;
    }

    @Override
    public void begin(Camera camera, RenderContext context) {
        this.camera = camera;
        // The program stays bound until end, so render calls in between only set uniforms and
        // draw.
        program.begin();
    }

    @Override
    public void render(Renderable renderable) {
        // u_world comes from each renderable, while camera.combined is the same for the whole
        // begin/end span.
        program.setUniformMatrix("u_world", renderable.worldTransform);
        program.setUniformMatrix("u_projection", camera.combined);
        // Each mesh part is drawn with its own primitive type and range, and no blending or depth state is changed here.
        renderable.meshPart.render(program);
    }

    @Override
    public void end() {
        // Must follow begin, which bound this same program.
        program.end();
    }

    @Override
    public void dispose() {
        // Frees the GL program; the shader cannot draw after this.
        program.dispose();
    }
}
