/*
 * Saves the report string as configuration_problems_report.html in downloads, replacing any older
 * file, then shows a notice and ends the script.
 */
package app.configuration.loader

import app.controller2.AppController
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import io.reactivex.rxjava3.functions.Consumer
import org.apache.commons.io.FileExistsException
import java.io.File

class ReportFileWriter<T : String?>(val owner: ConfigurationReportTask) : Consumer<T> {
    override fun accept(t: T) {
        val report = File(Model.files()
                .externalFileFor(ExternalDirectoryType.DOWNLOADS, "configuration_problems_report.html"))

        // An old file that cannot be deleted throws here, outside the try, so this case does not
        // reach reportError.
        if (report.exists() && !report.delete()) {
            throw FileExistsException("Could not delete old report !")
        }

        try {
            Model.files().writeStringToFile(report.absolutePath, t)
            AppController.NULL_INSTANCE.appImplementation.setProperty("Rapport sur la configuration genere !", true)
            owner.owner.finishScript(owner.target)
        } catch (e: Exception) {
            owner.owner.reportError(owner.target, e)
        }

    }
}
