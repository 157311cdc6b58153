/*
 * Shows a list of processes whose rows live in a database reached through DBP, and lets the user
 * stop, restart or delete them from an options menu or a per-row context menu. Every action writes
 * a STATUS value or deletes rows, then calls refresh, whose background loop keeps redrawing the
 * list each second. Restarts hand each row id to process on its own worker thread and show the
 * returned message as a toast. The context menu stores the row position in menuposition, which the
 * item handler then reads.
 */
package com.bralenex.eagle.eagle_file_look

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.ContextMenu
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Toast

class ProcessActivity : AppCompatActivity() {
    lateinit var adapter: ProcessAdapter
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.processmenu, menu)
        return super.onCreateOptionsMenu(menu)
    }
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            R.id.stopall->{
                             // Rows with STATUS 1 are moved to STATUS 3.
                             DBP(this).update(arrayOf("STATUS"), arrayOf(3.toString()), arrayOf("STATUS",1.toString()))
                             refresh()
            }
            R.id.processrestartall->{
                // Runs off the UI thread because startListProcess reads the adapter, writes the
                // database and starts further threads; it sends its toasts back through
                // runOnUiThread.
                Thread{
                    startListProcess()
                    refresh()
                }.start()
            }

            R.id.processdeleteall->{
                          // Rows with status 3, 0 and 2 are deleted, while rows with status 1 are
                          // kept.
                          DBP(baseContext).deletData("status",3.toString())
                          DBP(baseContext).deletData("status",0.toString())
                DBP(baseContext).deletData("status",2.toString())
                refresh()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    var isRefreshDestroyed=false
    var isrefreshdon=false
   override fun onCreate(savedInstanceState: Bundle?) {
       setLanguage(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_process)
        adapter=ProcessAdapter(this)
        findViewById<ListView>(R.id.processlistview).adapter=adapter
        registerForContextMenu(findViewById<ListView>(R.id.processlistview))
        refresh()
    }
    // Refreshes the list once per second until the activity is destroyed or isrefreshdon is set
    fun refresh(){
        // Each call starts another loop thread and none stops an earlier one, so several loops may
        // poll side by side until the activity is destroyed.
        Thread{
                runOnUiThread {

                    adapter.notifyDataSetChanged()
                    isRefreshDestroyed=false
                    isrefreshdon=false
                }
                do{


                    runOnUiThread {

                        adapter.notifyDataSetChanged()
                 isRefreshDestroyed=false

                    }

                    Thread.sleep(1000)
                }while (!isDestroyed&&!isrefreshdon)
                isRefreshDestroyed=true
        }.start()
    }
    var menuposition=0
    override fun onCreateContextMenu(
        menu: ContextMenu?,
        v: View?,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        if (v != null && menu != null && menuInfo != null) {
        // Stored because onContextItemSelected has no position of its own and reads the row from
        // this field.
        menuposition=(menuInfo as AdapterView.AdapterContextMenuInfo).position
            // Status 1 rows offer only cancel, status 2 rows offer only delete, and any other
            // status offers restart and delete.
            if (adapter.status[menuposition]==1.toString()) {
                menu.add(0, v.id, 0, getString(R.string.cancel))
            } else {
                if(adapter.status[menuposition]!=2.toString()) menu.add(0, v.id, 0, getString(R.string.restart))
                menu.add(0, v.id, 0,getString(R.string.delete))

            }

        super.onCreateContextMenu(menu, v, menuInfo)
        }

    }

    override fun onContextItemSelected(item: MenuItem?): Boolean {
        // All items share group 0 and the view id, so the title is the only way to tell them
        // apart.
        val title = item?.title

        if(title==getString(R.string.delete)) {
           DBP(this).deletData("id", adapter.id[menuposition])
            refresh()
        }else if(title==getString(R.string.restart)){
            // The row is set to STATUS 0 before process runs on a worker thread, and its returned
            // message is shown on the UI thread.
            DBP(this).update(arrayOf("STATUS"), arrayOf(0.toString()), arrayOf("id", adapter.id[menuposition]))

            Thread{
                val message = process(baseContext,adapter.id[menuposition])
                runOnUiThread {
                    Toast.makeText(applicationContext, message,Toast.LENGTH_LONG).show()

                }
            }.start()
            refresh()
            setResult(RESULT_OK)
        }
        else if (title==getString(R.string.cancel)){
            DBP(this).update(arrayOf("STATUS"), arrayOf(3.toString()), arrayOf("id", adapter.id[menuposition]))
            refresh()
        }
        return super.onContextItemSelected(item)
    }



     fun startListProcess(){
        var stoppedIds=ArrayList<String>()
        // The three lists are read together under the adapter's lock so that index num points at
        // the same row in each.
        var (status, id, filenames) = synchronized(adapter) { Triple(adapter.status, adapter.id, adapter.filename) }

        var stoppedNames=ArrayList<String>()
        var dbp=DBP(baseContext)
        if (!status.contains(3.toString())){
            runOnUiThread {
                Toast.makeText(applicationContext, getString(R.string.noprocesstostart), Toast.LENGTH_LONG).show()

            }

            return
        }

        // Collect one stopped process per file name
        var num=0
         // Example: status [3,1,3], filenames [a,b,a], ids [7,8,9] gives stoppedIds [7], because
         // the second a is skipped.
         status.forEach { s->
            if (s==3.toString() ){
                if(!stoppedNames.contains(filenames[num])){
                stoppedIds.add(id[num])
                stoppedNames.add(filenames[num])
            }
            }
             num++
        }


        // Sets every status 3 row to 0, skipped duplicates included, so in the example rows 7 and
        // 9 both become 0 while only 7 is processed.
        dbp.update(arrayOf("STATUS"), arrayOf(0.toString()), arrayOf("status",3.toString()))
        stoppedIds.forEach {id->
            Thread{
                val message = process(baseContext,id)
                runOnUiThread {

                    Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
                }
            }.start()
        }
        // The worker threads call process with baseContext and never use dbp, so closing it here
        // does not wait for them.
        dbp.close()
    }
}
