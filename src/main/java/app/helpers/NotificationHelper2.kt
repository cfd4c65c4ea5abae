/*
 * Posts one notification that opens MainActivity when tapped. On Android O and later it first
 * makes sure the "SP Network" channel exists with high importance and vibration, then builds the
 * notification against that channel. On older versions it builds one with an explicit timestamp
 * and an expandable big-text body. Both paths post under the same fixed ID, so each call replaces
 * the previous notification rather than adding another.
 */
package app.helpers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import com.synerel.spnetwork.MainActivity
import com.synerel.spnetwork.R

class NotificationHelper2 {
    fun showNotification(c: Context, title: CharSequence?, body: CharSequence?) {
        val notificationManager = c.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Fixed ID: posting again replaces any notification already shown with this ID.
        val notifyID = 1002
        val time = System.currentTimeMillis()

        val notification: Notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // An app can't change a channel's importance once the channel exists, so it is created
            // only when absent and reused on later calls.
            if (notificationManager.getNotificationChannel("SP Network") == null) {
                val channel = NotificationChannel("SP Network", "SP Network", NotificationManager.IMPORTANCE_HIGH)
                channel.description = "SP Network"
                channel.enableVibration(true)
                channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
                notificationManager.createNotificationChannel(channel)
            }

            val mBuilder = NotificationCompat.Builder(c, "SP Network")

            val intent1 = Intent(c, MainActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of
            // stacking a new copy on top of it.
            intent1.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP


            // With request code 0 and an equal Intent, the system hands back the same
            // PendingIntent on every call.
            val pendingIntent = PendingIntent.getActivity(c, 0, intent1, PendingIntent.FLAG_MUTABLE)
            mBuilder.setContentTitle(title)
                .setSmallIcon(R.drawable.launcher_transparent)
                .setContentText(body)
                .setColor(Color.WHITE).setAutoCancel(true).setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent).setTicker(body)
                .setVibrate(longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400))
            notification = mBuilder.build()
        } else {
            val intent1 = Intent(c, MainActivity::class.java)
            intent1.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP


            val pendingIntent = PendingIntent.getActivity(c, 0, intent1, PendingIntent.FLAG_IMMUTABLE)
            val builder = NotificationCompat.Builder(c, "SP Network")
            // Below O the channel ID is ignored. BigTextStyle lets a long body expand past one
            // line.
            builder.setWhen(time).setContentText(body).setColor(Color.WHITE)
                .setContentTitle(title).setSmallIcon(R.drawable.launcher_transparent)
                .setAutoCancel(true).setOnlyAlertOnce(true).setTicker(title)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(pendingIntent)
            notification = builder.build()
        }

        notificationManager.notify(notifyID, notification)
    }
}
