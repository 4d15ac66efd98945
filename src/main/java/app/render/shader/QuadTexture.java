/*
 * Draws a renderable's diffuse texture, tiled across its mesh, with an alpha that fades linearly
 * with each fragment's world-space distance from a centre point. The settings come from a
 * PelleRixData stored as the type of the SceneModelRenderer.RenderEntry in userData, and any other
 * type is skipped. Calls must run as begin, then any number of render calls, then end: begin
 * stores the RenderContext and starts the program, render reads that context, and end stops the
 * program and restores stencil, blending and depth-write state.
 */
package app.render.shader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import app.material.attributes.TextureWrapper;
import app.render.scene.SceneModelRenderer;
import gfx.math.vector2.Vector22;
import gfx.math.vector3.Vector32;
import app.render.shader4.SceneShaderPass;

/**
 * Draws the tiled diffuse texture of renderables carrying a
 * {@link PelleRixData}, fading out with the distance from its centre.
 */
public class QuadTexture implements Shader
{
	/**
	 * Per-entry settings read by render; the constructor hands the GRADIANT_SHADER program
	 * constant to StencilSetting.
	 */
	public static class PelleRixData extends SceneShaderPass.StencilSetting
	{
		/**
		 * Multiplies the mesh texture coordinates, so (4, 2) maps u from 0..1 to 0..4 and v to
		 * 0..2; when null, render leaves the uniform at the value the program last received.
		 */
		public Vector22 tile;
		/**
		 * World-space point the fade is measured from; render reads it without a null check, so it
		 * must be set before a textured entry is drawn.
		 */
		public Vector32 center;
		public float haloSize;
		public boolean isBelow;

		public PelleRixData()
		{
			super(SceneShaderPass.ShaderProgram2.GRADIANT_SHADER);
		}
	}

	/**
	 * Set by begin and used by render and end, so it stays null until the first begin.
	 */
	public RenderContext renderContext;

	public final ShaderProgram program;

	public QuadTexture()
	{
		// Outputs the world-space position as v_position so the fragment shader measures the fade
		// in world units rather than in screen space.
		String vertexSource = "#ifdef GL_ES                                                   \n" + 
				"precision highp float;                                         \n" + 
				"#endif                                                         \n" + 
				"attribute vec4 a_position;                                     \n" + 
				"attribute vec2 a_texCoord0;                                    \n" + 
				"uniform mat4 u_projTrans;                                      \n" + 
				"uniform mat4 u_worldTrans;                                      \n" + 
				"varying vec2 v_texCoords;                                      \n" + 
				"varying vec4 v_position;                                       \n" + 

				"void main() {                                                  \n" + 

				"    v_position = u_worldTrans * a_position;                                   \n" +
				"    v_texCoords = a_texCoord0;                                 \n" +
				"    gl_Position = u_projTrans * v_position;                    \n" +
				"}";

		// Alpha is 1 - d/haloSize, or 0.5 - d/(2*haloSize) when isBelow is 1.0, clamped to 0..1;
		// with haloSize 10 and distance 5 that gives 0.5, or 0.25 below, and both reach zero at
		// distance 10.
		String fragSource = "#ifdef GL_ES                                                   \n" +
				"precision highp float;                                         \n" +
				"#endif                                                         \n" +
				"varying vec2 v_texCoords;                                      \n" +
				"varying vec4 v_position;                                       \n" +
				"uniform sampler2D u_texture;                                   \n" +
				"uniform vec2 tile;                                             \n" +
				"uniform vec3 center;                                           \n" +
				"uniform float haloSize;                                        \n" +
				"uniform float isBelow;                                         \n" +

				"void main() {                                                  \n" +
				"    vec3 pos = vec3(v_position);                               \n" +
				"    vec2 phase = vec2(v_texCoords.x,v_texCoords.y) * tile;     \n" +
				"    float alpha;                                               \n" +
				"    if ( isBelow == 1.0){                                      \n" +
				"         alpha = 0.5 - (distance(pos,center)/(haloSize*2.0));  \n" +
				"    }else{                                                     \n" + 
				"        alpha = 1.0 - (distance(pos,center)/haloSize);         \n" + 
				"    }                                                          \n" +
				"    alpha = clamp(alpha,0.0,1.0);                              \n" + 
				"    gl_FragColor = vec4(texture2D(u_texture,phase).rgb,alpha); \n" + 
				"}";

		program = new ShaderProgram(vertexSource, fragSource);
	}

	@Override
	public void begin(Camera camera, RenderContext context) {
		this.renderContext = context;
		program.begin();
		renderContext.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		renderContext.setCullFace(GL20.GL_BACK);
		// Fragments are tested against existing depth but, with the depth mask off below, leave
		// the depth buffer unchanged, so the faded surface never hides geometry drawn after it.
		renderContext.setDepthTest(GL20.GL_LEQUAL);

		Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
		renderContext.setDepthMask(false);

		program.setUniformMatrix("u_projTrans", camera.combined);
	}

	@Override
	public void render(Renderable renderable) {

		// userData must be a SceneModelRenderer.RenderEntry, or the cast throws.
		SceneModelRenderer.RenderEntry entry = (SceneModelRenderer.RenderEntry) renderable.userData;
		SceneShaderPass.StencilSetting data = entry.type;

		if (data instanceof PelleRixData) {
			PelleRixData gridData = (PelleRixData) data;
			// The diffuse attribute is cast to TextureWrapper, which throws for any other
			// attribute class; with no diffuse attribute nothing is drawn.
			TextureWrapper texture = (TextureWrapper) renderable.material.get(TextureAttribute.Diffuse);
			if (texture != null) {
				int unit = renderContext.textureBinder.bind(texture.textureDescription);
				program.setUniformi("u_texture", unit);
				Vector22 tile = gridData.tile;
				if (tile != null) {
					program.setUniformf("tile", tile.x, tile.y);
				}
				// The shader compares isBelow with 1.0, so the flag is sent as exactly 1.0 or 0.0.
				program.setUniformf("isBelow", gridData.isBelow ? 1.0f : 0.0f);
				program.setUniformf("haloSize", gridData.haloSize);

				Vector32 center = gridData.center;
				program.setUniformf("center", center.x, center.y, center.z);

				program.setUniformi("u_texture", unit);
				program.setUniformMatrix("u_worldTrans", renderable.worldTransform);
				renderable.meshPart.render(program);
			}
		}
	}

	@Override
	public void end() {

		program.end();

		// Stencil testing is enabled, blending disabled and depth writes turned back on, whatever
		// their state was before begin.
		Gdx.gl.glEnable(GL20.GL_STENCIL_TEST);
		renderContext.setBlending(false, 0, 0);
		renderContext.setDepthMask(true);
	}

	@Override
	public void dispose() {
		program.dispose();
	}

	@Override
	public boolean canRender(Renderable instance) {
		return true;
	}

	@Override
	public int compareTo(Shader other) {
		return 0;
	}

	@Override
	public void init() {
	}
}
