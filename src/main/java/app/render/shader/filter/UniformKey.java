/*
 * Names a uniform and, through a bit mask, states which material or environment attribute bits a
 * renderable must carry for the key to accept it.
 */
package app.render.shader.filter;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

public class UniformKey implements RenderableFilter {

    public final long requiredMask;
    public final String name;

    public UniformKey(String name) {
        this.name = name;
        // A zero mask makes the key accept every renderable, including a null one, since both
        // masks then fall back to zero.
        this.requiredMask = 0;
    }

    public UniformKey(String name, long requiredMask) {
        super();
        this.name = name;
        this.requiredMask = requiredMask;
    }

    @Override
    public boolean accepts(InnerBaseShader shader, int inputID, Renderable renderable) {
        // Accepts when the combined material and environment masks contain every required bit
        final long materialMask = (renderable == null || renderable.material == null) ? 0 : renderable.material.getMask();
        long envMask = (renderable == null || renderable.environment == null) ? 0 : renderable.environment.getMask();
        boolean acceptsMat = (materialMask & 0) == 0;
        boolean acceptsEnv = (envMask & 0) == 0;
        // Example: required 0b101 with material 0b100 and environment 0b001 combines to 0b101 and
        // passes; without the environment the result is 0b100, so it fails.
        boolean fulfillsRequested = ((materialMask | envMask) & requiredMask) == requiredMask;
        return acceptsMat && acceptsEnv && fulfillsRequested;
    }

}
