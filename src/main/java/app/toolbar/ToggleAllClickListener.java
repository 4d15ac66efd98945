/*
 * On each click asks the command factory to create a move command with an all-POI, no-toolbar view
 * config, then flips the toolbar's enabled flag.
 */
package app.toolbar;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.command.CommandFactory;
import app.ui.poi.PoiViewConfig;

public class ToggleAllClickListener extends ClickListener {

    public final EditToolbar toolbar;

    public ToggleAllClickListener(EditToolbar toolbar, int button) {
        super(button);
        this.toolbar = toolbar;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // The flag is passed before it is inverted, so the first click sends true and the next
        // sends false.
        CommandFactory.instance.createMoveCommand(
                null,
                null,
                -1L,
                -1L,
                this.toolbar.enabled,
                new PoiViewConfig(PoiViewConfig.PoiDisplayMode.ALL_POI, PoiViewConfig.ToolbarLayout.NO_TOOLBAR)
        );

        // Invert the value
        this.toolbar.enabled = ! this.toolbar.enabled;
    }
}
