/*
 * Fills each renderable with the active selection group's colour, using one of two programs chosen
 * by SelectionStyles.maskEnabled. The scaled program pushes every vertex out along its aligned
 * normal by u_scale times its distance to the camera, so with a perspective camera the grown shell
 * keeps a similar on-screen thickness at any distance. The plain program instead pulls every
 * vertex 2 world units toward the camera. begin, render and end each re-read maskEnabled, so it
 * must not change between begin and end, or end would stop a program that was never begun. Each
 * draw is limited by a stencil test built from the entry's feature and state masks.
 */
package app.render.shader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.render.scene.SceneModelRenderer;
import app.graphics.math.Color2;
import d.a.e.a.e.h.d.selection.SelectionStyles;
import d.a.e.a.e.h.d.selection.SelectionStyles.SelectionGroup;
import app.render.shader4.SceneShaderPass;
import app.render.shader4.ValueHolder;

/**
 * This {@link Shader} implementation realizes the outline.
 *
 */
public class SelectionOccluderShader implements Shader
{
	/**
	 * Static scratch matrix shared by all instances; render overwrites it before each use.
	 */
	public static final Matrix3 normalMatrix = new Matrix3();

	public final ShaderProgram scaledProgram;
	public final ShaderProgram plainProgram;

	public RenderContext renderContext;

	public SelectionOccluderShader()
	{
		final String vert = "#ifdef GL_ES                                                                       \n"
			+ "    precision highp float;                                                         \n"
			+ "#endif                                                                             \n"
			+ "attribute vec3 a_position;                                                         \n"
			+ "attribute vec3 a_normal;                                                           \n"
			+ "attribute vec3 a_tangent;                                                          \n"
			+ "attribute vec2 a_texCoord0;                                                        \n"
			+ "attribute vec2 a_texCoord1;                                                        \n"
			+ "attribute vec2 a_texCoord2;                                                        \n"
			+ "attribute vec2 a_texCoord3;                                                        \n"
			+ "attribute vec2 a_texCoord4;                                                        \n"
			+ "attribute vec2 a_texCoord5;                                                        \n"
			+ "attribute vec2 a_texCoord6;                                                        \n"
			+ "attribute vec2 a_texCoord7;                                                        \n"
			+ "attribute vec2 a_texCoord8;                                                        \n"
			+ "attribute vec2 a_texCoord9;                                                        \n"
			+ "attribute vec3 a_alignedNormal;                                        \n"
			+ "uniform mat4 u_world;                                                  \n"
			+ "uniform mat4 u_projection;                                             \n"
			+ "uniform mat3 u_normalTrans;                                            \n"
			+ "uniform float u_scale;                                                 \n"
			+ "uniform vec3 u_camPos;                                                 \n"
			+ "void main() {                                                          \n"
			+ "    vec4 worldPos = u_world * vec4(a_position, 1.0);                   \n"
			// resize the object relative to camera distance
			+ "    worldPos.xyz += u_scale * distance(worldPos.xyz, u_camPos) * (u_normalTrans * normalize(a_alignedNormal));\n"
			+ "    gl_Position = u_projection * worldPos;                             \n"
			+ "}";

		final String frag = "#ifdef GL_ES                                                                       \n"
			+ "    precision highp float;                                                         \n"
			+ "#endif                                                                             \n"
			+ "uniform vec4 u_selectionColor;                                         \n"
			+ "void main() {                                                          \n"
			+ "    gl_FragColor = u_selectionColor;                                   \n"
			+ "}                                                                      \n";

		scaledProgram = new ShaderProgram(vert, frag);
		if (!scaledProgram.isCompiled())
		{
			throw new GdxRuntimeException(scaledProgram.getLog());
		}

		// The plain vertex shader is made by text replacement, so the searched text must match the
		// scaled line in vert exactly; if it differs, replace changes nothing and both programs
		// end up identical. The plain source no longer uses u_scale, u_normalTrans or
		// a_alignedNormal.
		plainProgram = new ShaderProgram(vert.replace("u_scale * distance(worldPos.xyz, u_camPos) * (u_normalTrans * normalize(a_alignedNormal))", "2.0 * normalize(u_camPos - worldPos.xyz)"), frag);
		if (!plainProgram.isCompiled())
		{
			throw new GdxRuntimeException(plainProgram.getLog());
		}
	}

	@Override
	public void init ()
	{
	}

	@Override
	public int compareTo (Shader other)
	{
		return 0;
	}

	@Override
	public boolean canRender (Renderable instance)
	{
		return true;
	}

	@Override
	public void begin (Camera camera, RenderContext context)
	{
		// activeGroup must hold a ValueHolder.ValueBox whose value is a SelectionGroup, or these
		// casts throw.
		SelectionGroup group = (SelectionGroup) ((ValueHolder.ValueBox) SelectionStyles.activeGroup).value;
		Color2 color = group.getColor();

		renderContext = context;

		final ShaderProgram program = (Boolean) ((ValueHolder.ValueBox) SelectionStyles.maskEnabled).value ? scaledProgram : plainProgram;

		program.begin();
		program.setUniformMatrix("u_projection", camera.combined);
		program.setUniformf("u_selectionColor", color.red, color.green, color.blue, color.alpha);
		program.setUniformf("u_camPos", camera.position);
		// u_scale here and u_normalTrans in render are set only for the scaled program, since the
		// plain one does not use them and libGDX's ShaderProgram by default throws when asked to
		// set a uniform it cannot find.
		if ((Boolean) ((ValueHolder.ValueBox) SelectionStyles.maskEnabled).value)
			program.setUniformf("u_scale", group.getScale() * 0.002f);
	}

	@Override
	public void render (Renderable renderable)
	{
		boolean outlineEnabled = (Boolean) ((ValueHolder.ValueBox) SelectionStyles.outlineEnabled).value;
		boolean maskEnabled = (Boolean) ((ValueHolder.ValueBox) SelectionStyles.maskEnabled).value;
		// userData must be a SceneModelRenderer.RenderEntry; its type supplies the stencil
		// reference and mask used below.
		SceneShaderPass.StencilSetting type = ((SceneModelRenderer.RenderEntry)renderable.userData).type;

		// Blended materials are skipped unless the outline flag is on; with it on they are drawn
		// like any other.
		if (!outlineEnabled && renderable.material.has(BlendingAttribute.Type))
		{
			return;
		}

		// Materials with this exact id are never drawn by this shader.
		if (renderable.material.id.equals("Material__Shadow")) return;

		// a mirrored world transformation flips the winding, so cull the front faces instead
		if (!maskEnabled && renderable.worldTransform.det3x3() < 0)
		{
			renderContext.setCullFace(GL20.GL_FRONT);
		}

		// only draw where the stencil matches the entry's feature mask
		Gdx.gl.glStencilFunc(GL20.GL_EQUAL, type.featureMask, type.stateMask);

		final ShaderProgram program = maskEnabled ? scaledProgram : plainProgram;

		program.setUniformMatrix("u_world", renderable.worldTransform.cpy());

		if (maskEnabled)
			program.setUniformMatrix("u_normalTrans", normalMatrix.set(renderable.worldTransform).inv().transpose());

		// Draws the mesh part's range directly through its mesh, using the part's own primitive
		// type, offset and size.
		renderable.meshPart.mesh.render(program, renderable.meshPart.primitiveType, renderable.meshPart.offset, renderable.meshPart.size);

		// Back-face culling is restored after every draw, undoing the front-face switch made for
		// mirrored transforms.
		renderContext.setCullFace(GL20.GL_BACK);
	}

	@Override
	public void end ()
	{
		// Picks the program from the current flag, the same way begin did.
		final ShaderProgram program = (Boolean) ((ValueHolder.ValueBox) SelectionStyles.maskEnabled).value ? scaledProgram : plainProgram;

		program.end();
	}

	@Override
	public void dispose ()
	{
		plainProgram.dispose();
		scaledProgram.dispose();
	}

}
