/*
 * Bundles a GLSL declaration's name, its #ifdef flag and its finished declaration text; create
 * writes a uniform line and wraps it with ShaderUtils.buildIfdefBlock under that flag.
 */
package render.shader.pbr;

import shader.defaults.ShaderUtils;

public class ShaderUniform {
    public final String name;
    public final String guard;
    public final String declaration;

    /**
     * type is not kept; it only reaches the text when create writes it into declaration.
     */
    public ShaderUniform(String type, String name, String ifdef, String declaration) {
        this.name = name;
        this.guard = ifdef;
        this.declaration = declaration;
    }

    public static ShaderUniform create(String type, String name, String ifdef) {
        String declaration = "uniform " + type + " " + name + ";\n";
        declaration = ShaderUtils.buildIfdefBlock(ifdef, declaration, null);
        return new ShaderUniform(type, name, ifdef, declaration);
    }

    /**
     * Returning the bare name lets StringBuilder.append insert the uniform directly into generated
     * shader expressions.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
