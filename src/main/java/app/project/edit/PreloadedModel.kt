package app.project.edit

import app.documents.files.DocumentDownload
import app.documents.files.DownloadTarget
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import java.io.File

/** A model being preloaded, with the downloads it needs.  */
class PreloadedModel<MODEL : Model3D<File>>(
    val model: MODEL,
    documentsPreload: List<DownloadTarget>
) {
    /** Other pieces mandatory to correctly setup [model].  */
    val entities: List<DocumentDownload> = documentsPreload
        .filter { documentPreload -> documentPreload.downloadTask != null }
        .map { documentPreload -> documentPreload.downloadTask!! }
}
