/*
 * Opens explorer with the extra mode set to "E" and finishes straight away, so Home never stays on
 * the back stack.
 */
package com.bralenex.eagle.eagle_file_look

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class Home : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setLanguage(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        val i = Intent(baseContext, explorer::class.java)
        i.putExtra("mode", "E")
        startActivity(i)
        finish()
    }
}
