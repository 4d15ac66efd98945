/*
 * Draws the colour texture of its own frame buffer over the whole window and tints the rim of the
 * covered area with the colour of SELECTION_GROUP_1. The constructor sizes the frame buffer, the
 * quad mesh and the orthographic matrix (taken from a SpriteBatch) once, from the window size read
 * through ShaderUtils.getCamera(). begin binds the frame buffer texture to unit 0 and starts the
 * program, render ignores its renderable and draws the full quad each time it is called, and end
 * stops the program.
 */
package app.render.shader;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

import shader.defaults.ShaderUtils;
import app.editor.factory.ScreenSize;
import app.graphics.math.Color2;
import d.a.e.a.e.h.d.selection.SelectionStyles.SelectionGroup;

/**
 * The {@link SelectionOutlineShader} class draws the colour buffer
 * of its frame buffer as a full window quad and tints the edges of
 * the selected area with the selection colour.
 *
 */
public class SelectionOutlineShader implements Shader
{
	public final ShaderProgram program;
	public final Mesh mesh;
	/**
	 * Used only for its projection matrix, which maps pixel coordinates of the frame buffer's size
	 * onto the screen.
	 */
	public final SpriteBatch spriteBatch;
	/**
	 * Not final; dispose checks it for null before releasing it.
	 */
	public FrameBuffer frameBuffer;

	public SelectionOutlineShader ()
	{
		final ScreenSize screenSize = (ScreenSize) ShaderUtils.getCamera();
		int width = (int) screenSize.getWidth();
		int height = (int) screenSize.getHeight();

		// RGBA8888 keeps the alpha channel that the fragment shader reads for coverage; the last
		// argument adds a depth attachment.
		frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, true);
		// Linear filtering blends neighbouring texels for the offset samples taken in the fragment
		// shader.
		frameBuffer.getColorBufferTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		spriteBatch = new SpriteBatch();
		spriteBatch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);

		mesh = new Mesh(true, 6, 0,
				new VertexAttribute(Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE),
				new VertexAttribute(Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE+"0"));

		// Same 30-float quad layout that ScreenQuadPass uses, drawn here as plain triangles.
		ScreenQuadPass.setQuadVertices(mesh, 0, 0, width, height, 0);

		final String vert = "#ifdef GL_ES                                                               \n"
			+ "precision highp float;                                                     \n"
			+ "#endif                                                                     \n"
			+ "attribute vec4 a_position;                                                 \n"
			+ "attribute vec4 a_color;                                                    \n"
			+ "attribute vec2 a_texCoord0;                                                \n"
			+ "uniform mat4 u_projTrans;                                                  \n"
			+ "varying vec4 v_color;                                                      \n"
			+ "varying vec2 v_texCoords;                                                  \n"
			+ "void main() {                                                              \n"
			+ "    v_color = a_color;                                                     \n"
			+ "    v_texCoords = a_texCoord0;                                             \n"
			+ "    gl_Position = u_projTrans * a_position;                                \n"
			+ "}                                                                          \n";
		// A pixel counts as covered when its alpha exceeds 0.5; the four samples 0.003 texture
		// units left, right, down and up (3 pixels at a width of 1000) give the edge strength as
		// the larger absolute alpha difference along x or y.
		final String frag = "#ifdef GL_ES                                                               \n"
			+ "precision highp float;                                                     \n"
			+ "#endif                                                                     \n"
			+ "varying vec4 v_color;                                                      \n"
			+ "varying vec2 v_texCoords;                                                  \n"
			+ "uniform sampler2D u_texture;                                               \n"
			+ "uniform vec4 u_selection_color;                                            \n"
			+ "vec3 selectionEffect(vec3 color) {                                         \n"
			+ "    float a = texture2D(u_texture, v_texCoords).a > 0.5 ? 1.0 : 0.0;       \n"
			+ "    vec4 c1 = texture2D(u_texture, v_texCoords - vec2(0.003, 0.0));        \n"
			+ "    vec4 c2 = texture2D(u_texture, v_texCoords + vec2(0.003, 0.0));        \n"
			+ "    vec4 c3 = texture2D(u_texture, v_texCoords - vec2(0.0, 0.003));        \n"
			+ "    vec4 c4 = texture2D(u_texture, v_texCoords + vec2(0.0, 0.003));        \n"
			+ "    vec2 sobel = vec2(-(c1.w - c2.w), c3.w - c4.w);                        \n"
			+ "    float sobeli = max(abs(sobel.x), abs(sobel.y));                        \n"
			+ "    vec3 selColor = mix(color,u_selection_color.xyz, sobeli);              \n"
			+ "    return mix(color, selColor, a);                                        \n"
			+ "}                                                                          \n"
			+ "void main() {                                                              \n"
			+ "    vec4 color = texture2D(u_texture, v_texCoords);                        \n"
			+ "    color.rgb = selectionEffect(color.rgb);                                \n"
			+ "    gl_FragColor = vec4(color.rgb, 1.0);                                   \n"
			+ "}                                                                          \n";
		program = new ShaderProgram(vert, frag);

		// Compile errors surface here with the shader log.
		if (!program.isCompiled())
			throw new GdxRuntimeException(program.getLog());
	}

	@Override
	public void init() {
	}

	@Override
	public int compareTo (Shader other) {
		return 0;
	}

	@Override
	public boolean canRender (Renderable instance) {
		return true;
	}

	@Override
	public void begin (Camera camera, RenderContext context) {
		// Unit 0 matches the u_texture value set in render.
		frameBuffer.getColorBufferTexture().bind(0);
		program.begin();
	}

	@Override
	public void render (Renderable renderable) {
		// Uniforms are set on each render call, which must come between begin and end while the
		// program is active.
		program.setUniformMatrix("u_projTrans", spriteBatch.getProjectionMatrix());
		// The tint always comes from SELECTION_GROUP_1, not from the active group.
		Color2 color = SelectionGroup.SELECTION_GROUP_1.getColor();

		program.setUniformi("u_texture", 0);
		program.setUniformf("u_selection_color",  color.red, color.green, color.blue, color.alpha);
		// For a covered pixel whose left neighbour has alpha 0 and whose other three neighbours
		// have alpha 1, the edge strength is 1 and the pixel takes the selection colour; fully
		// covered interiors get 0 and keep their colour, and uncovered pixels are left unchanged.
		// Output alpha is always 1.
		mesh.render(program, GL20.GL_TRIANGLES);
	}

	@Override
	public void end () {
		program.end();
	}

	@Override
	public void dispose () {
		// Releases the frame buffer, batch, mesh and program; the shader cannot draw afterwards.
		if (frameBuffer != null)
			frameBuffer.dispose();

		spriteBatch.dispose();
		mesh.dispose();
		program.dispose();
	}

}
