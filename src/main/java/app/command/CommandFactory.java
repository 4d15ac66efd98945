package app.command;

import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.command.action.AnimateLoadCommand;
import app.command.action.ConfigPoiCommand;
import app.command.action.LoadFileCommand;
import app.command.action.LoadParamCommand;
import app.editor.controller.EditorScreen;
import app.render.model.Model3DNode;
import app.ui.poi.PoiViewConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Create {@link Command}s.
 */

public class CommandFactory {
	/**
	 * Shared instance.
	 */
	public static CommandFactory instance;

	/**
	 * The project this factory is building {@link Command}s for.
	 */
	public EditorScreen project;

	/** The pending queue. */
	public final CommandQueue rootCommand;

	/**
	 * Create an instance.
	 */
	public CommandFactory(final CommandQueue _root) {
		super();
		this.rootCommand = _root;
		instance = this;
	}

	/**
	 * Add a given command to the pending commands queue.
	 *
	 * @param _command a command
	 */
	public final void addCommand(final Command _command) {
		this.rootCommand.pending.add(_command);
	}

	/**
	 * Create a command to do the visual association.
	 *
	 * @return Command to run.
	 * @see AnimateLoadCommand
	 */
	public Command createToggleCommand(final boolean reverse, final boolean reset) {
		final AnimateLoadCommand command = new AnimateLoadCommand(this.project);
		command.reverse = reverse;
		// Reversed toggles get position 0 and forward ones get 10.
		command.position = reverse ? 0 : 10;
		command.resetView = reset;
		this.addCommand(command);
		// Objects are hidden only when a reset is asked for and a scene view exists. This happens
		// after queuing and does not depend on the command running.
		if (reset && this.project.sceneView != null) {
			this.project.toggleToVisible(false);
		}
		return command;
	}

	/**
	 * @param _poi POI configuration
	 */
	public Command createMoveCommand(final ModelUtils.Callback _onDone, final ModelUtils.ErrorCallback _onFail, final long _startTime, final long _endTime, final boolean _visible, final PoiViewConfig _poi) {
		final ConfigPoiCommand command = new ConfigPoiCommand(this.project);
		command.enabledPoisMask = _startTime;
		command.lockedPoisMask = _endTime;
		command.poi = _poi;
		command.selected = _visible;
		command.onDone = _onDone;
		command.onFail = _onFail;

		this.addCommand(command);
		return command;
	}

	/**
	 * Create a command to load some models.
	 *
	 * @param _files models to laod
	 * @param _onFail on fail dialog
	 * @return Command to run.
	 * @throws FileNotFoundException if a model file is not specified
	 * @see LoadFileCommand
	 */
	public Command createModelCommand(final List<Model3D<File>> _files, final boolean _unload, final ModelUtils.Callback _onDone, final ModelUtils.ErrorCallback _onFail)
			throws FileNotFoundException {
		if (_files == null) {
			throw new FileNotFoundException("Model3D files list is null");
		}

		final LoadFileCommand resultCommand = new LoadFileCommand(this.project);
		resultCommand.replace = _unload;
		resultCommand.onDone = _onDone;
		resultCommand.onFail = _onFail;
		for (final Model3D<File> param : _files) {
			// Shade models may lack a file. Every other type needs a file with a non-empty name,
			// otherwise the whole request fails.
			if (param.type != Model3D.Type.shade && (param.primary == null || param.primary.getName().isEmpty())) {
				throw new FileNotFoundException("Model3D file is null");
			}
			// Models already added stay in the command when a later entry throws. That command is
			// never queued, because the queue call comes after the loop.
			resultCommand.addModel(param);
		}

		this.addCommand(resultCommand);
		return resultCommand;
	}

	/**
	 * Create a command to load some model params
	 *
	 * @param _onFail on fail dialog
	 * @return Command to run.
	 * @throws FileNotFoundException if a model param file is not specified
	 * @see LoadParamCommand
	 */
	public Command createModelParamCommand(final List<Model3DNode<File>> _files, final ModelUtils.Callback _onDone, final ModelUtils.ErrorCallback _onFail)
			throws FileNotFoundException {
		if (_files == null) {
			throw new FileNotFoundException("ModelParam files list is null");
		}

		final LoadParamCommand resultCommand = new LoadParamCommand(this.project);
		resultCommand.onDone = _onDone;
		resultCommand.onFail = _onFail;

		for (final Model3D<File> param : _files) {
			// The same file check as for models applies here. Each node is used through its model
			// type.
			if (param.type != Model3D.Type.shade && (param.primary == null || param.primary.getName().isEmpty())) {
				throw new FileNotFoundException("ModelParam file is null");
			}
			resultCommand.addModel(param);
		}

		this.addCommand(resultCommand);
		return resultCommand;
	}
}
