/*
 * Draws every renderable it gets as GL_POINTS in one flat color and size, both read from the
 * shared pointData on each render call. begin binds the program and uploads the camera's combined
 * matrix once. render sets only the color and size before drawing, and end unbinds, so render must
 * run between begin and end. canRender accepts any renderable.
 */
package app.render.shader.basic;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.render.stencil.background.BackgroundPass.BackgroundPointCloudState;

public class PointShader implements Shader {

    /**
     * Final and created with the shader, so callers change its pointCloud color and pointSize in
     * place, and each render reads the current values.
     */
    public final BackgroundPointCloudState pointData = new BackgroundPointCloudState();
    public final ShaderProgram program;

    public PointShader(){
        // a_position is a vec4 multiplied directly by u_projection with no world transform, so the
        // renderable's worldTransform has no effect. gl_PointSize sets each point's size in
        // pixels.
        String vertexShader = "precision mediump float;                                       \n" +
                "attribute vec4 a_position;                             \n" +
                "uniform mat4 u_projection;                             \n" +
                "uniform vec4 u_color;                                  \n" +
                "uniform float u_pointSize;                             \n" +
                "varying vec4 v_color;                                  \n" +
                "void main() {                                          \n" +
                " v_color = u_color;                                    \n" +
                " gl_Position = u_projection * a_position;              \n" +
                " gl_PointSize = u_pointSize;                           \n" +
                "}                                                      \n";

        String fragmentShader = "precision mediump float;                                       \n" +
                "varying vec4 v_color;                                  \n" +
                "void main() {                                          \n" +
                "  gl_FragColor = v_color;                              \n" +
                "}                                                      \n";

        program = new ShaderProgram(vertexShader, fragmentShader);

        // A compile failure throws with the driver log.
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
        program.begin();
        // The matrix is uploaded once per begin, so a camera change during a batch is not seen
        // until the next begin.
        program.setUniformMatrix("u_projection", camera.combined);
    }

    @Override
    public void render(Renderable renderable) {

        program.setUniformf("u_color", pointData.pointCloud.red, pointData.pointCloud.green, pointData.pointCloud.blue, pointData.pointCloud.alpha);
        program.setUniformf("u_pointSize", pointData.pointSize);
        // This overload draws all of the mesh's indices, or its vertices when it has no indices,
        // as points; the mesh part's own primitive type, offset and size are ignored.
        renderable.meshPart.mesh.render(program, GL20.GL_POINTS);
    }

    @Override
    public void end() {
        program.end();
    }

    @Override
    public void dispose() {

    }
}
