package app.documents.files

import app.common.function.Mapper
import com.talrerel.osmose.core.model.objects.server.Document
import java.io.File

class DownloadTarget(
    downloadChecker: Mapper<Document, Boolean>,
    val file: File,
    document: Document
) {
    val modifiedDate: Long

    /** The document's position among the candidates of its file type: the lowest is used. */
    val sortRank: Long = document.position()

    init {
        modifiedDate = document.modifiedDate()
    }

    /**
     * null means nothing to download: the checker accepted the document and the file is already
     * there.
     */
    val downloadTask = when {
        downloadChecker.call(document) && file.exists() -> null
        else -> DocumentFiles.planFor(document)
    }
}
