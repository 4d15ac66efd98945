/*
 * Base for array uniform setters whose accepts check returns true for every shader and input.
 */
package app.render.shader.filter;

import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

public abstract class AcceptAllShaderFilter implements ArrayUniformSetter {

    @Override
    public boolean accepts(InnerBaseShader shader, int inputID) {
        return true;
    }
}
