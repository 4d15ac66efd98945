/*
 * Builds a GLSL function definition string, with each guard string placed on its own line ahead of
 * it. With no guards, name f, type float, argument float x and body "return x;\n", the code is
 * "float f(float x) { \nreturn x;\n}\n".
 */
package render.shader.pbr;

public class ShaderFunction {

    public final String name;
    public final String code;

    /**
     * Guards are prefixed rather than wrapped around the definition, so they can carry helper
     * definitions the body calls, as TextureSlot does.
     */
    public ShaderFunction(String[] guards, String name, String returnType, String[] arguments, String code) {
        this.name = name;

        StringBuilder codeBuilder = new StringBuilder();
        for (String guard : guards) {
            codeBuilder.append(guard);
            codeBuilder.append('\n');
        }

        codeBuilder.append(returnType).append(" ").append(name).append("(");

        for (int i = 0; i < arguments.length; i++) {
            codeBuilder.append(arguments[i]);
            if (i < arguments.length - 1) {
                codeBuilder.append(',');
            }
        }

        codeBuilder.append(") { \n")
                .append(code)
                .append("}\n");

        this.code = codeBuilder.toString();
    }
}
