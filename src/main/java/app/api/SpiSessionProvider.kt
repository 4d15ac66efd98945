package app.api

import android.content.Context
import android.util.Base64
import app.configurator3.getFlavorString
import com.talrerel.osmose.android.jcbordelet.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * object to create the authentication token for spi
 */
object SpiSessionProvider {
    data class SessionInfo(val sessionToken: String, val serviceUrl: String)

    /**
     * Create the encrypted token required by the spi configurator to open a project
     *
     * @param context the current Context
     * @return the encrypted authentication information, Base64 encoded and made URL safe
     */
    fun createSignature(context: Context): String {
        /**
         * Locale.US keeps the digits ASCII whatever the device locale; Z gives a numeric offset
         * such as +0100.
         */
        val date_format = "yyyy-MM-dd'T'HH:mm:ssZ"
        val date = SimpleDateFormat(date_format, Locale.US).format(Date())
        val spiLogin = context.getFlavorString(R.string.spi_login)
        val spiPassword = context.getFlavorString(R.string.spi_password)
        val spiIV = context.getFlavorString(R.string.spi_iv)
        val spiApiKey = context.getFlavorString(R.string.spi_api_key)
        /**
         * The API key must decode to 16, 24 or 32 bytes for AES, and the IV to 16 bytes for CBC,
         * or init throws.
         */
        val keySpec = SecretKeySpec(Base64.decode(spiApiKey, Base64.DEFAULT), "AES")
        val ivParameterSpec = IvParameterSpec(Base64.decode(spiIV, Base64.DEFAULT))
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
            init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec)
        }
        /**
         * Fields are pipe-joined with a trailing pipe, e.g.
         * "2024-01-01T10:00:00+0100|login|password|".
         */
        val clearText = "$date|$spiLogin|$spiPassword|"
        val cipherText = cipher.doFinal(clearText.toByteArray())
        /**
         * Base64.DEFAULT inserts line breaks every 76 characters, and those newlines are not
         * replaced below.
         */
        return Base64.encodeToString(cipherText, Base64.DEFAULT)
            .replace('+', '-') // URL safe
            .replace('/', '_') // URL safe
            .replace('=', ',') // URL safe
    }
}
