// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_explorer (the
// compiler plugin no longer runs): one property per view that explorer uses.
package kotlinx.android.synthetic.main.activity_explorer

import android.app.Activity
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.widget.Button
import android.widget.ListView
import android.widget.SearchView
import android.widget.ToggleButton
import com.bralenex.eagle.eagle_file_look.R
import com.google.android.gms.ads.AdView

/**
 * Each access calls findViewById again and throws when the view is absent; the plugin's properties
 * cached views and gave null instead.
 */
val Activity.drawer_layout: DrawerLayout get() = findViewById<DrawerLayout>(R.id.drawer_layout)!!
val Activity.na: NavigationView get() = findViewById<NavigationView>(R.id.na)!!
val Activity.searchview: SearchView get() = findViewById<SearchView>(R.id.searchview)!!
val Activity.home: Button get() = findViewById<Button>(R.id.home)!!
val Activity.back: Button get() = findViewById<Button>(R.id.back)!!
val Activity.select_bu: ToggleButton get() = findViewById<ToggleButton>(R.id.select_bu)!!
val Activity.filelistview: ListView get() = findViewById<ListView>(R.id.filelistview)!!
val Activity.explorer_lockselected: Button get() = findViewById<Button>(R.id.explorer_lockselected)!!
val Activity.explorer_deletselected: Button get() = findViewById<Button>(R.id.explorer_deletselected)!!
val Activity.adView: AdView get() = findViewById<AdView>(R.id.adView)!!
