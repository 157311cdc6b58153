/*
 * Covers the app password: setting it the first time with a confirmation, logging in, and changing
 * it through Setting with two newPass screens. The password is kept as MD5 hex in filesDir/pass.
 * During a change a "passOld" file sits beside it, and a finished change removes it.
 */
package com.bralenex.eagle.eagle_file_look

import android.app.Activity
import android.support.design.widget.TextInputLayout
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.io.File

class PasswordTest : AppTest() {
    /**
     * A getter, so each use sees the current app's files folder.
     */
    private val passFile get() = File(app.filesDir, "pass")

    private fun Activity.error(field: Int) = findViewById<TextInputLayout>(field).error

    @Test
    fun setAppPasswordTwice() {
        val main = start(MainActivity::class.java)
        main.type(R.id.pass, "secret")
        // The confirmation differs only in case, which already counts as a mismatch.
        main.type(R.id.confirmpass, "secreT")
        main.findViewById<Button>(R.id.passbuok).performClick()
        assertEquals(main.getString(R.string.nomatch), main.error(R.id.confirmpass))
        assertFalse(passFile.exists())

        main.type(R.id.confirmpass, "secret")
        main.findViewById<Button>(R.id.passbuok).performClick()
        assertEquals("secret".getMD5EncryptedString(), passFile.readText())
        assertEquals(main.getString(R.string.setpasssecc), ShadowToast.getTextOfLatestToast())
        // Once the password is set, MainActivity starts again in login form, without the
        // confirmation field.
        val (_, login) = main.next(MainActivity::class.java)
        assertEquals(View.GONE, login.findViewById<View>(R.id.confirmpass).visibility)
    }

    @Test
    fun logInOpensExplorerAndFirstTimeTheRatingDialog() {
        setAppPassword("secret")
        val main = start(MainActivity::class.java)
        main.type(R.id.pass, "wrong")
        main.findViewById<Button>(R.id.passbuok).performClick()
        // A wrong login sets the error on the password field.
        assertEquals(main.getString(R.string.wrongpassword), main.error(R.id.pass))

        main.type(R.id.pass, "secret")
        main.findViewById<Button>(R.id.passbuok).performClick()
        main.fragmentManager.executePendingTransactions()
        // single() fails unless exactly one RatedDialog was added.
        main.fragmentManager.fragments.filterIsInstance<RatedDialog>().single()
        assertEquals("0", getValue(app, "rate"))
        val (_, home) = main.next(Home::class.java)
        // Login leads through Home to explorer in mode "E".
        val (intent, _) = home.next(explorer::class.java)
        assertEquals("E", intent.getStringExtra("mode"))
    }

    /** Setting: old password checked (newPass "CO"), new one set (newPass), or the old one back. */
    private fun changePassword(finish: Boolean): Setting {
        setAppPassword("old")
        val setting = start(Setting::class.java)
        setting.findViewById<LinearLayout>(R.id.changpass).performClick()
        val (checkIntent, check) = setting.next(newPass::class.java)
        check.type(R.id.pass, "old")
        check.findViewById<Button>(R.id.passbuok).performClick()
        setting.receive(checkIntent, check)
        // passOld appears once the old password is confirmed.
        assertTrue(File(app.filesDir, "passOld").exists())

        val (newIntent, new) = setting.next(newPass::class.java)
        // Without finish, the second newPass screen is left untouched, and its result still goes
        // back to Setting.
        if (finish) {
            new.type(R.id.pass, "new")
            new.type(R.id.confirmpass, "new")
            new.findViewById<Button>(R.id.passbuok).performClick()
        }
        setting.receive(newIntent, new)
        return setting
    }

    @Test
    fun changePassword() {
        val setting = changePassword(finish = true)
        assertEquals("new".getMD5EncryptedString(), passFile.readText())
        assertFalse(File(app.filesDir, "passOld").exists())
        assertEquals(setting.getString(R.string.setpasssecc), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun leavingAChangeMidwayRestoresTheOldPassword() {
        changePassword(finish = false)
        // Handing back an unfinished change restores the old password.
        assertEquals("old".getMD5EncryptedString(), passFile.readText())
    }
}
