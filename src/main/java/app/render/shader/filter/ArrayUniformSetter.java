package app.render.shader.filter;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

/**
 * Pairs a per-input acceptance test with the code that writes that input's uniform value.
 */
public interface ArrayUniformSetter {
    /**
     * Decides, for one input of the shader, whether this setter takes part.
     */
    public boolean accepts(InnerBaseShader shader, int inputID);

    /**
     * Implement this method to apply your own uniform, like in @link BaseShader.
     * @param shader
     * @param inputID
     * @param renderable
     * @param combinedAttributes
     */
    public void apply(InnerBaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes);


}
