package com.talrerel.osmose.android.activities.fragments

import app.showcase.BaseContent

/**
 * Runs a view block on the content, ignoring the default value provider.
 */
internal class ForwardingBlock<VIEW_CONTENT : BaseContent>(
    private val block: VIEW_CONTENT.() -> Unit
) : (VIEW_CONTENT, () -> Unit) -> Unit {
    /**
     * The default provider is ignored, because withView's block returns Unit.
     */
    override fun invoke(content: VIEW_CONTENT, runnable: () -> Unit) =
        content.block()
}
