/*
 * Shows a password screen that either sets or checks a password kept as the getMD5EncryptedString
 * form of the text in the file "pass" under filesDir. With the "CO" extra, the confirm field is
 * hidden and the entry is checked against that file. Without it, both fields must match before the
 * file is overwritten. Success returns RESULT_OK, and the check path also adds isTrue. Leaving any
 * other way returns 510.
 */
package com.bralenex.eagle.eagle_file_look

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import java.io.File

class newPass : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        setLanguage(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Remains the result unless a successful check or set replaces it with RESULT_OK.
        setResult(510)

        // Any value other than "CO", including no extra at all, selects set-password mode.
        if (intent.getStringExtra("CO") != "CO") {

            (findViewById<Button>(R.id.passbuok)).setOnClickListener {
                setPassword()
            }

            (findViewById<TextInputLayout>(R.id.confirmpass)).editText!!.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_ENTER)
                    if (event.action == KeyEvent.ACTION_UP) {


                        setPassword()


                    }
                false

            }
        } else {
            (findViewById<TextInputLayout>(R.id.confirmpass)).visibility = View.GONE
            (findViewById<Button>(R.id.passbuok)).setOnClickListener {
                checkPassword()
            }
            (findViewById<TextInputLayout>(R.id.pass)).editText!!.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_ENTER)
                    if (event.action == KeyEvent.ACTION_UP) {
                        checkPassword()
                    }
                false

            }
            (findViewById<TextInputLayout>(R.id.confirmpass)).editText!!.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_ENTER)
                    if (event.action == KeyEvent.ACTION_UP) {
                        setPassword()
                    }
                false

            }
        }

    }

    /**
     * Compares the file's bytes, decoded as UTF-8, with the hashed text the user typed. readBytes
     * throws if the "pass" file does not exist yet.
     */
    private fun checkPassword() {
        if (String(File(filesDir, "pass").readBytes(), Charsets.UTF_8) == (findViewById<TextInputLayout>(R.id.pass)).editText!!.text.toString().getMD5EncryptedString()) {
            // Sends the launching intent back as the result, so it still carries "CO" alongside
            // isTrue.
            intent.putExtra("isTrue", true)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            (findViewById<TextInputLayout>(R.id.pass)).error = getString(R.string.wrongpassword)
        }

    }

    private fun setPassword() {
        val confirm = (findViewById<TextInputLayout>(R.id.confirmpass)).editText!!.text.toString()
        if ((findViewById<TextInputLayout>(R.id.pass)).editText!!.text.toString() == confirm) {

            // Replaces any earlier stored value. Only the hashed string is written, not the typed
            // text.
            File(filesDir, "pass").writeBytes(confirm.getMD5EncryptedString().toByteArray(Charsets.UTF_8))


            setResult(Activity.RESULT_OK)
            finish()
        } else {
            (findViewById<TextInputLayout>(R.id.confirmpass)).error = getString(R.string.nomatch)
        }
    }

}
