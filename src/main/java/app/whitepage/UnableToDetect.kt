package app.whitepage

/**
 * The white page's corners could not be detected in the captured image.
 */
class UnableToDetect(message: String? = null) : Exception(message)
