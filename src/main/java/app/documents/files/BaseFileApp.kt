/*
 * Resolves and manages file paths for documents and working folders rooted at mainDirectory.
 * Document lookups go to DocumentFiles, which plans, downloads, caches or locates each file, and
 * these overrides turn its File results into absolute path strings. Named subfolders are created
 * on demand by directoryFor, which fileFor builds on. The remaining methods write, copy, rename,
 * list and delete files by path.
 */
package app.documents.files

import app.android.platform.AndroidFileManager
import app.configurator3.sanitizeFileName
import com.google.common.base.Charsets
import com.talrerel.osmose.core.model.application.FileApp
import com.talrerel.osmose.core.model.application.FileStream
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import com.talrerel.osmose.core.model.objects.server.Document
import java.io.File
import java.io.FilenameFilter
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter

abstract class BaseFileApp (val mainDirectory: File) : FileApp {

  override fun createFileStream(path: String): FileStream {
    return FileStreamWriter(path)
  }

  override fun file(
    document: Document,
    allowDownload: Boolean,
  ): String? {
    // Uses the plan's document, directory and forced flag, with allowDownload deciding whether a
    // fetch may happen; an IOException yields an empty string, while the one-argument overload
    // yields null.
    return try {
      val plan = DocumentFiles.planFor(document)
      val file = DocumentFiles.downloadFile(
        plan.document,
        plan.directory,
        plan.forceDownload,
        allowDownload,
      )
      file?.absolutePath
    } catch (error: IOException) { "" }
  }
  override fun file(document: Document): String? {
    return try {
      DocumentFiles.getOrDownload(
        document,
        true,
      )?.absolutePath
    } catch (e: IOException) { null }
  }
  override fun filePathOrUrl(document: Document): String? {
    return DocumentFiles.localPath(document)
  }
  override fun fileNoDownload(document: Document): String? {
    return DocumentFiles.cachedFile(document)?.absolutePath
  }
  override fun fileIfExist(path: String?): String? {
    return DocumentFiles.existingFile(path)
      ?.absolutePath
  }
  override fun directoryFor(directoryType: DirectoryType): String {
    // Each supported type maps to a fixed subfolder, so CACHE resolves to
    // mainDirectory/serverdata; any other type throws IllegalArgumentException.
    val directory = when (directoryType) {
      DirectoryType.CACHE -> File(mainDirectory, "serverdata")
      DirectoryType.USER_CAPTURE -> File(
        mainDirectory,
        "roomCaptures"
      )
      DirectoryType.USER_CAPTURE_MASK -> File(mainDirectory, "roomMasks")
      DirectoryType.PROJECT_SCREENSHOT -> File(
        mainDirectory,
        "project_screenshots"
      )
      DirectoryType.TEMP -> File(mainDirectory, "tmp")
      else -> throw IllegalArgumentException("Unkown directory type : $directoryType")
    }
    // mkdirs creates missing parents and leaves an existing folder alone, so callers can write
    // into the returned path directly.
    directory.mkdirs()
    return directory.absolutePath
  }

  override fun externalFileFor(directoryType: ExternalDirectoryType, andFileName: String): String {
    // The concrete instance must also implement AndroidFileManager, or this cast throws; the name
    // is sanitized here, unlike in fileFor.
    val directory = (this as AndroidFileManager).externalDirectoryFor(directoryType)
    return File(directory, sanitizeFileName(andFileName)).absolutePath
  }

  override fun fileFor(directoryType: DirectoryType, andFileName: String): String {
    val directory = directoryFor(directoryType)
    return File(directory, andFileName).absolutePath
  }

  override fun copyFile(input: String, output: String): String? {
    return DocumentFiles.copyFileTo(input, output)
  }

  override fun updateUniqueFile(
    oldFile: String?,
    newTargetFile: String?,
    newFileTargetAsString: String,
  ): String? {
    // The old file is removed first, so it is gone even when newTargetFile is null or the rename
    // fails.
    DocumentFiles.deleteFile(oldFile)
    if (newTargetFile == null) {
      return null
    }
    val newFile = File(newFileTargetAsString)
    // An existing destination is deleted first because File.renameTo may not overwrite it; if that
    // deletion fails, null is returned without renaming.
    if (newFile.exists() && !newFile.delete()) {
      return null
    }
    val result = File(newTargetFile).renameTo(newFile)
    return if (result) newFile.absolutePath else null
  }

  override fun file(directory: String, fileName: String): String = File(directory, fileName).absolutePath

  override fun listFiles(directory: String, extension: String): List<String> = File(directory)
    .listFiles(ExtensionFilter(extension))!!
    .map { it.absolutePath }

  /**
   * Matches only the name's suffix, so extension "png" accepts both photo.png and photopng.
   */
  class ExtensionFilter(private val extension: String) : FilenameFilter {
    override fun accept(file: File, s: String): Boolean {
      return s.endsWith(extension)
    }
  }

  override fun writeStringToFile(file: String, content: String) {
    OutputStreamWriter(FileOutputStream(file), Charsets.UTF_8).use {
      it.write(content)
      it.flush()
    }
  }

  override fun deleteIfExist(file: String?) = DocumentFiles.deleteFile(file)
}
