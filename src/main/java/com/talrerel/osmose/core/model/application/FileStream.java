/*
 * Appends text in chained calls, since append returns the stream, and close ends the writing.
 */
package com.talrerel.osmose.core.model.application;

/**
 * A text file written piece by piece.
 */
public interface FileStream {
    FileStream append(String toAppend);

    void close();
}
