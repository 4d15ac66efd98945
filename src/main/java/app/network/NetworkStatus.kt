/*
 * Provides a shared OkHttp client with 60-second connect, read and write timeouts, and a check for
 * a usable network. isOnline classifies the connection as none, mobile or other, using
 * network-info type before API 23 and network capabilities from API 23, then reduces that to one
 * flag.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import app.common.Pair2
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object NetworkStatus {

    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(60000, TimeUnit.MILLISECONDS)
        .readTimeout(60000, TimeUnit.MILLISECONDS)
        .writeTimeout(60000, TimeUnit.MILLISECONDS)
        .build()

    val clientCache = Pair2<String, OkHttpClient>(null, null)

    enum class NetworkState {
        NO_NETWORK,
        MOBILE_CONNECTION,
        OTHER
    }

    fun isOnline(context: Context): Boolean {
        // Before API 23 a connected network counts as mobile only when its type is TYPE_MOBILE; a
        // missing or disconnected network is NO_NETWORK.
        val connType = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo

            if (netInfo != null && netInfo.isConnected) {
                if (netInfo.type != ConnectivityManager.TYPE_MOBILE) {
                    NetworkState.OTHER
                } else {
                    NetworkState.MOBILE_CONNECTION
                }
            } else {
                NetworkState.NO_NETWORK
            }
        } else {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetwork

            // A null active network is NO_NETWORK, while a network whose capabilities can't be
            // read falls through to OTHER and so counts as online.
            activeNetwork?.let {
                val networkCap = cm.getNetworkCapabilities(activeNetwork)
                networkCap?.let {
                    val hasInternet = networkCap.hasCapability(
                        NetworkCapabilities.NET_CAPABILITY_INTERNET
                    )
                    if (!hasInternet) {
                        NetworkState.NO_NETWORK
                    } else {
                        val isNotMetered = networkCap.hasCapability(
                            NetworkCapabilities.NET_CAPABILITY_NOT_METERED
                        )
                        // A metered network with internet becomes MOBILE_CONNECTION; an unmetered
                        // one becomes OTHER.
                        if (!isNotMetered) {
                            NetworkState.MOBILE_CONNECTION
                        } else {
                            NetworkState.OTHER
                        }
                    }
                } ?: NetworkState.OTHER
            } ?: NetworkState.NO_NETWORK
        }
        // Mobile and other both return true; callers see only online or not.
        return connType != NetworkState.NO_NETWORK
    }
}
