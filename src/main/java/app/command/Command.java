package app.command;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import app.editor.controller.EditorScreen;
import app.util.ResourceHelper;
import furniture.exception.AccessoryNoSpaceException;
import furniture.exception.AccessoryPlacementException;
import furniture.exception.FurnitureNoSpaceException;
import furniture.exception.UnfoundSupportException;
import furniture.exception.UnreferencedObjectException;

import java.io.FileNotFoundException;

/**
 * Abstract command that can be executed and rolled back.
 */

public abstract class Command {
	/** The editor which is using this command. */
	public final EditorScreen project;

	/** The Commands run along with this one. */
	public final Array<Command> subCommands = new Array<>();

	/** A title to describe this command. */
	public String label = "";

	/**
	 * Whether or not we must undo any currently run {@link Command} if there's an Exception.
	 */
	public boolean rollbackOnError = true;

	public ModelUtils.ErrorCallback onFail;
	public ModelUtils.Callback onDone;
	public int position;

	public Command(final EditorScreen _project) {
		super();
		project = _project;
		this.label = "abstract";
	}

	/**
	 * Cancel this {@link Command} along with its sub {@link Command}s.
	 *
	 * @param withDebug should we log the rollback process ?
	 */
	public void cancel(final boolean withDebug) {
		// Undo this command first, then its sub commands.
		try {
			// A failure in one rollback is logged and does not stop the others. Only the sub
			// commands are logged in debug mode, not this command.
			this.rollback();
		} catch (final Exception exception) {
			Gdx.app.error("Cancel", exception.getMessage());
		}
		for (final Command command : this.subCommands) {
			try {
				command.rollback();
			} catch (final Exception exception) {
				Gdx.app.error("Cancel", exception.getMessage());
			}
			if (withDebug) {
				command.logState();
			}
		}
	}

	/**
	 * Override this to specify how to execute you {@link Command}.
	 *
	 * @throws UnreferencedObjectException
	 * @throws FurnitureNoSpaceException
	 * @throws AccessoryNoSpaceException
	 * @throws UnfoundSupportException
	 * @throws AccessoryPlacementException
	 */
	public abstract void run() throws AccessoryPlacementException, UnfoundSupportException, AccessoryNoSpaceException, FurnitureNoSpaceException, UnreferencedObjectException;

	/**
	 * Execute the {@link Command}.
	 *
	 * @param withDebug should we log the execution process ?
	 * @throws UnreferencedObjectException
	 * @throws FurnitureNoSpaceException
	 * @throws AccessoryPlacementException
	 * @throws AccessoryNoSpaceException
	 * @throws UnfoundSupportException
	 * @throws FileNotFoundException
	 */
	public void execute(final boolean withDebug)
			throws AccessoryPlacementException, UnfoundSupportException, AccessoryNoSpaceException, FurnitureNoSpaceException, UnreferencedObjectException, FileNotFoundException {
		// Execution of this command.
		try {
			// The parent runs before its sub commands. If one of them throws, the rest are skipped
			// and the exception goes to the handler below.
			this.run();
			// Execution of sub commands.
			for (final Command command : this.subCommands) {
				command.run();
				if (withDebug) {
					command.logState();
				}
			}

			if (this.onDone != null) {
				this.onDone.onComplete();
				// Clearing the callback means that repeated executions notify only once.
				this.onDone = null;
			}
		} catch (final Exception exception) {
			if (this.onFail == null) {
				// Without an error callback the exception reaches the caller, and no rollback
				// happens here.
				throw exception;
			}
			this.onFail.onError(exception);
			// The callback is cleared before cancel, so a failure later in the rollback cannot
			// report again. Rollback undoes every sub command, including those that never ran.
			this.onFail = null;
			if (this.rollbackOnError) {
				this.cancel(true);
			}
		}
	}

	/** Log this {@link Command}. */
	public void logState() {
		Gdx.app.log("INFO", "" + this);
	}

	/**
	 * Undo any modification performed by this {@link Command}.
	 */
	public abstract void rollback();

	/** @see java.lang.Object#toString() */
	@Override
	public String toString() {
		return ResourceHelper.createBuilder("Command : ").append(this.label).toString();
	}
}
