/*
 * Runs a foreground service that keeps an ongoing notification and hosts a second Flutter engine,
 * running the default Dart entrypoint with the argument foregroundService. The companion helpers
 * send start, update and stop intents, and onStartCommand acts on them. Only a start that carries
 * a handle brings the service to the foreground and creates the engine. Dart in that engine calls
 * back over the foreground_service channel, and its updateNotification and stopService calls are
 * turned into the same update and stop intents. The engine and its channel sit in companion fields
 * shared by instances and are cleared in onDestroy.
 */
package net.peltania.lumennote

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.IBinder
import androidx.core.app.NotificationCompat
import io.flutter.embedding.engine.FlutterEngine
import unnamed.DartRunner
import unnamed.EngineInjector
import unnamed.MethodCallArgs
import unnamed.MethodChannelWrapper

class RecordForegroundService : Service() {

    companion object {
        const val TAG = "ForegroundService"
        const val CHANNEL_ID = "foreground_service_channel"
        const val NOTIFICATION_ID = 1
        const val ACTION_START = "net.peltania.lumennote.action.START"
        const val ACTION_UPDATE = "net.peltania.lumennote.action.UPDATE"
        const val ACTION_STOP = "net.peltania.lumennote.action.STOP"
        const val EXTRA_DART_ENTRYPOINT = "dart_entrypoint"
        /**
         * Channel of the running background engine; only startBackgroundEngine sets it and
         * onDestroy clears it.
         */
        var foregroundChannel: MethodChannelWrapper? = null
            private set

        /**
         * startForegroundService obliges the service to call startForeground soon after, which
         * onStartCommand does only when the handle extra is present.
         */
        fun startService(context: Context, dartEntryPointHandle: Long) {
            val intent = Intent(context, RecordForegroundService::class.java).apply {
                action = ACTION_START
                putExtra(EXTRA_DART_ENTRYPOINT, dartEntryPointHandle)
            }
            context.startForegroundService(intent)
        }

        /**
         * Stopping goes through onStartCommand with ACTION_STOP, so the service removes its own
         * notification before it stops.
         */
        fun stopService(context: Context) {
            val intent = Intent(context, RecordForegroundService::class.java).apply {
                action = ACTION_STOP
            }
            context.startService(intent)
        }

        fun sendUpdate(context: Context, title: String, text: String) {
            val intent = Intent(context, RecordForegroundService::class.java).apply {
                action = ACTION_UPDATE
                putExtra("title", title)
                putExtra("text", text)
            }
            context.startService(intent)
        }

        /**
         * Each reply is true as soon as the intent is queued, before the notification changes or
         * the service stops.
         */
        private fun handleMethodCall(service: RecordForegroundService, method: MethodCallArgs, result: MethodChannelWrapper.MethodReply) {
            when (method.method) {
                "updateNotification" -> {
                    val title = method.argument<String>("title") ?: "正在运行"
                    val text = method.argument<String>("text") ?: "前台服务正在运行中..."
                    sendUpdate(service, title, text)
                    result.success(true)
                }
                "stopService" -> {
                    stopService(service)
                    result.success(true)
                }
                else -> result.notImplemented()
            }
        }

        /**
         * Non-null while an engine made by startBackgroundEngine is alive; while it is set, a
         * repeated start returns early.
         */
        var backgroundEngine: FlutterEngine? = null
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> {
                // -1 marks a missing extra; in that case this start does nothing.
                val handle = intent.getLongExtra(EXTRA_DART_ENTRYPOINT, -1)
                if (handle != -1L) {
                    val notification = buildNotification("正在运行", "前台服务正在运行中...")
                    startForeground(NOTIFICATION_ID, notification)
                    startBackgroundEngine(handle)
                }
            }
            ACTION_UPDATE -> {
                val title = intent.getStringExtra("title") ?: "正在运行"
                val text = intent.getStringExtra("text") ?: "前台服务正在运行中..."
                val notification = buildNotification(title, text)
                (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    ).notify(NOTIFICATION_ID, notification)
            }
            ACTION_STOP -> {
                // The notification is removed before stopSelf, and onDestroy then destroys the
                // engine.
                stopForeground(true)
                stopSelf()
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent that matches no branch above.
        return Service.START_STICKY
    }

    private fun startBackgroundEngine(dartEntryPointHandle: Long) {
        // A start while the engine runs keeps that engine and its channel.
        if (backgroundEngine != null) return
        try {
            // The loader must finish before an engine is built: initialization is started only if
            // it has not run yet, and ensureInitializationComplete blocks until it is done.
            val flutterLoader = EngineInjector.instance().flutterLoader()
            if (!flutterLoader.initialized()) {
                flutterLoader.startInitialization(applicationContext)
            }

            flutterLoader.ensureInitializationComplete(applicationContext, null)

            val engine = FlutterEngine(applicationContext)

            val channel = MethodChannelWrapper(
                engine.dartExecutor.binaryMessenger,
                "net.peltania.lumennote/foreground_service"
            )
            // The channel is published and given its handler before the entrypoint runs, so Dart's
            // first calls find a handler.
            foregroundChannel = channel
            channel.setMethodCallHandler { method, result ->
                handleMethodCall(this, method, result)
            }

            engine.dartExecutor.runEntrypoint(
                DartRunner.Entrypoint.defaultEntrypoint(),
                listOf("foregroundService")
            )

            // Assigned only after every step succeeded, so after a failure backgroundEngine stays
            // null and the next start tries again.
            backgroundEngine = engine
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        foregroundChannel = null
        try {
            backgroundEngine?.destroy()
        } catch (_: Exception) {}
        backgroundEngine = null
    }

    /**
     * Creating a channel whose id already exists updates that channel rather than adding another,
     * so this can run on every onCreate.
     */
    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "前台服务通知",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "显示前台服务运行状态"
            enableLights(true)
            lightColor = Color.BLUE
        }
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
    }

    private fun buildNotification(title: String, text: String): Notification {
        // A tap opens the app's launch activity; FLAG_IMMUTABLE is required for PendingIntents on
        // Android 12 and newer.
        val contentIntent = PendingIntent.getActivity(
            this,
            0,
            packageManager.getLaunchIntentForPackage(packageName),
            PendingIntent.FLAG_IMMUTABLE
        )
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(R.mipmap.ic_logo_round)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(contentIntent)
            .setOngoing(true)
            .build()
    }
}
