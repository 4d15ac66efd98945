/*
 * Decides how the direct sender appears and which output type it uses, and caches each answer in
 * the object for the rest of the process. resolveMailSenderMode calls resolveSenderMode, which
 * calls resolveStyle, so the style resource is read only on the first call that needs it, and the
 * context matters only then.
 */
package app.catalog.actions

import android.content.Context
import android.util.TypedValue
import app.controller2.AppController
import app.project.capture.ProjectOutputType
import com.talrerel.osmose.android.jcbordelet.R

object DirectSenderPolicy {

    enum class DirectSenderStyle {
        DISABLED,
        ENABLED,
        LINK
    }

    var cachedStyle: DirectSenderStyle? = null
    /**
     * The Resolved flags let a null mode be cached; without them a null result would be worked out
     * again on every call.
     */
    var senderModeResolved: Boolean = false
    var senderMode: ProjectOutputType? = null
    private var senderModeMailResolved: Boolean = false
    private var senderModeMail: ProjectOutputType? = null

    @JvmStatic
    fun resolveStyle(context: Context): DirectSenderStyle {
        if (cachedStyle == null) {
            val outValue = TypedValue()
            context.getResources().getValue(R.id.direct_sender_style_value, outValue, true)
            // resolveRefs is true, so resourceId names the item that the style value points to;
            // any other id falls back to DISABLED.
            val resolvedValue = when (outValue.resourceId) {
                R.id.direct_sender_style_disabled -> DirectSenderStyle.DISABLED
                R.id.direct_sender_style_enabled -> DirectSenderStyle.ENABLED
                R.id.direct_sender_style_link -> DirectSenderStyle.LINK
                else -> DirectSenderStyle.DISABLED
            }
            cachedStyle = resolvedValue
        }
        return cachedStyle!!
    }

    @JvmStatic
    fun resolveSenderMode(context: Context): ProjectOutputType? {
        if (!senderModeResolved) {
            val style = resolveStyle(context)
            senderMode = if (style == DirectSenderStyle.DISABLED) {
                null
            } else {
                val outputType = AppController.quote()
                // When the quote allows mail the mode is MAIL, otherwise it is the quote's own
                // output type.
                if (outputType.enableMail()) ProjectOutputType.MAIL else outputType
            }
            senderModeResolved = true
        }
        return senderMode
    }

    @JvmStatic
    fun resolveMailSenderMode(context: Context): ProjectOutputType? {
        if (!senderModeMailResolved) {
            val mode = resolveSenderMode(context)
            senderModeMail = if (mode != null) {
                val outputType = AppController.quote()
                // Unlike resolveSenderMode, this returns the quote's output type itself rather
                // than MAIL, and null whenever mail is off or the sender is disabled.
                if (outputType.enableMail()) outputType else null
            } else {
                null
            }
            senderModeMailResolved = true
        }
        return senderModeMail
    }
}
