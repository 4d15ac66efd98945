/*
 * Drives one screenshot at a time through the scene's editor and routes the file it produces.
 * takeScreenshot records a pending request, and for types that are not automatic it first
 * subscribes to the project's text layout. capture registers the mode and result listeners once,
 * then queues the commands that show the view and take the shot. Results come back through
 * onModeChanged, describe and then onScreenshotTaken or onScreenshotFailed, which clear the
 * pending request. reset disposes the layout subscription, and release also drops both listeners,
 * so the next capture registers new ones.
 */
package app.dorraren

import app.command.CommandFactory
import app.command.action.CmdScreenshot
import app.command.action.SetProjectCommand
import app.configurator2.ProjectScreenshotObservable
import app.configurator2.ScreenshotNamer
import app.controller2.AppController
import app.crash.report.CrashReport
import app.tween.TweenController
import app.ui.flip.FlipStyle
import app.view.ActionListener
import app.view.overlay.AbstractView
import app.view.overlay.InfoTexts
import com.badlogic.gdx.graphics.Pixmap
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import java.io.File

/**
 * The configurator's screenshots: [takeScreenshot] shows the screenshot view with its overlay and
 * has it captured (through the editor's commands); the capture comes back through
 * [ScreenshotObservableSupplier] as a file, which goes to the project export, the internal tools'
 * script or the screen, as the [ScreenshotRequest] says.
 */
class ScreenshotController(private val controller: ConfiguratorController) {

    /** A screenshot to take; its [type] decides where the file is written and how it is named. */
    class ScreenshotRequest {
        /**
         * SCREENSHOT is the type of a request made without one, and of the default request used
         * when none is pending.
         */
        var type: ScreenshotNamer.ScreenshotType = ScreenshotNamer.ScreenshotType.SCREENSHOT
        /** The action that asked for the screenshot (the project export's source). */
        var source: ActionListener.Action? = null
    }

    /** The screenshot being taken; null when none is. */
    var pending: ScreenshotRequest? = null
        /**
         * Set only by takeScreenshot and cleared by onScreenshotTaken and reset, so outside code
         * can read it but not replace it.
         */
        private set

    /** True while the renderer shows the screenshot view. */
    var screenshotMode = false
        private set

    private var lastFile: File? = null

    /** The file of the last screenshot taken; null when none was, or the last one failed. */
    fun lastScreenshot(): File? = lastFile

    /**
     * Takes a screenshot of the scene seen from [target]: the overlay of the project's texts is
     * built first (the internal tools' automatic screenshots have none), then the screenshot view
     * is shown with it, in [dimensions]' style, and captured.
     */
    fun takeScreenshot(
        type: ScreenshotNamer.ScreenshotType?,
        source: ActionListener.Action?,
        target: TweenController.TweenParams,
        dimensions: FlipStyle?
    ) {
        val request = ScreenshotRequest()
        // A null type falls back to SCREENSHOT, so every request has a type to branch on.
        request.type = type ?: ScreenshotNamer.ScreenshotType.SCREENSHOT
        request.source = source
        // Stored before anything is captured, because describe and onScreenshotTaken read it when
        // the capture returns; a second call before then replaces it.
        pending = request
        if (request.type.isAutomatic()) {
            capture(null, target, dimensions)
            return
        }
        val project = controller.currentState().project
        // Keeping the layout subscription under SCREENSHOT_KEY lets reset, and so release and
        // onScreenshotFailed, dispose it.
        controller.dataStore.replaceWith(SCREENSHOT_KEY) {
            // LATEST keeps only the newest layout when the subscriber lags, and every layout that
            // arrives starts a capture.
            Flowable.create(ProjectScreenshotObservable(project), BackpressureStrategy.LATEST)
                .subscribe(
                    { layout -> capture(layout, target, dimensions) },
                    { e -> onScreenshotFailed(e) }
                )
        }
    }

    private fun capture(layout: InfoTexts?, target: TweenController.TweenParams, dimensions: FlipStyle?) {
        val factory = CommandFactory.instance
        // The screenshot view's mode and captures are listened to from the first capture on, once
        // the editor that holds the view exists.
        if (!controller.dataStore.subscriptions.containsKey(RESULTS_KEY)) {
            controller.dataStore.replaceWith(MODE_KEY, ScreenshotObservableSupplier(1, controller))
            controller.dataStore.replaceWith(RESULTS_KEY, ScreenshotObservableSupplier(0, controller))
        }
        // The show command is queued before the screenshot command, so the view has its layout,
        // target and style set before the capture.
        val show = SetProjectCommand(factory.project)
        show.viewState = AbstractView.ViewState(layout, target, true, dimensions)
        factory.addCommand(show)
        factory.addCommand(CmdScreenshot(factory.project))
    }

    /**
     * The screenshot view was shown ([active]) or hidden again. This comes on the renderer's
     * thread, so only the state is kept; the screens refresh when the file arrives.
     */
    fun onModeChanged(active: Boolean) {
        screenshotMode = active
    }

    /**
     * Names a captured bitmap: the request being taken, and for the internal tools' scripts the
     * configuration shown, the one the script works on, its naming and its batch folder.
     */
    fun describe(pixmap: Pixmap): ScreenshotNamer.ScreenshotData {
        val data = ScreenshotNamer.ScreenshotData(pixmap)
        // With no pending request a default one is used, so a capture that arrives after reset is
        // still named, as a plain SCREENSHOT.
        data.layout = pending ?: ScreenshotRequest()
        val runner = controller.scriptRunner
        data.primaryConfiguration = controller.currentState().getSingleConfiguration()
        // Without a script configuration the secondary one falls back to the primary, so it is
        // null only when the primary is.
        data.secondaryConfiguration = runner.configuration ?: data.primaryConfiguration
        data.namingMode = runner.namingMode
        // The batch folder is used only while the script's screenshot run is active; otherwise the
        // subtitle is null, as it also is when the loader or its batch is missing.
        data.subtitle = if (runner.isScreenshotActive) runner.productLoader?.batch?.folder else null
        return data
    }

    /**
     * The screenshot is written to [file]: a project screenshot goes to the project's export, an
     * automatic one lets the internal tools' script go on with its next configuration.
     */
    fun onScreenshotTaken(file: File?) {
        // Reading and then clearing pending means a second callback for the same capture is
        // handled as a plain SCREENSHOT with no source.
        val request = pending ?: ScreenshotRequest()
        pending = null
        lastFile = file
        val source = request.source
        // Only project screenshots that have a source action are exported, and the file is passed
        // on even when it is null.
        if (request.type.isProjectScreenshot() && source != null) {
            AppController.projectActions.importFrom(file, source)
        }
        // Automatic and interactive results part here: only interactive ones refresh the UI state.
        if (request.type.isAutomatic()) {
            controller.scriptRunner.processNextConfiguration(controller)
        } else {
            controller.onUiStateChanged()
            // A screenshot of the screen's own button is shown over the scene, with its share button.
            if (request.type == ScreenshotNamer.ScreenshotType.SCREENSHOT) {
                controller.views.configurationViews.filterIsInstance<VisualizationMainFragment>().forEach { it.openToolbox() }
            }
        }
    }

    /** Taking or writing the screenshot failed: it is dropped and the error shown (or logged by a script). */
    fun onScreenshotFailed(error: Throwable) {
        // pending is read before reset clears it, because its type decides whether the error is
        // logged or shown.
        val request = pending
        reset()
        lastFile = null
        // A failure with no pending request is treated as interactive and shown to the user.
        if (request != null && request.type.isAutomatic()) {
            controller.scriptRunner.logNonFatalError(error)
        } else {
            AppController.appImplementation.showError(
                CrashReport.ErrorReport(CrashReport.ReportType.DISPLAYED, error)
            )
        }
    }

    /** Drops the screenshot being taken, so that the next one can start. */
    fun reset() {
        pending = null
        controller.dataStore.dispose(SCREENSHOT_KEY)
    }

    /**
     * The screen closed: its scene's screenshot view goes with it, so the screenshot being taken
     * is dropped and the view is no longer listened to; the next screen's first capture listens
     * to its own.
     */
    fun release() {
        // reset runs first, so the pending request and the layout subscription go before the
        // listeners do.
        reset()
        controller.dataStore.dispose(MODE_KEY)
        controller.dataStore.dispose(RESULTS_KEY)
    }

    companion object {
        /**
         * Three separate dataStore keys; the mode and results entries are always added and
         * disposed together.
         */
        private const val SCREENSHOT_KEY = "screenshot"
        private const val MODE_KEY = "screenshotMode"
        private const val RESULTS_KEY = "screenshotResults"
    }
}
