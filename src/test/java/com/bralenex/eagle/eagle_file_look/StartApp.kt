/*
 * Looks up the launcher activity the way the system does, by asking the package manager which
 * activity answers a MAIN/LAUNCHER intent for this package, then drives it through Robolectric's
 * lifecycle and walks its view tree, printing visible text.
 */
package com.bralenex.eagle.eagle_file_look

import android.app.Activity
import android.content.Intent
import android.support.design.widget.TextInputLayout
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app as Android does (the MAIN/LAUNCHER activity of the manifest) under Robolectric and
 * prints what its screen shows. Not a test: run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // first() throws if no activity answers; when several do, the first listed wins.
        val info = app.packageManager.queryIntentActivities(launch, 0).first().activityInfo
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(info.name) as Class<Activity>
        // setup() runs create, start and resume, so the layout is in place before it is walked.
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        println("== ${activity.title} (${cls.simpleName}) ==")
        show(activity.window.decorView)
    }

    private fun show(view: View) {
        // A hidden view also hides its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // TextInputLayout is itself a ViewGroup, so its branch must come first: it prints the hint
        // and skips the field inside. Clickable text is bracketed.
        when (view) {
            is TextInputLayout -> println("[field] ${view.hint}")
            is TextView -> if (view.text.isNotEmpty()) println(if (view.isClickable) "[${view.text}]" else view.text)
            is ViewGroup -> for (i in 0 until view.childCount) show(view.getChildAt(i))
        }
    }
}
