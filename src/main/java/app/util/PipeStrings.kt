package app.util

object PipeStrings {
    
    /**
     * Trims the whitespace around each pipe-separated field and joins them again; null input gives
     * null.
     */
    fun normalizePipes(pipeSplitString: String?): String? {
        return pipeSplitString
            ?.split('|')
            ?.map { it.trim() }
            ?.joinToString("|")
    }

    var defaultValue = ""
    
}
