package studio.room.planner.view.gdx.render.batch.items.mesh;

/**
 * One mesh the screen hands to the render batch.
 */
public class RenderItem {
}
