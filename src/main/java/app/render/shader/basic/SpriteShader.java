/*
 * A libGDX Shader that accepts no renderable. canRender always returns false, and begin, render
 * and end draw nothing, so the texture, model and sprite it holds are never drawn through this
 * shader.
 */
package app.render.shader.basic;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;

import ar.evtelin.TrackingModel;

public class SpriteShader implements Shader {

    public Texture texture;

    public TrackingModel model;
    public Sprite sprite;

    public SpriteShader(){

    }

    @Override
    public void init() {

    }

    @Override
    public int compareTo(Shader other) {
        return 0;
    }

    /**
     * A ModelBatch shader provider that checks canRender will pass over this shader for every
     * renderable.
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
