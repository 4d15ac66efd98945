/*
 * Click listener for the undo button, reacting only to the mouse button given to its constructor.
 */
package app.toolbar;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.command.CommandFactory;

import java.util.Objects;

/**
 * Class for the undo button in the toolbar
 */
public class UndoClickListener extends ClickListener {

    public UndoClickListener(EditToolbar toolbar, int button) {
        super(button);
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // Throws NullPointerException when the command factory has no root command.
        Objects.requireNonNull(CommandFactory.instance.rootCommand);
    }
}
