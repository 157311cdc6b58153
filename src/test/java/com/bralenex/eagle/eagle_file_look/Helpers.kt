/*
 * Shared Robolectric support. AppTest starts activities and tears them down after each test. The
 * top-level helpers run the main looper, fill fields, pass results between activities and build
 * context menus.
 */
package com.bralenex.eagle.eagle_file_look

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.design.widget.TextInputLayout
import android.view.Menu
import android.widget.AdapterView
import android.widget.ListView
import com.android.internal.view.menu.ContextMenuBuilder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

val app get() = RuntimeEnvironment.getApplication()

/** Runs what background threads posted to the main thread until condition holds (10 s at most). */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // Runs tasks posted to the main looper, such as updates from background threads, before
        // each check of the condition.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // Fails with IllegalStateException "timed out" after 10 s. The 20 ms sleep gives worker
        // threads time between polls.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/**
 * Stores the password in the same MD5 hex form that PasswordTest reads back from filesDir/pass.
 */
fun setAppPassword(password: String) = File(app.filesDir, "pass").writeText(password.getMD5EncryptedString())

fun Activity.type(field: Int, text: String) = findViewById<TextInputLayout>(field).editText!!.setText(text)

/** Starts activities as Android does and, after each test, ends them and so their polling threads. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    private val controllers = ArrayList<ActivityController<*>>()

    // setup runs create, start, postCreate, resume and visible, as a real launch would.
    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().also { controllers.add(it) }.get()

    fun openExplorer(mode: String = "E") = start(explorer::class.java, Intent(app, explorer::class.java).putExtra("mode", mode))

    /** The activity that this one started last, built from that intent. */
    fun <T : Activity> Activity.next(cls: Class<T>): Pair<Intent, T> {
        // nextStartedActivity also removes the intent, so two calls in a row see two different
        // starts.
        val intent = shadowOf(this).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return intent to start(cls, intent)
    }

    // Destroying the activities stops the polling threads they started, which would otherwise
    // outlive the test.
    @After
    fun end() = controllers.forEach { it.pause().stop().destroy() }
}

/** Hands the result that child set back to this activity, as Android does when child finishes. */
fun Activity.receive(request: Intent, child: Activity) =
    shadowOf(this).receiveResult(request, shadowOf(child).resultCode, shadowOf(child).resultIntent)

/** The context menu that a long press on row position of list makes. */
fun Activity.contextMenu(list: ListView, position: Int): Menu {
    val menu = ContextMenuBuilder(this)
    onCreateContextMenu(menu, list, AdapterView.AdapterContextMenuInfo(list, position, 0))
    return menu
}
