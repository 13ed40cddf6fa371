/*
 * Sends the reply for one Wi-Fi request made by MainActivity: true after binding the process to
 * the network, or false when the network is unavailable, which also releases the request. Replies
 * run on the UI thread.
 */
package net.peltania.lumennote

import android.net.ConnectivityManager
import android.net.Network
import unnamed.MethodChannelWrapper

class WifiConnectCallback(
    private val manager: ConnectivityManager,
    private val activity: MainActivity,
    private val ssid: String,
    private val result: MethodChannelWrapper.MethodReply
) : ConnectivityManager.NetworkCallback() {
    // Shared with the activity's timeout so the result is sent only once
    var resultSent = false

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        if (resultSent) return
        resultSent = true
        manager.bindProcessToNetwork(network)
        activity.runOnUiThread { result.success(true) }
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        // Clears the activity's reference only while it still points here, so a loss on an older
        // request keeps a newer one.
        if (activity.networkCallback == this) {
            activity.networkCallback = null
        }
    }

    override fun onUnavailable() {
        super.onUnavailable()
        if (resultSent) return
        resultSent = true
        activity.runOnUiThread {
            result.success(false)
            activity.disconnectWifi()
        }
    }
}
