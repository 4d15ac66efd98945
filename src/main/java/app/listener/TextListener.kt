/*
 * Declares a callback that receives submitted text, which may be null, with an integer tag.
 */
package app.listener

interface TextListener {
    fun onTextSubmitted(text: String?, tag: Int)
}
