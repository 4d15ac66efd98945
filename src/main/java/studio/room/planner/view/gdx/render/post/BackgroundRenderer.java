/*
 * Holds the background texture and the viewer-mode config in public fields. The static helper
 * fills quad vertex arrays, and PostProcessor uses it to build its full-screen quad.
 */
package studio.room.planner.view.gdx.render.post;

import com.badlogic.gdx.graphics.Texture;
import studio.room.planner.view.gdx.scene.background.BackgroundConfig;

/**
 * Draws a still image behind the scene in the freeze modes.
 */
public class BackgroundRenderer {

    /**
     * Number of floats of one quad vertex: x, y, z, u, v.
     */
    public static final int VERTEX_SIZE = 5;

    /**
     * Image drawn as background; null draws none.
     */
    public Texture texture;

    /**
     * Background drawn in viewer mode, as the editor screen last set it.
     */
    public BackgroundConfig background;

    /**
     * Writes the rectangle (x, y, width, height) at depth z into a quad of four vertices, counter
     * clockwise from the bottom left corner, with texture coordinates covering the whole image.
     */
    public static void setQuad(float[] quad, float x, float y, float width, float height, float z) {
        // Each row is x, y, u, v. For example, x 0, y 0, width 800 and height 600 give corners
        // (0,0), (800,0), (800,600) and (0,600), with u and v running from 0,0 to 1,1.
        float[][] corners = {
                {x, y, 0f, 0f},
                {x + width, y, 1f, 0f},
                {x + width, y + height, 1f, 1f},
                {x, y + height, 0f, 1f},
        };
        for (int i = 0; i < corners.length; i++) {
            // Vertex i starts at i * 5, so quad must hold at least 20 floats; the loop writes
            // exactly that many.
            int offset = i * VERTEX_SIZE;
            quad[offset] = corners[i][0];
            quad[offset + 1] = corners[i][1];
            quad[offset + 2] = z;
            quad[offset + 3] = corners[i][2];
            quad[offset + 4] = corners[i][3];
        }
    }
}
