/*
 * Shows a settings screen that opens the notification and language screens and runs a two-step
 * password change through newPass. Request 20 checks the old password and returns "isTrue". On
 * success the "pass" file in filesDir is renamed to "passOld" and newPass runs again as request
 * 30. An OK result for request 30 deletes "passOld" and closes the screen, while result code 510
 * renames "passOld" back to "pass".
 */
package com.bralenex.eagle.eagle_file_look

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.LinearLayout
import android.widget.Toast

import java.io.File

class Setting : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        setLanguage(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        findViewById<LinearLayout>(R.id.changpass).setOnClickListener { view ->
            checkOldPassowrd()
        }

        findViewById<LinearLayout>(R.id.notification).setOnClickListener { v ->
            val intent = Intent(this, Notification::class.java)
            startActivity(intent)
        }

        findViewById<LinearLayout>(R.id.changelanguage).setOnClickListener { v ->
            val intent = Intent(this, ChangLanguage::class.java)
           startActivity(intent)
        }


    }

    private fun checkOldPassowrd() {
        val intent = Intent(this, newPass::class.java)
        intent.putExtra("CO", "CO")
        startActivityForResult(intent, 20)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 20) {
                // Needs newPass to return data with extras; a null Intent here throws.
                val isOldPasswordRight = data!!.extras.getBoolean("isTrue")
                if (isOldPasswordRight) {
                    // keep the old password aside until the new one is set
                    val file = File(filesDir, "pass")
                    // Without an existing "pass" file nothing is renamed and the second step does
                    // not start.
                    if (file.isFile) {
                        file.renameTo(File(file.parentFile, "passOld"))
                        startActivityForResult(Intent(this, newPass::class.java), 30)
                    }
                }

            } else if (requestCode == 30) {
                val file = File(filesDir, "passOld")
                file.delete()
                Toast.makeText(baseContext, getString(R.string.setpasssecc), Toast.LENGTH_SHORT).show()
                finish()
            }
        } else if (resultCode == 510) {
            // password change aborted: restore the old password
            val file = File(filesDir, "passOld")
            if (file.isFile) {
                file.renameTo(File(file.parentFile, "pass"))
            }
        }
    }
}
