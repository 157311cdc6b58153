/*
 * Tests the settings screens and behaviour they control: the notification switches stored as
 * "noti" and "notimute" and how sendNotification obeys them, the language stored as "language",
 * the rating dialog driven by the "rate" counter, and the IsDestroy service. Screens are reached
 * by clicking as a user would and following the started activity with next(); stored values are
 * read back with getValue.
 */
package com.bralenex.eagle.eagle_file_look

import android.app.NotificationManager
import android.content.Context
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RatingBar
import android.widget.Switch
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_explorer.*
import kotlinx.android.synthetic.main.activity_first.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SettingsTest : AppTest() {
    private val manager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * The shadow keeps every notification posted, so counts show whether a send was dropped.
     */
    private val notifications get() = shadowOf(manager)

    @Test
    fun notificationSwitchesAreKeptAndObeyed() {
        val setting = start(Setting::class.java)
        setting.findViewById<LinearLayout>(R.id.notification)!!.performClick()
        val (_, screen) = setting.next(Notification::class.java)
        val on = screen.findViewById<Switch>(R.id.switchon)!!
        val sound = screen.findViewById<Switch>(R.id.switchsound)!!
        // Both switches start on before anything is stored.
        assertTrue(on.isChecked && sound.isChecked)

        sound.performClick()
        assertEquals("off", getValue(app, "notimute"))
        sendNotification(app, "t", "quiet", 1)
        // Muting sound still posts, but on a low-importance channel.
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel(notifications.allNotifications.single().channelId).importance)

        on.performClick()
        assertEquals("off", getValue(app, "noti"))
        sendNotification(app, "t", "none", 2)
        // With notifications off the second send posts nothing, so the count stays 1.
        assertEquals(1, notifications.allNotifications.size)
        assertFalse(start(Notification::class.java).findViewById<Switch>(R.id.switchon)!!.isChecked)
    }

    @Test
    fun changeLanguageIsKeptAndApplied() {
        val setting = start(Setting::class.java)
        setting.findViewById<LinearLayout>(R.id.changelanguage)!!.performClick()
        val (_, languages) = setting.next(ChangLanguage::class.java)
        val list = languages.findViewById<ListView>(R.id.languagelist)!!
        // Position 1 is Arabic, so clicking it stores "ar" and First then shows its text in
        // Arabic.
        assertEquals(listOf("English", "العربية"), (0 until list.count).map { list.adapter.getItem(it) })
        list.performItemClick(null, 1, 1)
        assertEquals("ar", getValue(app, "language"))
        val (_, first) = languages.next(First::class.java)
        assertEquals("يحتاج التطبيق إلى الوصول إلى وحدة التخزين لقفل ملفاتك وفتحها. هل توافق؟", first.lodingtext.text)
    }

    /**
     * The counter is stored before the explorer starts, and pending transactions run so any rating
     * dialog is attached before dialog() looks.
     */
    private fun explorerWithRate(rate: String): explorer {
        setValue(app, "rate", rate)
        return openExplorer().also { it.fragmentManager.executePendingTransactions() }
    }

    /**
     * Gives null when no dialog, or more than one, is attached.
     */
    private fun explorer.dialog() = fragmentManager.fragments.filterIsInstance<RatedDialog>().singleOrNull()

    @Test
    fun ratingDialogEveryFifthStartUntilRatedOrNoThanks() {
        // Counters 0, 1 and 2 show no dialog; 4 shows one and resets the stored counter to "0".
        for (rate in listOf("0", "1", "2")) assertEquals(null, explorerWithRate(rate).dialog())
        val ex = explorerWithRate("4")
        assertEquals("0", getValue(app, "rate"))
        ex.dialog()!!.view.findViewById<TextView>(R.id.rate_cancel).performClick()
        ex.fragmentManager.executePendingTransactions()
        assertEquals(null, ex.dialog())

        // The menu's rate item opens the dialog regardless of the counter.
        ex.onNavigationItemSelected(ex.na.menu.findItem(R.id.rate_menu))
        ex.fragmentManager.executePendingTransactions()
        ex.dialog()!!.view.findViewById<TextView>(R.id.nothank).performClick()
        assertEquals("200", getValue(app, "rate"))
        // After "no thanks" stores "200", checkRate stays false on ten calls in a row.
        for (rate in 1..10) assertFalse(checkRate(app))
    }

    @Test
    fun aRatingOpensTheStorePage() {
        val ex = explorerWithRate("4")
        // Rating starts a market: intent and stores "200", as "no thanks" does.
        ex.dialog()!!.view.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        assertEquals("market", shadowOf(ex).nextStartedActivity.data!!.scheme)
        assertEquals("200", getValue(app, "rate"))
    }

    @Test
    fun destroyedServiceStopsRunningRowsAndTellsSo() {
        val dbp = DBP(app)
        // One running row (status 1) and one waiting row (status 0).
        dbp.insertData("/x", "1", "0", "1", "0", "1", "k")
        dbp.insertData("/y", "1", "0", "0", "0", "1", "k")
        Robolectric.buildService(IsDestroy::class.java).create().destroy()
        assertEquals(app.getString(R.string.prosserror), shadowOf(notifications.allNotifications.single()).contentText)
        // Destroying the service stopped only the running row, and update then reports false since
        // no row has STATUS 1.
        assertEquals(listOf(3, 0), dbp.getData("").use { c -> (0..1).map { c.moveToNext(); c.getInt(4) } })
        assertFalse(dbp.update(arrayOf("STATUS"), arrayOf("3"), arrayOf("STATUS", "1")))

        // With nothing running, a second destroy posts no new notification.
        Robolectric.buildService(IsDestroy::class.java).create().destroy()
        assertEquals(1, notifications.allNotifications.size)
    }
}
