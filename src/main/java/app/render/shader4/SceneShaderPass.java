/*
 * Defines a scene shader pass whose per-node option is a StencilSetting, which holds the program
 * to use, an enabled flag, opacity, line width and two bit masks. Implementations bind a program
 * for a node, or apply it with a list of string values. The masks are edited with bitwise OR and
 * AND-NOT, so each flag can be added or cleared on its own.
 */
package app.render.shader4;

import app.collections.InnerArray;
import app.render.model.node.NodeBase;

public interface SceneShaderPass extends ShaderPass<SceneShaderPass.StencilSetting> {

    public enum ShaderProgram2 {
        SCENE_SHADER,
        SELECTION_SHADER,
        GRADIANT_SHADER
    }

    public static class StencilSetting {
        public boolean enabled;
        public float opacity;
        /**
         * Bit 1 starts set in both masks.
         */
        public int featureMask = 1;
        public int stateMask = 1;
        /**
         * Final, so a setting's program is fixed at construction while every other field stays
         * mutable.
         */
        public final ShaderProgram2 shader;
        /**
         * Width of the lines drawn with this setting (line models set it).
         */
        public float lineWidth = 1f;

        /**
         * Leaves both masks at their starting value of 1.
         */
        public StencilSetting(ShaderProgram2 shader) {
            this.shader = shader;
        }

        public StencilSetting(ShaderProgram2 shader, int featureMask, int stateMask) {
            this.shader = shader;
            // Bit 1 is forced on, so a featureMask of 4 is stored as 5.
            this.featureMask = featureMask | 1;
            this.stateMask = stateMask | 1;
        }

        public void addFlags(int featureFlags, int stateFlags) {
            // Same as |=, so flags already present stay set.
            this.featureMask = featureFlags | this.featureMask;
            // On fresh masks, addFlags(2, 4) gives featureMask 3 and stateMask 5.
            this.stateMask |= stateFlags;
        }

        public void removeFlags(int featureFlags, int stateFlags) {
            // Unlike the constructor, this can clear bit 1: removeFlags(1, 0) turns featureMask 5
            // into 4.
            this.featureMask = (~featureFlags) & this.featureMask;
            this.stateMask &= ~stateFlags;
        }
    }

    void applyShader(NodeBase node, ShaderProgram2 program, StencilSetting setting, InnerArray<String> values);

    void bindShader(NodeBase node, ShaderProgram2 program, StencilSetting setting);
}
