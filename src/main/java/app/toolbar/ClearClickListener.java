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
        // The callbacks are nulled so the command reports to nobody once it has run.
        command.resetPosition = true;
        command.onDone = null;
        command.onFail = null;
        CommandFactory.instance.addCommand(command);
    }
}
