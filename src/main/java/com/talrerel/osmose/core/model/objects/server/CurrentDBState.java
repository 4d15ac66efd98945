/*
 * Mutable holder read and written field by field: two completion flags and the last measured
 * sizes, all false or 0 until set.
 */
package com.talrerel.osmose.core.model.objects.server;

/**
 * State of the catalogue database download, as stored in its cache_state row.
 */
public class CurrentDBState {
    public boolean isApiDownloadFinished;
    public boolean isPostProcessFinished;
    public long lastJsonSize;
    public long lastEstimatedDocumentSize;
}
