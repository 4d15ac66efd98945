/*
 * Stand-in for the native (JNI) photo-processing library that corrects a capture's photo along the
 * lines drawn on it; the library is not here and no registry serves it. It reports itself
 * unavailable, so the capture tool takes its own path for that case (the processing is not offered).
 */
package app.nativeprocessing;

public final class NativeProcessing {

    private NativeProcessing() {
    }

    /** Whether the native library is loaded on this device: never, on this host. */
    public static boolean isAvailable() {
        return false;
    }
}
