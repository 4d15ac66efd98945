/*
 * A libGDX Shader that accepts no renderable: canRender always returns false, and begin, render
 * and end draw nothing.
 */
package app.render.shader.basic;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;

import ar.evtelin.TrackingSession;

public class ModelProxyShader implements Shader {

    public TrackingSession data;

    public ModelProxyShader(){

    }

    @Override
    public void init() {

    }

    @Override
    public int compareTo(Shader other) {
        return 0;
    }

    /**
     * Because of this result, a ModelBatch shader provider that checks canRender will never choose
     * this shader.
     */
    @Override
    public boolean canRender(Renderable renderable) {
        return false;
    }



    @Override
    public void begin(Camera camera, RenderContext context) {

    }

    @Override
    public void render(Renderable renderable) {
    }


    @Override
    public void end() {

    }

    @Override
    public void dispose() {
        throw null;
    }
}
