/*
 * Defines the option type of a background shader pass: a Holder that carries one ShaderKind chosen
 * at construction, plus an untyped payload that callers may attach later.
 */
package app.render.shader4;

/**
 * A shader pass whose per-node option is a Holder naming one background shader kind.
 */
public interface BackgroundShaderPass extends ShaderPass<BackgroundShaderPass.Holder> {

    public enum ShaderKind {
        BACKGROUND3D_SHADER,
        BACKGROUNDAR_SHADER,
        BACKGROUNDNV12_SHADER,
        BACKGROUNDYV12_SHADER,
        BACKGROUNDPOINTCLOUD_SHADER,
        BACKGROUND_RGBA_SHADER
    }

    /**
     * The option is set by the constructor, while payload stays null until assigned.
     */
    class Holder {
        /**
         * Declared as Object, so a reader must know what was stored here and cast it.
         */
        public Object payload;
        public ShaderKind option;

        public Holder(ShaderKind option) {
            this.option = option;
        }
    }
}
