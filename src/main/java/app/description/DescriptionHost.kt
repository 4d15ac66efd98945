/*
 * A single-method host; the block receives the view holder as its receiver.
 */
package app.description

/** The screen holding a [DatasheetViewHolder]; runs the block only while its view exists. */
interface DescriptionHost {
    fun runOnDescription(block: DatasheetViewHolder.() -> Unit)
}
