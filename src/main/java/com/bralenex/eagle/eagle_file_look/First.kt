/*
 * Startup screen that lets the user reach MainActivity only after agreeing and, from Android M on,
 * after the write-external-storage permission is granted. Once that is done, a worker thread adds
 * three loading dots, one per second, and then opens MainActivity. Until then, the agree button
 * first requests the permission, then becomes a start button that checks the grant. When the check
 * passes, isAgree is saved as yes and First restarts, so the new instance takes the loading path.
 */
package com.bralenex.eagle.eagle_file_look

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import kotlinx.android.synthetic.main.activity_first.*

class First : AppCompatActivity() {

    // Request code passed to requestPermissions, so this request's result can be told apart from
    // others.
    var eaglerReq = 50

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Called ahead of super.onCreate and setContentView, before any layout is inflated or
        // string is read.
        setLanguage(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first)
        supportActionBar?.hide()

        privacy_first.setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app-policy.example/privacy_policy.html"))
            startActivity(browserIntent)
        }

        // From M on, the runtime permission alone decides the path, and the stored isAgree value
        // is not read here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                lodingtext.text = getString(R.string.getagree)
                agree_bu.visibility = View.VISIBLE
                no_bu.visibility = View.VISIBLE

                agree_bu.setOnClickListener {
                    checkPermission()
                    no_bu.visibility = View.GONE
                    agree_bu.text = getString(R.string.start)
                    // Replaces the first listener, so later taps only check the grant; if the
                    // permission is denied, the tap requests it again instead of moving on.
                    agree_bu.setOnClickListener {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            setValue(this, "isAgree", "yes")
                            // Restarting First instead of opening MainActivity lets the new
                            // instance run the granted branch with its loading dots.
                            val i = Intent(this, First::class.java)
                            startActivity(i)
                            finish()
                        }else{
                            checkPermission()
                        }
                    }

                }

                no_bu.setOnClickListener {
                    finish()
                }

            }else{
                // Appends a loading dot each second, then opens the main screen
                val thread = Thread(Runnable {
                    for (i in 0..2) {
                        Thread.sleep(1000)

                        runOnUiThread{
                            lodingtext.text = lodingtext.text.toString() +"."
                            if (i == 3) {
                                lodingtext.text = getString(R.string.loading)
                            }
                        }

                    }

                    // Three loop passes at one second each plus this half second give about 3.5
                    // seconds before MainActivity opens.
                    Thread.sleep(500)

                    startActivity(Intent(this@First, MainActivity::class.java))
                    finish()
                })

                thread.start()
            }

        }else{
            // Below M, permissions are granted at install time, so the saved agreement flag
            // decides whether the buttons are shown.
            if (getValue(this, "isAgree") == "yes"){
                val thread = Thread(Runnable {
                    for (i in 0..2) {
                        Thread.sleep(1000)

                        runOnUiThread{
                            lodingtext.text = lodingtext.text.toString() +"."
                            if (i == 3) {
                                lodingtext.text = getString(R.string.loading)
                            }
                        }

                    }

                    Thread.sleep(500)

                    startActivity(Intent(this@First, MainActivity::class.java))
                    finish()
                })

                thread.start()
            }else{
                lodingtext.text = getString(R.string.getagree)
                agree_bu.visibility = View.VISIBLE
                no_bu.visibility = View.VISIBLE

                agree_bu.setOnClickListener {
                    // checkPermission does nothing below M, because its whole body sits behind the
                    // M check; this tap only swaps the buttons.
                    checkPermission()
                    no_bu.visibility = View.GONE
                    agree_bu.text = getString(R.string.start)
                    agree_bu.setOnClickListener {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            setValue(this, "isAgree", "yes")
                            val i = Intent(this, First::class.java)
                            startActivity(i)
                            finish()
                        }else{
                            checkPermission()
                        }
                    }

                }

                no_bu.setOnClickListener {
                    finish()
                }
            }
        }

    }

    // Requests the storage permission if it is missing; if it is already granted, restarts First
    // so the loading path runs.
    internal fun checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), eaglerReq)
            } else {
                val i = Intent(this, First::class.java)
                startActivity(i)
                finish()
            }
        }
    }
}
