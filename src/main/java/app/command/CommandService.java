/*
 * Static accessors that expose editor-side streams to app code. The two screenshot streams come
 * from the view state holder of the shared CommandFactory's project. The exception stream comes
 * from the ExceptionReporter singleton, which is created on first need.
 */
package app.command;

import com.badlogic.gdx.graphics.Pixmap;

import app.rx.ObservableSource;
import app.view.overlay.AbstractView;
import furniture.exception.ExceptionReporter;

/**
 * The streams that the command side (the editor of the shared {@link CommandFactory}) hands to the
 * app: the screenshot view's mode and captures, and the exceptions reported while commands run.
 */
public class CommandService {

	/**
	 * The screenshot view's visibility: true while the screenshot mode is shown, false once the
	 * capture has hidden it again.
	 */
	public static ObservableSource<Boolean> modeScreenshot() {
		// Needs CommandFactory.instance and its project to exist already; each call reads them
		// afresh.
		return screenshotView().visibleObservable;
	}

	/**
	 * The bitmaps captured by the screenshot view, one for each screenshot taken.
	 */
	public static ObservableSource<Pixmap> screenshotResults() {
		return screenshotView().pixmapCache;
	}

	/**
	 * The exceptions reported through {@link ExceptionReporter}; the reporter is created here when
	 * nothing was reported yet, so a subscriber gets the later reports too.
	 */
	public static ObservableSource<Exception> getRuntimeExceptionListener() {
		// Only a call made while no reporter exists creates one; later calls return the same
		// signal.
		if (ExceptionReporter.instance == null) {
			ExceptionReporter.instance = new ExceptionReporter();
		}
		return ExceptionReporter.instance.errorSignal;
	}

	private static AbstractView screenshotView() {
		return CommandFactory.instance.project.viewStateHolder;
	}
}
