package app.catalog.actions

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.talrerel.osmose.android.util.TalrerelFileProvider
import java.io.File

object EmailIntentHelper {

    /**
     * Send an email to an email adress
     *
     * @param context The context
     * @param subject The subject of the email
     * @param body The text body of the email
     * @param recipient The email address of the recipient
     * @param cc The email address to be added to "copy"
     * @param attachments The list of files to attach to the email
     * @param onSuccess Callback to be called once the email activity is started
     * @param onError Callback to be called when an error appears
     */
    fun sendEmail(
      context: Context,
      subject: String? = null,
      body: CharSequence? = null,
      recipient: String? = null,
      cc: String? = null,
      attachments: Collection<File>? = null,
      onSuccess: (() -> Unit)? = null,
      onError: ((e: ActivityNotFoundException) -> Unit)? = null
    ) {
        // Only ActivityNotFoundException is caught, so onError fires only when no app can handle
        // the send intent; other failures propagate to the caller.
        try {
            val intent = Intent(Intent.ACTION_SEND_MULTIPLE, Uri.parse("mailto:"))
            intent.type = "text/html"

            subject?.let { intent.putExtra(Intent.EXTRA_SUBJECT, it) }
            body?.let { intent.putExtra(Intent.EXTRA_TEXT, it) }
            recipient?.let { intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(it)) }
            cc?.let { intent.putExtra(Intent.EXTRA_CC, arrayOf(it)) }
            // Each attachment is turned into a content URI through the file provider. An empty
            // collection adds no EXTRA_STREAM at all.
            attachments?.let {
                val uris = ArrayList<Uri>()
                for (file in attachments) {
                    uris.add(TalrerelFileProvider.getUri(context, file))
                }
                if (uris.isNotEmpty()) {
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                }
            }
            // onSuccess runs right after the activity is started, not when the email is actually
            // sent.
            context.startActivity(intent)
            onSuccess?.invoke()
        } catch (e: ActivityNotFoundException) {
           onError?.invoke(e)
        }
    }
}
