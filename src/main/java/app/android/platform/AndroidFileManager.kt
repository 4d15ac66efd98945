/*
 * Performs the platform's file work on top of BaseFileApp, rooted at the app's files directory,
 * which is created on construction if it is absent. Deletion shells out to rm and falls back to an
 * in-process recursive delete when that throws. Download fetches a URL through the shared OkHttp
 * client into a file and turns HTTP failures into a CodedException enriched with document details.
 * externalDirectoryFor resolves an output folder based on screenshot-generator mode and creates it
 * on demand.
 */
package app.android.platform

import android.content.Context
import android.os.Environment
import android.util.Log
import com.google.common.io.ByteStreams
import com.talrerel.osmose.android.jcbordelet.R
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import app.crash.report.CrashReport
import app.errors.CodedException
import app.errors.ExactException
import app.data.cached.DataLayerManager
import app.documents.files.BaseFileApp
import app.documents.files.DocumentFiles
import app.configurator3.AppInitializer
import app.configurator3.sanitizeFileName
import app.network.NetworkStatus
import app.core.GateHolder
import app.strings.StringProviderHolder
import okhttp3.Request
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL

/**
 * Handles writes.
 *
 * Responsibilities :
 * - Saving views into external directories for users
 * - Saving downloaded files
 * - Saving intermediate downloaded files cache
 */
open class AndroidFileManager(private val context: Context) : BaseFileApp(context.filesDir.apply { if (!exists()) mkdirs() }) {
  // Clears the internal cache directory, and also the external one when the system provides it.
  override fun clearFileCache() {
    Model.files().delete(context.cacheDir.absolutePath)
    context.externalCacheDir?.let {
      Model.files().delete(it.absolutePath)
    }
  }

  override fun delete(file: String) {
    val target = File(file)
    if (target.exists()) {
      val runtime = Runtime.getRuntime()
      try {
        // The path is passed as positional argument $1 after "--", so the shell substitutes it
        // inside quotes instead of parsing it as command text. rm -r removes directories as well.
        val process = runtime.exec(arrayOf("sh", "-c", "rm -r \"\$1\"", "--", file))
        // Both output pipes are drained on their own threads, so the process cannot stall on a
        // full pipe before waitFor returns.
        StreamDrainer(process.errorStream).start()
        StreamDrainer(process.inputStream).start()
        // Only an exception reaches the fallback below; a non-zero exit status does not.
        process.waitFor()
      } catch (reason: Exception) {
        CrashReport.ErrorReport(CrashReport.ReportType.SILENT, reason).report()
        DocumentFiles.deleteRecursively(File(file))
      }
    }
  }

  @Throws(IOException::class)
  override fun download(documentId: Long?, url: String, absoluteFilePath: String) {
    val fileUrl = URL(url)

    val file = File(absoluteFilePath)
    if (AppInitializer.isConfigured) {
      Log.d("FileProvider", "Will download $fileUrl on thread ${Thread.currentThread().id}")
    }
    // Removing any previous file first means a failed download leaves no stale copy at the path.
    file.delete()
    val request = Request.Builder().url(fileUrl)

    // With this debug flag on, any URL containing /cache/ counts as failed even when the server
    // answered successfully.
    val shouldFailOnCache = ModelConfiguration.isDebugDownloadEnabled
    // Without a registered gate the body is downloaded. A disabled gate turns the request into
    // HEAD, which only checks that the URL answers.
    val isResponseEnabled = GateHolder.gate?.isEnabled ?: true
    if (!isResponseEnabled) request.head()
    val response = NetworkStatus.httpClient.newCall(request.build()).execute()
    val isResponseOk = response.isSuccessful

    // For example, with the flag on, a 200 response for a /cache/ URL gives isOk false and is
    // reported below as 404.
    val isOk = if (shouldFailOnCache) {
      isResponseOk && !url.contains("/cache/")
    } else {
      isResponseOk
    }

    if (isOk) {
      if (isResponseEnabled) {
        file.let {
          val output = BufferedOutputStream(FileOutputStream(it))
          val input = BufferedInputStream(response.body!!.byteStream())
          try {
            ByteStreams.copy(input, output)
            output.flush()
            if (AppInitializer.isConfigured) {
              Log.d("FileProvider", "Successfuly downloaded $fileUrl on thread ${Thread.currentThread().id}")
            }
          } catch (error: Exception) {
            // The partial file is deleted before rethrowing. An out-of-space IOException is
            // wrapped in ExactException; any other error is rethrown unchanged.
            file.delete()
            // No space left on device
            if (error is IOException && error.message?.contains("ENOSPC") == true) {
              throw ExactException(error)
            }
            throw error
          } finally {
            // Closes output first so buffered bytes are written, then the input and the response
            // body, whether the copy succeeded or not.
            output.close()
            input.close()
            response.body!!.close()
          }
        }
      } else {
        // A successful HEAD only releases the response; nothing is written.
        response.close()
      }
    } else {
      val errorMessage = StringBuilder(50)
      var code = response.code
      response.close()
      if (shouldFailOnCache && url.contains("/cache/")) {
        code = 404
      }
      errorMessage.append("Http error ").append(code)
        .append(". Cannot download file : ").append(fileUrl.toString())
      // Add some more info about failing document
      documentId?.let {
        // When a documentId is given, DataLayerManager.instance must be set. If the document
        // loads, its server id, file type, and owner type and id are appended to the message.
        DataLayerManager.instance!!.getDocuments()
          .loadDocuments(hashSetOf(it))
          .takeIf { it.isNotEmpty() }
          ?.let {
            it[0].let {
              errorMessage.append("\n")
              errorMessage.append("(id : ").append(it.serverId()).append(") ").append(it.fileType())
                .append(" of a ").append(it.fileableType()).append(" with id ")
                .append(it.fileableId())
            }
          }
      }

      // Carries the HTTP code, or 404 in the forced cache case, to the caller.
      throw CodedException(code, errorMessage.toString())
    }
  }

  override fun externalDirectoryFor(directoryType: ExternalDirectoryType): String {
    // Branches follow the position of the constant in ExternalDirectoryType
    val externalDirectory = when (directoryType.ordinal) {
      // Screenshot-generator mode writes to the public Downloads folder; otherwise it writes to a
      // Downloads folder inside the app cache. Branches 0 and 2 add a subfolder named from the
      // sanitized subfolder string.
      0 -> {
        val tmpTarget = if (ModelConfiguration.isScreenshotGenerator) {
          Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS
          )
        } else {
          File(context.cacheDir, "Downloads")
        }
        File(tmpTarget, sanitizeFileName(StringProviderHolder.provider?.getString(context, R.string.subfolder) ?: context.getString(R.string.subfolder)))
      }
      1 -> {
        if (ModelConfiguration.isScreenshotGenerator) {
          Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS
          )
        } else {
          File(context.cacheDir, "Downloads")
        }
      }
      2 -> {
        val tmpTarget = if (ModelConfiguration.isScreenshotGenerator) {
          Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES
          )
        } else {
          context.cacheDir
        }
        File(tmpTarget, sanitizeFileName(StringProviderHolder.provider?.getString(context, R.string.subfolder) ?: context.getString(R.string.subfolder)))
      }
      else -> throw IllegalArgumentException("Unsuported directory type : $directoryType")
    }
    // Creates the directory with its parents if missing, and throws rather than returning a path
    // that cannot be used.
    if (!externalDirectory.exists() && !externalDirectory.mkdirs()) {
      throw IllegalArgumentException("Cannot create external directory : ${externalDirectory.absolutePath}")
    }

    return externalDirectory.absolutePath
  }

  /**
   * Reads and discards the given stream until its end.
   */
  private class StreamDrainer(private val inputStream: InputStream) : Thread() {
    /**
     * Reads lines only to consume them. An IOException just prints a stack trace and ends the
     * thread.
     */
    override fun run() {
      try {
        val eis = BufferedReader(InputStreamReader(inputStream))
        while (eis.readLine() != null);
      } catch (e: IOException) {
        e.printStackTrace()
      }
    }
  }
}
