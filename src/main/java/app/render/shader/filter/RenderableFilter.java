/*
 * Contract for deciding, per shader, input ID and renderable, whether something applies to that
 * renderable.
 */
package app.render.shader.filter;

import com.badlogic.gdx.graphics.g3d.Renderable;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

public interface RenderableFilter {

    boolean accepts(InnerBaseShader shader, int inputID, Renderable renderable);
}
