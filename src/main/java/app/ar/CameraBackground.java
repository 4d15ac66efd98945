/*
 * Draws the camera image as a quad textured from an external OES texture. The constructor creates
 * the shader, the GL texture whose id ArController hands to ARCore, an orthographic camera the
 * size of the screen, and a quad whose positions are all zero. updateTransform must then run after
 * width and height are set, to give the quad its real size and rotation, and draw renders it each
 * frame. All of these make GL calls, so they need a current GL context.
 */
package app.ar;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

public class CameraBackground implements Disposable {

    public final Mesh mesh;
    public final ShaderProgram shader;
    public final Camera camera;
    /**
     * A single GL texture name, filled by glGenTextures in the constructor.
     */
    public final int[] textureId = new int[1];
    public int height; // Width and height in screen pixels
    public int width;

    public CameraBackground() {

        // The camera image is sampled from an external OES texture
        String fragmentShader = "#extension GL_OES_EGL_image_external : require\n" +
                "uniform samplerExternalOES texture;\n" +
                "varying highp vec2 varTexCoordinate;\n" +
                "void main()                 \n" +
                "{                           \n" +
                "  gl_FragColor = texture2D(texture, varTexCoordinate);    \n" +
                "}";

        // Positions are multiplied by the orthographic camera's combined matrix, so quad
        // coordinates are screen pixels around the origin.
        String vertexShader = "attribute highp vec4 a_position; \n" +
                "attribute highp vec2 a_texCoord0;" +
                "uniform highp mat4 camTransform;" +
                "varying highp vec2 varTexCoordinate;" +
                "void main() \n" +
                "{ \n" +
                " gl_Position = camTransform * a_position; \n" +
                " varTexCoordinate = a_texCoord0;\n" +
                "} \n";

        shader = new ShaderProgram(vertexShader, fragmentShader);

        // Camera images are bound on the GL_TEXTURE_EXTERNAL_OES target rather than GL_TEXTURE_2D.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glGenTextures(1, textureId, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId[0]);

        // The viewport equals the screen and is centred on the origin, so a screen-sized quad
        // centred there fills it.
        camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        mesh = new Mesh(
                true, // is static
                4, 6, // nb vertexCount, nb indicesCount
                VertexAttribute.Position(), VertexAttribute.TexCoords(0));

        // Each vertex is x, y, z then u, v; positions stay zero until updateTransform sets the
        // size.
        float[] quadVertices = new float[]{
                0, 0, 0, 0, 1, // vertex 0 : bottom left
                0, 0, 0, 1, 1, // vertex 1 bottom right
                0, 0, 0, 1, 0, // vertex 2 top right
                0, 0, 0, 0, 0  // vertex 3 top left
        };
        mesh.setVertices(quadVertices);

        // The triangles 0-1-2 and 2-3-0 make up the quad.
        short[] quadIndices = new short[]{0, 1, 2, 2, 3, 0};
        mesh.setIndices(quadIndices);
    }

    public void draw() {
        // Bind the external texture
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId[0]);

        shader.begin();

        // combined is the matrix that the last camera.update computed.
        shader.setUniformMatrix("camTransform", camera.combined);

        mesh.render(shader, GL20.GL_TRIANGLES);

        shader.end();
    }

    public void updateTransform(boolean sensorLandscape, boolean flipY) {

        // Quad centered on the origin
        int halfWidth = -width / 2;
        // These hold minus half the size: for width 1920, x runs from -960 to -960 + 1920 = 960,
        // and integer division drops half a pixel on odd sizes.
        int halfHeight = -height / 2;

        float[] quadVertices = new float[]{
                halfWidth, halfHeight, 0, 0, 1, // vertex 0 : bottom left
                halfWidth + width, halfHeight, 0, 1, 1, // vertex 1 bottom right
                halfWidth + width, halfHeight + height, 0, 1, 0, // vertex 2 top right
                halfWidth, halfHeight + height, 0, 0, 0  // vertex 3 top left
        };
        mesh.setVertices(quadVertices);

        // Rotate the quad to match the camera image orientation
        Matrix4 transform = new Matrix4();

        // A -90 degree turn about Z makes the quad's width run vertically, which is why
        // ArController swaps width and height when it compares them with the screen.
        if (sensorLandscape) {
            transform.rotate(Vector3.Z, -90);  // Right rotate (clock wise)
        }
        if (flipY) {
            transform.rotate(Vector3.Z, 180);  // Upside down
        }

        // The rotation is written into the stored vertices; setVertices above rewrites them first,
        // so turns do not build up across calls.
        mesh.transform(transform);

        // Refreshes combined for draw.
        camera.update();
    }

    @Override
    public void dispose() {
        shader.dispose();
        mesh.dispose();
        // Deletes the texture that ArController gave to the session as well.
        GLES20.glDeleteTextures(1, textureId, 0);
    }
}
