/*
 * Builds an HTML bug report that lists missing downloaded documents and duplicated elements. It
 * then either hands the HTML to the caller's callback or writes it as a report file under the
 * downloads directory. Documents and the current catalog are read from `DataLayerManager`, which
 * must be initialised before `run` is called. Type labels and admin links come from
 * `BugReportHelper`. A failed write is passed to `params.onError` as a silent crash report.
 */
package app.catalog.actions

import app.catalog.actions.BugReportHelper.DebugDownloadAction
import app.configurator3.lastPathSegment
import app.crash.report.CrashReport
import app.data.cached.DataLayerManager
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import java.io.File
import java.io.IOException

internal class BugReportWriter(
    private val params: DebugDownloadAction
) : Runnable {
    override fun run() {
        val documentCache = DataLayerManager.instance!!.documents
        val files = documentCache.loadDocuments(params.missingDocuments)
        // 4000 is only the initial capacity; the builder grows as needed for long reports.
        val html = StringBuilder(4000)
        html.append("<!DOCTYPE html><html><body>")
        val currentCatalog = DataLayerManager.instance!!.catalogs.findCatalog(true)
        val baseEndpoint = if (currentCatalog != null) {
            "https://manager.example/admin/catalogs/" + currentCatalog.id + "/"
        } else {
            null
        }
        if (params.missingDocuments.isNotEmpty()) {
            html.append("<h1>Fichiers Manquants :</h1>")
            for (file in files) {
                // A document without a URL gets a plain "No URL : " placeholder instead of a link.
                if (file.url() != null) {
                    val name = lastPathSegment(file.url())
                    html.append("<a target=\"_blank\" href=\"")
                    html.append(file.url())
                    html.append("\"> Fichier : ").append(name).append("</a> : ")
                } else {
                    html.append("No URL : ")
                }
                // Known file type keys map to French labels with their article, for example
                // "datfile" becomes "Le dat ". Unknown keys pass through unchanged. A null type
                // stays null, and appending null to a `StringBuilder` writes the text "null".
                val type = file.fileType()?.let { fileType ->
                    when (fileType) {
                        "datfile" -> "Le dat "
                        "xmlfile" -> "Le xml "
                        "photo" -> "La photo "
                        "model" -> "Le g3dj "
                        "texture" -> "La texture "
                        "ttf" -> "La police de caractère "
                        "param" -> "Le fichier paramétrique "
                        "anchor" -> "L'ancre "
                        "catalogbackground" -> "Le fond du catalogue "
                        else -> file.fileType()
                    }
                } ?: file.fileType()
                html.append(type)
                // The pair's first value is the slug used to build the link, and its second value
                // is the label shown in the text.
                val fileableType = BugReportHelper.resolveTypeLabel(file.fileableType())
                val fileableSlug = fileableType.first
                html.append(fileableType.second)
                // Together with the type label this gives a sentence such as "Le dat <label> d'id
                // 42.".
                html.append(" d'id ").append(file.fileableId()).append(".")
                val link = BugReportHelper.buildReportLink(baseEndpoint, fileableSlug, file.fileableId())
                if (link != null) {
                    html.append(link)
                }
                html.append("<br/><br/>")
            }
        }
        if (params.duplicates.isNotEmpty()) {
            html.append("<h1>Eléments contenant des modèles ou des ancres dupliquées :</h1>")
            // Each duplicate is a pair of the element id and its fileable type.
            params.duplicates.forEach {
                val elementId: Long = it.first
                val fileableType = BugReportHelper.resolveTypeLabel(it.second)
                val fileableSlug = fileableType.first
                html.append("Un élément " + fileableType.second + " d'id " + elementId + " est dupliqué.")
                val link = BugReportHelper.buildReportLink(baseEndpoint, fileableSlug, elementId)
                if (link != null) {
                    html.append(link)
                }
                html.append("<br/><br/>")
            }
        }
        html.append("</body></html>")
        // Despite its name, `title` holds the whole HTML document.
        val title = html.toString()
        val parent = File(
            Model.files().externalDirectoryFor(ExternalDirectoryType.DOWNLOADS),
            "Rapports de bugs"
        )
        val reportFile = File(parent, "Rapport.html")
        // The file name is fixed, so any earlier report is deleted before the new one is written.
        // If no report exists, the folder is created instead, since it may not exist yet.
        if (reportFile.exists()) {
            reportFile.delete()
        } else {
            val rapportsFile = File(
                Model.files().externalDirectoryFor(
                    ExternalDirectoryType.DOWNLOADS
                ),
                "Rapports de bugs"
            )
            if (!rapportsFile.exists()) {
                rapportsFile.mkdirs()
            }
        }
        // A callback takes precedence: the HTML is only delivered to it and nothing is written to
        // disk, even though an old report may already have been deleted.
        val callback = params.callback
        when {
            callback != null -> callback(title)
            else -> {
                try {
                    Model.files().writeStringToFile(reportFile.absolutePath, title);
                } catch (e: IOException) {
                    // Only `IOException` is caught here; any other exception from the write
                    // propagates out of `run`.
                    params.onError(CrashReport(CrashReport.ReportType.SILENT, e, null).report);
                }
            }

        }

    }


}
