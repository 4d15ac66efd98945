/*
 * Saves a screenshot pixmap to a file and returns that file, which may be null. Project
 * screenshots go into the project screenshot directory under a generated JPG name. Every other
 * layout type gets a pair of path parts from ScreenshotNamer.buildScreenshotPath, built from the
 * layout type, both configurations, the naming mode, subtitle and title.
 */
package app.configurator2

import app.common.CommonUtils
import app.controller2.AppController
import app.documents.files.DocumentFiles
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import io.reactivex.rxjava3.functions.Function
import java.io.File

object ScreenshotFileMapper : Function<ScreenshotNamer.ScreenshotData, File?> {
    override fun apply(screenshot: ScreenshotNamer.ScreenshotData): File? {
        val screenshotFile: File? = if (screenshot.layout.type.isProjectScreenshot()) {
            val app = AppController.appImplementation
            app.saveScreenshotTo(
                screenshot.pixmap,
                DocumentFiles.directoryFor(DirectoryType.PROJECT_SCREENSHOT),
                CommonUtils.generateJpgName(),
                true
            )
        } else {
            val screenshotShortPath = ScreenshotNamer.buildScreenshotPath(
                screenshot.layout.type,
                screenshot.primaryConfiguration,
                screenshot.secondaryConfiguration,
                screenshot.namingMode,
                screenshot.subtitle,
                screenshot.title,
                true
            )
            // The pair's first and second values are passed in that order as the path arguments.
            AppController.appImplementation.saveScreenshot(
                screenshot.pixmap,
                screenshotShortPath.first,
                screenshotShortPath.second,
                true
            )
        }
        // The pixmap is disposed after either save and before returning, so callers cannot reuse
        // it. If a save throws, this line is not reached.
        screenshot.pixmap.dispose()
        return screenshotFile
    }
}
