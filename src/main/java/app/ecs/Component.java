/*
 * Contract every entity component meets: pausing, resuming, disposal, and the id it is keyed by.
 */
package app.ecs;

public interface Component {

    void pause();

    void resume();

    void onPause();

    void dispose();

    int getId();
}
