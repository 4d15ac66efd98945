/*
 * Collects scene objects in one shared Tracker. The tracker keeps them in an insertion-ordered
 * set, so an object tracked twice stays once, at its first position.
 */
package studio.room.planner.view.gdx.screen.ar;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the scene objects that stay anchored to the real world while AR tracks.
 */
public class AnchorManager {

    /**
     * The objects anchored, each once, in the order they were added.
     */
    public static class Tracker {
        /**
         * A LinkedHashSet, so iteration follows the order objects were first added and duplicates
         * are dropped without error.
         */
        public final Set<BasicObj> tracked = new LinkedHashSet<>();

        public void track(BasicObj object) {
            tracked.add(object);
        }

        public void trackAll(Iterable<? extends BasicObj> objects) {
            for (BasicObj object : objects) {
                tracked.add(object);
            }
        }
    }

    public final Tracker tracker = new Tracker();
}
