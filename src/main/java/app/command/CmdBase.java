/*
 * Abstract command base: building a command records its editor in the static context, and execute
 * queues any command on the shared CommandFactory instance.
 */
package app.command;

import app.editor.controller.EditorScreen;

/**
 * Base of the editor commands that are built for one editor and queued through the shared
 * {@link CommandFactory}.
 */
public abstract class CmdBase extends Command {
	/** The editor of the scene (set when the scene builds it) and of the latest command built. */
	public static EditorScreen context;

	public CmdBase(final EditorScreen _project) {
		super(_project);
		context = _project;
	}

	/**
	 * Queue a command on the shared factory; it runs on the next update of the command queue.
	 *
	 * @param _command a command
	 */
	public static void execute(final Command _command) {
		// The factory instance must exist before any command is queued.
		CommandFactory.instance.addCommand(_command);
	}
}
