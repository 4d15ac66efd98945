/*
 * Turns the download success flag into the final result. On success it reads the stored
 * FULL_DOWNLOAD preference and hands it to FullDownloadFunction, which always yields true. On
 * failure it emits false directly.
 */
package app.cache.callbacks

import app.preferences.AppPreferences
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

class FullDownloadResultFunction @JvmOverloads constructor(
    val owner: FullDownloadContext
) : Function<Boolean, Single<Boolean>> {
    @Throws(Throwable::class)
    override fun apply(success: Boolean): Single<Boolean> {
        return if (success) {
            Single.just(
                AppPreferences.instance.getBoolean(owner.service, "FULL_DOWNLOAD")
            )
                .flatMap(
                    FullDownloadFunction(this)
                )
        } else {
            Single.just(false)
        }
    }
}
