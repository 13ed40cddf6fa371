/*
 * Hosts the Flutter UI and answers three method channels registered when the engine is configured:
 * one for app actions (going to the home screen, starting the APK installer), one for home-screen
 * widgets, and one for Wi-Fi. Widget launches arrive as intent extras in onCreate or onNewIntent.
 * They are kept in startRecordPending and pendingPage and pushed to Dart when an engine exists,
 * and the Dart side's polling calls consume them. Widget data from Dart is written to the
 * WidgetData preferences, followed by an update broadcast to the matching provider. Wi-Fi joins
 * use a network request watched by WifiConnectCallback on Android 10 and newer, or WifiManager
 * configuration before that, and networkCallback holds the one request that disconnectWifi tears
 * down.
 */
package net.peltania.lumennote

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.FileProvider
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant
import java.io.File
import unnamed.MethodCallArgs
import unnamed.MethodChannelWrapper

class MainActivity : FlutterActivity() {
    private val methodChannelName = "net.peltania.lumennote/channel"
    private val widgetChannelName = "net.peltania.lumennote/widget"
    private val wifiChannelName = "net.peltania.lumennote/wifi"
    /**
     * Holds the callback of the latest Wi-Fi request. It is public so WifiConnectCallback can
     * clear it on loss, and the pre-R timeout compares against it to tell whether its own request
     * is still the current one.
     */
    var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Set by a start_record extra and cleared by checkWidgetLaunch, getLaunchUri or a later
     * open_page intent.
     */
    private var startRecordPending = false
    /**
     * Page named by an open_page extra, kept until openPage or getLaunchUri reads it, so Dart can
     * still fetch a page it missed when the intent arrived.
     */
    private var pendingPage: String? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)

        MethodChannelWrapper(flutterEngine.dartExecutor.binaryMessenger, methodChannelName)
            .setMethodCallHandler { call, result -> handleAppMethodCall(call, result) }

        MethodChannelWrapper(flutterEngine.dartExecutor.binaryMessenger, widgetChannelName)
            .setMethodCallHandler { call, result -> handleWidgetMethodCall(call, result) }

        MethodChannelWrapper(flutterEngine.dartExecutor.binaryMessenger, wifiChannelName)
            .setMethodCallHandler { call, result -> handleWifiMethodCall(call, result) }
    }

    private fun handleAppMethodCall(method: MethodCallArgs, result: MethodChannelWrapper.MethodReply) {
        when (method.method) {
            "backDesktop" -> {
                // The reply goes out before the task moves back, so Dart gets its answer while the
                // activity is still in front; moveTaskToBack(false) only acts when this activity
                // is the root of its task.
                result.success(true)
                moveTaskToBack(false)
            }
            "installApk" -> {
                val filePath = method.argument<String>("filePath")
                if (filePath != null) {
                    installApk(filePath)
                    // installApk returns without starting anything when the file is absent, and
                    // the reply is true in either case.
                    result.success(true)
                } else {
                    result.error("INVALID_PATH", "APK文件路径无效", null)
                }
            }
        }
    }

    private fun handleWidgetMethodCall(method: MethodCallArgs, result: MethodChannelWrapper.MethodReply) {
        when (method.method) {
            "checkWidgetLaunch" -> {
                // Reports true if either kind of launch is pending, but consumes only the record
                // flag; a pending page stays until openPage or getLaunchUri reads it.
                result.success(startRecordPending || pendingPage != null)
                if (startRecordPending) startRecordPending = false
            }
            "openPage" -> {
                val page = pendingPage
                if (page != null) {
                    pendingPage = null
                    result.success(page)
                } else {
                    result.success(null)
                }
            }
            "getLaunchUri" -> {
                // A page takes precedence over recording: with pendingPage "notes" and the record
                // flag also set, the reply is the scheme prefix plus "notes", and the record flag
                // stays set for a later call.
                val page = pendingPage
                if (page != null) {
                    pendingPage = null
                    result.success("auranote://$page")
                } else if (startRecordPending) {
                    startRecordPending = false
                    result.success("auranote://startrecord")
                } else {
                    result.success(null)
                }
            }
            "updateCalendarData" -> {
                val calendarData = method.argument<String>("data")
                // Dart may pass its own preferences key, otherwise the calendar default is used; a
                // null data argument is stored through putString(key, null), which
                // SharedPreferences treats as removing the key.
                val key = method.argument<String>("key") ?: "calendar_data"

                val prefs = getSharedPreferences("WidgetData", MODE_PRIVATE)
                // apply writes to disk asynchronously but updates the in-memory preferences at
                // once, so a provider reading the same file during the broadcast below already
                // sees the new value.
                prefs.edit().putString(key, calendarData).apply()

                // An explicit intent carrying the standard update action and the ids of every
                // placed instance makes the provider's update run for all of them, as a system
                // refresh would.
                val intent = Intent(this, CalendarWidgetProvider::class.java)
                intent.action = "android.appwidget.action.APPWIDGET_UPDATE"
                // The array is empty when no widget of this kind is placed; the broadcast is still
                // sent.
                val ids = AppWidgetManager.getInstance(application)
                    .getAppWidgetIds(ComponentName(application, CalendarWidgetProvider::class.java))
                ids.contentToString()
                intent.putExtra("appWidgetIds", ids)
                sendBroadcast(intent)

                result.success(true)
            }
            "updateScheduleCalendarData" -> {
                // Same flow as updateCalendarData, aimed at the schedule calendar widget and its
                // own default key.
                val data = method.argument<String>("data")
                val key = method.argument<String>("key") ?: "schedule_calendar_data"

                if (data != null) {
                    data.take(300)
                }

                val prefs = getSharedPreferences("WidgetData", MODE_PRIVATE)
                prefs.edit().putString(key, data).apply()

                val intent = Intent(this, ScheduleCalendarWidgetProvider::class.java)
                intent.action = "android.appwidget.action.APPWIDGET_UPDATE"
                val ids = AppWidgetManager.getInstance(application)
                    .getAppWidgetIds(ComponentName(application, ScheduleCalendarWidgetProvider::class.java))
                ids.contentToString()
                intent.putExtra("appWidgetIds", ids)
                sendBroadcast(intent)

                result.success(true)
            }
            "updateTodayScheduleData" -> {
                // Same flow again, for the today schedule widget and its default key.
                val data = method.argument<String>("data")
                val key = method.argument<String>("key") ?: "today_schedule_data"

                if (data != null) {
                    data.take(300)
                }

                getSharedPreferences("WidgetData", MODE_PRIVATE)
                    .edit().putString(key, data).apply()

                val intent = Intent(this, TodayScheduleWidgetProvider::class.java)
                intent.action = "android.appwidget.action.APPWIDGET_UPDATE"
                val ids = AppWidgetManager.getInstance(application)
                    .getAppWidgetIds(ComponentName(application, TodayScheduleWidgetProvider::class.java))
                ids.contentToString()
                intent.putExtra("appWidgetIds", ids)
                sendBroadcast(intent)

                result.success(true)
            }
            else -> result.notImplemented()
        }
    }

    private fun handleWifiMethodCall(method: MethodCallArgs, result: MethodChannelWrapper.MethodReply) {
        when (method.method) {
            "connectWifi" -> {
                val ssid = method.argument<String>("ssid")
                val password = method.argument<String>("password")

                // Both arguments must be non-null, though an empty string passes. The reply is not
                // sent here; connectToWifi, its callback or its timeout sends it.
                if (ssid != null && password != null) {
                    connectToWifi(ssid, password, result)
                } else {
                    result.error("INVALID_ARGUMENT", "SSID 或密码不能为空", null)
                }
            }
            "disconnectWifi" -> {
                disconnectWifi()
                result.success(true)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * The suppression covers the WifiConfiguration and WifiManager calls used on the pre-Q branch.
     */
    @Suppress("DEPRECATION")
    private fun connectToWifi(ssid: String, password: String, result: MethodChannelWrapper.MethodReply) {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // Releases any earlier request and process binding first, so networkCallback only ever
        // refers to the request made by this call.
        disconnectWifi() 

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val specifier = WifiNetworkSpecifier.Builder()
                .setSsid(ssid)
                .setWpa2Passphrase(password)
                .build()

            // Removing the internet capability lets the request match a Wi-Fi network that offers
            // no internet access; onAvailable then binds the process to it.
            val request = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier)
                .build()

            // From here the callback owns the reply: true from onAvailable, false from
            // onUnavailable or from the timeout below.
            val callback = WifiConnectCallback(connectivityManager, this@MainActivity, ssid, result)
            networkCallback = callback

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // This branch passes the 15000 ms limit to the system, which calls
                    // onUnavailable on the callback when the limit expires.
                    connectivityManager.requestNetwork(request, callback, 15000)
                } else {
                    connectivityManager.requestNetwork(request, callback)

                    // No built-in timeout before API 30, so report failure after 15 s
                    Handler(Looper.getMainLooper()).postDelayed({
                        // The timer and the callback both check and set resultSent, so only the
                        // first of them replies. A newer request's callback is left registered.
                        if (!callback.resultSent) {
                            callback.resultSent = true
                            if (networkCallback == callback) disconnectWifi()
                            result.success(false)
                        }
                    }, 15000)
                }
            } catch (e: Exception) {
                e.message
                // The request could not be registered, so Dart gets an error and the stored
                // callback is unregistered after the reply.
                result.error("WIFI_ERROR", e.message, null)
                disconnectWifi()
            }
        } else {
            try {
                // Legacy path: turn Wi-Fi on if needed, replace any saved entry for the SSID, add
                // a WPA configuration and report whether reconnect was accepted; networkCallback
                // plays no part here.
                if (!wifiManager.isWifiEnabled) wifiManager.isWifiEnabled = true
                // Saved SSIDs are kept in double quotes, so Home is matched as "Home" with the
                // quotes; dropping the old entry means the new password is the one stored.
                wifiManager.getConfiguredNetworks()?.find { it.SSID == "\"$ssid\"" }?.let {
                    wifiManager.removeNetwork(it.networkId)
                }

                val wifiConfig = WifiConfiguration().apply {
                    SSID = "\"$ssid\""
                    preSharedKey = "\"$password\""
                }
                
                wifiManager.disconnect()
                val netId = wifiManager.addNetwork(wifiConfig)
                wifiManager.enableNetwork(netId, true)
                val connected = wifiManager.reconnect()
                // reconnect's boolean only says the request was accepted, not that the link is
                // already up.
                result.success(connected)
            } catch (e: Exception) {
                e.message
                result.error("WIFI_ERROR", "连接 WiFi 失败: ${e.message}", null)
            }
        }
    }

    /**
     * Opens the system installer through a content URI from the app's FileProvider; the authority
     * must match the declared provider, package name plus ".fileprovider", or getUriForFile
     * throws, and the exception reaches the caller.
     */
    private fun installApk(filePath: String) {
        val file = File(filePath)
        if (!file.exists()) {
            return
        }

        val intent = Intent(Intent.ACTION_VIEW)
        // Assigning flags replaces any earlier flags, so the read grant is added afterwards with
        // addFlags.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        val apkUri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file
        )

        // Without this grant the installer could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")

        startActivity(intent)
    }

    /**
     * Unbinds the process from any network chosen in onAvailable and unregisters the stored
     * request, which also releases the requested network; with nothing stored, only the unbind
     * happens.
     */
    fun disconnectWifi() {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.bindProcessToNetwork(null)
        networkCallback?.let {
            try {
                // Unregistering a callback the system no longer holds throws, and the catch
                // absorbs that.
                connectivityManager.unregisterNetworkCallback(it)
            } catch(e: Exception) {
                "Unregister callback failed: ${e.message}"
            }
        }
        networkCallback = null
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent != null && intent.getBooleanExtra("start_record", false)) {
            startRecordPending = true
        }
        if (intent != null) {
            val page = intent.getStringExtra("open_page")
            if (page != null) {
                pendingPage = page
                // Dart may not have set its handler yet when this push is sent, so the page is
                // also kept in pendingPage for Dart to fetch.
                flutterEngine?.dartExecutor?.binaryMessenger?.let {
                    MethodChannelWrapper(it, widgetChannelName).invokeMethod("openPage", page)
                }
            }
        }
    }

    override fun onNewIntent(intent: android.content.Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this intent rather than the one that
        // created the activity.
        setIntent(intent)
        // Each new launch request replaces the other kind: start_record clears a page and
        // open_page clears the record flag, so when both extras are present the page wins because
        // it is handled second.
        if (intent.getBooleanExtra("start_record", false)) {
            startRecordPending = true
            pendingPage = null
            flutterEngine?.dartExecutor?.binaryMessenger?.let {
                MethodChannelWrapper(it, widgetChannelName).invokeMethod("startRecord", null)
            }
        }
        val page = intent.getStringExtra("open_page")
        if (page != null) {
            pendingPage = page

            startRecordPending = false
            flutterEngine?.dartExecutor?.binaryMessenger?.let {
                MethodChannelWrapper(it, widgetChannelName).invokeMethod("openPage", page)
            }
        }
    }
}
