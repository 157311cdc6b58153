/*
 * Shows and saves two on/off settings: "noti" for the main switch and "notimute" for the sound
 * switch. Each switch starts checked unless its stored value is exactly "off", and every tap
 * writes the new state back.
 */
package com.bralenex.eagle.eagle_file_look

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Switch

class Notification : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setLanguage(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)

        val isOn = getValue(baseContext,"noti")
        val isEnableSound = getValue(baseContext,"notimute")
        Log.d("notimute",isOn+"::"+isEnableSound)
        // Any stored value other than "off", including a missing one, leaves the switch checked;
        // for example, "on" shows checked and "off" shows unchecked.
        if (!"off".contentEquals(isOn)) {
            findViewById<Switch>(R.id.switchon).isChecked = true
        }

        if (!"off".contentEquals(isEnableSound)) {
            findViewById<Switch>(R.id.switchsound).isChecked = true
        }

        // The click listener runs after the switch has toggled, so isChecked already holds the new
        // state that gets saved.
        findViewById<Switch>(R.id.switchon).setOnClickListener {
            val currentSwitch = findViewById<Switch>(R.id.switchon)
            if (currentSwitch.isChecked) {
                setValue(this, "noti", "on")
            } else {
                setValue(this, "noti", "off")
            }
        }

        findViewById<Switch>(R.id.switchsound).setOnClickListener {
            val currentSwitch = findViewById<Switch>(R.id.switchsound)
            if (currentSwitch.isChecked) {
                setValue(this, "notimute", "on")
            } else {
                setValue(this, "notimute", "off")
            }
        }
    }
}
