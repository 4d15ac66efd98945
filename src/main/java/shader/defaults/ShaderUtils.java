/*
 * Holds static helpers for a libGDX renderer: GLSL vertex and fragment programs built as Java
 * strings, plus small utilities for frame capture, vertex attribute lists, a platform check,
 * registry-based object creation, logging, sorting and placeholder formatting. The optional parts
 * of each shader are switched by preprocessor flags such as diffuseTextureFlag, so they appear
 * only when the matching #define lines come before the returned text. The fragment getters also
 * take caller-supplied textureCode and lightCode and splice them in at fixed points. The vertex
 * programs write v_position, v_normal and per-texture UV varyings that the fragment programs read
 * under the same names and the same flag guards. The static context field is shared state read by
 * getCamera, instantiate and log, so it has to be assigned before any of them runs.
 */
package shader.defaults;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;

import app.collections.InnerArray;
import app.editor.factory.FactoryRegistry;
import app.feature.Marker;
import app.feature.Registry;
import model.data.VertexAttribute2;
import shader.texture.TextureShaderFragments;

import java.nio.ByteBuffer;
import java.util.Comparator;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static, so the class is used without creating instances. Its mutable state is
 * the public context registry and the initialized flag; any caller can read or change them, and no
 * synchronization surrounds either.
 */
public class ShaderUtils {

	public static boolean initialized;

	/**
	 * Registry shared by getCamera, instantiate and log; it must be assigned before any of them
	 * runs. instantiate only needs its factories lookup, but getCamera and log cast it to
	 * FactoryRegistry, so for them it must be that subtype or a ClassCastException follows. A null
	 * value makes getCamera and instantiate throw NullPointerException on field access and makes
	 * log fail in requireNonNull.
	 */
	public static Registry context;

	/**
	 * Tests a float against an absolute tolerance rather than a relative one, so the answer does
	 * not scale with the size of the values that produced n. The bound is far below the spacing of
	 * floats near 1.0, which is about 1.19e-7, so a difference such as 1.0f - 0.9999999f still
	 * counts as non-zero. Only exact zeros and magnitudes this small pass. NaN always yields
	 * false, because every comparison with NaN is false.
	 */
	public static boolean isZero(float n) {
		// Worked: isZero(0f), isZero(-0f) and isZero(1e-15f) are true because their absolute
		// values are at most the bound, while isZero(1e-13f) is false. Math.abs removes the sign,
		// so positive and negative inputs are treated alike, and both infinities fail the test.
		return Math.abs(n) <= 0.00000000000001f;
	}

	/**
	 * Returns a GLSL vertex program whose optional inputs and outputs depend on #ifdef flags. The
	 * fixed outputs are fed only by a_position and a_normal; tangentFlag adds v_tangent, and each
	 * texture flag adds its UV transform uniform and its UV varying. The flag names and varying
	 * names match those the fragment getters below read, so both stages must be compiled with the
	 * same #define lines for their varyings to line up. Every attribute, including a_tangent and
	 * the ten texture coordinates, is declared whatever flags are set.
	 */
	public static String getVertexShaderFull() {
		// Order inside main matters. TextureShaderFragments.texCoordPrelude comes first, followed
		// by the per-texture fragments in a fixed order: diffuse, specular, shininess, normal,
		// bump, ambient, emissive and alpha mask. All of them run before the position math, so
		// nothing they compute can depend on worldPos. The vertex then goes to world space through
		// u_worldTrans. v_position keeps that world-space point, which the fragment stage
		// subtracts from u_cameraPosition, and gl_Position projects the same point with
		// u_projViewTrans. v_normal and v_tangent leave this stage unnormalized; the fragment
		// getNormal variants normalize them.
		return "#ifdef GL_ES                                                                       \n"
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
				+ "uniform mat4 u_worldTrans;                                                         \n"
				+ "uniform mat4 u_projViewTrans;                                                      \n"
				+ "uniform mat4 u_viewTrans;                                                          \n"
				+ "uniform mat4 u_viewWorldTrans;                                                     \n"
				+ "uniform mat3 u_normalMatrix;                                                       \n"
				+ "uniform vec3 u_cameraDirection;        \n"
				+ "uniform vec3 u_cameraUp;                      \n"
				+ "#ifdef textureRotationFlag                                                         \n"
				+ "   uniform mat3 u_textureRotation;                                         \n"
				+ "#endif                                                                     \n"
				+ "#ifdef diffuseTextureFlag                                                          \n"
				+ "    uniform vec4 u_diffuseUVTransform;                                             \n"
				+ "#endif                                                                             \n"
				+ "#ifdef specularTextureFlag                                                         \n"
				+ "    uniform vec4 u_specularUVTransform;                                            \n"
				+ "#endif                                                                             \n"
				+ "#ifdef shininessTextureFlag                                                        \n"
				+ "    uniform vec4 u_shininessUVTransform;                                           \n"
				+ "#endif                                                                             \n"
				+ "#ifdef normalTextureFlag                                                           \n"
				+ "    uniform vec4 u_normalUVTransform;                                              \n"
				+ "#endif                                                                             \n"
				+ "#ifdef bumpTextureFlag                                                     \n"
				+ "    uniform vec4 u_secondNormalUVTransform;                                \n"
				+ "#endif                                                                     \n"
				+ "#ifdef emissiveTextureFlag                                                         \n"
				+ "    uniform vec4 u_emissiveUVTransform;                                            \n"
				+ "#endif                                                                             \n"
				+ "#ifdef alphaMaskFlag                                                               \n"
				+ "    uniform vec4 u_alphaMaskUVTransform;                                           \n"
				+ "#endif                                                                             \n"
				+ "varying vec3 v_position;                      \n"
				+ "varying vec3 v_normal;                          \n"
				+ "#ifdef tangentFlag                                                                 \n"
				+ "    varying vec3 v_tangent;                                                        \n"
				+ "#endif                                                                             \n"
				+ "#ifdef diffuseTextureFlag                                                          \n"
				+ "    varying vec2 v_diffuseUV;                                                      \n"
				+ "#endif                                                                             \n"
				+ "#ifdef specularTextureFlag                                                         \n"
				+ "    varying vec2 v_specularUV;                                                     \n"
				+ "#endif                                                                             \n"
				+ "#ifdef shininessTextureFlag                                                        \n"
				+ "    varying vec2 v_shininessUV;                                                    \n"
				+ "#endif                                                                             \n"
				+ "#ifdef normalTextureFlag                                                           \n"
				+ "    varying vec2 v_normalUV;                                                       \n"
				+ "#endif                                                                             \n"
				+ "#ifdef bumpTextureFlag                                                     \n"
				+ "    varying vec2 v_secondNormalUV;                                                 \n"
				+ "#endif                                                                             \n"
				+ "#ifdef ambientTextureFlag                                                          \n"
				+ "    varying vec2 v_ambientUV;                                                      \n"
				+ "#endif                                                                             \n"
				+ "#ifdef emissiveTextureFlag                                                         \n"
				+ "    varying vec2 v_emissiveUV;                                                     \n"
				+ "#endif                                                                             \n"
				+ "#ifdef alphaMaskFlag                                                               \n"
				+ "    varying vec2 v_alphaMaskUV;                                                    \n"
				+ "#endif                                                                             \n"
				+ "void main() {                                                                  \n"
				+ TextureShaderFragments.texCoordPrelude + TextureShaderFragments.diffuseTextureCode
				+ TextureShaderFragments.specularTextureCode + TextureShaderFragments.shininessTextureCode
				+ TextureShaderFragments.normalTextureCode + TextureShaderFragments.bumpTextureCode
				+ TextureShaderFragments.ambientTextureCode + TextureShaderFragments.emissiveTextureCode
				+ TextureShaderFragments.alphaMaskTextureCode
				+ "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);                      \n"
				+ "    v_position = worldPos.xyz;                                                 \n"
				+ "    vec4 viewPos = u_projViewTrans * worldPos;                                 \n"
				+ "    v_normal = u_normalMatrix * a_normal;                                      \n"
				+ "    #if defined(tangentFlag)                                                   \n"
				+ "        v_tangent = u_normalMatrix * a_tangent;                                \n"
				+ "    #endif                                                                     \n"
				+ "    gl_Position = u_projViewTrans * worldPos;                                  \n"
				+ "}";
	}

	/**
	 * Vertex program for the reflection path. It has the same attributes and world transform as
	 * getVertexShaderFull, but it declares no tangent varying, no normal or bump UV uniforms and
	 * no normal or bump varyings, and it leaves TextureShaderFragments.normalTextureCode and
	 * bumpTextureCode out of main. A fragment program compiled with tangentFlag, normalTextureFlag
	 * or bumpTextureFlag reads varyings this stage never declares, so it should be paired only
	 * with fragment code built without those flags. The remaining varyings keep the names and
	 * guards of the full version.
	 */
	public static String getVertexShaderReflection() {
		// The splice order matches getVertexShaderFull without the normal and bump fragments:
		// prelude, diffuse, specular, shininess, ambient, emissive, alpha mask. v_normal is
		// a_normal times u_normalMatrix with no normalization. gl_Position projects the
		// world-space point with u_projViewTrans, so a fragment stage reading v_position gets
		// world coordinates, not screen coordinates.
		return "#ifdef GL_ES                                                                       \n"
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
				+ "uniform mat4 u_worldTrans;                                                         \n"
				+ "uniform mat4 u_projViewTrans;                                                      \n"
				+ "uniform mat4 u_viewTrans;                                                          \n"
				+ "uniform mat4 u_viewWorldTrans;                                                     \n"
				+ "uniform mat3 u_normalMatrix;                                                       \n"
				+ "uniform vec3 u_cameraDirection;        \n"
				+ "uniform vec3 u_cameraUp;                      \n"
				+ "#ifdef textureRotationFlag                                                         \n"
				+ "   uniform mat3 u_textureRotation;                                         \n"
				+ "#endif                                                                     \n"
				+ "#ifdef diffuseTextureFlag                                                          \n"
				+ "    uniform vec4 u_diffuseUVTransform;                                             \n"
				+ "#endif                                                                             \n"
				+ "#ifdef specularTextureFlag                                                         \n"
				+ "    uniform vec4 u_specularUVTransform;                                            \n"
				+ "#endif                                                                             \n"
				+ "#ifdef shininessTextureFlag                                                        \n"
				+ "    uniform vec4 u_shininessUVTransform;                                           \n"
				+ "#endif                                                                             \n"
				+ "#ifdef emissiveTextureFlag                                                         \n"
				+ "    uniform vec4 u_emissiveUVTransform;                                            \n"
				+ "#endif                                                                             \n"
				+ "#ifdef alphaMaskFlag                                                               \n"
				+ "    uniform vec4 u_alphaMaskUVTransform;                                           \n"
				+ "#endif                                                                             \n"
				+ "varying vec3 v_position;                      \n"
				+ "varying vec3 v_normal;                          \n"
				+ "#ifdef diffuseTextureFlag                                                          \n"
				+ "    varying vec2 v_diffuseUV;                                                      \n"
				+ "#endif                                                                             \n"
				+ "#ifdef specularTextureFlag                                                         \n"
				+ "    varying vec2 v_specularUV;                                                     \n"
				+ "#endif                                                                             \n"
				+ "#ifdef shininessTextureFlag                                                        \n"
				+ "    varying vec2 v_shininessUV;                                                    \n"
				+ "#endif                                                                             \n"
				+ "#ifdef ambientTextureFlag                                                          \n"
				+ "    varying vec2 v_ambientUV;                                                      \n"
				+ "#endif                                                                             \n"
				+ "#ifdef emissiveTextureFlag                                                         \n"
				+ "    varying vec2 v_emissiveUV;                                                     \n"
				+ "#endif                                                                             \n"
				+ "#ifdef alphaMaskFlag                                                               \n"
				+ "    varying vec2 v_alphaMaskUV;                                                    \n"
				+ "#endif                                                                             \n"
				+ "void main() {                                                                  \n"
				+ TextureShaderFragments.texCoordPrelude + TextureShaderFragments.diffuseTextureCode
				+ TextureShaderFragments.specularTextureCode + TextureShaderFragments.shininessTextureCode
				+ TextureShaderFragments.ambientTextureCode + TextureShaderFragments.emissiveTextureCode
				+ TextureShaderFragments.alphaMaskTextureCode
				+ "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);                      \n"
				+ "    v_position = worldPos.xyz;                                                 \n"
				+ "    //px position in the scree                                                 \n"
				+ "    //(Allow to project the reflectionmap in screen coordinate)                \n"
				+ "    vec4 viewPos = u_projViewTrans * worldPos;                                 \n"
				+ "    v_normal = u_normalMatrix * a_normal;                                      \n"
				+ "    //Can be replace by viewPos (if we stay in high position)                  \n"
				+ "    gl_Position = u_projViewTrans * worldPos;                                  \n"
				+ "}";
	}

	/**
	 * Returns text identical in content to getVertexShaderFull: the same declarations, flag
	 * guards, fragment splices and transforms. The two are separate literals, so an edit to one
	 * does not reach callers of the other. When a varying changes name or flag, change both, or
	 * fragment programs built for one version will read varyings the other does not write.
	 */
	public static String getVertexShaderBasic() {
		// As in the full version, the texture fragments run at the top of main before any position
		// math. Only tangentFlag decides whether v_tangent is declared and written. a_tangent is
		// declared in every case but is read only under that flag.
		return "#ifdef GL_ES                                                                       \n"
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
				+ "uniform mat4 u_worldTrans;                                                         \n"
				+ "uniform mat4 u_projViewTrans;                                                      \n"
				+ "uniform mat4 u_viewTrans;                                                          \n"
				+ "uniform mat4 u_viewWorldTrans;                                                     \n"
				+ "uniform mat3 u_normalMatrix;                                                       \n"
				+ "uniform vec3 u_cameraDirection;        \n"
				+ "uniform vec3 u_cameraUp;                      \n"
				+ "#ifdef textureRotationFlag                                                         \n"
				+ "   uniform mat3 u_textureRotation;                                         \n"
				+ "#endif                                                                     \n"
				+ "#ifdef diffuseTextureFlag                                                          \n"
				+ "    uniform vec4 u_diffuseUVTransform;                                             \n"
				+ "#endif                                                                             \n"
				+ "#ifdef specularTextureFlag                                                         \n"
				+ "    uniform vec4 u_specularUVTransform;                                            \n"
				+ "#endif                                                                             \n"
				+ "#ifdef shininessTextureFlag                                                        \n"
				+ "    uniform vec4 u_shininessUVTransform;                                           \n"
				+ "#endif                                                                             \n"
				+ "#ifdef normalTextureFlag                                                           \n"
				+ "    uniform vec4 u_normalUVTransform;                                              \n"
				+ "#endif                                                                             \n"
				+ "#ifdef bumpTextureFlag                                                     \n"
				+ "    uniform vec4 u_secondNormalUVTransform;                                \n"
				+ "#endif                                                                     \n"
				+ "#ifdef emissiveTextureFlag                                                         \n"
				+ "    uniform vec4 u_emissiveUVTransform;                                            \n"
				+ "#endif                                                                             \n"
				+ "#ifdef alphaMaskFlag                                                               \n"
				+ "    uniform vec4 u_alphaMaskUVTransform;                                           \n"
				+ "#endif                                                                             \n"
				+ "varying vec3 v_position;                      \n"
				+ "varying vec3 v_normal;                          \n"
				+ "#ifdef tangentFlag                                                                 \n"
				+ "    varying vec3 v_tangent;                                                        \n"
				+ "#endif                                                                             \n"
				+ "#ifdef diffuseTextureFlag                                                          \n"
				+ "    varying vec2 v_diffuseUV;                                                      \n"
				+ "#endif                                                                             \n"
				+ "#ifdef specularTextureFlag                                                         \n"
				+ "    varying vec2 v_specularUV;                                                     \n"
				+ "#endif                                                                             \n"
				+ "#ifdef shininessTextureFlag                                                        \n"
				+ "    varying vec2 v_shininessUV;                                                    \n"
				+ "#endif                                                                             \n"
				+ "#ifdef normalTextureFlag                                                           \n"
				+ "    varying vec2 v_normalUV;                                                       \n"
				+ "#endif                                                                             \n"
				+ "#ifdef bumpTextureFlag                                                     \n"
				+ "    varying vec2 v_secondNormalUV;                                                 \n"
				+ "#endif                                                                             \n"
				+ "#ifdef ambientTextureFlag                                                          \n"
				+ "    varying vec2 v_ambientUV;                                                      \n"
				+ "#endif                                                                             \n"
				+ "#ifdef emissiveTextureFlag                                                         \n"
				+ "    varying vec2 v_emissiveUV;                                                     \n"
				+ "#endif                                                                             \n"
				+ "#ifdef alphaMaskFlag                                                               \n"
				+ "    varying vec2 v_alphaMaskUV;                                                    \n"
				+ "#endif                                                                             \n"
				+ "void main() {                                                                  \n"
				+ TextureShaderFragments.texCoordPrelude + TextureShaderFragments.diffuseTextureCode
				+ TextureShaderFragments.specularTextureCode + TextureShaderFragments.shininessTextureCode
				+ TextureShaderFragments.normalTextureCode + TextureShaderFragments.bumpTextureCode
				+ TextureShaderFragments.ambientTextureCode + TextureShaderFragments.emissiveTextureCode
				+ TextureShaderFragments.alphaMaskTextureCode
				+ "    vec4 worldPos = u_worldTrans * vec4(a_position, 1.0);                      \n"
				+ "    v_position = worldPos.xyz;                                                 \n"
				+ "    vec4 viewPos = u_projViewTrans * worldPos;                                 \n"
				+ "    v_normal = u_normalMatrix * a_normal;                                      \n"
				+ "    #if defined(tangentFlag)                                                   \n"
				+ "        v_tangent = u_normalMatrix * a_tangent;                                \n"
				+ "    #endif                                                                     \n"
				+ "    gl_Position = u_projViewTrans * worldPos;                                  \n"
				+ "}";
	}

	/**
	 * Build an ifdef block with optional else branch.
	 *
	 * @param macro    The macro name.
	 * @param content  The ifdef block content.
	 * @param contentB If a null is used nothing will be add else an else block
	 *                 will be generated.
	 * @return The build string.
	 */
	public static String buildIfdefBlock(String macro, String content,
			String contentB) {
		// Each call uses a fresh builder and keeps no state. Calls can therefore nest, because
		// content may itself be the result of another buildIfdefBlock call.
		StringBuilder builder = new StringBuilder();
		// macro is written unescaped between the parentheses, so it should be a single identifier.
		// The preprocessor then tests only whether the macro is defined, not its value.
		builder.append("#if defined(").append(macro).append(")");
		// A preprocessor directive must take up its own line, so the newline has to end the #if
		// before content starts.
		builder.append("\n");
		// content is appended as given, and no newline is added after it, so it must end with a
		// line break itself. Otherwise the following #else or #endif lands on the same line as its
		// last statement and is no longer a directive. A null content is appended by StringBuilder
		// as the text "null".
		builder.append(content);
		// Only null skips the else branch. Any non-null contentB, even one that holds no
		// statements, produces an #else line.
		if (contentB != null) {
			// contentB follows the same trailing-newline rule as content, because #endif is
			// appended directly after it.
			builder.append("#else\n").append(contentB);
		}
		// The closing directive ends with a newline, so more text can be concatenated straight
		// after the returned block.
		builder.append( "#endif" ).append( "\n" );
		// Worked: buildIfdefBlock("X", "a;\n", "b;\n") returns "#if
		// defined(X)\na;\n#else\nb;\n#endif\n"; with contentB null it returns "#if
		// defined(X)\na;\n#endif\n".
		return builder.toString();
	}

	/**
	 * Builds the most complete fragment program: flag-guarded samplers and colour uniforms, helper
	 * functions for normal, diffuse, specular, shininess, emissive, reflection, ambient and alpha
	 * mask, then main. textureCode is inserted after all helpers and before main, so it can define
	 * functions that call them. lightCode is inserted inside main after specularTerm is set to
	 * zero and before the alpha test. It may therefore read V, L, H, N, the dot products,
	 * roughness, linRou, diffuse, specular, diffuseTerm and alpha, and add into specularTerm. Both
	 * strings are concatenated as given; a null argument becomes the text "null".
	 */
	public static String getFragmentShaderFull(String textureCode,
			String lightCode) {
		// getReflection picks one of three sources by flag. With reflectionTextureFlag it reflects
		// V about N and maps R to a sphere-map coordinate: m = 2 * sqrt(Rx² + Ry² + (Rz + 1)²) and
		// vN = R.xy / m + 0.5. For R = (0, 0, 1), m = 4 and vN = (0.5, 0.5), the centre of the
		// texture. With only reflectionColorFlag it returns u_reflectionColor. With
		// reflectionEnvMapFlag it reflects -V, turns R into the angles atan(Rz, Rx) and asin(Ry),
		// scales them by invAtan and shifts them by 0.5. For R = (1, 0, 0), both angles are 0 and
		// uv is (0.5, 0.5). main never calls it, so only textureCode or lightCode can use it.
		return "#ifdef GL_ES                                                                       \n"
				+ "    precision highp float;                                                         \n"
				+ "#endif                                                                             \n"
				+ "#ifdef diffuseTextureFlag                                                          \n"
				+ "    uniform sampler2D u_diffuseTexture;                                            \n"
				+ "#endif                                                                             \n"
				+ "#ifdef specularTextureFlag                                                         \n"
				+ "    uniform sampler2D u_specularTexture;                                           \n"
				+ "#endif                                                                             \n"
				+ "#ifdef shininessTextureFlag                                                        \n"
				+ "    uniform sampler2D u_shininessTexture;                                          \n"
				+ "#endif                                                                             \n"
				+ "#ifdef ambientTextureFlag                                                          \n"
				+ "    uniform sampler2D u_ambientTexture;                                            \n"
				+ "#endif                                                                             \n"
				+ "#ifdef normalTextureFlag                                                           \n"
				+ "    uniform sampler2D u_normalTexture;                                             \n"
				+ "#endif                                                                             \n"
				+ "#ifdef bumpTextureFlag                                                     \n"
				+ "    uniform sampler2D u_secondNormalTexture;                               \n"
				+ "#endif                                                                     \n"
				+ "#ifdef alphaMaskFlag                                                               \n"
				+ "    uniform sampler2D u_alphaMask;                                                 \n"
				+ "#endif                                                                             \n"
				+ "#ifdef emissiveTextureFlag                                                         \n"
				+ "    uniform sampler2D u_emissiveTexture;                                           \n"
				+ "#endif                                                                             \n"
				+ "uniform sampler2D u_reflectionTexture;                                         \n"
				+ "#ifdef diffuseColorFlag                                                            \n"
				+ "    uniform vec4 u_diffuseColor;                                                   \n"
				+ "#endif                                                                             \n"
				+ "#ifdef diffuseCoeffFlag                                                            \n"
				+ "    uniform float u_diffuseCoeff;                                                  \n"
				+ "#endif                                                                             \n"
				+ "#ifdef specularColorFlag                                                           \n"
				+ "    uniform vec4 u_specularColor;                                                  \n"
				+ "#endif                                                                             \n"
				+ "#ifdef specularCoeffFlag                                                           \n"
				+ "    uniform float u_specularCoeff;                                                 \n"
				+ "#endif                                                                             \n"
				+ "#ifdef shininessFlag                                                               \n"
				+ "    uniform float u_shininess;                                                     \n"
				+ "#endif                                                                             \n"
				+ "#ifdef emissiveColorFlag                                                           \n"
				+ "    uniform vec4 u_emissiveColor;                                                  \n"
				+ "#endif                                                                             \n"
				+ "#ifdef reflectionColorFlag                                                         \n"
				+ "    uniform vec4 u_reflectionColor;                                                \n"
				+ "#endif                                                                             \n"
				+ "#ifdef alphaTestFlag                                                               \n"
				+ "    uniform float u_alphaTest;                                                     \n"
				+ "#endif                                                                             \n"
				+ "uniform float u_opacity;                       \n"
				+ "uniform vec4 u_cameraPosition;          \n"
				+ "uniform vec3 u_cameraDirection;        \n"
				+ "uniform vec3 u_cameraUp;                      \n"
				+ "uniform vec3 u_luminosity;                  \n"
				+ "uniform float u_contrast;                     \n"
				+ "uniform float u_saturation;                 \n"
				+ "varying vec3 v_position;                      \n"
				+ "varying vec3 v_normal;                          \n"
				+ "#ifdef tangentFlag                                                                 \n"
				+ "    varying vec3 v_tangent;                                                        \n"
				+ "#endif                                                                             \n"
				+ "#ifdef diffuseTextureFlag                                                          \n"
				+ "    varying vec2 v_diffuseUV;                                                      \n"
				+ "#endif                                                                             \n"
				+ "#ifdef specularTextureFlag                                                         \n"
				+ "    varying vec2 v_specularUV;                                                     \n"
				+ "#endif                                                                             \n"
				+ "#ifdef shininessTextureFlag                                                        \n"
				+ "    varying vec2 v_shininessUV;                                                    \n"
				+ "#endif                                                                             \n"
				+ "#ifdef normalTextureFlag                                                           \n"
				+ "    varying vec2 v_normalUV;                                                       \n"
				+ "#endif                                                                             \n"
				+ "#ifdef bumpTextureFlag                                                     \n"
				+ "    varying vec2 v_secondNormalUV;                                                 \n"
				+ "#endif                                                                             \n"
				+ "#ifdef ambientTextureFlag                                                          \n"
				+ "    varying vec2 v_ambientUV;                                                      \n"
				+ "#endif                                                                             \n"
				+ "#ifdef emissiveTextureFlag                                                         \n"
				+ "    varying vec2 v_emissiveUV;                                                     \n"
				+ "#endif                                                                             \n"
				+ "#ifdef alphaMaskFlag                                                               \n"
				+ "    varying vec2 v_alphaMaskUV;                                                    \n"
				+ "#endif                                                                             \n"
				+ "#ifndef ATLAS_TRANSFORM                                                                \n"
				+ "#define ATLAS_TRANSFORM                                                        \n"
				+ "uniform float u_nbTextureAtlas;                                                \n"
				+ "float getTexPosition() {                                                       \n"
				+ "   #ifdef atlasTextureFlag                                                     \n"
				+ "       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n"
				+ "       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n"
				+ "   #else                                                                       \n"
				+ "       return 0.0;                                                             \n"
				+ "   #endif                                                                      \n"
				+ "}                                                                              \n"
				+ "vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n"
				+ "   #ifdef atlasTextureFlag                                                     \n"
				+ "       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n"
				+ "   #else                                                                       \n"
				+ "       return texPos;                                                          \n"
				+ "   #endif                                                                      \n"
				+ "}                                                                              \n"
				+ "#endif                                                                         \n"
				+ "vec3 getNormal() {                                                                                             \n"
				+ "    vec3 normal;                                                                                               \n"
				+ "    #if defined(tangentFlag)                                                                                   \n"
				+ "            vec3 T = normalize(v_tangent - dot(v_tangent, v_normal) * v_normal);                               \n"
				+ "            vec3 B = cross(v_normal, T);                                                                       \n"
				+ "            mat3 tsb = mat3(T, B, normalize(v_normal));                                                        \n"
				+ "           #ifdef normalTextureFlag // use normalmap                                                           \n"
				+ "               vec3 texN = normalize(texture2D(                                                                \n"
				+ "                   u_normalTexture,                                                                            \n"
				+ "                   getAtlasPosition(v_normalUV, u_normalUVAtlasTransform, getTexPosition())).xyz * 2.0 - 1.0\n"
				+ "               );                                                                                              \n"
				+ "               normal = tsb * texN; //put back the pixel/normal in 3d pixel space                              \n"
				+ "               #ifdef bumpTextureFlag                                                                          \n"
				+ "                       vec3 newBiTan = normalize(cross(normal, v_tangent));                                    \n"
				+ "                       vec3 newTan = normalize(cross(newBiTan, normal));                                       \n"
				+ "                       tsb = mat3(newTan, -newBiTan, normal);                                                  \n"
				+ "                       texN = normalize(texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0);   \n"
				+ "                       normal = tsb * texN;                                                                    \n"
				+ "               #endif                                                                                          \n"
				+ "           #elif defined(bumpTextureFlag)                                                                      \n"
				+ "               vec3 texN = normalize(texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0);      \n"
				+ "               normal = tsb * texN; //put back the pixel/normal in 3d pixel space                              \n"
				+ "           #else                                                                                               \n"
				+ "               normal = normalize(v_normal);                                                                   \n"
				+ "           #endif                                                                                              \n"
				+ "    #elif defined(normalTextureFlag)                                                                           \n"
				+ "        normal = normalize(texture2D(                                                                          \n"
				+ "           u_normalTexture,                                                                                    \n"
				+ "           getAtlasPosition(v_normalUV, u_normalUVAtlasTransform, getTexPosition())).xyz * 2.0 - 1.0).xyz;  \n"
				+ "    #else                                                                                                      \n"
				+ "        normal = normalize(v_normal); //interpolated, so normalized is preferable                              \n"
				+ "    #endif                                                                                                     \n"
				+ "    return normal;                                                                                             \n"
				+ "}                                                                                                              \n"
				+ "#ifndef ATLAS_TRANSFORM                                                                \n"
				+ "#define ATLAS_TRANSFORM                                                        \n"
				+ "uniform float u_nbTextureAtlas;                                                \n"
				+ "float getTexPosition() {                                                       \n"
				+ "   #ifdef atlasTextureFlag                                                     \n"
				+ "       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n"
				+ "       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n"
				+ "   #else                                                                       \n"
				+ "       return 0.0;                                                             \n"
				+ "   #endif                                                                      \n"
				+ "}                                                                              \n"
				+ "vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n"
				+ "   #ifdef atlasTextureFlag                                                     \n"
				+ "       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n"
				+ "   #else                                                                       \n"
				+ "       return texPos;                                                          \n"
				+ "   #endif                                                                      \n"
				+ "}                                                                              \n"
				+ "#endif                                                                         \n"
				+ "vec4 getDiffuse() {                                                                                            \n"
				+ "    #if defined(diffuseTextureFlag) && defined(diffuseColorFlag)                                               \n"
				+ "        vec4 diffuse = texture2D(                                                                              \n"
				+ "            u_diffuseTexture,                                                                                  \n"
				+ "            getAtlasPosition(v_diffuseUV, u_diffuseUVAtlasTransform, getTexPosition())                                           \n"
				+ "        ) * u_diffuseColor;                                                                                    \n"
				+ "    #elif defined(diffuseTextureFlag)                                                                          \n"
				+ "        vec4 diffuse = texture2D(u_diffuseTexture, getAtlasPosition(v_diffuseUV, u_diffuseUVAtlasTransform, getTexPosition()));  \n"
				+ "    #elif defined(diffuseColorFlag)                                                                            \n"
				+ "        vec4 diffuse = u_diffuseColor;                                                                         \n"
				+ "    #else                                                                                                      \n"
				+ "        vec4 diffuse = vec4(vec3(0.), 1.);                                                                     \n"
				+ "    #endif                                                                                                     \n"
				+ "    return diffuse;                                                                                            \n"
				+ "}                                                                                                              \n"
				+ "vec4 getSpecular() {                                                                                           \n"
				+ "    #if defined(specularTextureFlag) && defined(specularColorFlag)                                             \n"
				+ "        vec4 specular = texture2D(u_specularTexture, v_specularUV) * u_specularColor;                          \n"
				+ "    #elif defined(specularTextureFlag)                                                                         \n"
				+ "        vec4 specular = texture2D(u_specularTexture, v_specularUV);                                            \n"
				+ "    #elif defined(specularColorFlag)                                                                           \n"
				+ "        vec4 specular = u_specularColor;                                                                       \n"
				+ "    #else                                                                                                      \n"
				+ "        vec4 specular = vec4(vec3(0.), 1.);                                                                    \n"
				+ "    #endif                                                                                                     \n"
				+ "    return specular;                                                                                           \n"
				+ "}                                                                                                              \n"
				+ "float getShininess() {                                                                                         \n"
				+ "    #if defined(shininessTextureFlag)                                                                          \n"
				+ "        #if defined(HBMModelFlag)                                                                              \n"
				+ "            float shininess = texture2D(u_shininessTexture, v_shininessUV).a;                                  \n"
				+ "        #else                                                                                                  \n"
				+ "            float shininess = dot(texture2D(u_shininessTexture, v_shininessUV).rgb, vec3(0.33));               \n"
				+ "        #endif                                                                                                 \n"
				+ "    #elif defined(shininessFlag)                                                                               \n"
				+ "        float shininess = u_shininess;                                                                         \n"
				+ "    #else                                                                                                      \n"
				+ "        float shininess = 0.2;                                                                                 \n"
				+ "    #endif                                                                                                     \n"
				+ "                                                                                                               \n"
				+ "    return shininess;                                                                                          \n"
				+ "}                                                                                                              \n"
				+ "#ifndef ATLAS_TRANSFORM                                                                \n"
				+ "#define ATLAS_TRANSFORM                                                        \n"
				+ "uniform float u_nbTextureAtlas;                                                \n"
				+ "float getTexPosition() {                                                       \n"
				+ "   #ifdef atlasTextureFlag                                                     \n"
				+ "       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n"
				+ "       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n"
				+ "   #else                                                                       \n"
				+ "       return 0.0;                                                             \n"
				+ "   #endif                                                                      \n"
				+ "}                                                                              \n"
				+ "vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n"
				+ "   #ifdef atlasTextureFlag                                                     \n"
				+ "       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n"
				+ "   #else                                                                       \n"
				+ "       return texPos;                                                          \n"
				+ "   #endif                                                                      \n"
				+ "}                                                                              \n"
				+ "#endif                                                                         \n"
				+ "vec3 getEmissive() {                                                                                           \n"
				+ "    #if defined(emissiveTextureFlag) && defined(emissiveColorFlag)                                             \n"
				+ "        vec3 emissive = texture2D(                                                                             \n"
				+ "            u_emissiveTexture,                                                                                 \n"
				+ "            getAtlasPosition(v_emissiveUV, u_emissiveUVAtlasTransform, getTexPosition())                                         \n"
				+ "        ).rgb * u_emissiveColor.rgb;                                                                           \n"
				+ "    #elif defined(emissiveTextureFlag)                                                                         \n"
				+ "        vec3 emissive = texture2D(                                                                             \n"
				+ "            u_emissiveTexture,                                                                                 \n"
				+ "            getAtlasPosition(v_emissiveUV, u_emissiveUVAtlasTransform, getTexPosition())).rgb;                                   \n"
				+ "     #elif defined(emissiveColorFlag)                                                                          \n"
				+ "        vec3 emissive = u_emissiveColor.rgb;                                                                   \n"
				+ "     #else                                                                                                     \n"
				+ "        vec3 emissive = vec3(0.);                                                                              \n"
				+ "     #endif                                                                                                    \n"
				+ "     return emissive;                                                                                          \n"
				+ "}                                                                                                              \n"
				+ "vec4 getReflection(vec3 V, vec3 N) {                                                                           \n"
				+ "    #ifdef reflectionTextureFlag                                                                               \n"
				+ "        vec3 R = reflect(V, N);                                                                                \n"
				+ "        float m = 2. * sqrt( pow( R.x, 2. ) + pow( R.y, 2. ) + pow( R.z + 1., 2. ) );                          \n"
				+ "        vec2 vN = R.xy / m + .5;                                                                               \n"
				+ "        #ifdef reflectionColorFlag                                                                             \n"
				+ "            vec4 reflection = texture2D(u_reflectionTexture, vN) * u_reflectionColor;                          \n"
				+ "        #else                                                                                                  \n"
				+ "            vec4 reflection = texture2D(u_reflectionTexture, vN);                                              \n"
				+ "        #endif                                                                                                 \n"
				+ "    #elif defined(reflectionColorFlag)                                                                         \n"
				+ "        vec4 reflection = u_reflectionColor;                                                                   \n"
				+ "    #elif defined(reflectionEnvMapFlag)                                                                        \n"
				+ "        const vec2 invAtan = vec2(0.1591, 0.3183);                                                             \n"
				+ "        vec3 R = normalize(reflect(-V, N));                                                                     \n"
				+ "        vec2 uv = vec2(atan(R.z, R.x), asin(R.y));                                                             \n"
				+ "        uv *= invAtan;                                                                                         \n"
				+ "        uv += 0.5;                                                                                             \n"
				+ "        vec4 reflection = texture2D(u_reflectionTexture, uv);                                                  \n"
				+ "    #else                                                                                                      \n"
				+ "        vec4 reflection = vec4(vec3(0.), 1.);                                                                  \n"
				+ "    #endif                                                                                                     \n"
				+ "    return reflection;                                                                                         \n"
				+ "}                                                                                                              \n"
				+ "vec3 getAmbient() {                                                                                            \n"
				+ "#ifdef ambientTextureFlag                                                                                      \n"
				+ "    return texture2D(u_ambientTexture, v_ambientUV).rgb;                                                       \n"
				+ "#else                                                                                                          \n"
				+ "    return vec3(1.0);                                                                                          \n"
				+ "#endif                                                                                                         \n"
				+ "}                                                                                                              \n"
				+ "#ifdef alphaMaskFlag                                                                                           \n"
				+ "float getAlphaMask() {                                                                                         \n"
				+ "    return texture2D(u_alphaMask, v_alphaMaskUV).w;                                                            \n"
				+ "}                                                                                                              \n"
				+ "#endif                                                                                                         \n"
				+ textureCode
				+ "void main() {                                                                  \n"
				+ "    vec3 V          = normalize(u_cameraPosition.xyz - v_position);            \n"
				+ "    vec3 L          = V; //For the moment the light follow the camera.         \n"
				+ "    vec3 H          = normalize(V + L);                                        \n"
				+ "    vec3 N          = getNormal();                                             \n"
				+ "    float LdH       = 1.0; /*max(dot(L, H), 0.);*/                             \n"
				+ "    float VdH       = max(dot(V, H), 0.);                                      \n"
				+ "    float NdH       = abs(dot(N, H));                                          \n"
				+ "    float NdV       = max(dot(N, V), 0.);                                      \n"
				+ "    float NdL       = max(dot(N, L), 0.);                                      \n"
				+ "    float roughness = getShininess();                                          \n"
				+ "    float linRou    = roughness * roughness;                                   \n"
				+ "    vec4 diffuse    = getDiffuse();                                            \n"
				+ "    vec4 specular   = getSpecular();                                           \n"
				+ "    #ifdef diffuseCoeffFlag                                                    \n"
				+ "        vec4 diffuseTerm = u_diffuseCoeff * diffuse;                           \n"
				+ "    #else                                                                      \n"
				+ "        vec4 diffuseTerm = diffuse;                                            \n"
				+ "    #endif                                                                     \n"
				+ "    #if defined(HBMModelFlag)                                                  \n"
				+ "        diffuseTerm = (diffuseTerm + specular) * 0.5;                          \n"
				+ "    #endif                                                                     \n"
				+ "    #if defined(alphaMaskFlag)                                                 \n"
				+ "        float alpha = getAlphaMask();                                          \n"
				+ "    #elif (defined(diffuseTextureFlag) || defined(diffuseColorFlag)) && defined(blendedFlag)\n"
				+ "        float alpha = diffuseTerm.w * u_opacity;                               \n"
				+ "    #else                                                                      \n"
				+ "        float alpha = 0.;                                                      \n"
				+ "    #endif                                                                     \n"
				+ "    vec4 specularTerm = vec4(0.0);                                             \n"
				+ lightCode
				+ "    #ifdef alphaTestFlag                                                       \n"
				+ "        if (alpha <= u_alphaTest)                                              \n"
				+ "            discard;                                                           \n"
				+ "    #endif                                                                     \n"
				+ "    vec3 lightCoef = getEmissive() + vec3(1.) * (NdL + 2.5)*0.25;              \n"
				+ "     vec3 finalColor =                                                         \n"
				+ "         #ifdef ambientTextureFlag                                             \n"
				+ "             getAmbient() *                                                    \n"
				+ "         #endif                                                                \n"
				+ "         lightCoef *                                                           \n"
				+ "         (                                                                     \n"
				+ "             diffuseTerm.rgb +                                                 \n"
				+ "             clamp(specularTerm.rgb, 0., 1.)                                   \n"
				+ "         );                                                                    \n"
				+ "    const vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);                        \n"
				+ "    const vec3 AvgLumin = vec3(0.5, 0.5, 0.5);                                 \n"
				+ "    vec3 intensity = vec3(dot(finalColor, LumCoeff));                          \n"
				+ "    vec3 satColor = mix(intensity, finalColor, u_saturation);                  \n"
				+ "    finalColor = mix(AvgLumin, satColor, u_contrast) + u_luminosity;           \n"
				+ "    gl_FragColor = clamp(vec4(finalColor, alpha), 0., 1.);                     \n"
				+ "}";
	}

	/**
	 * Lighter fragment program whose main matches getFragmentShaderFull's, except that finalColor
	 * is written in two #ifdef branches rather than one expression. getNormal only normalizes
	 * v_normal, so no normal, bump or tangent inputs are declared, and getReflection returns
	 * vec4(0.0) with no reflection sampler. Alpha is chosen in this order: the alpha-mask texel's
	 * w under alphaMaskFlag; else diffuseTerm.w * u_opacity when a diffuse texture or colour
	 * exists and blendedFlag is set; else 0.0. With alphaTestFlag, an alpha at or below
	 * u_alphaTest discards the fragment. HBMModelFlag averages diffuseTerm with specular.
	 */
	public static String getFragmentShaderBasic(String textureCode,
			String lightCode) {
		// The ATLAS_TRANSFORM block appears more than once in the text, but its #ifndef/#define
		// guard means the preprocessor compiles only the first copy. With atlasTextureFlag,
		// getTexPosition scales the atlas texel's red channel by u_nbTextureAtlas and floors the
		// result into 0 .. count - 1. With 4 tiles, red 0.6 gives 2.4 and tile 2, and red 1.0
		// gives 4, clamped to 3. getAtlasPosition returns position * texInfo.xy + fract(texPos) *
		// texInfo.zw. For tile 2, texInfo (0.25, 0, 0.25, 1) and texPos (1.3, 0.5), that is
		// (0.575, 0.5). Without the flag, the tile is 0 and UVs pass through unchanged.
		return "#ifdef GL_ES                                                                       \n"
				+ "    precision highp float;                                                         \n"
				+ "#endif                                                                             \n"
				+ "#ifdef diffuseTextureFlag                                                          \n"
				+ "    uniform sampler2D u_diffuseTexture;                                            \n"
				+ "#endif                                                                             \n"
				+ "#ifdef specularTextureFlag                                                         \n"
				+ "    uniform sampler2D u_specularTexture;                                           \n"
				+ "#endif                                                                             \n"
				+ "#ifdef shininessTextureFlag                                                        \n"
				+ "    uniform sampler2D u_shininessTexture;                                          \n"
				+ "#endif                                                                             \n"
				+ "#ifdef ambientTextureFlag                                                          \n"
				+ "    uniform sampler2D u_ambientTexture;                                            \n"
				+ "#endif                                                                             \n"
				+ "#ifdef alphaMaskFlag                                                               \n"
				+ "    uniform sampler2D u_alphaMask;                                                 \n"
				+ "#endif                                                                             \n"
				+ "#ifdef emissiveTextureFlag                                                         \n"
				+ "    uniform sampler2D u_emissiveTexture;                                           \n"
				+ "#endif                                                                             \n"
				+ "#ifdef diffuseColorFlag                                                            \n"
				+ "    uniform vec4 u_diffuseColor;                                                   \n"
				+ "#endif                                                                             \n"
				+ "#ifdef diffuseCoeffFlag                                                            \n"
				+ "    uniform float u_diffuseCoeff;                                                  \n"
				+ "#endif                                                                             \n"
				+ "#ifdef specularColorFlag                                                           \n"
				+ "    uniform vec4 u_specularColor;                                                  \n"
				+ "#endif                                                                             \n"
				+ "#ifdef specularCoeffFlag                                                           \n"
				+ "    uniform float u_specularCoeff;                                                 \n"
				+ "#endif                                                                             \n"
				+ "#ifdef shininessFlag                                                               \n"
				+ "    uniform float u_shininess;                                                     \n"
				+ "#endif                                                                             \n"
				+ "#ifdef emissiveColorFlag                                                           \n"
				+ "    uniform vec4 u_emissiveColor;                                                  \n"
				+ "#endif                                                                             \n"
				+ "#ifdef alphaTestFlag                                                               \n"
				+ "    uniform float u_alphaTest;                                                     \n"
				+ "#endif                                                                             \n"
				+ "uniform float u_opacity;                       \n"
				+ "uniform vec4 u_cameraPosition;          \n"
				+ "uniform vec3 u_cameraDirection;        \n"
				+ "uniform vec3 u_cameraUp;                      \n"
				+ "uniform vec3 u_luminosity;                  \n"
				+ "uniform float u_contrast;                     \n"
				+ "uniform float u_saturation;                 \n"
				+ "varying vec3 v_position;                      \n"
				+ "varying vec3 v_normal;                          \n"
				+ "#ifdef diffuseTextureFlag                                                          \n"
				+ "    varying vec2 v_diffuseUV;                                                      \n"
				+ "#endif                                                                             \n"
				+ "#ifdef specularTextureFlag                                                         \n"
				+ "    varying vec2 v_specularUV;                                                     \n"
				+ "#endif                                                                             \n"
				+ "#ifdef shininessTextureFlag                                                        \n"
				+ "    varying vec2 v_shininessUV;                                                    \n"
				+ "#endif                                                                             \n"
				+ "#ifdef ambientTextureFlag                                                          \n"
				+ "    varying vec2 v_ambientUV;                                                      \n"
				+ "#endif                                                                             \n"
				+ "#ifdef emissiveTextureFlag                                                         \n"
				+ "    varying vec2 v_emissiveUV;                                                     \n"
				+ "#endif                                                                             \n"
				+ "#ifdef alphaMaskFlag                                                               \n"
				+ "    varying vec2 v_alphaMaskUV;                                                    \n"
				+ "#endif                                                                             \n"
				+ "vec3 getNormal() {                                                             \n"
				+ "    return normalize(v_normal);                                                \n"
				+ "}                                                                              \n"
				+ "vec4 getReflection(vec3 V, vec3 N) {                                           \n"
				+ "    return vec4(0.0);                                                          \n"
				+ "}                                                                              \n"
				+ "#ifndef ATLAS_TRANSFORM                                                                \n"
				+ "#define ATLAS_TRANSFORM                                                        \n"
				+ "uniform float u_nbTextureAtlas;                                                \n"
				+ "float getTexPosition() {                                                       \n"
				+ "   #ifdef atlasTextureFlag                                                     \n"
				+ "       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n"
				+ "       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n"
				+ "   #else                                                                       \n"
				+ "       return 0.0;                                                             \n"
				+ "   #endif                                                                      \n"
				+ "}                                                                              \n"
				+ "vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n"
				+ "   #ifdef atlasTextureFlag                                                     \n"
				+ "       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n"
				+ "   #else                                                                       \n"
				+ "       return texPos;                                                          \n"
				+ "   #endif                                                                      \n"
				+ "}                                                                              \n"
				+ "#endif                                                                         \n"
				+ "vec4 getDiffuse() {                                                                                            \n"
				+ "    #if defined(diffuseTextureFlag) && defined(diffuseColorFlag)                                               \n"
				+ "        vec4 diffuse = texture2D(                                                                              \n"
				+ "            u_diffuseTexture,                                                                                  \n"
				+ "            getAtlasPosition(v_diffuseUV, u_diffuseUVAtlasTransform, getTexPosition())                                           \n"
				+ "        ) * u_diffuseColor;                                                                                    \n"
				+ "    #elif defined(diffuseTextureFlag)                                                                          \n"
				+ "        vec4 diffuse = texture2D(u_diffuseTexture, getAtlasPosition(v_diffuseUV, u_diffuseUVAtlasTransform, getTexPosition()));  \n"
				+ "    #elif defined(diffuseColorFlag)                                                                            \n"
				+ "        vec4 diffuse = u_diffuseColor;                                                                         \n"
				+ "    #else                                                                                                      \n"
				+ "        vec4 diffuse = vec4(vec3(0.), 1.);                                                                     \n"
				+ "    #endif                                                                                                     \n"
				+ "    return diffuse;                                                                                            \n"
				+ "}                                                                                                              \n"
				+ "vec4 getSpecular() {                                                                                           \n"
				+ "    #if defined(specularTextureFlag) && defined(specularColorFlag)                                             \n"
				+ "        vec4 specular = texture2D(u_specularTexture, v_specularUV) * u_specularColor;                          \n"
				+ "    #elif defined(specularTextureFlag)                                                                         \n"
				+ "        vec4 specular = texture2D(u_specularTexture, v_specularUV);                                            \n"
				+ "    #elif defined(specularColorFlag)                                                                           \n"
				+ "        vec4 specular = u_specularColor;                                                                       \n"
				+ "    #else                                                                                                      \n"
				+ "        vec4 specular = vec4(vec3(0.), 1.);                                                                    \n"
				+ "    #endif                                                                                                     \n"
				+ "    return specular;                                                                                           \n"
				+ "}                                                                                                              \n"
				+ "float getShininess() {                                                                                         \n"
				+ "    #if defined(shininessTextureFlag)                                                                          \n"
				+ "        #if defined(HBMModelFlag)                                                                              \n"
				+ "            float shininess = texture2D(u_shininessTexture, v_shininessUV).a;                                  \n"
				+ "        #else                                                                                                  \n"
				+ "            float shininess = dot(texture2D(u_shininessTexture, v_shininessUV).rgb, vec3(0.33));               \n"
				+ "        #endif                                                                                                 \n"
				+ "    #elif defined(shininessFlag)                                                                               \n"
				+ "        float shininess = u_shininess;                                                                         \n"
				+ "    #else                                                                                                      \n"
				+ "        float shininess = 0.2;                                                                                 \n"
				+ "    #endif                                                                                                     \n"
				+ "                                                                                                               \n"
				+ "    return shininess;                                                                                          \n"
				+ "}                                                                                                              \n"
				+ "#ifndef ATLAS_TRANSFORM                                                                \n"
				+ "#define ATLAS_TRANSFORM                                                        \n"
				+ "uniform float u_nbTextureAtlas;                                                \n"
				+ "float getTexPosition() {                                                       \n"
				+ "   #ifdef atlasTextureFlag                                                     \n"
				+ "       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n"
				+ "       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n"
				+ "   #else                                                                       \n"
				+ "       return 0.0;                                                             \n"
				+ "   #endif                                                                      \n"
				+ "}                                                                              \n"
				+ "vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n"
				+ "   #ifdef atlasTextureFlag                                                     \n"
				+ "       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n"
				+ "   #else                                                                       \n"
				+ "       return texPos;                                                          \n"
				+ "   #endif                                                                      \n"
				+ "}                                                                              \n"
				+ "#endif                                                                         \n"
				+ "vec3 getEmissive() {                                                                                           \n"
				+ "    #if defined(emissiveTextureFlag) && defined(emissiveColorFlag)                                             \n"
				+ "        vec3 emissive = texture2D(                                                                             \n"
				+ "            u_emissiveTexture,                                                                                 \n"
				+ "            getAtlasPosition(v_emissiveUV, u_emissiveUVAtlasTransform, getTexPosition())                                         \n"
				+ "        ).rgb * u_emissiveColor.rgb;                                                                           \n"
				+ "    #elif defined(emissiveTextureFlag)                                                                         \n"
				+ "        vec3 emissive = texture2D(                                                                             \n"
				+ "            u_emissiveTexture,                                                                                 \n"
				+ "            getAtlasPosition(v_emissiveUV, u_emissiveUVAtlasTransform, getTexPosition())).rgb;                                   \n"
				+ "     #elif defined(emissiveColorFlag)                                                                          \n"
				+ "        vec3 emissive = u_emissiveColor.rgb;                                                                   \n"
				+ "     #else                                                                                                     \n"
				+ "        vec3 emissive = vec3(0.);                                                                              \n"
				+ "     #endif                                                                                                    \n"
				+ "     return emissive;                                                                                          \n"
				+ "}                                                                                                              \n"
				+ "vec3 getAmbient() {                                                                                            \n"
				+ "#ifdef ambientTextureFlag                                                                                      \n"
				+ "    return texture2D(u_ambientTexture, v_ambientUV).rgb;                                                       \n"
				+ "#else                                                                                                          \n"
				+ "    return vec3(1.0);                                                                                          \n"
				+ "#endif                                                                                                         \n"
				+ "}                                                                                                              \n"
				+ "#ifdef alphaMaskFlag                                                                                           \n"
				+ "float getAlphaMask() {                                                                                         \n"
				+ "    return texture2D(u_alphaMask, v_alphaMaskUV).w;                                                            \n"
				+ "}                                                                                                              \n"
				+ "#endif                                                                                                         \n"
				+ textureCode
				+ "void main() {                                                                  \n"
				+ "    vec3 V          = normalize(u_cameraPosition.xyz - v_position);            \n"
				+ "    vec3 L          = V; //For the moment the light follow the camera.         \n"
				+ "    vec3 H          = normalize(V + L);                                        \n"
				+ "    vec3 N          = getNormal();                                             \n"
				+ "    float LdH       = 1.0;/*abs(dot(L, H));*/                                  \n"
				+ "    float VdH       = max(dot(V, H), 0.);                                      \n"
				+ "    float NdH       = abs(dot(N, H));                                          \n"
				+ "    float NdV       = max(dot(N, V), 0.);                                      \n"
				+ "    float NdL       = max(dot(N, L), 0.);                                      \n"
				+ "    vec4 diffuse    = getDiffuse();                                            \n"
				+ "    vec4 specular   = getSpecular();                                           \n"
				+ "    float roughness = getShininess();                                          \n"
				+ "    float linRou    = roughness * roughness;                                   \n"
				+ "    #ifdef diffuseCoeffFlag                                                    \n"
				+ "        vec4 diffuseTerm = u_diffuseCoeff * diffuse;                           \n"
				+ "    #else                                                                      \n"
				+ "        vec4 diffuseTerm = diffuse;                                            \n"
				+ "    #endif                                                                     \n"
				+ "    #if defined(HBMModelFlag)                                                  \n"
				+ "        diffuseTerm = (diffuseTerm + specular) * 0.5;                          \n"
				+ "    #endif                                                                     \n"
				+ "    #if defined(alphaMaskFlag)                                                 \n"
				+ "        float alpha = getAlphaMask();                                          \n"
				+ "    #elif (defined(diffuseTextureFlag) || defined(diffuseColorFlag)) && defined(blendedFlag)\n"
				+ "        float alpha = diffuseTerm.w * u_opacity;                               \n"
				+ "    #else                                                                      \n"
				+ "        float alpha = 0.;                                                      \n"
				+ "    #endif                                                                     \n"
				+ "    vec4 specularTerm = vec4(0.0);                                             \n"
				+ lightCode
				+ "    #ifdef alphaTestFlag                                                       \n"
				+ "        if (alpha <= u_alphaTest)                                              \n"
				+ "            discard;                                                           \n"
				+ "    #endif                                                                     \n"
				+ "    vec3 lightCoef = getEmissive() + vec3(1.) * (NdL + 2.5)*0.25;              \n"
				+ "     #ifdef ambientTextureFlag                                                 \n"
				+ "        vec3 finalColor = getAmbient() * (diffuseTerm.rgb + clamp(specularTerm.rgb, 0., 1.)) * lightCoef;\n"
				+ "     #else                                                                     \n"
				+ "        vec3 finalColor = (diffuseTerm.rgb + clamp(specularTerm.rgb, 0., 1.)) * lightCoef;\n"
				+ "     #endif                                                                    \n"
				+ "    const vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);                        \n"
				+ "    const vec3 AvgLumin = vec3(0.5, 0.5, 0.5);                                 \n"
				+ "    vec3 intensity = vec3(dot(finalColor, LumCoeff));                          \n"
				+ "    vec3 satColor = mix(intensity, finalColor, u_saturation);                  \n"
				+ "    finalColor = mix(AvgLumin, satColor, u_contrast) + u_luminosity;           \n"
				+ "    gl_FragColor = clamp(vec4(finalColor, alpha), 0., 1.);                     \n"
				+ "}";
	}

	/**
	 * Fragment program with the full getNormal (tangent frame, normal and bump maps) and a
	 * getReflection that returns vec4(0.0). That getReflection is placed after the other helpers,
	 * so textureCode can still call it. main is the basic one. Its lighting factor is emissive +
	 * (NdL + 2.5) * 0.25, so with no emissive it runs from 0.625 when N faces away from the camera
	 * to 0.875 when N faces it. Grading then mixes the colour toward its luminance by u_saturation
	 * and toward 0.5 grey by u_contrast, then adds u_luminosity. Saturation 1, contrast 1 and
	 * luminosity 0 leave the colour unchanged.
	 */
	public static String getFragmentShaderReflective(String textureCode,
			String lightCode) {
		// Under tangentFlag, getNormal makes the tangent orthogonal to v_normal by removing its
		// projection, sets B = cross(v_normal, T), and uses tsb to map tangent-space vectors into
		// world space. A normal-map texel is decoded as value * 2.0 - 1.0, so texel (0.5, 0.5,
		// 1.0) becomes (0, 0, 1) and tsb returns the surface normal itself. With bumpTextureFlag
		// as well, a new frame is built around that perturbed normal and the second map is applied
		// on top of it. Without tangentFlag, a decoded normal-map texel is used directly as the
		// normal, with no frame applied.
		return "#ifdef GL_ES                                                                       \n"
				+ "    precision highp float;                                                         \n"
				+ "#endif                                                                             \n"
				+ "#ifdef diffuseTextureFlag                                                          \n"
				+ "    uniform sampler2D u_diffuseTexture;                                            \n"
				+ "#endif                                                                             \n"
				+ "#ifdef specularTextureFlag                                                         \n"
				+ "    uniform sampler2D u_specularTexture;                                           \n"
				+ "#endif                                                                             \n"
				+ "#ifdef shininessTextureFlag                                                        \n"
				+ "    uniform sampler2D u_shininessTexture;                                          \n"
				+ "#endif                                                                             \n"
				+ "#ifdef ambientTextureFlag                                                          \n"
				+ "    uniform sampler2D u_ambientTexture;                                            \n"
				+ "#endif                                                                             \n"
				+ "#ifdef normalTextureFlag                                                           \n"
				+ "    uniform sampler2D u_normalTexture;                                             \n"
				+ "#endif                                                                             \n"
				+ "#ifdef bumpTextureFlag                                                     \n"
				+ "    uniform sampler2D u_secondNormalTexture;                               \n"
				+ "#endif                                                                     \n"
				+ "#ifdef alphaMaskFlag                                                               \n"
				+ "    uniform sampler2D u_alphaMask;                                                 \n"
				+ "#endif                                                                             \n"
				+ "#ifdef emissiveTextureFlag                                                         \n"
				+ "    uniform sampler2D u_emissiveTexture;                                           \n"
				+ "#endif                                                                             \n"
				+ "#ifdef diffuseColorFlag                                                            \n"
				+ "    uniform vec4 u_diffuseColor;                                                   \n"
				+ "#endif                                                                             \n"
				+ "#ifdef diffuseCoeffFlag                                                            \n"
				+ "    uniform float u_diffuseCoeff;                                                  \n"
				+ "#endif                                                                             \n"
				+ "#ifdef specularColorFlag                                                           \n"
				+ "    uniform vec4 u_specularColor;                                                  \n"
				+ "#endif                                                                             \n"
				+ "#ifdef specularCoeffFlag                                                           \n"
				+ "    uniform float u_specularCoeff;                                                 \n"
				+ "#endif                                                                             \n"
				+ "#ifdef shininessFlag                                                               \n"
				+ "    uniform float u_shininess;                                                     \n"
				+ "#endif                                                                             \n"
				+ "#ifdef emissiveColorFlag                                                           \n"
				+ "    uniform vec4 u_emissiveColor;                                                  \n"
				+ "#endif                                                                             \n"
				+ "#ifdef alphaTestFlag                                                               \n"
				+ "    uniform float u_alphaTest;                                                     \n"
				+ "#endif                                                                             \n"
				+ "uniform float u_opacity;                       \n"
				+ "uniform vec4 u_cameraPosition;          \n"
				+ "uniform vec3 u_cameraDirection;        \n"
				+ "uniform vec3 u_cameraUp;                      \n"
				+ "uniform vec3 u_luminosity;                  \n"
				+ "uniform float u_contrast;                     \n"
				+ "uniform float u_saturation;                 \n"
				+ "varying vec3 v_position;                      \n"
				+ "varying vec3 v_normal;                          \n"
				+ "#ifdef tangentFlag                                                                 \n"
				+ "    varying vec3 v_tangent;                                                        \n"
				+ "#endif                                                                             \n"
				+ "#ifdef diffuseTextureFlag                                                          \n"
				+ "    varying vec2 v_diffuseUV;                                                      \n"
				+ "#endif                                                                             \n"
				+ "#ifdef specularTextureFlag                                                         \n"
				+ "    varying vec2 v_specularUV;                                                     \n"
				+ "#endif                                                                             \n"
				+ "#ifdef shininessTextureFlag                                                        \n"
				+ "    varying vec2 v_shininessUV;                                                    \n"
				+ "#endif                                                                             \n"
				+ "#ifdef normalTextureFlag                                                           \n"
				+ "    varying vec2 v_normalUV;                                                       \n"
				+ "#endif                                                                             \n"
				+ "#ifdef bumpTextureFlag                                                     \n"
				+ "    varying vec2 v_secondNormalUV;                                                 \n"
				+ "#endif                                                                             \n"
				+ "#ifdef ambientTextureFlag                                                          \n"
				+ "    varying vec2 v_ambientUV;                                                      \n"
				+ "#endif                                                                             \n"
				+ "#ifdef emissiveTextureFlag                                                         \n"
				+ "    varying vec2 v_emissiveUV;                                                     \n"
				+ "#endif                                                                             \n"
				+ "#ifdef alphaMaskFlag                                                               \n"
				+ "    varying vec2 v_alphaMaskUV;                                                    \n"
				+ "#endif                                                                             \n"
				+ "#ifndef ATLAS_TRANSFORM                                                                \n"
				+ "#define ATLAS_TRANSFORM                                                        \n"
				+ "uniform float u_nbTextureAtlas;                                                \n"
				+ "float getTexPosition() {                                                       \n"
				+ "   #ifdef atlasTextureFlag                                                     \n"
				+ "       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n"
				+ "       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n"
				+ "   #else                                                                       \n"
				+ "       return 0.0;                                                             \n"
				+ "   #endif                                                                      \n"
				+ "}                                                                              \n"
				+ "vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n"
				+ "   #ifdef atlasTextureFlag                                                     \n"
				+ "       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n"
				+ "   #else                                                                       \n"
				+ "       return texPos;                                                          \n"
				+ "   #endif                                                                      \n"
				+ "}                                                                              \n"
				+ "#endif                                                                         \n"
				+ "vec3 getNormal() {                                                                                             \n"
				+ "    vec3 normal;                                                                                               \n"
				+ "    #if defined(tangentFlag)                                                                                   \n"
				+ "            vec3 T = normalize(v_tangent - dot(v_tangent, v_normal) * v_normal);                               \n"
				+ "            vec3 B = cross(v_normal, T);                                                                       \n"
				+ "            mat3 tsb = mat3(T, B, normalize(v_normal));                                                        \n"
				+ "           #ifdef normalTextureFlag // use normalmap                                                           \n"
				+ "               vec3 texN = normalize(texture2D(                                                                \n"
				+ "                   u_normalTexture,                                                                            \n"
				+ "                   getAtlasPosition(v_normalUV, u_normalUVAtlasTransform, getTexPosition())).xyz * 2.0 - 1.0\n"
				+ "               );                                                                                              \n"
				+ "               normal = tsb * texN; //put back the pixel/normal in 3d pixel space                              \n"
				+ "               #ifdef bumpTextureFlag                                                                          \n"
				+ "                       vec3 newBiTan = normalize(cross(normal, v_tangent));                                    \n"
				+ "                       vec3 newTan = normalize(cross(newBiTan, normal));                                       \n"
				+ "                       tsb = mat3(newTan, -newBiTan, normal);                                                  \n"
				+ "                       texN = normalize(texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0);   \n"
				+ "                       normal = tsb * texN;                                                                    \n"
				+ "               #endif                                                                                          \n"
				+ "           #elif defined(bumpTextureFlag)                                                                      \n"
				+ "               vec3 texN = normalize(texture2D(u_secondNormalTexture, v_secondNormalUV).xyz * 2.0 - 1.0);      \n"
				+ "               normal = tsb * texN; //put back the pixel/normal in 3d pixel space                              \n"
				+ "           #else                                                                                               \n"
				+ "               normal = normalize(v_normal);                                                                   \n"
				+ "           #endif                                                                                              \n"
				+ "    #elif defined(normalTextureFlag)                                                                           \n"
				+ "        normal = normalize(texture2D(                                                                          \n"
				+ "           u_normalTexture,                                                                                    \n"
				+ "           getAtlasPosition(v_normalUV, u_normalUVAtlasTransform, getTexPosition())).xyz * 2.0 - 1.0).xyz;  \n"
				+ "    #else                                                                                                      \n"
				+ "        normal = normalize(v_normal); //interpolated, so normalized is preferable                              \n"
				+ "    #endif                                                                                                     \n"
				+ "    return normal;                                                                                             \n"
				+ "}                                                                                                              \n"
				+ "#ifndef ATLAS_TRANSFORM                                                                \n"
				+ "#define ATLAS_TRANSFORM                                                        \n"
				+ "uniform float u_nbTextureAtlas;                                                \n"
				+ "float getTexPosition() {                                                       \n"
				+ "   #ifdef atlasTextureFlag                                                     \n"
				+ "       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n"
				+ "       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n"
				+ "   #else                                                                       \n"
				+ "       return 0.0;                                                             \n"
				+ "   #endif                                                                      \n"
				+ "}                                                                              \n"
				+ "vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n"
				+ "   #ifdef atlasTextureFlag                                                     \n"
				+ "       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n"
				+ "   #else                                                                       \n"
				+ "       return texPos;                                                          \n"
				+ "   #endif                                                                      \n"
				+ "}                                                                              \n"
				+ "#endif                                                                         \n"
				+ "vec4 getDiffuse() {                                                                                            \n"
				+ "    #if defined(diffuseTextureFlag) && defined(diffuseColorFlag)                                               \n"
				+ "        vec4 diffuse = texture2D(                                                                              \n"
				+ "            u_diffuseTexture,                                                                                  \n"
				+ "            getAtlasPosition(v_diffuseUV, u_diffuseUVAtlasTransform, getTexPosition())                                           \n"
				+ "        ) * u_diffuseColor;                                                                                    \n"
				+ "    #elif defined(diffuseTextureFlag)                                                                          \n"
				+ "        vec4 diffuse = texture2D(u_diffuseTexture, getAtlasPosition(v_diffuseUV, u_diffuseUVAtlasTransform, getTexPosition()));  \n"
				+ "    #elif defined(diffuseColorFlag)                                                                            \n"
				+ "        vec4 diffuse = u_diffuseColor;                                                                         \n"
				+ "    #else                                                                                                      \n"
				+ "        vec4 diffuse = vec4(vec3(0.), 1.);                                                                     \n"
				+ "    #endif                                                                                                     \n"
				+ "    return diffuse;                                                                                            \n"
				+ "}                                                                                                              \n"
				+ "vec4 getSpecular() {                                                                                           \n"
				+ "    #if defined(specularTextureFlag) && defined(specularColorFlag)                                             \n"
				+ "        vec4 specular = texture2D(u_specularTexture, v_specularUV) * u_specularColor;                          \n"
				+ "    #elif defined(specularTextureFlag)                                                                         \n"
				+ "        vec4 specular = texture2D(u_specularTexture, v_specularUV);                                            \n"
				+ "    #elif defined(specularColorFlag)                                                                           \n"
				+ "        vec4 specular = u_specularColor;                                                                       \n"
				+ "    #else                                                                                                      \n"
				+ "        vec4 specular = vec4(vec3(0.), 1.);                                                                    \n"
				+ "    #endif                                                                                                     \n"
				+ "    return specular;                                                                                           \n"
				+ "}                                                                                                              \n"
				+ "float getShininess() {                                                                                         \n"
				+ "    #if defined(shininessTextureFlag)                                                                          \n"
				+ "        #if defined(HBMModelFlag)                                                                              \n"
				+ "            float shininess = texture2D(u_shininessTexture, v_shininessUV).a;                                  \n"
				+ "        #else                                                                                                  \n"
				+ "            float shininess = dot(texture2D(u_shininessTexture, v_shininessUV).rgb, vec3(0.33));               \n"
				+ "        #endif                                                                                                 \n"
				+ "    #elif defined(shininessFlag)                                                                               \n"
				+ "        float shininess = u_shininess;                                                                         \n"
				+ "    #else                                                                                                      \n"
				+ "        float shininess = 0.2;                                                                                 \n"
				+ "    #endif                                                                                                     \n"
				+ "                                                                                                               \n"
				+ "    return shininess;                                                                                          \n"
				+ "}                                                                                                              \n"
				+ "#ifndef ATLAS_TRANSFORM                                                                \n"
				+ "#define ATLAS_TRANSFORM                                                        \n"
				+ "uniform float u_nbTextureAtlas;                                                \n"
				+ "float getTexPosition() {                                                       \n"
				+ "   #ifdef atlasTextureFlag                                                     \n"
				+ "       float value = texture2D(u_atlasTexture, v_atlasUV).r * u_nbTextureAtlas;\n"
				+ "       return clamp(floor(value), 0.0, u_nbTextureAtlas - 1.0);                \n"
				+ "   #else                                                                       \n"
				+ "       return 0.0;                                                             \n"
				+ "   #endif                                                                      \n"
				+ "}                                                                              \n"
				+ "vec2 getAtlasPosition(vec2 texPos, vec4 texInfo, float position) {             \n"
				+ "   #ifdef atlasTextureFlag                                                     \n"
				+ "       return position * texInfo.xy + fract(texPos) * texInfo.zw;              \n"
				+ "   #else                                                                       \n"
				+ "       return texPos;                                                          \n"
				+ "   #endif                                                                      \n"
				+ "}                                                                              \n"
				+ "#endif                                                                         \n"
				+ "vec3 getEmissive() {                                                                                           \n"
				+ "    #if defined(emissiveTextureFlag) && defined(emissiveColorFlag)                                             \n"
				+ "        vec3 emissive = texture2D(                                                                             \n"
				+ "            u_emissiveTexture,                                                                                 \n"
				+ "            getAtlasPosition(v_emissiveUV, u_emissiveUVAtlasTransform, getTexPosition())                                         \n"
				+ "        ).rgb * u_emissiveColor.rgb;                                                                           \n"
				+ "    #elif defined(emissiveTextureFlag)                                                                         \n"
				+ "        vec3 emissive = texture2D(                                                                             \n"
				+ "            u_emissiveTexture,                                                                                 \n"
				+ "            getAtlasPosition(v_emissiveUV, u_emissiveUVAtlasTransform, getTexPosition())).rgb;                                   \n"
				+ "     #elif defined(emissiveColorFlag)                                                                          \n"
				+ "        vec3 emissive = u_emissiveColor.rgb;                                                                   \n"
				+ "     #else                                                                                                     \n"
				+ "        vec3 emissive = vec3(0.);                                                                              \n"
				+ "     #endif                                                                                                    \n"
				+ "     return emissive;                                                                                          \n"
				+ "}                                                                                                              \n"
				+ "vec3 getAmbient() {                                                                                            \n"
				+ "#ifdef ambientTextureFlag                                                                                      \n"
				+ "    return texture2D(u_ambientTexture, v_ambientUV).rgb;                                                       \n"
				+ "#else                                                                                                          \n"
				+ "    return vec3(1.0);                                                                                          \n"
				+ "#endif                                                                                                         \n"
				+ "}                                                                                                              \n"
				+ "#ifdef alphaMaskFlag                                                                                           \n"
				+ "float getAlphaMask() {                                                                                         \n"
				+ "    return texture2D(u_alphaMask, v_alphaMaskUV).w;                                                            \n"
				+ "}                                                                                                              \n"
				+ "#endif                                                                                                         \n"
				+ "vec4 getReflection(vec3 V, vec3 N) {                                           \n"
				+ "    return vec4(0.0);                                                          \n"
				+ "}                                                                              \n"
				+ textureCode
				+ "void main() {                                                                  \n"
				+ "    vec3 V          = normalize(u_cameraPosition.xyz - v_position);            \n"
				+ "    vec3 L          = V; //For the moment the light follow the camera.         \n"
				+ "    vec3 H          = normalize(V + L);                                        \n"
				+ "    vec3 N          = getNormal();                                             \n"
				+ "    float LdH       = 1.0;/*abs(dot(L, H));*/                                  \n"
				+ "    float VdH       = max(dot(V, H), 0.);                                      \n"
				+ "    float NdH       = abs(dot(N, H));                                          \n"
				+ "    float NdV       = max(dot(N, V), 0.);                                      \n"
				+ "    float NdL       = max(dot(N, L), 0.);                                      \n"
				+ "    vec4 diffuse    = getDiffuse();                                            \n"
				+ "    vec4 specular   = getSpecular();                                           \n"
				+ "    float roughness = getShininess();                                          \n"
				+ "    float linRou    = roughness * roughness;                                   \n"
				+ "    #ifdef diffuseCoeffFlag                                                    \n"
				+ "        vec4 diffuseTerm = u_diffuseCoeff * diffuse;                           \n"
				+ "    #else                                                                      \n"
				+ "        vec4 diffuseTerm = diffuse;                                            \n"
				+ "    #endif                                                                     \n"
				+ "    #if defined(HBMModelFlag)                                                  \n"
				+ "        diffuseTerm = (diffuseTerm + specular) * 0.5;                          \n"
				+ "    #endif                                                                     \n"
				+ "    #if defined(alphaMaskFlag)                                                 \n"
				+ "        float alpha = getAlphaMask();                                          \n"
				+ "    #elif (defined(diffuseTextureFlag) || defined(diffuseColorFlag)) && defined(blendedFlag)\n"
				+ "        float alpha = diffuseTerm.w * u_opacity;                               \n"
				+ "    #else                                                                      \n"
				+ "        float alpha = 0.;                                                      \n"
				+ "    #endif                                                                     \n"
				+ "    vec4 specularTerm = vec4(0.0);                                             \n"
				+ lightCode
				+ "    #ifdef alphaTestFlag                                                       \n"
				+ "        if (alpha <= u_alphaTest)                                              \n"
				+ "            discard;                                                           \n"
				+ "    #endif                                                                     \n"
				+ "    vec3 lightCoef = getEmissive() + vec3(1.) * (NdL + 2.5)*0.25;              \n"
				+ "     #ifdef ambientTextureFlag                                                 \n"
				+ "        vec3 finalColor = getAmbient() * (diffuseTerm.rgb + clamp(specularTerm.rgb, 0., 1.)) * lightCoef;\n"
				+ "     #else                                                                     \n"
				+ "        vec3 finalColor = (diffuseTerm.rgb + clamp(specularTerm.rgb, 0., 1.)) * lightCoef;\n"
				+ "     #endif                                                                    \n"
				+ "    const vec3 LumCoeff = vec3(0.2125, 0.7154, 0.0721);                        \n"
				+ "    const vec3 AvgLumin = vec3(0.5, 0.5, 0.5);                                 \n"
				+ "    vec3 intensity = vec3(dot(finalColor, LumCoeff));                          \n"
				+ "    vec3 satColor = mix(intensity, finalColor, u_saturation);                  \n"
				+ "    finalColor = mix(AvgLumin, satColor, u_contrast) + u_luminosity;           \n"
				+ "    gl_FragColor = clamp(vec4(finalColor, alpha), 0., 1.);                     \n"
				+ "}";
	}

	/**
	 * Reads the screenSize field of the shared context and returns it typed as Marker; no camera
	 * object is involved.
	 */
	public static Marker getCamera() {
		// context must be a FactoryRegistry, or the cast throws ClassCastException. It must also
		// be non-null, or the field access throws NullPointerException.
		return ((FactoryRegistry) ShaderUtils.context).screenSize;
	}

	/**
	 * Helper function.
	 *
	 * @param width  The width.
	 * @param height The height.
	 * @return A pixmap containing the current rendered frame.
	 */
	public static Pixmap capturePixmap(int width, int height) {
		// Pack alignment 1 makes glReadPixels write rows back to back with no padding, matching
		// the Pixmap's tightly packed buffer. The setting stays in effect on the GL context after
		// this method returns.
		Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
		// RGBA8888 uses four bytes per pixel, the same layout as GL_RGBA with GL_UNSIGNED_BYTE
		// below, so the bytes land in the pixmap unchanged. The caller owns the returned Pixmap
		// and must dispose it to free its native memory.
		Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
		// getPixels exposes the pixmap's own backing buffer, so reading into it fills the pixmap
		// directly with no extra copy.
		ByteBuffer buffer = pixmap.getPixels();
		// Reads from the bottom-left corner of the framebuffer currently bound. OpenGL returns
		// rows bottom to top, so row 0 of the pixmap holds the bottom row of the frame. This must
		// run on the rendering thread with a current GL context.
		Gdx.gl.glReadPixels(0, 0, width, height, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, buffer);
		return pixmap;
	}

	/**
	 * Helper function that generate the array of VertexAttribute2 selected by
	 * the bitmask.
	 *
	 * @param bitmask 1 for position, 2 for normal, 4 and 8 for the texture
	 *                coordinates 0 and 1.
	 * @return The VertexAttribute2s array.
	 */
	public static VertexAttribute2[] createAttributes(int bitmask) {
		// Collects the selected attributes in a growable array with room for 16. The order of the
		// checks below fixes the order of the result: position, normal, texture coordinate 0,
		// texture coordinate 1.
		InnerArray<VertexAttribute2> builder = new InnerArray<>(16);
		// Each test masks a single bit, so bits may be combined freely, and bits above 8 are
		// ignored. Worked: bitmask 5 (1 + 4) yields position then texture coordinate 0; bitmask 0
		// yields an empty array.
		if ((bitmask & 1) == 1) {
			builder.add(VertexAttribute2.position());
		}
		// Bit 2 adds a normal attribute whether or not the position bit is set.
		if ((bitmask & 2) == 2) {
			builder.add(VertexAttribute2.normal());
		}
		// Bits 4 and 8 pass the indices 0 and 1 to textureCoordinate, so at most two texture
		// coordinate sets can be requested through this method.
		if ((bitmask & 4) == 4) {
			builder.add(VertexAttribute2.textureCoordinate(0));
		}
		if ((bitmask & 8) == 8) {
			builder.add(VertexAttribute2.textureCoordinate(1));
		}
		// size is the number of set bits among 1, 2, 4 and 8, so it is always between 0 and 4.
		int size = builder.size;
		// The array is sized to exactly that count, so it has no trailing null entries.
		VertexAttribute2[] array = new VertexAttribute2[size];
		builder.copyRange(array, 0, size);
		return array;
	}

	/**
	 * Tells whether the application runs on iOS in portrait orientation.
	 */
	public static boolean isIosPortrait() {
		// The null checks come first, so the method returns false instead of throwing when Gdx.app
		// or Gdx.graphics is not set, for example in code running outside a libGDX application.
		// Portrait means strictly narrower than tall: 750 x 1334 gives true, while a square
		// surface or any landscape size gives false. The size is read on every call, so the result
		// follows rotations.
		return Gdx.app != null && Gdx.graphics != null && Gdx.app.getType() == Application.ApplicationType.iOS
				&& Gdx.graphics.getWidth() < Gdx.graphics.getHeight();
	}

	/**
	 * Looks up the factory registered for aClass in the shared context and returns what its
	 * create() produces, cast to C. The cast is unchecked and erased, so a factory that creates
	 * some other type is not caught here; the ClassCastException appears where the caller first
	 * uses the value as C.
	 */
	@SuppressWarnings("unchecked")
	public static <C> C instantiate(Class<C> aClass) {
		// Requires context to be set; with context null, this throws NullPointerException before
		// any factory is looked up.
		return (C) context.factories.get(aClass).create();
	}

	/**
	 * Writes the message through the libGDX application logger under a fixed tag, but only after
	 * confirming the shared context is set.
	 */
	public static void log(String log) {
		// Acts as a precondition. A null context throws NullPointerException, and a context that
		// is not a FactoryRegistry throws ClassCastException, in both cases before anything is
		// logged.
		Objects.requireNonNull((FactoryRegistry) context);
		// Gdx.app must already exist. Application.log writes at info level, so the message appears
		// only when the application's log level admits info messages; every message from here
		// shares the same tag.
		Gdx.app.log("LibGDX log", log);
	}

	/**
	 * Top-down merge sort of the first length elements of array, done in place with comparator.
	 * Elements at index length and beyond are left untouched. Each level allocates two new half
	 * arrays, and the sort makes O(n log n) comparisons. The casts to T are unchecked, so an array
	 * holding types the comparator cannot accept fails with ClassCastException during a compare.
	 */
	@SuppressWarnings("unchecked")
	public static <T> void mergeSort(Object[] array, final int length, Comparator<T> comparator) {
		// Zero or one element is already sorted. This check also ends the recursion, and a
		// negative length returns here as well.
		if (length < 2) {
			return;
		}
		// Integer halving puts the extra element on the right: length 5 gives 2 elements on the
		// left and 3 on the right.
		int mid = length / 2;
		// Both halves are sized from mid and length - mid, so their own lengths equal the lengths
		// passed to the recursive calls and the merge loops can test l.length and r.length.
		Object l[] = new Object[mid];
		Object r[] = new Object[length - mid];
		// Copying mid elements from index 0 requires length <= array.length; a larger length
		// throws IndexOutOfBoundsException here or in the next copy.
		System.arraycopy(array, 0, l, 0, mid);
		// The right half starts at mid and takes the remaining length - mid elements, so for odd
		// lengths it is the larger half.
		System.arraycopy(array, mid, r, 0, length - mid);
		// Both halves are sorted before merging. The recursion depth grows with log2(length), so
		// even large arrays stay shallow.
		mergeSort(l, mid, comparator);
		// Sorts the right copy in place. l and r are fresh arrays, so array itself is not changed
		// until the merge below writes back into it.
		mergeSort(r, length - mid, comparator);
		// i, j and k index the left half, the right half and the output. k always equals i + j, so
		// the merge writes each position 0 .. length - 1 exactly once.
		int i = 0;
		int j = 0;
		int k = 0;
		// Merges while both halves still have elements. Worked with [3, 1, 2]: l = [3] and r is
		// sorted to [1, 2]; 3 vs 1 takes 1, 3 vs 2 takes 2, then the left drain writes 3, giving
		// [1, 2, 3].
		while (i < l.length && j < r.length) {
			// Only a strictly negative comparison takes the left element. On a tie the right
			// element goes first, so equal elements can change their relative order.
			if (comparator.compare((T) l[i], (T) r[j]) < 0) {
				array[k++] = l[i++];
			} else {
				array[k++] = r[j++];
			}
		}
		// At most one of the two drain loops does any work, because the merge loop stopped only
		// when one half ran out.
		while (i < l.length) {
			array[k++] = l[i++];
		}
		while (j < r.length) {
			array[k++] = r[j++];
		}
	}

	/**
	 * Substitutes arguments for %d, %s and %f placeholders in order, using each argument's
	 * toString whatever the letter. %d with a string or %f with an integer is therefore accepted,
	 * and no number formatting happens. Other forms such as %5d or %.2f are not matched and stay
	 * in the text, and extra arguments are ignored. Worked: format("%s has %d items", "box", 3)
	 * returns "box has 3 items".
	 */
	public static String format(String formatting, Object... args) {
		// The pattern is compiled on every call. It matches a percent sign followed directly by
		// one of the letters d, s or f.
		Pattern pattern = Pattern.compile("(%[dsf])");
		// Matching runs over the original formatting string, while replacements are made on
		// result, so text already substituted never shifts the matcher's positions.
		Matcher matcher = pattern.matcher(formatting);
		// i counts the placeholders consumed so far and indexes args.
		int i = 0;
		// result starts as the input and is rebuilt by each replacement, so a string without
		// placeholders comes back unchanged.
		String result = formatting;
		// Each find moves to the next placeholder in the original text, from left to right.
		while (matcher.find()) {
			// Throws when there are more placeholders than arguments, for example format("%s %s",
			// "a"). An Error is thrown rather than an exception, so ordinary catch (Exception e)
			// blocks do not intercept it.
			if (i >= args.length) {
				throw new Error("More formats than arguments!");
			}
			// replaceFirst treats the placeholder as a regex, and each of %d, %s and %f matches
			// only itself, so the leftmost remaining occurrence is replaced. The ternary
			// post-increments i while testing args[i], so args[i - 1] names that same argument,
			// and a null argument prints as "null". quoteReplacement keeps $ and \ in the argument
			// text literal instead of reading them as group references.
			result = result.replaceFirst(matcher.group(0),
					Matcher.quoteReplacement(args[i++] == null ? "null" : args[i - 1].toString()));
		}
		// By this point every placeholder has been replaced by an argument.
		return result;
	}

}
