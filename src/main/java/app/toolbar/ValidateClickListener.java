/*
 * Click listener that queues a new ExplodeCommand for the command factory's current project each
 * time the validate button is clicked with its configured mouse button.
 */
package app.toolbar;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.command.CommandFactory;
import app.command.action.ExplodeCommand;

/**
 * Class for the validate button in the toolbar
 */
public class ValidateClickListener extends ClickListener {

    public ValidateClickListener(EditToolbar toolbar, int button) {
        super(button);
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        CommandFactory.instance.addCommand(
                new ExplodeCommand(CommandFactory.instance.project)
        );
    }
}
