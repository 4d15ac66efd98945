/*
 * Declares attach and detach hooks, each given a Material2 scene.
 */
package app.render.background;

import app.render.model.Material2;

public interface BackgroundCallback {
    
    void attach(Material2 scene);

    void detach(Material2 scene);
    
}
