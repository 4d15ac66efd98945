/*
 * Maps a preparation failure to a user message and reports it through the model reached via the
 * action's owner chain.
 */
package app.configuration.loading.unloading

import app.errors.ExactException
import app.errors.RethrownException
import app.errors.isExactly
import com.talrerel.osmose.core.model.enums.application.Strings
import io.reactivex.rxjava3.functions.Consumer

/** Report errors that occurred while preparing the model's 3D data. */
class DownloadErrorConsumer(private val owner: DownloadModelAction) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        owner.owner.owner.reportError(
            owner.presenter,
            throwable,
            when {
                // This is an exact class match, so a subclass of RethrownException falls to the
                // later checks and gets ERROR_ON_MODEL unless isExactly matches.
                throwable::class.java == RethrownException::class.java -> {
                    Strings.ERROR_ON_MODEL_DOWNLOAD
                }
                isExactly<ExactException>(throwable) -> Strings.ERROR_ON_MODEL_NOT_ENOUGH_SPACE
                else -> Strings.ERROR_ON_MODEL
            }
        )
    }
}
