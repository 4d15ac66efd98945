/*
 * Supplies 21 key and setter pairs that cost almost nothing to register or apply. Every setter is
 * the same shared NONE instance, so applying any of them is one empty call. Giving a rule real
 * behaviour means assigning a new setter to its SETTER field and a real uniform name to its
 * UNIFORM key.
 */
package app.render.shader.hook;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.shader.filter.ArrayUniformSetter;
import app.render.shader.filter.UniformKey;
import app.render.shader.filter.UniformSetter;

/**
 * Placeholder for the numbered uniform rules that StandardShaderVariant registers. They are known only by number,
 * not by the uniform each one is, so none is filled in here: each key names no uniform of
 * the shader sources (the shader finds no location for it and skips it) and each setter sets nothing.
 */
public final class ShaderRuleIds {
    /**
     * Holds only constants, so it is never instantiated.
     */
    private ShaderRuleIds() {
    }

    /**
     * Ignores every argument, null ones included, so it works with any shader and renderable.
     */
    private static final ArrayUniformSetter NONE = new UniformSetter() {
        @Override
        public void apply(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
        }
    };

    /**
     * Each name is the field's own name as text, so the keys all differ from one another.
     */
    public static final UniformKey UNIFORM_01 = new UniformKey("UNIFORM_01");
    public static final UniformKey UNIFORM_02 = new UniformKey("UNIFORM_02");
    public static final UniformKey UNIFORM_03 = new UniformKey("UNIFORM_03");
    public static final UniformKey UNIFORM_04 = new UniformKey("UNIFORM_04");
    public static final UniformKey UNIFORM_05 = new UniformKey("UNIFORM_05");
    public static final UniformKey UNIFORM_06 = new UniformKey("UNIFORM_06");
    public static final UniformKey UNIFORM_07 = new UniformKey("UNIFORM_07");
    public static final UniformKey UNIFORM_08 = new UniformKey("UNIFORM_08");
    public static final UniformKey UNIFORM_09 = new UniformKey("UNIFORM_09");
    public static final UniformKey UNIFORM_10 = new UniformKey("UNIFORM_10");
    public static final UniformKey UNIFORM_11 = new UniformKey("UNIFORM_11");
    public static final UniformKey UNIFORM_12 = new UniformKey("UNIFORM_12");
    public static final UniformKey UNIFORM_13 = new UniformKey("UNIFORM_13");
    public static final UniformKey UNIFORM_14 = new UniformKey("UNIFORM_14");
    public static final UniformKey UNIFORM_15 = new UniformKey("UNIFORM_15");
    public static final UniformKey UNIFORM_16 = new UniformKey("UNIFORM_16");
    public static final UniformKey UNIFORM_17 = new UniformKey("UNIFORM_17");
    public static final UniformKey UNIFORM_18 = new UniformKey("UNIFORM_18");
    public static final UniformKey UNIFORM_19 = new UniformKey("UNIFORM_19");
    public static final UniformKey UNIFORM_20 = new UniformKey("UNIFORM_20");
    /**
     * Keys and setters pair by number, so UNIFORM_07 goes with SETTER_07.
     */
    public static final UniformKey UNIFORM_21 = new UniformKey("UNIFORM_21");

    /**
     * Every SETTER field refers to the same NONE object, so comparing any two of them by reference
     * gives true.
     */
    public static final ArrayUniformSetter SETTER_01 = NONE;
    public static final ArrayUniformSetter SETTER_02 = NONE;
    public static final ArrayUniformSetter SETTER_03 = NONE;
    public static final ArrayUniformSetter SETTER_04 = NONE;
    public static final ArrayUniformSetter SETTER_05 = NONE;
    public static final ArrayUniformSetter SETTER_06 = NONE;
    public static final ArrayUniformSetter SETTER_07 = NONE;
    public static final ArrayUniformSetter SETTER_08 = NONE;
    public static final ArrayUniformSetter SETTER_09 = NONE;
    public static final ArrayUniformSetter SETTER_10 = NONE;
    public static final ArrayUniformSetter SETTER_11 = NONE;
    public static final ArrayUniformSetter SETTER_12 = NONE;
    public static final ArrayUniformSetter SETTER_13 = NONE;
    public static final ArrayUniformSetter SETTER_14 = NONE;
    public static final ArrayUniformSetter SETTER_15 = NONE;
    public static final ArrayUniformSetter SETTER_16 = NONE;
    public static final ArrayUniformSetter SETTER_17 = NONE;
    public static final ArrayUniformSetter SETTER_18 = NONE;
    public static final ArrayUniformSetter SETTER_19 = NONE;
    public static final ArrayUniformSetter SETTER_20 = NONE;
    /**
     * There are twenty-one pairs in all; a new rule needs both a key and a setter with the next
     * number.
     */
    public static final ArrayUniformSetter SETTER_21 = NONE;
}
