// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_first (the
// compiler plugin no longer runs): one property per view that First uses.
package kotlinx.android.synthetic.main.activity_first

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import com.bralenex.eagle.eagle_file_look.R

/**
 * Throws on access if the view is missing; the plugin gave null.
 */
val Activity.privacy_first: Button get() = findViewById<Button>(R.id.privacy_first)!!
val Activity.lodingtext: TextView get() = findViewById<TextView>(R.id.lodingtext)!!
val Activity.agree_bu: Button get() = findViewById<Button>(R.id.agree_bu)!!
val Activity.no_bu: Button get() = findViewById<Button>(R.id.no_bu)!!
