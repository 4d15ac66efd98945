package app.core.lib.data.common.geometry

/**
 * The lines drawn on a capture, in the text form the capture stores (null or empty: no lines).
 */
class Lines(val linesAsString: String?)
