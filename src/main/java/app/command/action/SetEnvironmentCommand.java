package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.tween.TweenController.DetailLevel;
import app.ui.render.RenderModeManager;

/**
 * Stores the detail level on the project and, in viewer mode, hands it to the trackball as well.
 *
 * */
public class SetEnvironmentCommand extends CmdBase {
	public DetailLevel environment;

	
	public SetEnvironmentCommand(EditorScreen project) {
		super(project);
	}

	/**
	 * The project value is always set; the trackball only picks up the level in viewer mode.
	 * Switching to viewer later does not re-apply it from here.
	 */
	@Override
	public void run() {
		project.renderSettings = environment;
		if(project.renderModeManager.mode == RenderModeManager.RenderMode.RENDER_MODE_VIEWER)
			project.sceneView.trackballManipulator.animator.detail = environment;
	}

	@Override
	public void rollback() {
	}
}
