package app.command.action;

import app.command.CmdBase;
import app.editor.controller.EditorScreen;
import app.render.background.BackgroundCallback;
import app.render.model.Material2;

/**
 * Hands the capture target to every background callback; only allowed when the current render mode
 * has a background capture.
 *
 * */
public class FreezeCommand extends CmdBase{
	public Material2 captureTarget;

	public FreezeCommand(EditorScreen project) {
		super(project);
	}

	/**
	 * Throws instead of returning quietly, so the caller learns that nothing was frozen when the
	 * current mode has no background capture.
	 */
	@Override
	public void run() {
		boolean succ = false;
		if (project.renderModeManager.mode.hasBackgroundCapture()) {
			for (BackgroundCallback callback : project.backgroundCallbacks)
				callback.attach(captureTarget);
			succ = true;
		}
		if(!succ) throw new RuntimeException("Not in Freeze mode");
	}

	@Override
	public void rollback() {
	}
}
