/*
 * Locks the app behind a password whose getMD5EncryptedString form is kept in the file "pass"
 * under filesDir, and also serves as a password picker for other screens. Started without a "file"
 * extra, it either creates that file (when it is absent) or compares typed input against it and
 * opens Home on a match. Started with a "file" extra, it checks nothing: it returns a password
 * string and the hide-switch state to the caller through the result intent and closes.
 */
package com.bralenex.eagle.eagle_file_look

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.Toast
import java.io.File

class MainActivity : AppCompatActivity() {

    /**
     * Request code sent with the storage permission request in checkPermission.
     */
    private val eaglerReq = 100

    override fun onCreate(savedInstanceState: Bundle?) {

        // Runs before super.onCreate and setContentView, so whatever it sets on this context is in
        // place before the layout is inflated.
        setLanguage(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        PublicValue.getInstans().setContext(this)

        findViewById<Button>(R.id.privacy_first2).setOnClickListener{
            val browserIntent =  Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy_policy.html"))
            startActivity(browserIntent)
        }

        startService(Intent(this,IsDestroy::class.java))



        // Same path that setPassword writes and checkPassword reads; whether this file exists
        // decides between first-run setup and unlock.
        val passwordFile = File(this.filesDir, "pass")

        checkPermission()


        // password activity
        if (intent.getStringExtra("file") == null) {

            // Unlock mode needs only one entry, so the confirm field is hidden.
            if (passwordFile.isFile) {  // have password

                val confirmPass = findViewById<TextInputLayout>(R.id.confirmpass)
                confirmPass.visibility = View.GONE

                findViewById<Button>(R.id.passbuok).setOnClickListener {
                    checkPassword()
                }

                findViewById<TextInputLayout>(R.id.pass)
                        .editText!!.setOnKeyListener { _: View, i: Int, keyEvent: KeyEvent ->
                    if (i == KeyEvent.KEYCODE_ENTER) {
                        // An Enter press sends both a down and an up event; acting only on
                        // ACTION_UP runs the check once per press, and returning false leaves the
                        // key for the EditText to handle.
                        if (keyEvent.action == KeyEvent.ACTION_UP) {
                            checkPassword()
                        }
                    }
                    false
                }

            } else {  // have no password

                // First-run mode: both the pass and confirm fields are used, and setPassword
                // compares them.
                findViewById<Button>(R.id.passbuok).setOnClickListener {
                    setPassword()
                }

                findViewById<TextInputLayout>(R.id.confirmpass)
                        .editText!!.setOnKeyListener { _: View, i: Int, keyEvent: KeyEvent ->
                    if (i == KeyEvent.KEYCODE_ENTER) {
                        if (keyEvent.action == KeyEvent.ACTION_UP) {
                            setPassword()
                        }
                    }
                    false
                }

            }


        } else {
            // Picker mode: the caller gets back a value for "pass" instead of having the input
            // checked against the stored file.
            val confirmPass = findViewById<TextInputLayout>(R.id.confirmpass)
            confirmPass.visibility = View.GONE

            val defaultpass = findViewById<Button>(R.id.defaultpass)
            defaultpass.visibility = View.VISIBLE

            // When mode is "D" the hide switch stays out of view, yet its isChecked is still put
            // into the result below.
            if (intent.getStringExtra("mode") != "D") {
                val hideswitch = findViewById<Switch>(R.id.hidefile)
                hideswitch.visibility = View.VISIBLE
            }



            findViewById<Button>(R.id.defaultpass).setOnClickListener{
                // Returns the stored text unchanged, which is already in the same hashed form that
                // the typed-password path produces.
                intent.putExtra("pass", passwordFile.readText())
                intent.putExtra("isHide", findViewById<Switch>(R.id.hidefile).isChecked)
                // The extras are added to the intent that started this activity, and that same
                // intent is sent back as the result.
                setResult(Activity.RESULT_OK,intent)
                finish()
            }

            findViewById<Button>(R.id.passbuok).setOnClickListener {
                intent.putExtra("pass", findViewById<TextInputLayout>(R.id.pass).editText!!.text.toString().getMD5EncryptedString())
                intent.putExtra("isHide", findViewById<Switch>(R.id.hidefile).isChecked)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }

            findViewById<TextInputLayout>(R.id.pass).editText!!.
                    setOnKeyListener { _: View, i: Int, keyEvent: KeyEvent ->
                if (i == KeyEvent.KEYCODE_ENTER) {
                    if (keyEvent.action == KeyEvent.ACTION_UP) {
                        intent.putExtra("pass", findViewById<TextInputLayout>(R.id.pass).editText!!.text.toString().getMD5EncryptedString())
                        intent.putExtra("isHide", findViewById<Switch>(R.id.hidefile).isChecked)
                        setResult(Activity.RESULT_OK,intent)
                        finish()
                    }
                }
                false
            }


        }


    }

    private fun checkPermission() {
        // Runtime permission checks only apply from API 23; on older versions nothing is requested
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this@MainActivity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), eaglerReq)
                return
            }
        }
    }



    /**
     * Saves the typed password only when both fields match exactly, then reopens this activity in
     * unlock mode.
     */
    private fun setPassword() {

        val confirmPassword = findViewById<TextInputLayout>(R.id.confirmpass).editText!!.text.toString()

        if (findViewById<TextInputLayout>(R.id.pass).editText!!.text.toString() == confirmPassword) {
            val passwordFile = File(this.filesDir, "pass")
            // Stores the hashed text, not the plain password, so checkPassword must hash the input
            // the same way before comparing.
            passwordFile.writeText(confirmPassword.getMD5EncryptedString())
            // Finishing and restarting reruns onCreate; the file now exists, so the new instance
            // takes the unlock branch.
            finish()
            startActivity(Intent(this, MainActivity::class.java))
            Toast.makeText(this.baseContext, this.getString(R.string.setpasssecc), Toast.LENGTH_SHORT).show()
        } else {
            findViewById<TextInputLayout>(R.id.confirmpass).error = this.getString(R.string.nomatch)
        }
    }

    private fun checkPassword() {
        // Reachable only when the file exists, because this is wired up only in the
        // passwordFile.isFile branch, so readText has a file to read.
        if (File(this.filesDir, "pass").readText() ==
                findViewById<TextInputLayout>(R.id.pass).editText!!.text.toString().getMD5EncryptedString()) {
            finish()
            startActivity(Intent(this, Home::class.java))
            // "rate" reads "not found" only until it is first set, so the dialog appears on the
            // first successful unlock only; for example, the first unlock writes "0", and later
            // unlocks just log "0".
            if(getValue(this,"rate")=="not found"){
                setValue(this,"rate","0")
                RatedDialog().show(fragmentManager,null)
            }else{
                Log.d("setting1",getValue(this,"rate"))
            }
        } else {
            findViewById<TextInputLayout>(R.id.pass).error = this.getString(R.string.wrongpassword)
        }

    }
}
