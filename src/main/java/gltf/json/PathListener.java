/*
 * No-op base for path callbacks: every method is empty, so subclasses such as PathBuilder override
 * only the commands they need.
 */
package gltf.json;

public class PathListener {

    public void beginPath() {
    }

    public void endPath() {
    }

    public void curveTo(float ex, float ey) {
    }

    public void horizontalTo(float ex) {
    }


    public void verticalTo(float ey) {
    }

    public void moveTo(float ex, float ey) {
    }

    public void relativeHorizontalTo(float ex) {
    }

    public void relativeVerticalTo(float ey) {
    }

    public void lineTo(float ex, float ey) {
    }

    public void relativeLineTo(float ex, float ey) {
    }

    public void closePath() {
    }
}
