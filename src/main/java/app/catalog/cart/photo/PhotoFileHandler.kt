/*
 * Forwards each received file to the host's sendMail, with the kind and content type fixed at
 * construction.
 */
package app.catalog.cart.photo

import app.cart.email.MailTypes.MailContent
import java.io.File

internal class PhotoFileHandler(
  private val host: SenderControllerImpl,
  private val kind: SenderControllerImpl.ProcessManagers,
  private val sourceType: MailContent,
) : (File) -> Unit {
  override fun invoke(file: File) {
    host.sendMail(kind, sourceType, file)
  }
}
