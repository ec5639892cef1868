/*
 * Turns push messages into tray notifications and registers refreshed push tokens with the server.
 * A data payload goes from onMessageReceived to handleDataMessage, which asks toShow whether it
 * passes the user's alert settings. It then downloads an optional image through getBitmapFromUrl
 * and posts either the picture or the text notification. PreferenceStorage is the shared state
 * across messages: it holds the last shown notification id, the last time-based alert time and the
 * per-alert switches.
 */
package cricket.swag.live.line.listener

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import cricket.swag.live.line.R
import cricket.swag.live.line.activities.HomeActivity
import cricket.swag.live.line.dataProviders.UserDetailProvider
import cricket.swag.live.line.models.GenericResponse
import cricket.swag.live.line.utility.PreferenceStorage
import java.net.URL

class FirebaseNotificationService : FirebaseMessagingService() {

    val TAG = "FireNotificationService"

    /**
     * Both intervals are in seconds, because toShow compares them with System.currentTimeMillis()
     * divided by 1000: 1800 for half an hour and 3600 for an hour.
     */
    val HALF_HOUR_IN_SEC = 30 * 60
    val HOUR_IN_SEC = 60 * 60

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // The notification part is only logged; nothing is displayed unless the data map is
        // non-empty.
        if (remoteMessage.notification != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.notification!!.body)
        }

        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
            handleDataMessage(remoteMessage.data)
        }
    }

    /**
     * A payload without an "nid" key is dropped after the intent and texts are built; a missing
     * title or body becomes an empty string.
     */
    private fun handleDataMessage(data: Map<String, String>) {
        val i: Intent
        // A missing or empty "url" opens HomeActivity, and any other value opens the parsed URI
        // with ACTION_VIEW.
        if (data["url"] == null || data["url"]!!.isEmpty()) {
            i = Intent(applicationContext, HomeActivity::class.java)
        } else {
            val url = Uri.parse(data["url"])
            i = Intent(Intent.ACTION_VIEW, url)
        }
        var title = ""
        var message = ""
        if (data.containsKey("title")) {
            title = data["title"]!!
        }
        if (data.containsKey("body")) {
            message = data["body"]!!
        }
        if (data.containsKey("nid")) {
            val nId = data["nid"]!!
            if (toShow(data["event_type"], data["overs"], nId)) {
                if (data["img"] == null || data["img"]!!.isEmpty()) {
                    //Show simple text notification
                    showNotificationMessage(applicationContext, title, message, i)
                } else {
                    //Show image notification
                    val imageBitmap = getBitmapFromUrl(data["img"]!!)
                    if (imageBitmap != null) {
                        //Show image notification
                        showNotificationWithImage(applicationContext, title, message, i, imageBitmap)
                    } else {
                        //Show simple text notification
                        showNotificationMessage(applicationContext, title, message, i)
                    }
                }

                // The id is saved only after a notification is posted, so toShow rejects a later
                // message carrying the same nid.
                if (nId.isNotEmpty()) {
                    PreferenceStorage(applicationContext).storeLastNotificationId(nId)
                }
            } else {
                Log.d(TAG, "Notification ignored")
            }
        }

    }

    /**
     * Checks run in this order: bypass, then duplicate, then per-type switch. An empty or "0"
     * event type, or an empty nid, returns true before the duplicate check, so such messages can
     * repeat.
     */
    private fun toShow(eventType: String?, over: String?, nid: String?): Boolean {
        val storage = PreferenceStorage(applicationContext)
        if (TextUtils.isEmpty(eventType) || eventType.equals("0") || TextUtils.isEmpty(nid)) {
            return true
        }
        if (storage.lastNotificationId == nid) {
            return false
        }
        // The switches map is keyed by the localized string resources, so the keys follow the
        // device language.
        val notificationPref = storage.notificationPref
        if (eventType.equals("1")) {
            //Check if boundary alert is on
            return notificationPref[getString(R.string.boundaries)]!!
        } else if (eventType.equals("2")) {
            //Check if over alert is on and it's time

            if (over.isNullOrEmpty()) return false

            // A non-numeric overs value throws NumberFormatException here rather than returning
            // false.
            val intOver = over.toInt()

            //Check if 1 over alert is on and it's time
            if (notificationPref[getString(R.string.one_over)]!!) {
                return true
            }
            //Check if 5 over alert is on and it's time
            if (notificationPref[getString(R.string.five_over)]!! && intOver % 5 == 0) {
                return true
            }
            //Check if 10 over alert is on and it's time
            if (notificationPref[getString(R.string.ten_over)]!! && intOver % 10 == 0) {
                return true
            }
        } else if (eventType.equals("3")) {
            //Check 30 minutes alert
            if (notificationPref[getString(R.string.thirty_min)]!!) {
                // Both time alerts share one stored timestamp. If the last alert was at 1000 and
                // now is 2900, then 2900 >= 1000 + 1800 and it shows and resets the time to 2900.
                // With only the hour switch on, it would need 4600.
                if ((System.currentTimeMillis() / 1000).toInt() >= storage.lastNotiTime + HALF_HOUR_IN_SEC) {
                    storage.saveLastNotiTime((System.currentTimeMillis() / 1000).toInt())
                    return true
                }
            }

            //Check 1 hour alert
            if (notificationPref[getString(R.string.hour)]!!) {
                if ((System.currentTimeMillis() / 1000).toInt() >= storage.lastNotiTime + HOUR_IN_SEC) {
                    storage.saveLastNotiTime((System.currentTimeMillis() / 1000).toInt())
                    return true
                }
            }
        }
        // Any other event type, or type "2" or "3" with no switch matching, suppresses the
        // message.
        return false
    }

    /**
     * Showing notification with an image
     */
    private fun showNotificationWithImage(context: Context, title: String, message: String, intent: Intent, imageBitmap: Bitmap) {
        val resultPendingIntent = PendingIntent.getActivity(context, 0, intent, 0)
        // The app name string doubles as the notification channel id, so a channel with that id
        // must exist on Android 8 and later.
        val channelId: String = getString(R.string.app_name)
        val mBuilder = NotificationCompat.Builder(context, channelId)
        val notification = mBuilder
                .setSmallIcon(R.mipmap.ic_launcher_round_app)
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(NotificationCompat.BigPictureStyle().bigPicture(imageBitmap))
                .setColor(context.resources.getColor(R.color.colorPrimary))
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_notification))
                .setContentText(message)
                .setContentIntent(resultPendingIntent)
                .build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 101 makes each new notification replace the previous one instead of
        // stacking.
        notificationManager.notify(101, notification)
    }


    /**
     * Downloading push notification image before displaying it in
     * the notification tray
     */
    private fun getBitmapFromUrl(img: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val url = URL(img)
            val connection = url.openConnection()
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            // use closes the stream even if decoding fails. decodeStream returns null for data it
            // cannot decode, and the caller treats that like a failed download.
            bitmap = input.use { BitmapFactory.decodeStream(it) }
            return bitmap
        } catch (e: Exception) {
            // Any failure, such as a malformed URL or a network error, is reported as null so the
            // caller can show text instead.
            return null
        }

    }


    private fun showNotificationMessage(context: Context, title: String, message: String, intent: Intent) {

        val resultPendingIntent = PendingIntent.getActivity(context, 0, intent, 0)

        val channelId: String = getString(R.string.app_name)

        val mBuilder = NotificationCompat.Builder(context, channelId)
        val notification = mBuilder
                .setSmallIcon(R.mipmap.ic_launcher_round_app)
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setColor(context.resources.getColor(R.color.colorPrimary))
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_notification))
                .setContentText(message)
                .setContentIntent(resultPendingIntent)
                .build()


        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(101, notification)
    }

    /**
     * The token is stored locally before it is sent. The upload is keyed by the device's
     * ANDROID_ID, and its outcome is only logged, with no retry.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "Refreshed token")

        //Store token locally
        PreferenceStorage(applicationContext).setFirebaseNotiToken(token)

        val android_id = Settings.Secure.getString(baseContext.contentResolver,
                Settings.Secure.ANDROID_ID)

        UserDetailProvider().setAppToken(android_id, token, object : ResponseCallback<GenericResponse> {
            override fun onSuccess(result: GenericResponse) {
                Log.d(TAG, result.msg)
            }

            override fun onError(throwable: Throwable) {
                Log.e(TAG, "" + throwable.message)
            }
        })
    }
}
