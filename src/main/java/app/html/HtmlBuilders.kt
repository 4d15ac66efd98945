/*
 * Kotlin extension forms of the HtmlUtils writers that let callers chain several writes on one
 * StringBuilder. Each one calls HtmlUtils on the receiver and then returns that same builder, so
 * the output builds up in call order.
 */
package app.html

import app.common.HtmlUtils

/*
 * StringBuilder forms of the HtmlUtils writers: inline mode writes the HTML tags, block mode
 * writes plain text.
 */

fun StringBuilder.appendBold(content: String, inline: Boolean): StringBuilder =
    apply { HtmlUtils.appendBold(this, content, inline) }

/**
 * attributes is passed to HtmlUtils as given, null included.
 */
fun StringBuilder.appendDiv(content: String, attributes: String?, inline: Boolean): StringBuilder =
    apply { HtmlUtils.appendDiv(this, content, attributes, inline) }

fun StringBuilder.appendHeading2(content: String, inline: Boolean): StringBuilder =
    apply { HtmlUtils.appendHeading2(this, content, inline) }

fun StringBuilder.appendHeading3(content: String, inline: Boolean): StringBuilder =
    apply { HtmlUtils.appendHeading3(this, content, inline) }

fun StringBuilder.appendItalic(content: String, inline: Boolean): StringBuilder =
    apply { HtmlUtils.appendItalic(this, content, inline) }

/**
 * The opening and closing strings and both spacing counts go to HtmlUtils unchanged; this wrapper
 * adds no defaults or checks.
 */
fun StringBuilder.appendWrapped(
    content: String,
    opening: String,
    closing: String,
    spacingBefore: Int,
    spacingAfter: Int,
    inline: Boolean
): StringBuilder = apply { HtmlUtils.appendWrapped(this, content, opening, closing, spacingBefore, spacingAfter, inline) }

/** The content wrapped in bold tags in inline mode, as it is in block mode. */
fun boldText(content: String, inline: Boolean): String = HtmlUtils.wrapBold(content, inline)
