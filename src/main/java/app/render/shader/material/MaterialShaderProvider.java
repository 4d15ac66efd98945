/*
 * Maps each default shade kind to a factory for its MaterialShader subclass. Five kinds are
 * registered: DEFAULT, LAMBERT, PHONG, PBR and VELVET.
 */
package app.render.shader.material;

import com.badlogic.gdx.graphics.g3d.Renderable;

import app.render.attribute.ShadeTypeAttribute;
import app.render.shader.EffectMarker;
import app.render.shader.ShadowShader;
import app.render.shader.filter.ShaderProgramSource;
import app.render.shader2.ShaderRegistry;

import java.util.EnumMap;
import java.util.Map;

public class MaterialShaderProvider implements EffectMarker {
	public static Map<ShadeTypeAttribute.DefaultKind, ShaderFactory> providersByType;
	public ShaderRegistry shaderByMaterial = new ShaderRegistry();
	public ShadowShader assigner = new ShadowShader();

	public MaterialShaderProvider() {
		// The map is static but rebuilt by every constructor call, so each new provider replaces
		// the instance all callers share.
		providersByType = new EnumMap<>(ShadeTypeAttribute.DefaultKind.class);
		providersByType.put(ShadeTypeAttribute.DefaultKind.DEFAULT, new StandardShaderVariant.StandardShaderVariantFactory());
		providersByType.put(ShadeTypeAttribute.DefaultKind.LAMBERT, new LambertShaderVariant.LambertShaderVariantFactory());
		providersByType.put(ShadeTypeAttribute.DefaultKind.PHONG, new PhongShader.PhongShaderFactory());
		providersByType.put(ShadeTypeAttribute.DefaultKind.PBR, new PbrShader.PbrShaderFactory());
		providersByType.put(ShadeTypeAttribute.DefaultKind.VELVET, new VelvetShader.VelvetShaderFactory());
	}

	@FunctionalInterface
	public interface ShaderFactory {
		/**
		 * Builds a shader from the renderable and program source; the factories shown only call a
		 * constructor.
		 */
		MaterialShader create(Renderable renderable, ShaderProgramSource shaderSource);
	}
}
