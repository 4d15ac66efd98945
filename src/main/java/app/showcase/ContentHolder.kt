package app.showcase

import android.os.Bundle
import android.view.View

class ContentHolder<CONTENT : BaseContent> {

    var content: CONTENT? = null
    var loaded = false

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
}
