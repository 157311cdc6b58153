/*
 * Service that, when destroyed, asks DBP for rows with status 1, sets their STATUS to 3, and posts
 * a notification if any such rows existed.
 */
package com.bralenex.eagle.eagle_file_look

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

class IsDestroy : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // START_NOT_STICKY: the system does not recreate this service after killing it.
        return Service.START_NOT_STICKY
    }

    override fun onDestroy() {
        val running = DBP(baseContext).getData("where status = 1")
        // Counted before the update, so the notification reflects rows that had status 1 when the
        // service ended.
        val count = running.count
        if( DBP(baseContext).update(
                arrayOf("STATUS"), arrayOf(3.toString()), arrayOf("status", "1")
            )){
            Log.d("processTester", "s")
        }

        if (count > 0){
            sendNotification(
                baseContext, getString(R.string.prosserror), getString(R.string.prosserror), -20
            )
        }

        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
