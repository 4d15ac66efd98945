package studio.room.planner.view.gdx.screen.selection;

/**
 * How a room reacts to being selected; a room definition may supply its own.
 */
public interface SelectionBehavior {
}
