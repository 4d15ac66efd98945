/*
 * Turns a log-writing lambda into a best-effort push of crash tags.
 */
package app.configuration.loading.unloading

import app.controller2.AppController

/**
 * Writes this report part into fresh log lines and hands them to the app's crash tags. A failure
 * while building the lines is ignored, so the caller's report goes on.
 */
internal fun ((MutableList<String>) -> Unit).tryLog() {
    try {
        val lines = ArrayList<String>()
        // setTags is reached only when the lambda finishes; if the lambda throws, no tags are set
        // at all.
        this(lines)
        AppController.appImplementation.setTags(lines)
    } catch (ignored: Throwable) {
    }
}
