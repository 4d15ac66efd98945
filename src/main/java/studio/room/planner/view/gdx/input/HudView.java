/*
 * Builds each overlay with its HUD anchor already in place. The constructor creates the anchor,
 * sizes its rectangle from the config and stores it under HUD_ANCHOR. getComponent returns Object,
 * so callers cast according to the key.
 */
package studio.room.planner.view.gdx.input;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import studio.room.engine.core.ecs.components.ComponentTypes;
import studio.room.engine.core.ecs.components.HudAnchorComponent;

import java.util.EnumMap;

/**
 * Overlay drawn over the scene, anchored to the screen by its HUD anchor component.
 */
public class HudView {

    /**
     * Size of the overlay, in pixels.
     */
    public static class Config {
        public float width;
        public float height;
    }

    public final BasicObj parent;
    public final Config config;
    /**
     * The EnumMap is keyed by component type, so an overlay holds at most one component of each
     * type.
     */
    private final EnumMap<ComponentTypes, Object> components = new EnumMap<>(ComponentTypes.class);

    public HudView(BasicObj parent, Config config) {
        this.parent = parent;
        this.config = config;
        HudAnchorComponent anchor = new HudAnchorComponent();
        // Only the size is copied here. The position keeps the rectangle's default until
        // setPosition is called, and changing config later does not resize the anchor.
        anchor.getBounds().setSize(config.width, config.height);
        components.put(ComponentTypes.HUD_ANCHOR, anchor);
    }

    /**
     * The component of the given type, null when the overlay has none.
     */
    public Object getComponent(ComponentTypes type) {
        return components.get(type);
    }
}
