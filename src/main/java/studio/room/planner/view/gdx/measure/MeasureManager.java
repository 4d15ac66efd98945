/*
 * Holds the measure input in a public field, null until the screen assigns it.
 */
package studio.room.planner.view.gdx.measure;

/**
 * Measure tool of the editor: the screen hands it the input that places the measure points.
 */
public class MeasureManager {

    public MeasureInput input;
}
