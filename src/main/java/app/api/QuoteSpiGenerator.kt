/*
 * Takes an authenticated SessionInfo, builds the full quote configuration from the projects and
 * form result, and posts it to the service url returned at login. ProjectUrlMapper then maps the
 * response to the project's opening url.
 */
package app.api

import android.content.Context
import app.controller2.AppController
import app.recap.RecapCartUrl
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

/**
 * object that sends the spi quote configuration to create a project and maps the result to the project url
 */
internal class QuoteSpiGenerator(
    private val projects: List<*>,
    private val formResult: SenderFormResult,
    val context: Context
) : Function<Any?, Single<String>> {
    override fun apply(spiInfo: Any?): Single<String> {
        spiInfo as SpiSessionProvider.SessionInfo
        // Requires AppController.recapTypes to be a RecapCartUrl. PhotoBase64Encoder is passed in
        // to turn photo files into Base64 text.
        val quoteSpi = (AppController.recapTypes as RecapCartUrl).fullConfiguration(
            projects, formResult, spiInfo.sessionToken, PhotoBase64Encoder
        )
        // The request runs on the io scheduler, while ProjectUrlMapper runs on the main thread
        // after observeOn.
        return ApiServiceProvider.spiService(spiInfo.serviceUrl).createProject(quoteSpi).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).map(ProjectUrlMapper(this))
    }
}
