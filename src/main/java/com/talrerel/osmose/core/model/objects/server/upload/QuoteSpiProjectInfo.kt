/*
 * Sends the sender form as the "project" object of an SPI quote. Client names, email and project
 * name default to empty strings when the form lacks them. The photo key is present only when
 * base64 data was given.
 */
package com.talrerel.osmose.core.model.objects.server.upload

import com.talrerel.osmose.core.model.enums.cart.SenderFormField
import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult

class QuoteSpiProjectInfo(private val formResult: SenderFormResult, private val base64ProjectPhoto: String?) : SendableObject {

    override fun toSimpleMap(): Map<String, Any> {
        val out = mutableMapOf<String, Any>()
        base64ProjectPhoto?.run { out["photo_base64"] = this }

        out["client_last_name"] = formResult.stringValueOf(SenderFormField.LAST_NAME) ?: ""
        out["client_first_name"] = formResult.stringValueOf(SenderFormField.FIRST_NAME) ?: ""
        out["client_email"] = formResult.stringValueOf(SenderFormField.EMAIL) ?: ""
        out["project_name"] = formResult.stringValueOf(SenderFormField.PROJECT_NAME) ?: ""

        // All four consent flags are always false, whatever the form contains.
        out["allow_email_usage"] = false
        out["allow_sms_usage"] = false
        out["allow_phone_usage"] = false
        out["allow_mail_usage"] = false
        return out
    }

    override fun attributeName(): String {
        return "project"
    }
}
