/*
 * The file operations the model delegates to the platform, all with string paths. They cover
 * resolving documents to local files with or without downloading, locating internal and external
 * app directories, and copying, listing, writing and deleting files. Append streams are opened
 * through FileStream.
 */
package com.talrerel.osmose.core.model.application;

import com.talrerel.osmose.core.model.enums.application.DirectoryType;
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType;
import com.talrerel.osmose.core.model.objects.server.Document;

import java.io.IOException;
import java.util.List;

/**
 * Platform side of the model for files: documents downloaded from the server, app directories and
 * files shared with the user. Paths are absolute.
 */
public interface FileApp {
    /**
     * @return the local file of the document, downloading it if needed, or null
     */
    String file(Document document);

    /**
     * @return the local file of the document, downloaded only when allowDownload is set
     */
    String file(Document document, boolean allowDownload);

    String file(String directory, String fileName);

    /**
     * @return the local path of the document if it is stored, else its URL
     */
    String filePathOrUrl(Document document);

    /**
     * @return the local file of the document if already stored, else null
     */
    String fileNoDownload(Document document);

    /**
     * @return the path if a file exists there, else null
     */
    String fileIfExist(String path);

    String directoryFor(DirectoryType directoryType);

    /**
     * Pairs with directoryFor, adding a file name for that directory type.
     */
    String fileFor(DirectoryType directoryType, String andFileName);

    String externalDirectoryFor(ExternalDirectoryType directoryType);

    /**
     * External-storage counterpart of fileFor, paired with externalDirectoryFor.
     */
    String externalFileFor(ExternalDirectoryType directoryType, String andFileName);

    String copyFile(String input, String output);

    /**
     * Deletes oldFile and moves newTargetFile to newFileTargetAsString.
     *
     * @return the new path, or null if there is none
     */
    String updateUniqueFile(String oldFile, String newTargetFile, String newFileTargetAsString);

    List<String> listFiles(String directory, String extension);

    void writeStringToFile(String file, String content);

    /**
     * The returned stream is filled with append calls and ended with close.
     */
    FileStream createFileStream(String path);

    /**
     * The only method here declared to throw IOException, so callers must handle a failed
     * download.
     */
    void download(Long documentId, String url, String absoluteFilePath) throws IOException;

    void delete(String file);

    void deleteIfExist(String file);

    void clearFileCache();
}
