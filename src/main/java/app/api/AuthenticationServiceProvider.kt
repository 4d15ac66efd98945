/*
 * Builds a Retrofit authentication client on every invocation, against the flavor's base url plus
 * "RESTWS/", with Gson conversion and RxJava 3 call adapters. The new instance is stored in
 * ApiServiceProvider.authentication before it is returned.
 */
package app.api

import android.content.Context
import app.configurator3.getFlavorString
import com.talrerel.osmose.android.api.SpiAuthentication
import com.talrerel.osmose.android.jcbordelet.R
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * This class creates and caches the Spi Authentication service
 */
internal class AuthenticationServiceProvider(private val context: Context) : () -> SpiAuthentication {
    override fun invoke(): SpiAuthentication {
        val authService: SpiAuthentication = Retrofit.Builder()
            .baseUrl(context.getFlavorString(R.string.spi_base_url) + "RESTWS/")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build().create(SpiAuthentication::class.java)

        // Each invocation overwrites this shared field, so the latest client replaces any earlier
        // one.
        ApiServiceProvider.authentication = authService

        return authService
    }
}
