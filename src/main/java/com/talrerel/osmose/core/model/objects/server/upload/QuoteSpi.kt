package com.talrerel.osmose.core.model.objects.server.upload

import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView

import java.io.File

/**
 * Quote with a session token, the full configurations and the project info
 */
class QuoteSpi private constructor(sendables: List<Sendable>, private val sessionToken: String) : Quote(sendables) {

    override fun toSimpleMap(): MutableMap<String, Any?> {
        return mutableMapOf(
            "sessionID" to sessionToken,
            "talrerelFile" to super.toSimpleMap()
        )
    }

    companion object {

        @JvmStatic
        fun fullConfiguration(itemsToSend: List<ProjectRecapView>, formResult: SenderFormResult, sessionToken: String, base64Encoder: (File) -> String): QuoteSpi {
            val sendables = mutableListOf<Sendable>()
            var projectPhoto: String? = null

            // When items come from several projects, the photo of the last project that has one is
            // kept.
            for (cartItem in itemsToSend) {
                if (cartItem.configuration.hasFurniture()) {
                    // stock on caresse au passage le photo projet pour le stocker, un peu hacky mais ok
                    // on suppose qu'il y a un unique projet associé à ce QuoteSpi
                    cartItem.project().photo()?.run {
                        projectPhoto = this
                    }

                    sendables.add(QuoteSpiConfiguration(cartItem.configuration))
                }
            }

            // The photo file is encoded only once, after the loop, and only when some project had
            // a photo.
            val projectPhotoB64 = projectPhoto?.let { base64Encoder.invoke(File(it)) }
            // Project info is always added, even when no item had furniture.
            sendables.add(QuoteSpiProjectInfo(formResult, projectPhotoB64))

            return QuoteSpi(sendables, sessionToken)
        }
    }
}
