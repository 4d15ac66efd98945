/*
 * Immutable description of a stored file: its database and server ids, URL, size, position,
 * modification date and file type, the owning object given as a type label plus id, its directory
 * and whether it is downloaded. Accessors return the fields unchanged, and documentsFor filters a
 * list by file type.
 */
package com.talrerel.osmose.core.model.objects.server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Document implements Serializable {
    private final long dbId;
    private final long serverId;
    private final String url;
    private final long size;
    private final long position;
    private final long modifiedDate;
    private final String fileType;
    private final long fileableId;
    private final String fileableType;
    private final String directory;
    private final boolean isDownloaded;

    public Document(
            long dbId,
            long serverId,
            String url,
            long size,
            long position,
            long modifiedDate,
            String fileType,
            long fileableId,
            String fileableType,
            String directory,
            boolean isDownloaded) {
        this.dbId = dbId;
        this.serverId = serverId;
        this.url = url;
        this.size = size;
        this.position = position;
        this.modifiedDate = modifiedDate;
        this.fileType = fileType;
        this.fileableId = fileableId;
        this.fileableType = fileableType;
        this.directory = directory;
        this.isDownloaded = isDownloaded;
    }

    public long dbId() {
        return dbId;
    }

    public long serverId() {
        return serverId;
    }

    public String url() {
        return url;
    }

    public long size() {
        return size;
    }

    public long position() {
        return position;
    }

    public long modifiedDate() {
        return modifiedDate;
    }

    public String fileType() {
        return fileType;
    }

    public long fileableId() {
        return fileableId;
    }

    public String fileableType() {
        return fileableType;
    }

    public String directory() {
        return directory;
    }

    public final boolean isDownloaded() {
        return isDownloaded;
    }

    /**
     * Returns a new list of the documents whose fileType matches extension exactly under
     * case-sensitive String.equals, in input order. An empty input or no match gives an empty
     * list, and the input list is not modified.
     */
    public static List<Document> documentsFor(List<Document> documents, String extension) {
        List<Document> result = new ArrayList<>();
        for (Document document : documents) {
            if (document.fileType.equals(extension)) {
                result.add(document);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Lists only the server id, URL, file type, owner and download state; dbId, size,
        // position, modified date and directory are left out.
        return "Document{"
                + "serverId="
                + serverId
                + ", url='"
                + url
                + '\''
                + ", fileType='"
                + fileType
                + '\''
                + ", fileableType='"
                + fileableType
                + '\''
                + ", fileableId="
                + fileableId
                + ", isDownloaded="
                + isDownloaded
                + '}';
    }
}
