/*
 * Drives a libGDX ShaderProgram through a fixed order of calls. Uniforms are registered first;
 * init then runs once with a compiled program and a sample renderable, followed by begin, render
 * for each renderable, and end for each batch. init turns each registered name into a program
 * location. It sorts the uniforms that have a setter into a global list, applied once in begin,
 * and a local list, applied per renderable in render. The set overloads write one value to a
 * uniform by id and report whether the program has it. dispose clears everything so registration
 * can start again.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX;

import app.render.shader.filter.ArrayUniformSetter;
import app.render.shader.filter.UniformKey;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntArray;

/**
 * libGDX's BaseShader scheme with the app's uniform types: uniforms are registered by
 * {@link UniformKey} (name and required attribute mask) with an {@link ArrayUniformSetter}; setters
 * that accept the shader run once per begin, the others once per renderable.
 */
public abstract class InnerBaseShader implements Shader {

    /**
     * Parallel arrays: a uniform's id is its index in both, and locations uses the same index
     * after init.
     */
    private final Array<UniformKey> uniforms = new Array<>();
    private final Array<ArrayUniformSetter> setters = new Array<>();
    /**
     * Null until init runs. A non-null value marks the shader as initialised, which blocks
     * register and a second init.
     */
    private int[] locations;
    /**
     * Ids split by init: global ones are applied in begin, local ones in every render.
     */
    private final IntArray globalUniforms = new IntArray();
    private final IntArray localUniforms = new IntArray();
    /**
     * Reused by every render call, so its content holds only for the duration of that call.
     */
    private final Attributes combinedAttributes = new Attributes();

    public ShaderProgram program;
    public RenderContext context;
    public Camera camera;

    /**
     * Registers a uniform and its setter; returns its id, or -1 once the shader is initialised.
     */
    public int register(final UniformKey uniform, final ArrayUniformSetter setter) {
        // Once init has filled locations, registering throws GdxRuntimeException; it does not
        // return -1.
        if (locations != null) {
            throw new GdxRuntimeException("Cannot register an uniform after initialization");
        }
        // A name registered twice keeps its first UniformKey and id, and only the setter is
        // replaced. Registering the same name twice returns the first id both times, and the
        // second key's attribute mask is ignored.
        final int existing = getUniformID(uniform.name);
        if (existing >= 0) {
            setters.set(existing, setter);
            return existing;
        }
        uniforms.add(uniform);
        setters.add(setter);
        return uniforms.size - 1;
    }

    /**
     * A uniform without a setter still gets a location in init but is never applied by begin or
     * render; values reach it only through the set overloads.
     */
    public int register(final UniformKey uniform) {
        return register(uniform, null);
    }

    public int getUniformID(final String name) {
        // Linear scan in registration order; returns the first match, or -1 when the name is
        // absent.
        for (int i = 0; i < uniforms.size; i++) {
            if (uniforms.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Looks up every registered uniform in the program; those that the renderable's attributes
     * don't fulfil stay unset (location -1).
     */
    public void init(final ShaderProgram program, final Renderable renderable) {
        // init runs once; a second call throws instead of rebuilding the lists.
        if (locations != null) {
            throw new GdxRuntimeException("Already initialized");
        }
        // An uncompiled program fails here, with its compile log as the message.
        if (!program.isCompiled()) {
            throw new GdxRuntimeException(program.getLog());
        }
        this.program = program;

        final int n = uniforms.size;
        locations = new int[n];
        for (int i = 0; i < n; i++) {
            final UniformKey input = uniforms.get(i);
            final ArrayUniformSetter setter = setters.get(i);
            // Acceptance is judged only against the renderable passed here; later renderables are
            // drawn under the same decisions.
            if (input.accepts(this, i, renderable)) {
                // With pedantic false, libGDX returns -1 for a name the program lacks instead of
                // throwing, so the uniform just stays unset.
                locations[i] = program.fetchUniformLocation(input.name, false);
                // Only uniforms found in the program that also have a setter join a list.
                // setter.accepts then picks once per begin (global) or once per renderable
                // (local).
                if (locations[i] >= 0 && setter != null) {
                    if (setter.accepts(this, i)) {
                        globalUniforms.add(i);
                    } else {
                        localUniforms.add(i);
                    }
                }
            } else {
                locations[i] = -1;
            }
        }
    }

    @Override
    public void begin(final Camera camera, final RenderContext context) {
        this.camera = camera;
        this.context = context;
        // The program is bound before the global setters run, because uniform writes go to the
        // bound program.
        program.bind();
        // Global setters receive null for the renderable and attributes, so they have only the
        // camera and context set just above to work from.
        for (int i = 0; i < globalUniforms.size; i++) {
            final int u = globalUniforms.get(i);
            if (setters.get(u) != null) {
                setters.get(u).apply(this, u, null, null);
            }
        }
    }

    @Override
    public void render(final Renderable renderable) {
        // A world transform whose 3x3 part has determinant 0, such as one scaled by 0 on an axis,
        // is skipped: nothing is drawn and no setter runs.
        if (renderable.worldTransform.det3x3() == 0) {
            return;
        }
        // Material attributes go in after environment ones, so a material attribute replaces an
        // environment attribute of the same type.
        combinedAttributes.clear();
        if (renderable.environment != null) {
            combinedAttributes.set(renderable.environment);
        }
        if (renderable.material != null) {
            combinedAttributes.set(renderable.material);
        }
        render(renderable, combinedAttributes);
    }

    public void render(final Renderable renderable, final Attributes combinedAttributes) {
        for (int i = 0; i < localUniforms.size; i++) {
            final int u = localUniforms.get(i);
            if (setters.get(u) != null) {
                setters.get(u).apply(this, u, renderable, combinedAttributes);
            }
        }
        // Draws with the program bound in begin, so this overload also must run between begin and
        // end.
        renderable.meshPart.render(program);
    }

    @Override
    public void end() {
    }

    @Override
    public void dispose() {
        // Only the reference is dropped; the program itself is not disposed here, so its owner
        // disposes it. With locations back to null, register and init work again.
        program = null;
        uniforms.clear();
        setters.clear();
        localUniforms.clear();
        globalUniforms.clear();
        locations = null;
    }

    public final boolean has(final int inputID) {
        // Before init, or with an out-of-range id, this returns false instead of indexing the
        // array.
        return inputID >= 0 && locations != null && inputID < locations.length && locations[inputID] >= 0;
    }

    public final int loc(final int inputID) {
        // -1 stands both for an unset uniform and for an id outside the registered range.
        return (locations != null && inputID >= 0 && inputID < locations.length) ? locations[inputID] : -1;
    }

    public final boolean set(final int uniform, final Matrix4 value) {
        // Like every set overload, this indexes locations directly, so init must have run and the
        // id must be in range. It returns false without writing when the uniform was not found or
        // not accepted.
        if (locations[uniform] < 0) return false;
        program.setUniformMatrix(locations[uniform], value);
        return true;
    }

    public final boolean set(final int uniform, final Matrix3 value) {
        if (locations[uniform] < 0) return false;
        program.setUniformMatrix(locations[uniform], value);
        return true;
    }

    public final boolean set(final int uniform, final Vector3 value) {
        if (locations[uniform] < 0) return false;
        program.setUniformf(locations[uniform], value);
        return true;
    }

    public final boolean set(final int uniform, final Vector2 value) {
        if (locations[uniform] < 0) return false;
        program.setUniformf(locations[uniform], value);
        return true;
    }

    public final boolean set(final int uniform, final Color value) {
        if (locations[uniform] < 0) return false;
        program.setUniformf(locations[uniform], value);
        return true;
    }

    public final boolean set(final int uniform, final float value) {
        if (locations[uniform] < 0) return false;
        program.setUniformf(locations[uniform], value);
        return true;
    }

    public final boolean set(final int uniform, final float v1, final float v2) {
        if (locations[uniform] < 0) return false;
        program.setUniformf(locations[uniform], v1, v2);
        return true;
    }

    public final boolean set(final int uniform, final float v1, final float v2, final float v3) {
        if (locations[uniform] < 0) return false;
        program.setUniformf(locations[uniform], v1, v2, v3);
        return true;
    }

    public final boolean set(final int uniform, final float v1, final float v2, final float v3, final float v4) {
        if (locations[uniform] < 0) return false;
        program.setUniformf(locations[uniform], v1, v2, v3, v4);
        return true;
    }

    public final boolean set(final int uniform, final int value) {
        if (locations[uniform] < 0) return false;
        program.setUniformi(locations[uniform], value);
        return true;
    }

    /**
     * Uploads a whole array (e.g. spherical-harmonics coefficients) as vec3s.
     */
    public final boolean set(final int uniform, final float[] values) {
        if (locations[uniform] < 0) return false;
        // libGDX takes the length in floats and uploads length / 3 vec3 values, so 27 floats fill
        // nine vec3 entries; the array length should be a multiple of 3.
        program.setUniform3fv(locations[uniform], values, 0, values.length);
        return true;
    }
}
