package com.bralenex.eagle.eagle_file_look

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.design.widget.TextInputLayout
import android.view.Menu
import android.widget.AdapterView
import android.widget.ListView
import com.android.internal.view.menu.ContextMenuBuilder
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

val app get() = RuntimeEnvironment.getApplication()

/** Runs what background threads posted to the main thread until condition holds (10 s at most). */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

fun setAppPassword(password: String) = File(app.filesDir, "pass").writeText(password.getMD5EncryptedString())

fun Activity.type(field: Int, text: String) = findViewById<TextInputLayout>(field).editText!!.setText(text)

fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): T = Robolectric.buildActivity(cls, intent).setup().get()

/** The activity that this one started last, built from that intent. */
fun <T : Activity> Activity.next(cls: Class<T>): Pair<Intent, T> {
    val intent = shadowOf(this).nextStartedActivity
    assert(intent.component!!.className == cls.name) { intent.toString() }
    return intent to start(cls, intent)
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
