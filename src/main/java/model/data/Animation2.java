/*
 * Holds an animation as an id and, for each animated node, separate keyframe lists for
 * translation, rotation and scale, each keyframe pairing a time in seconds with a value.
 */
package model.data;

import app.collections.InnerArray;
import app.graphics.math.Quaternion2;
import gfx.math.vector3.Vector32;

public class Animation2 {

    public String id;
    public InnerArray<NodeAnimation2> nodeAnimations;

    public Animation2() {

        this.nodeAnimations = new InnerArray<>(16);
    }

    public static class NodeAnimation2 {

        public String nodeId;
        public InnerArray<Keyframe<Vector32>> translation;
        public InnerArray<Keyframe<Quaternion2>> rotation;
        public InnerArray<Keyframe<Vector32>> scale;
    }

    public static class Keyframe<T> {

        public float time;
        public T value;

        public Keyframe(final float timeInSeconds, final T value) {

            this.time = timeInSeconds;
            this.value = value;
        }

        /**
         * Leaves time at 0 and value null so the fields can be filled in afterwards.
         */
        public Keyframe() {

        }
    }
}
