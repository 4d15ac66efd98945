/*
 * A single instance, created eagerly and shared through getInstance. pointCloud is a public float
 * array that callers fill as x, y, z triples, and resetPointCloud empties it.
 */
package studio.room.planner.view.gdx.render;

import com.badlogic.gdx.utils.FloatArray;

/**
 * Holds what the renderer draws besides the scene objects: the AR point cloud, as x, y, z triples.
 */
public final class RenderManager {

    private static final RenderManager instance = new RenderManager();

    public final FloatArray pointCloud = new FloatArray();

    public static RenderManager getInstance() {
        return instance;
    }

    /**
     * Drops the points gathered so far, so the next frame draws no point cloud.
     */
    public void resetPointCloud() {
        pointCloud.clear();
    }
}
