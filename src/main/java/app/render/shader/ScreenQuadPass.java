/*
 * Writes depth, but no colour, over the whole window wherever a bound texture's red channel is at
 * most 0.5. init reads the window size from ShaderUtils.getCamera(), compiles the program and
 * builds a six-vertex quad with a matching orthographic projection; resize rebuilds both.
 * setEnabled ignores its argument and performs the draw each time it is called while texture is
 * set. init must run before setEnabled or resize, since both use quadMesh.
 */
package app.render.shader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.editor.controller.ViewLifecycle;
import shader.defaults.ShaderUtils;
import app.editor.factory.ScreenSize;

/**
 * The {@link ScreenQuadPass} class renders a full window quad
 * with the bound texture and colour writes disabled, so that only
 * the depth of the pixels kept by the pixel shader is written.
 */
public class ScreenQuadPass implements ViewLifecycle
{
	public Mesh quadMesh;
	public Matrix4 projection;
	/**
	 * Assigned from outside; while it is null setEnabled draws nothing.
	 */
	public Texture texture;
	public ShaderProgram program;
	private final static int NUMBER_OF_VERTICES = 6;
	/**
	 * Three position floats plus two texture-coordinate floats per vertex, matching the mesh
	 * attributes built in init.
	 */
	private final static int VERTEX_SIZE = 3 + 2;

	/**
	 * Fills the given mesh with two triangles covering the given
	 * rectangle at depth {@code sign}, with texture coordinates
	 * running from 0 to 1.
	 */
	public static void setQuadVertices(final Mesh mesh, float x, float y, float width, float height, float sign)
	{
		// Six vertices of five floats give 30 entries in x, y, z, u, v order; for (0, 0, 800, 600,
		// 0) the first vertex is (0, 600, 0, 0, 1), the corner at y + height with v = 1.
		float[] vertices = new float[(NUMBER_OF_VERTICES * VERTEX_SIZE)];
		int idx = 0;
		// Triangles are (x, y+h), (x+w, y+h), (x, y) and then (x+w, y+h), (x+w, y), (x, y), so the
		// two share the diagonal from (x+w, y+h) to (x, y).
		vertices[(idx++)] = x;
		vertices[(idx++)] = y + height;
		vertices[(idx++)] = sign;
		vertices[(idx++)] = 0.0F;
		vertices[(idx++)] = 1.0F;
		vertices[(idx++)] = x + width;
		vertices[(idx++)] = y + height;
		vertices[(idx++)] = sign;
		vertices[(idx++)] = 1.0F;
		vertices[(idx++)] = 1.0F;
		vertices[(idx++)] = x;
		vertices[(idx++)] = y;
		vertices[(idx++)] = sign;
		vertices[(idx++)] = 0.0F;
		vertices[(idx++)] = 0.0F;
		vertices[(idx++)] = x + width;
		vertices[(idx++)] = y + height;
		vertices[(idx++)] = sign;
		vertices[(idx++)] = 1.0F;
		vertices[(idx++)] = 1.0F;
		vertices[(idx++)] = x + width;
		vertices[(idx++)] = y;
		vertices[(idx++)] = sign;
		vertices[(idx++)] = 1.0F;
		vertices[(idx++)] = 0.0F;
		vertices[(idx++)] = x;
		vertices[(idx++)] = y;
		vertices[(idx++)] = sign;
		vertices[(idx++)] = 0.0F;
		vertices[(idx++)] = 0.0F;
		mesh.setVertices(vertices);
	}

	@Override
	public void init()
	{
		// The camera object must also be a ScreenSize, or the cast throws.
		ScreenSize screenSize = (ScreenSize) ShaderUtils.getCamera();
		float w = screenSize.getWidth();
		float h = screenSize.getHeight();
		final String vert = "#ifdef GL_ES                                                                       \n"
			+ "precision highp float;                                                             \n"
			+ "#endif                                                                             \n"
			+ "attribute vec4 a_position;                                                         \n"
			+ "attribute vec2 a_texCoord0;                                                        \n"
			+ "uniform mat4 u_projTrans;                                                          \n"
			+ "varying vec2 v_texCoords;                                                          \n"
			+ "void main() {                                                                      \n"
			+ "    v_texCoords = a_texCoord0;                                                     \n"
			+ "    gl_Position = u_projTrans * a_position;                                        \n"
			+ "}                                                                                  \n";

		// Texels with red above 0.5 are discarded and keep their old depth; red 0.8 is discarded,
		// while red 0.2 passes and writes depth, its white colour being masked off in setEnabled.
		final String frag = "#ifdef GL_ES                                                                       \n"
			+ "precision highp float;                                                             \n"
			+ "#endif                                                                             \n"
			+ "varying vec2 v_texCoords;                                                          \n"
			+ "uniform sampler2D u_texture;                                                       \n"

			+ "void main() {                                                                      \n"

			+ "        vec3 color = texture2D(u_texture, v_texCoords).rgb;                        \n"
			+ "        if (color.x > 0.5)                                                         \n"
			+ "            discard;                                                               \n"
			+ "        else                                                                       \n"
			+ "            gl_FragColor = vec4(1.0, 1.0, 1.0, 1.0);                               \n"
			+ "}                                                                                  \n";

		program = new ShaderProgram(vert, frag);

		// Compile errors surface here with the shader log instead of failing later at draw time.
		if (!program.isCompiled())
			throw new GdxRuntimeException(program.getLog());

		quadMesh = new Mesh(true, NUMBER_OF_VERTICES, 0/* no indices */, new VertexAttribute(Usage.Position, 3,
				"a_position"), new VertexAttribute(
					Usage.TextureCoordinates, 2, "a_texCoord0"));

		setQuadVertices(quadMesh, 0, 0, w, h, 0);

		projection = new Matrix4();
		projection.setToOrtho2D(0, 0, w, h);
	}

	@Override
	public void setEnabled(boolean condtion)
	{
		if (texture != null)
		{
			Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);

			// With all colour channels masked the pass only changes depth; afterwards the mask is
			// set to all true whatever it was before, and depth testing stays enabled.
			Gdx.gl20.glColorMask(false, false, false, false);
			texture.bind(0);
			program.begin();
			program.setUniformMatrix("u_projTrans", projection);
			program.setUniformi("u_texture", 0);
			// Drawn as a triangle fan, the six vertices fan out from the first as (0,1,2),
			// (0,2,3), (0,3,4) and (0,4,5), which together still cover the whole rectangle.
			quadMesh.render(program, GL20.GL_TRIANGLE_FAN);
			program.end();
			Gdx.gl20.glColorMask(true, true, true, true);
		}
	}

	@Override
	public void show()
	{
	}

	@Override
	public void hide2()
	{
	}

	@Override
	public void pause()
	{
	}

	@Override
	public void resume()
	{
	}

	@Override
	public void update2()
	{
	}

	@Override
	public void resize(int width, int height)
	{
		// quadMesh must already exist from init; only the projection is created here if missing.
		setQuadVertices(quadMesh, 0, 0, width, height, 0);
		if (projection == null)
			projection = new Matrix4();

		projection.setToOrtho2D(0, 0, width, height);
	}

	@Override
	public void clear()
	{
	}

	@Override
	public void dispose3()
	{
	}
}
