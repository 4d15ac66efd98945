package app.cart.email

import com.talrerel.osmose.core.model.objects.runtime.SenderFormResult
import app.mail.style.HtmlCss
import app.mail.style.LogoHeaderCss
import app.mail.style.GridTableCss
import java.io.File
import java.io.Serializable
import d.a.a.b.a.lifecycle.Presenter

/**
 * Groups the mail generation types used when building mails and html projects; the presenter
 * behind it follows the screens' lifecycle.
 */
interface MailTypes : Presenter {

    /** Sets the store's callback; null clears it. */
    fun setCallback(callback: Any?)

    /** Styles used to generate mails and html project. */
    enum class MailStyle(
        val isForMail: Boolean = false,
        val isHtml: Boolean = false,
        val css: () -> String? = { null }) {
        // Mail styles set only isForMail and keep the default css, which returns null. Only the
        // HTML styles supply a stylesheet.
        MAIL_CLASSIC(true),

        /** Generates mail with the user information block after the courtesy. */
        MAIL_USER_INFO_AFTER_COURTESY(true),

        /** Generates mail with the user information block before the courtesy. */
        MAIL_USER_INFO_BEFORE_COURTESY(true),

        /** Generates mail with the user information block after the introduction. */
        MAIL_USER_INFO_AFTER_INTRO(true),

        HTML(isHtml = true, css = HtmlCss.CSS),

        HTML_POLDEM(isHtml = true, css = LogoHeaderCss.CSS),

        HTML_STRESSLESS(isHtml = true, css = GridTableCss.CSS);

    }

    /**
     * Selects how parts are laid out in the generated content.
     */
    enum class PartStyle {
        CLASSIC,

        PART_FAMILY
    }

    /** Styles of the mail subject. */
    enum class SubjectStyle {
        CLASSIC,

        PRODUCT_NAMES
    }

    /**
     * Pojo encapsulating mail content.
     */
    class MailContent internal constructor(val subject: String,
                                                  val mailContent: String,
                                                  val title: String?,
                                                  val attachments: Collection<File>) : Serializable

    /** Class containing mail configuration. */
    class MailOptions(val generationStyle: MailStyle,
                      val partGenerationStyle: PartStyle,
                      val subjectStyle: SubjectStyle,
                      val attachmentProvider: (File) -> String) : Serializable {
        /**
         * These progress flags start false and can be changed after construction. The options
         * object is not immutable.
         */
        var isGenerated = false
        var isSent = false
        var formResult: SenderFormResult? = null
    }
}
