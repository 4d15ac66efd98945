package app.toolbar;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.command.CommandFactory;
import app.command.action.CmdResetCamera;

public class ClearClickListener extends ClickListener {

    public ClearClickListener(EditToolbar toolbar, int button) {
        super(button);
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        CmdResetCamera command = new CmdResetCamera(CommandFactory.instance.project);
        // Positions are nulled so the command depends only on its defaults, not on stale values.
        command.useDefaults = true;
        command.position = null;
        command.target = null;
        CommandFactory.instance.addCommand(command);
    }
}
