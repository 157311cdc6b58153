/*
 * Checks First, the screen the launcher opens. Without the storage permission, it asks for
 * consent, requests the permission and, once it is granted, records "isAgree" and restarts itself.
 * With the permission, it shows the loading text and moves on to MainActivity.
 */
package com.bralenex.eagle.eagle_file_look

import android.Manifest
import android.content.Intent
import android.view.View
import kotlinx.android.synthetic.main.activity_first.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class FirstTest : AppTest() {
    private fun launch(): First {
        // Because the intent comes from the package manager, this also proves First is the
        // launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(First::class.java.name, intent.component!!.className)
        return start(First::class.java, intent)
    }

    @Test
    fun withoutPermissionAsksConsentThenStarts() {
        val first = launch()
        assertEquals(first.getString(R.string.getagree), first.lodingtext.text)
        assertEquals(View.VISIBLE, first.agree_bu.visibility)
        assertEquals(View.VISIBLE, first.no_bu.visibility)

        first.privacy_first.performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(first).nextStartedActivity.action)

        first.agree_bu.performClick()
        // The first agree press only requests the permission and turns the button into a start
        // button.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(first).lastRequestedPermission.requestedPermissions[0])
        assertEquals(first.getString(R.string.start), first.agree_bu.text)
        assertEquals(View.GONE, first.no_bu.visibility)

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // With the permission granted, the same button now saves consent and restarts First.
        first.agree_bu.performClick()
        assertEquals("yes", getValue(app, "isAgree"))
        assertEquals(First::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        assertTrue(first.isFinishing)
    }

    @Test
    fun noCloses() {
        val first = launch()
        first.no_bu.performClick()
        assertTrue(first.isFinishing)
    }

    @Test
    fun withPermissionLoadsThenOpensMainActivity() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val first = launch()
        assertEquals(View.GONE, first.agree_bu.visibility)
        // The move to MainActivity does not happen within setup, so the test runs posted work
        // until First finishes.
        waitUntil { first.isFinishing }
        assertEquals(first.getString(R.string.loading) + "...", first.lodingtext.text)
        assertEquals(MainActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
    }
}
