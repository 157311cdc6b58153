/*
 * Posts the app's status notifications, following two settings read through getValue.
 */
package com.bralenex.eagle.eagle_file_look

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationCompat

/** Posts a notification under id, none when "noti" is "off", silent when "notimute" is "off". */
fun sendNotification(context: Context, title: String, text: String, id: Int) {
    if (getValue(context, "noti") == "off") return
    val silent = getValue(context, "notimute") == "off"
    // Silent and sounding notifications use separate channel IDs, since creating a channel that
    // already exists does not change its importance.
    val channel = if (silent) "eagle_silent" else "eagle"
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val importance = if (silent) NotificationManager.IMPORTANCE_LOW else NotificationManager.IMPORTANCE_DEFAULT
        manager.createNotificationChannel(NotificationChannel(channel, context.getString(R.string.notifications), importance))
    }
    val builder = NotificationCompat.Builder(context, channel)
        .setSmallIcon(R.mipmap.l1)
        .setContentTitle(title)
        .setContentText(text)
    // Sound, vibration and lights come only with the normal channel.
    if (!silent) builder.setDefaults(NotificationCompat.DEFAULT_ALL)
    // Posting again under the same id replaces the earlier notification with that id.
    manager.notify(id, builder.build())
}
