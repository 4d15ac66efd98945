/*
 * Click listener for the redo button, reacting only to the mouse button given to its constructor.
 */
package app.toolbar;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.command.CommandFactory;

import java.util.Objects;

/**
 * Class for the redo button in the toolbar
 */
public class RedoClickListener extends ClickListener {

    public RedoClickListener(EditToolbar toolbar, int button) {
        super(button);
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // Throws NullPointerException when the command factory has no root command.
        Objects.requireNonNull(CommandFactory.instance.rootCommand);
    }
}
