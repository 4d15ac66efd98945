/*
 * Sorts the device's current connection into one of three states and derives a plain connected
 * flag from that state. On API 23 and above it reads the capabilities of the active network. Below
 * that it uses the older active NetworkInfo.
 */
package app.catalog.actions

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import app.catalog.actions.NetworkUtils.NetworkState.MOBILE_CONNECTION
import app.catalog.actions.NetworkUtils.NetworkState.NO_NETWORK
import app.catalog.actions.NetworkUtils.NetworkState.OTHER

object NetworkUtils {

    /**
     * Check whether this device has a internet access
     *
     * @param context The context
     * @return True if it's connected to internet, else False
     */
    fun isConnected(context: Context): Boolean {
        val state = getNetworkState(context)
        // Both MOBILE_CONNECTION and OTHER count as connected.
        return state != NetworkState.NO_NETWORK
    }

    /**
     * Check network state of this device
     *
     * @param context The context
     * @return Return the network state of this device
     */
    fun getNetworkState(context: Context): NetworkState {
        val inf = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = inf.activeNetwork
            if (network != null) {
                val cap = inf.getNetworkCapabilities(network)
                // An active network whose capabilities come back null is counted as OTHER, so
                // isConnected returns true for it.
                return if (cap != null) {
                    if (!cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                        NO_NETWORK
                    } else {
                        // Internet access without the not-metered capability, for example a
                        // cellular or metered Wi-Fi link, maps to MOBILE_CONNECTION.
                        if (!cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) {
                            MOBILE_CONNECTION
                        } else {
                            OTHER
                        }
                    }
                } else OTHER
            } else return NO_NETWORK;
        } else {
            val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            return if (info != null && info.isConnected) {
                // Any connected type other than TYPE_MOBILE, such as Wi-Fi, counts as OTHER.
                if (info.type != ConnectivityManager.TYPE_MOBILE) OTHER else MOBILE_CONNECTION
            } else NO_NETWORK
        }
    }

    enum class NetworkState {
        NO_NETWORK,
        MOBILE_CONNECTION,
        OTHER
    }
}
