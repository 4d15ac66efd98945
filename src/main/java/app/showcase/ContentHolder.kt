package app.showcase

import android.os.Bundle
import android.view.View

class ContentHolder<CONTENT : BaseContent> {

    var content: CONTENT? = null
    var loaded = false

    val isLoaded: Boolean
        get() = loaded

    /** Set when a focus change into the content's fields was asked for. */
    var focusRequested = false

    fun load(
        parent: View,
        savedInstanceState: Bundle?,
        creator: (View) -> CONTENT
    ) {
        // Content is assigned before onCreate2, so it is already set if that call throws, while
        // loaded stays false.
        content = creator(parent)
        content!!.onCreate2(savedInstanceState)
        loaded = true
    }

    /**
     * Releases the content when it is loaded and forgets it; does nothing otherwise.
     */
    fun releaseIfNecessary() {
        if (loaded) {
            content!!.onRelease()
            content = null
        }
        loaded = false
    }
}
