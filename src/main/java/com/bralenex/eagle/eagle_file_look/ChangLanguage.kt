/*
 * Shows the language names and, on a tap, saves the code at the same position of the codes array
 * as the "language" setting. It then restarts the app at First, with every earlier screen cleared,
 * so the new setting takes effect.
 */
package com.bralenex.eagle.eagle_file_look

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ArrayAdapter
import android.widget.ListView

/** Lists the languages the app has strings for; the one chosen is kept and the app reopens in it. */
class ChangLanguage : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The chosen locale is put on the resources before the layout and its strings are loaded.
        setLanguage(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chang_language)

        val list = findViewById<ListView>(R.id.languagelist)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, resources.getStringArray(R.array.languages))
        list.setOnItemClickListener { _, _, position, _ ->
            setValue(this, "language", resources.getStringArray(R.array.languagecodes)[position])
            startActivity(Intent(this, First::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
    }
}
