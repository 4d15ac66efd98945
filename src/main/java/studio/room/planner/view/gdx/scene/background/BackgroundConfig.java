package studio.room.planner.view.gdx.scene.background;

/**
 * Background drawn behind the scene in viewer mode.
 */
public class BackgroundConfig {
}
