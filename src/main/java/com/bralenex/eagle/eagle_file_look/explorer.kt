/*
 * Shows a browsable file list rooted at external storage, or at the app's private files folder
 * when started with mode "DD", and hands chosen files to MainActivity and then to the DBP table
 * and process. ListDir fills fileList at once when the user moves between folders. refresh runs a
 * background loop that rebuilds fileList, or fills it from searchByName, and swaps it in on the UI
 * thread. The UI thread and several worker threads share the flag fields without locking.
 * isSearch, isSearchPending, isPause and refreshRun steer the polling loop, and isDone and
 * isAnimationStopped steer the icon animation on options item 1. Replies from MainActivity arrive
 * in onActivityResult, which inserts DBP rows, starts process on worker threads and then re-checks
 * whether the animation should run.
 */
package com.bralenex.eagle.eagle_file_look

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.design.widget.NavigationView
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.ContextMenu
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.SearchView
import android.widget.Toast

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics

import kotlinx.android.synthetic.main.activity_explorer.*

import java.io.File

/**
 * Hosts the file list, the search view and the navigation drawer, and serves as its own drawer
 * item listener, registered in onCreate.
 */
class explorer : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set by the select button so the next refresh pass rebuilds the list even when the folder is
     * unchanged; refresh clears it once it has used it.
     */
    var isSelectClicked = false
    /**
     * Latest non-empty query from the search view; refresh reads it only while isSearchPending is
     * set.
     */
    var searchname = ""
   /**
    * Read from the "mode" extra in onCreate, with "null" as the fallback; "DD" switches to the
    * private-files view, hides the hidden-files menu item and shows only files ending in ".EBE".
    */
   lateinit var mode:String
    /**
     * Set in onPause and cleared in onResume; the refresh loop checks it only after each 1000 ms
     * sleep.
     */
    var isPause = false
    // counts refresh calls; a polling loop ends once a newer call has started its own
    var refreshRun = 0
     /**
      * Starts true, so the first search pass after search is switched on runs even before any
      * query event.
      */
     var isSearchPending = true
    /**
     * Set to true at the end of every ListDir call.
     */
    var isChanging = false
    /**
     * Folder currently shown; ListDir assigns it and each refresh pass lists it again.
     */
    lateinit var curFolder: File
    var adapter = FileAdapter(this)
    /**
     * Paths of the shown entries, directories first and then files; the click and context-menu
     * handlers index it by list position.
     */
    var fileList: ArrayList<String> = ArrayList()
    /**
     * Paths read by the lock and delete buttons; the suffix of the first entry picks the mode sent
     * for all of them.
     */
    var selectList: ArrayList<String> = ArrayList()
    /**
     * True for about 1000 ms after the first tap on the delete button; a second tap inside that
     * window does the deletion.
     */
    var isDelete: Boolean = false
    /**
     * Null until onCreateOptionsMenu runs, which is why the animation and the refresh loop check
     * it before use.
     */
    var menu: Menu? = null
    var isSelect: Boolean = false
    var isSearch: Boolean = false
    /**
     * Set by runanimtion when no DBP row matches status 1, which ends the animation loop after its
     * current cycle.
     */
    var isDone = false
    /**
     * animtion sets it false when its loop starts and true when the loop ends, so runanimtion and
     * the search thread start a new loop only when none is running.
     */
    var isAnimationStopped = false
    /**
     * Holds the savedInstanceState given to onCreate.
     */
    private var bundle: Bundle? = null
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    /**
     * List position captured when the context menu opens, used later by the delete item.
     */
    var menuposition = 0
   /**
    * Top folder for this mode; ListDir turns off the home and back buttons when it is shown, and
    * onBackPressed checks it before exiting.
    */
   lateinit var root:File
    /**
     * True for 2000 ms after the first back press at the root; a second press in that window
     * leaves the activity.
     */
    var exit: Boolean = false

    lateinit var mAdView : AdView

/**
 *  Method for creating option menu and hide the hidden files item in DD mode
 *
 */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.action_menu, menu)
        // In "DD" mode this activity already is the hidden-files view, so the item that opens that
        // view is hidden.
        if(mode=="DD") {
            for (i in 0 until menu.size()) {

                val item = menu.getItem(i)
                if (item.itemId == R.id.hidenfilesbu) {

                    menu.getItem(i).isVisible = false
                }
            }
        }
        // Kept so that background loops can change item 1's icon and enable or disable the
        // hidden-files item.
        this.menu = menu
        return true
    }
/**
 *  Preform action on item on actions menu
 *
 */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // The home button toggles the drawer rather than navigating up.
            android.R.id.home -> { // Navigation Button

                if (drawer_layout.isDrawerOpen(Gravity.START)) {
                    drawer_layout.closeDrawer(Gravity.START)
                } else drawer_layout.openDrawer(Gravity.START)
                return true
            }
            // Reuses the drawer handler by looking up its processing item, so the button opens
            // ProcessActivity with request 30 and also closes the drawer.
            R.id.porecssbu -> {

                val navigationView = findViewById<NavigationView>(R.id.na)
               val item= navigationView.menu.findItem(R.id.processing)
               onNavigationItemSelected(item)
            }
            R.id.hidenfilesbu -> { // user check files he hide

           // Opens a second explorer over the private files; that child sets RESULT_OK in its own
           // onCreate, so returning from it always leads to runanimtion in onActivityResult.
           var i= Intent(this,explorer::class.java)
                i.putExtra("mode","DD")
                startActivityForResult(i,11)

            }

        }
        // Returns true for every item, handled or not, so the superclass never sees options
        // selections.
        return true
    }
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.processing -> {
                // Request 30 has no branch of its own in onActivityResult, but an OK result still
                // leads to runanimtion.
                startActivityForResult(Intent(this,ProcessActivity::class.java),30)

            }
            R.id.mail -> {
                // EXTRA_EMAIL and EXTRA_CC take string arrays; the recipient comes from a string
                // resource, while CC, subject and body are empty.
                var to = arrayOf(getString(R.string.maile))
                var cc = arrayOf("")
                var emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.setData(Uri.parse("mailto:"))
                emailIntent.setType("text/plain")
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to)
                emailIntent.putExtra(Intent.EXTRA_CC, cc)
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")
                emailIntent.putExtra(Intent.EXTRA_TEXT, "")

                startActivity(emailIntent)
            }
            R.id.whatsapp -> {
                // Plain-text send intent pinned to one package and component, with a "jid" extra
                // built from a string resource and a fixed suffix; startActivity throws
                // ActivityNotFoundException when no installed activity matches.
                val target = Intent(Intent.ACTION_SEND)
                target.setType("text/plain")
                val name = "com.whatsapp.Conversation"
                target.component = ComponentName("com.whatsapp", name)
                target.setPackage("com.whatsapp")
                target.putExtra(Intent.EXTRA_TEXT, "")
                target.putExtra("jid", getString(R.string.whatsapp) + "@s.whatsapp.net")
                startActivity(target)

            }
            R.id.facebook -> {
                // The string resource is placed after "?" in a fixed web URL, which is opened with
                // ACTION_VIEW.
                val appID = getString(R.string.facebook)
                var url = "https://www.facebook.com/n/?$appID"
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
            R.id.phone -> {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is involved.
                val dialIntent = Intent(Intent.ACTION_DIAL)
                dialIntent.data = Uri.parse("tel:" + getString(R.string.phone))
                startActivity(dialIntent)
            }
            R.id.rate_menu -> {
                // The dialog is shown through the framework fragmentManager, not the support one.
                val ratingFragment = RatedDialog()

                ratingFragment.show(fragmentManager, null)
            }
            R.id.setting -> {
           startActivity(Intent(this,Setting::class.java))
            }
            R.id.privacypolicy -> {

                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://app-privacy.example/privacy_policy.html")))
            }

        }
        // The drawer is closed after any item, including ones with no branch.
        drawer_layout.closeDrawer(Gravity.START)
        return true
    }
/**
 *  Menu item to delet file
 *
 */

    override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        // menuInfo is null when the menu is not opened on a list row, and then no item is added.
        if (v != null && menu != null && menuInfo != null) {
            // The item takes the view's id, but onContextItemSelected recognizes it by its title.
            menu.add(0,v.id,0,getString(R.string.delete))
            // This cast holds because the menu is registered on filelistview in onCreate, and list
            // views supply AdapterContextMenuInfo.
            menuposition = (menuInfo as AdapterView.AdapterContextMenuInfo).position
        }
    }

    override fun onContextItemSelected(item: MenuItem?): Boolean {
        when(item?.title) {

            getString(R.string.delete)->{

                // The row is removed only when File.delete returns true, so a failed delete, such
                // as a non-empty directory, leaves the list unchanged.
                if(File(fileList[menuposition]).delete()){
                    fileList.removeAt(menuposition)
                    adapter.notifyDataSetChanged()
                }
            }
        }
        return super.onContextItemSelected(item)
    }
    /**
     * Runs on a new thread, so callers are never blocked by the DBP query.
     */
    fun runanimtion(){
        Thread(Runnable {
            var dbp=DBP(this)
           // The cursor is closed by use right after its count is read; any row matching the
           // condition keeps the animation going, and none sets isDone.
           if(dbp.getData("where status = 1").use { it.count }>0){
            // A running loop has isAnimationStopped false, so no second loop is started on top of
            // it.
            if(isAnimationStopped){
                animtion()
            }
           }else{isDone=true}
            dbp.close()

        }).start()
    }

    /**
     * Shows ten icons in turn on menu item 1 (porecssbu), 50 ms each, so one cycle takes 500 ms. After each
     * cycle runanimtion decides whether to go on.
     */
    fun animtion(){

Thread(Runnable {
    // Cleared before the first cycle, so the runanimtion calls made from this loop cannot start a
    // second loop.
    isAnimationStopped=false
    do {
        for (i in 0..9) {
            // Icons must be set on the UI thread; this thread only posts the changes and sleeps
            // between them.
            runOnUiThread(Runnable {
                if (menu != null) {
                    when (i) {
                        0 -> {
                            menu?.getItem(1)?.setIcon(R.mipmap.l1)
                        }
                        1 -> {
                            menu?.getItem(1)?.setIcon(R.mipmap.l3)
                        }
                        2 -> {
                            menu?.getItem(1)?.setIcon(R.mipmap.l2)
                        }
                        3 -> {
                            menu?.getItem(1)?.setIcon(R.mipmap.l9)
                        }
                        4 -> {
                            menu?.getItem(1)?.setIcon(R.mipmap.l10)
                        }
                        5 -> {
                            menu?.getItem(1)?.setIcon(R.mipmap.l8)
                        }
                        6 -> {
                            menu?.getItem(1)?.setIcon(R.mipmap.l7)
                        }
                        7 -> {
                            menu?.getItem(1)?.setIcon(R.mipmap.l6)
                        }
                        8 -> {
                            menu?.getItem(1)?.setIcon(R.mipmap.l5)
                        }
                        9 -> {
                            menu?.getItem(1)?.setIcon(R.mipmap.l4)
                        }
                    }

                }
            })
            Thread.sleep(50)
        }

        // runanimtion answers on its own thread, so isDone may change only after one or more
        // further 500 ms cycles.
        runanimtion()
    } while (!isDone)
    // Reset so the next animation starts with a fresh stop flag. isAnimationStopped = true lets
    // runanimtion start it again.
    isDone=false
    isAnimationStopped=true

}).start()


    }
/**
 *   initilaize variables and check if it is hidden files mode or not
 *
 */
    public override fun onCreate(savedInstanceState: Bundle?) {

        // Runs before super.onCreate and setContentView, so whatever it applies to this context is
        // in place before the layout is inflated.
        setLanguage(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explorer)
       getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
       getSupportActionBar()?.setHomeButtonEnabled(true)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        bundle = savedInstanceState

        val toggle = ActionBarDrawerToggle(
                this, drawer_layout, R.string.navigation_drawer_open, R.string.navigation_drawer_close)

        drawer_layout.addDrawerListener(toggle)
        // syncState makes the toolbar indicator match the drawer's current open or closed state.
        toggle.syncState()
        na.setNavigationItemSelectedListener(this)
MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX")
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        // Without a "mode" extra the fallback "null" is used, which acts like any mode other than
        // "DD".
        mode = intent.extras.getString("mode", "null")
        // The OK result, echoing the incoming "file" extra, is set up front, so the caller gets OK
        // however this activity is later closed.
        if(mode=="DD"){
            val resultIntent=Intent()
           resultIntent.putExtra("file",intent.extras.getString("file"))
            setResult(Activity.RESULT_OK,resultIntent)
        }
       root  = File(Environment.getExternalStorageDirectory().absolutePath)

        if(mode=="DD") {
             // In "DD" mode browsing starts and stops at the app's private files folder.
             root = filesDir
        }
        curFolder = root
        // Fills fileList before the adapter is attached, so the list appears populated at once.
        ListDir(curFolder)

           filelistview.setAdapter(adapter)

        home.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ListDir(root)
            }
        })
        back.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // ListDir turns this button off at root, and onBackPressed calls it only below
                // root.
                var dir = curFolder.parentFile
                    ListDir(dir)

            }
        })
        select_bu.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Reads the toggle state, then forces a rebuild through isSelectClicked; calling
                // refresh also ends the previous polling loop, because refreshRun moves on.
                isSelect=select_bu.isChecked
               isSelectClicked=true
                adapter.setSelectType("null")
                refresh()

            }
        })
        explorer_lockselected.setOnClickListener {
            // Does nothing while nothing is selected.
            if(selectList.size>0) {
                var i= Intent(getBaseContext(),MainActivity::class.java)
                var file=File(selectList[0])
                var suffix=""
                // Collects the last four characters, so "report.EBE" gives ".EBE"; the check is
                // case-sensitive, so "report.ebe" is sent with mode "E".
                for(i in file.name.length-4 until file.name.length){
                    suffix+=file.name[i]
                }
                if(suffix==".EBE"){
                    i.putExtra("mode","D")

                }else{
                    i.putExtra("mode","E")

                }
                // Passes the literal "list" in place of a path; the reply comes back as request
                // 20, which reads selectList.
                i.putExtra("file","list")
                startActivityForResult(i, 20)
            }
        }
        explorer_deletselected.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(!isDelete) {
                    // The first tap starts a thread that sets isDelete, shows the prompt and
                    // clears the flag after 1000 ms, so a second tap in that window reaches the
                    // else branch.
                    Thread(Runnable {
                        isDelete = true
                        runOnUiThread(Runnable {
                            Toast.makeText(this@explorer, getString(R.string.pressagaintodelet), Toast.LENGTH_LONG).show()
                        })

                        Thread.sleep(1000)
                        isDelete = false

                    }).start()
                }else{
                   // deleteListFile returns the message that is then shown as a toast.
                   var message= deleteListFile(selectList)
                    Toast.makeText(this@explorer, message, Toast.LENGTH_LONG).show()
                   // A new empty list replaces the old one, and the lock and delete buttons are
                   // hidden until something is selected again.
                   selectList=ArrayList()
                    explorer_deletselected.visibility = View.INVISIBLE
                    explorer_lockselected.visibility = View.INVISIBLE
                    adapter.setSelectType("null")
                    adapter.notifyDataSetChanged()

                }

            }
        })


        searchview.setOnCloseListener(object : SearchView.OnCloseListener{
            override fun onClose(): Boolean {
                // Returning false keeps the SearchView's default close behaviour.
                isSearch=false
                return false
            }
        })
        searchview.setOnSearchClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                isSearch=true
            }
        })
        searchview.setOnQueryTextFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                isSearch=true
            }
        })

        searchview.setOnQueryTextListener(object :SearchView.OnQueryTextListener{
            // Returning false in both callbacks leaves the SearchView's default handling in place.
            override fun onQueryTextSubmit(query: String): Boolean {

                // An empty query turns search off. A non-empty one stores the text and sets
                // isSearchPending so refresh runs the search once.
                if(query.length==0|| query=="")

                {
                    isSearch = false
                    return false
                }else{
                    isSearch = true
                    searchname=query
                    isSearchPending=true
                    return false
                }




            }

            // Typing triggers a search just as submitting does; clearing the text sets isSearch
            // false, and the next refresh pass sees that the search results differ from the folder
            // and rebuilds the plain listing.
            override fun onQueryTextChange(newText: String): Boolean {

                if(newText.length==0|| newText=="")

                {
                    isSearch = false
                    return false
                }else{
                    isSearch = true
                    searchname=newText
                    isSearchPending=true
                    return false
                }
            }
        })
        // Enables long-press context menus on list rows, which onCreateContextMenu fills.
        registerForContextMenu(filelistview)
        filelistview.setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
               var file = File(fileList[position])
               // Directories are opened in place; only files go to MainActivity.
               if(file.isDirectory){
                   ListDir(file)
               }else{
                   // In select mode a tap on a file does not open it.
                   if(isSelect){return}
                   var i= Intent(getBaseContext(),MainActivity::class.java)
                   var suffix=""
                   for(i in file.name.length-4 until file.name.length){
                       suffix+=file.name[i]
                   }
                   if(suffix==".EBE"){
                       i.putExtra("mode","D")

                   }else{
                       i.putExtra("mode","E")

                   }
                   // The real path is sent with request 10, which onActivityResult handles as a
                   // single file.
                   i.putExtra("file",file.path)
                     startActivityForResult(i, 10)
                    Toast.makeText(baseContext, file.name + " is selected", Toast.LENGTH_LONG).show()
               }
            }
        })
        // One cycle runs at creation, and its runanimtion check then decides whether the animation
        // continues.
        animtion()
        // checkRate decides whether the rating dialog opens on this launch.
        if (checkRate(this)) {
            val ratingFragment = RatedDialog()

            ratingFragment.show(fragmentManager, null)

        }
    }

    /**
     * Returns true when the lists differ: the sizes differ or a path at the same index differs,
     * so the same files in another order count as changed.
     */
    fun isListChange(files: Array<File>, fileList: ArrayList<String>): Boolean {
        var isChanged = false

        if (fileList.size != files.size) {
            isChanged = true
        } else {
            for (i in 0 until fileList.size) {

                // Both sides are compared as File paths, so the test depends on the order of
                // entries as well as their names.
                if (File(fileList[i]).path != files[i].path) {

                    isChanged = true
                    break
                }
            }
        }
        return isChanged
    }

    /**
     * Polls the current folder every 1000 ms on a background thread. It stops when isPause is set,
     * the activity is destroyed or refresh is called again, and onResume starts it again.
     */
    fun refresh() {
        // The counter is raised before the thread starts. Example: onResume starts loop 1, then
        // the select button starts loop 2, so loop 1 fails run == refreshRun after its next sleep
        // and ends.
        val run = ++refreshRun

        Thread(Runnable {

            do {

                // listFiles returns null for an unreadable folder, and then no rebuild happens on
                // this pass.
                var files = curFolder.listFiles()
                var newFiles = ArrayList<String>()
                if (!isSearch) {
                    // The size check is a quick test made before the slower element-by-element
                    // comparison.
                    if (files != null && (files.size != fileList.size || isSelectClicked|| isListChange(files, fileList))) {
                     isSelectClicked=false
                        // Pass 0 adds directories and pass 1 adds files, so directories always
                        // come first.
                        for (j in 0 until 2) {
                            for (file in files) {
                                // Directories whose parent is the private files folder are left
                                // out of the list.
                                if (file.isDirectory && j == 0 && file.parentFile != filesDir) {
                                    newFiles.add(file.path)
                                } else if (file.isFile && j == 1) {
                                    // Names shorter than four characters are skipped, so the
                                    // suffix loop below always stays inside the name.
                                    if (file.name.length >= 4) {
                                        var suffix = ""
                                        for (i in file.name.length - 4 until file.name.length) {
                                            suffix += file.name[i]
                                        }
                                        // Files whose extension is exactly "EBEt" are never listed
                                        // by this loop.
                                        if(file.extension!="EBEt") {
                                            // Outside "DD" every remaining file is listed; in "DD"
                                            // only those ending in ".EBE", so "a.EBE" is shown and
                                            // "a.txt" is not.
                                            if (mode != "DD") {
                                                newFiles.add(file.path)
                                            } else if (suffix == ".EBE") {
                                                newFiles.add(file.path)
                                            }
                                        }
                                    }

                                }
                           }
                        }
                        // The new list is swapped in on the UI thread, the same thread that
                        // notifies the adapter.
                        runOnUiThread(Runnable {
                            fileList = newFiles
                            adapter.notifyDataSetChanged()

                        })
                    }

                }else{
                  // isSearchPending is cleared after one search, so each new query is searched
                  // once, not once a second.
                  if(isSearchPending) {
                      Thread(Runnable {
                          // Keeps starting the animation while the search runs.
                          // isAnimationStopped stops a second loop from starting.
                          while (isSearchPending) {
                              if (isAnimationStopped) {
                                  animtion()
                              }
                          }
                      }).start()






                      // The search runs on this polling thread, so the next pass waits until it
                      // finishes.
                      val found=searchByName(curFolder,searchname)
                      // Clearing the flag also ends the while loop of the animation starter thread
                      // above.
                      isSearchPending=false
                      runOnUiThread(Runnable {
                          fileList=found

                          adapter.notifyDataSetChanged()
                      })
                  }

                }
            // Each pass checks the private folder for any file with extension "EBE" to decide
            // whether the hidden-files item is usable.
            var privateFiles=filesDir.listFiles()
                var ishidenfile=false
                for(file in privateFiles){
                    if(file.isFile&&file.extension=="EBE"){
                        ishidenfile= true
                    }
                }
                for (i in 0 until (menu?.size()?:0)) {

                    val item = menu?.getItem(i)
                    if (item?.itemId == R.id.hidenfilesbu) {
                        runOnUiThread(Runnable {

                            menu?.getItem(i)?.isEnabled = ishidenfile
                            // In "DD" mode, once no such file is left, the view closes itself.
                            if (!ishidenfile && mode == "DD") {finish()}
                        })


                    }
                }

                Thread.sleep(1000)
                // Checked after the sleep, so a paused activity stops polling within about 1000
                // ms.
                if (isPause) {
                    break
                }
            } while (!isDestroyed && run == refreshRun)


        }).start()
    }

    override fun onBackPressed() {

        // Priority order: close the drawer, then leave search, then exit at root, otherwise go up
        // one folder.
        if(drawer_layout.isDrawerOpen(Gravity.START)){drawer_layout.closeDrawer(Gravity.START)
        }else {
            if (isSearch) {
              // Only the flag is cleared; the next refresh pass rebuilds the folder listing.
              isSearch=false
            } else if (curFolder == root) {
                // "DD" mode exits on the first press, with no confirmation window.
                if (exit||mode=="DD") {

                    super.onBackPressed()

                } else {

                    Toast.makeText(this, getString(R.string.pressbacktoexit), Toast.LENGTH_SHORT).show()
                    Thread(Runnable {
                        exit = true

                        Thread.sleep(2000)
                        exit = false
                    }).start()

                }

            } else {

                // Goes to the parent folder through the same listener as the back button.
                back.callOnClick()


            }
        }

    }





    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results are handled, and all of them except the early returns end in
        // runanimtion.
        if(resultCode==RESULT_OK)
        {
            if(requestCode==10) {

              var path:String=data!!.getStringExtra("file")
                    var file: File = File(path)
                   // Empty files and paths that are not files are rejected with the not-exists
                   // toast.
                   if(file.length()>0&&file.isFile) {
                       var pass = data.extras.getString("pass")
                       // Any reply mode other than "D" is stored as 1, and "D" as 2.
                       var mode = 0
                       if (!(data.getStringExtra("mode") == "D")) {
                           mode = 1
                       } else {
                           mode = 2
                       }

                       var isHide = 0
                       if (!(data.extras.getBoolean("isHide"))) {
                           isHide = 0
                       } else {
                           isHide = 1
                       }
                       var dbp = DBP(getBaseContext());
                       // Doubling single quotes keeps the path a valid SQL literal, so "it's.txt"
                       // becomes 'it''s.txt'.
                       var cur = dbp.getData("where FILENAME='" + path.replace("'", "''") + "'")
                       if (!(cur.count > 0)) {
                           var filedb = DBP(this@explorer)
                           // The row holds the path, the size as text, two "0" fields, the hide
                           // flag, the mode and the password.
                           filedb.insertData(path, file.length().toString(), 0.toString(), 0.toString(), isHide.toString(), mode.toString(), pass)
                           // The query is run again to read the new row's first column, which is
                           // passed to process.
                           cur = DBP(getBaseContext()).getData("where FILENAME='" + path.replace("'", "''") + "'")
                           cur.moveToNext()
                         Thread(Runnable {
                           var message=  process(getBaseContext(), cur.getString(0));
                             runOnUiThread(Runnable {
                                 Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
                             })
                         }).start()
                           Toast.makeText(getBaseContext(), getString(R.string.fileadded), Toast.LENGTH_SHORT).show()

                       } else {
                           if (cur.moveToNext()) {
                               // An existing row whose column 4 equals 2 lets the file be inserted
                               // again; any other value counts as already present.
                               if (cur.getInt(4) == 2) {
                                   var filedb = DBP(this@explorer)
                                   filedb.insertData(path, file.length().toString(), 0.toString(), 0.toString(), isHide.toString(), mode.toString(), pass)
                                   cur = DBP(getBaseContext()).getData("where FILENAME='" + path.replace("'", "''") + "'")
                                   // moveToLast picks the newest of the rows that share this path.
                                   cur.moveToLast()
                                  Thread(Runnable {
                                      var message=  process(getBaseContext(), cur.getString(0));
                                      runOnUiThread(Runnable {
                                          Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
                                      })
                                  }).start()
                                   Toast.makeText(getBaseContext(), getString(R.string.fileadded), Toast.LENGTH_SHORT).show()
                               } else {
                                   Toast.makeText(getBaseContext(), getString(R.string.fileexists), Toast.LENGTH_SHORT).show()

                               }
                           } else {
                               Toast.makeText(getBaseContext(), getString(R.string.fileexists), Toast.LENGTH_SHORT).show()
                           }
                       }

                   }else{
                       Toast.makeText(getBaseContext(),getString(R.string.filenotexists), Toast.LENGTH_SHORT).show()
                       return

                   }
            }else if(requestCode==11){


            }else if(requestCode==20){

                // A null reply returns before runanimtion is reached.
                if(data==null) {
                    return

                }
                var pass = data.extras.getString("pass")
                var mode = 0
                if (!(data.getStringExtra("mode") == "D")) {
                    mode = 1
                } else {
                    mode = 2
                }

                var isHide = 0
                if (!(data.extras.getBoolean("isHide"))) {
                    isHide = 0
                } else {
                    isHide = 1
                }




                var s=ArrayList<String>()
                // Paths in column 1 of every row whose status is not 2 count as already queued.
                var cur= DBP(getBaseContext()).getData("where status != 2")

                while( cur.moveToNext()){
                    s.add(cur.getString(1))
                    Log.d("listest",cur.getString(1))

                }
               selectList.forEach {
if(s.contains(it)){
    Toast.makeText(getBaseContext(), getString(R.string.fileexists), Toast.LENGTH_SHORT).show()
}else{
    var file = File(it)
    var filedb = DBP(this@explorer)
    filedb.insertData(it, file.length().toString(), 0.toString(), 0.toString(), isHide.toString(), mode.toString(), pass)
    cur = DBP(getBaseContext()).getData("where FILENAME='" + it.replace("'", "''") + "'")
    cur.moveToLast()
    // Read now: cur is reassigned for the next file before this thread may run.
    val id = cur.getString(0)
    Thread(Runnable {
        var message=  process(getBaseContext(), id);
        runOnUiThread(Runnable {
            Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
        })
    }).start()
}
               }
                selectList.clear()
                select_bu.isChecked=false
               adapter.setSelectType("null")
               // With the toggle now off, the click handler sets isSelect false and rebuilds the
               // list through refresh.
               select_bu.callOnClick()


            }
            // New rows may have been added, so the animation check runs again.
            runanimtion()
        }
    }
    /**
     *  List files whether it has file ext or not
     *
     */
    private fun ListDir(f: File) {

        // At root both navigation buttons are turned off, so back never goes above root.
        home.isEnabled=!(f == root)
        back.isEnabled=!(f == root)



        curFolder = f

        supportActionBar?.title=f.name
        val files = f.listFiles()

        // The list is cleared in place here, unlike refresh, which swaps in a new list.
        fileList.clear()
        for (j in 0 until 2) {
            if (files != null) {
                for (file in files) {
                    if (file.isDirectory && j == 0 && file.parentFile != filesDir) {
                        fileList.add(file.path)
                    } else if (file.isFile && j == 1) {
                        if (file.name.length >= 4) {
                            var suffix = ""
                            for (i in file.name.length - 4 until file.name.length) {
                                suffix += file.name[i]
                            }
                            // No extension is excluded here; the next refresh pass compares the
                            // result with its own filter and rebuilds the list if they differ.
                            if (mode != "DD") {
                                fileList.add(file.path)

                            } else if (suffix == ".EBE") {
                                fileList.add(file.path)

                            }

                        }

                    }


                }
            }
        }
        adapter.notifyDataSetChanged()
        isChanging=true
    }

    override fun onResume() {

        super.onResume()
        Log.d("processTester","trueonResume")

        // Cleared before refresh so the new loop does not stop after its first pass.
        isPause = false
        refresh()

    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("processTester","true")

    }

    override fun onPause() {
        Log.d("processTester","onPause")

        super.onPause()
        // Set after super.onPause; the polling loop notices it only after its current sleep.
        isPause=true

    }

}
