/*
 * Maps server documents to files under the cache directory and fetches them through the model's
 * file service. resolveFile builds every target path: downloadFile, getOrDownload, cachedFile,
 * localPath and groupByType derive their File from it and differ in whether the name comes from
 * the URL or from fileable type, fileable id and server id, and in whether a subfolder is used.
 * directoryFor resolves each directory type once and keeps it in a shared map. The remaining
 * helpers copy, delete and recreate files and folders.
 */
package app.documents.files

import app.common.function.Mapper
import app.configurator3.AppHelpersKt
import org.apache.commons.io.FileUtils
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.objects.server.Document
import java.io.File
import java.io.IOException
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.ExecutionException

object DocumentFiles {
    /**
     * Filled on first lookup of each type; the shown code adds entries and never removes them.
     */
    private val directoryFiles = mutableMapOf<DirectoryType, File>()
    /**
     * Default type list for groupByType, and the only types for which cacheFileName returns a
     * name.
     */
    val fileTypes = arrayOf(
        "anchor",
        "bin",
        "model",
        "param",
        "texture"
    )

    /**
     * False when the document has no file type or its type is datfile or xmlfile.
     */
    private fun isDownloadable(document: Document): Boolean {
        val fileType = document.fileType()
        return fileType != null && fileType != "datfile" && fileType != "xmlfile"
    }

    fun planFor(document: Document): DocumentDownload = DocumentDownload(
        document = document,
        forceDownload = isDownloadable(document)
    )

    /**
     * Copy sourcePath to targetPath.
     * Return target path or null on error.
     */
    fun copyFileTo(sourcePath: String, targetPath: String?): String? {
        // targetPath must be non-null, since only IOException is turned into a null result.
        try {
            FileUtils.copyFile(File(sourcePath), File(targetPath!!))
            return targetPath
        } catch (e: IOException) {
            return null
        }
    }

    /**
     * Removes an existing folder with its contents, then recreates it empty; a failed mkdirs
     * raises IOException.
     */
    fun recreateFolder(folderAsString: String): File {
        val folder = File(folderAsString)
        if (folder.exists()) {
            FileUtils.deleteDirectory(folder)
        }
        if (!folder.mkdirs()) {
            throw IOException("Cannot create output folder : ${folder.absolutePath}")
        }
        return folder
    }

    fun deleteRecursively(file: File?) {
        if (file == null) return
        // Children are deleted before their directory, because a directory that still has entries
        // cannot be deleted.
        if (file.isDirectory) {
            file.listFiles()?.forEach(this::deleteRecursively)
            file.delete()
        } else {
            file.delete()
        }
    }

    fun deleteFile(path: String?) {
        path ?: return
        File(path).delete()
    }

    /**
     * For example, model, Product and 42 give "Product42"; a type outside fileTypes gives null.
     */
    fun cacheFileName(fileType: String, fileableType: String, fileableId: Long): String? {
        if (fileType in fileTypes) {
            return "$fileableType$fileableId"
        }
        return null
    }

    fun downloadFile(
        document: Document,
        overrideFileName: String?,
        fileTypeDestinationFolder: Boolean,
        overrideFiles: Boolean
    ): File? {
        // Null only when the document has no URL; otherwise the resolved File is returned whether
        // or not a download ran.
        val transferrableFile: File? = resolveFile(document, overrideFileName, fileTypeDestinationFolder)
        if (transferrableFile != null) {
            if (overrideFiles || !transferrableFile.exists()) {
                Model.files().download(
                    document.serverId(),
                    document.url(),
                    transferrableFile.absolutePath
                )
            }
            return transferrableFile
        }
        return null
    }

    /**
     * Never overwrites: a file already at the target is returned without downloading.
     */
    fun getOrDownload(document: Document, fileTypeDestinationFolder: Boolean): File? {
        return downloadFile(
            document = document,
            overrideFileName = null,
            fileTypeDestinationFolder = fileTypeDestinationFolder,
            overrideFiles = false
        )
    }

    fun existingFile(path: String?): File? {
        val file: File
        file = when {
            path != null -> File(path)
            else -> return null
        }
        return when {
            file.exists() -> file
            else -> null
        }
    }

    /**
     * directory() is used as a subfolder name for downloadable types; for the others the name
     * comes from the URL and sits in the cache root.
     */
    fun cachedFile(document: Document): File? = resolveFile(
        document,
        overrideFileName = document.directory(),
        fileTypeDestinationFolder = isDownloadable(document)
    )

    /**
     * With fileTypeDestinationFolder and an override, the name is the lowercased last URL segment
     * inside CACHE/override; without an override it is type-id_serverId.ext in the cache root,
     * e.g. Product, 42, 7 and a URL ending photo.PNG give Product-42_7.png before sanitizing.
     * Without fileTypeDestinationFolder the override is ignored and the URL name goes in the cache
     * root.
     */
    private fun resolveFile(
        document: Document?,
        overrideFileName: String?,
        fileTypeDestinationFolder: Boolean
    ): File? {
        if (document == null || document.url() == null) return null
        val targetFolder: File
        val fileName: String

        if (fileTypeDestinationFolder) {
            fileName = when {
                overrideFileName != null -> AppHelpersKt.sanitizeFileName(
                    AppHelpersKt.lastPathSegment(document.url())
                        .lowercase(Locale.ENGLISH)
                )
                else -> AppHelpersKt.sanitizeFileName(
                    StringBuilder(20)
                        .append(document.fileableType())
                        .append('-')
                        .append(document.fileableId())
                        .append('_')
                        .append(document.serverId())
                        .append('.')
                        .append(
                            AppHelpersKt.getFileExtension(AppHelpersKt.lastPathSegment(document.url()))
                                .lowercase(Locale.ENGLISH)
                        )
                        .toString()
                )
            }
            targetFolder = directoryFor(DirectoryType.CACHE).let { rootDirectory ->
                if (overrideFileName != null) File(rootDirectory, overrideFileName) else rootDirectory
            }
            // The subfolder is created up front so a later download can write into it.
            if (!targetFolder.exists()) targetFolder.mkdirs()
        } else {
            fileName = AppHelpersKt.sanitizeFileName(
                AppHelpersKt.lastPathSegment(document.url())
                    .lowercase(Locale.ENGLISH)
            )
            targetFolder = directoryFor(DirectoryType.CACHE)
        }
        return File(targetFolder, fileName)
    }

    /**
     * Gives a file URL when the generated-name cache file exists, otherwise the document's remote
     * URL, which may itself be null.
     */
    fun localPath(document: Document): String? {
        val file = resolveFile(document, null, true)
        return if (file != null && file.exists()) {
            AppHelpersKt.toFileUrl(file.absolutePath)
        } else {
            document.url()
        }
    }

    /**
     * An ExecutionException raised while resolving is rethrown as IllegalArgumentException; a
     * missing directory is recreated on every call.
     */
    fun directoryFor(directoryType: DirectoryType): File {
        val directory: File
        try {
            directory = directoryFiles.getOrPut(directoryType) {
                File(Model.files().directoryFor(directoryType))
            }
            if (!directory.exists()) directory.mkdirs()
        } catch (e: ExecutionException) {
            throw IllegalArgumentException("Error during directory retrieving", e)
        }
        return directory
    }

    /**
     * Build download targets for given documents, grouped by file type.
     *
     * @param downloadChecker Predicate on the document; no download is planned when it returns true
     * and the file already exists in the target location.
     *
     * @param fileTypes File types. If empty, a default set of file types is used.
     */
    fun groupByType(
        downloadChecker: Mapper<Document, Boolean>,
        documents: Collection<Document>,
        vararg fileTypes: String
    ): Map<String, List<DownloadTarget>> {
        // An empty vararg falls back to the five default types.
        val typesToReturn = when {
            fileTypes.isEmpty() -> this.fileTypes
            else -> fileTypes
        }
        // Each requested type is seeded with an empty list in the given order, so it appears in
        // the result even when no document matches.
        return LinkedHashMap<String, MutableList<DownloadTarget>>().also { targets ->
            targets.putAll(
                typesToReturn.map { it to mutableListOf<DownloadTarget>() }
            )
            documents.forEach { document ->
                val fileableType: String = document.fileableType()
                // Only default types get a subfolder name, e.g. a model document of Product 42
                // lands in CACHE/Product42 under its URL name; other types get the generated name
                // in the cache root.
                val cacheFileName = document.fileType()?.let { cacheFileName(it, fileableType, document.fileableId()) }
                // Documents whose type was not requested are skipped, as are those without a URL,
                // for which resolveFile returns null.
                if (document.fileType() in typesToReturn) {
                    // The key exists because every requested type was seeded above; each
                    // DownloadTarget decides at construction whether a download is planned.
                    resolveFile(document, cacheFileName, true)?.let { file ->
                        targets[document.fileType()]!! += DownloadTarget(
                            downloadChecker,
                            file,
                            document
                        )
                    }
                }
            }
        }
    }
}
