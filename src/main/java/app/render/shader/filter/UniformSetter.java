/*
 * Base for single uniform setters whose accepts check returns false for every shader and input.
 */
package app.render.shader.filter;

import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

public abstract class UniformSetter implements ArrayUniformSetter {

    @Override
    public boolean accepts(InnerBaseShader shader, int inputID) {
        return false;
    }

}
