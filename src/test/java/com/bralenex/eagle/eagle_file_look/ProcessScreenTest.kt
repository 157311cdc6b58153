/*
 * Tests the process list screen against rows written straight into the database through DBP: how a
 * row renders, what its context menu offers and does, the stop-all, restart-all and delete-all
 * options, and the explorer's animated processing icon. Each test seeds five rows with rows(),
 * starts the screen, acts on it, then reads the STATUS column back with statuses(). Restarts
 * finish in the background, so their results are polled with waitUntil instead of asserted at
 * once.
 */
package com.bralenex.eagle.eagle_file_look

import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import java.io.File

class ProcessScreenTest : AppTest() {
    /**
     * Both the seeded files and the .EBE files that restarts write land in this directory.
     */
    private val root = Environment.getExternalStorageDirectory()
    /** Rows named by status: a waiting, running, done and stopped one, and a second stopped a. */
    private fun rows() {
        val key = "pw".getMD5EncryptedString()
        // The two "a" rows share one file, a.txt, so restarting either writes the same a.txt.EBE.
        for ((name, status) in listOf("w" to 0, "r" to 1, "d" to 2, "a" to 3, "a" to 3)) {
            val file = File(root, "$name.txt").apply { writeText(name) }
            // The second and third values give the 50 and 1.0KB/2.0KB of 2048 bytes that the row
            // test reads back; the fourth is the status.
            DBP(app).insertData(file.path, "2048", "50", status.toString(), "0", "1", key)
        }
    }

    /**
     * Column 4 is read as STATUS, and ordering by ID makes list index i match the i-th row
     * inserted.
     */
    private fun statuses() = DBP(app).getData("order by ID").use { c -> generateSequence { if (c.moveToNext()) c.getInt(4) else null }.toList() }

    @Test
    fun rowsShowNameModeProgressSizeAndStatus() {
        rows()
        val screen = start(ProcessActivity::class.java)
        assertEquals(5, screen.adapter.count)
        // Position 1 is the running "r" row: 50 percent of 2048 bytes shows as 1.0KB of 2.0KB.
        val row = screen.adapter.getView(1, null, null)
        assertEquals("r.txt", row.findViewById<TextView>(R.id.processfilename).text)
        assertEquals(screen.getString(R.string.lockfile), row.findViewById<TextView>(R.id.process_mode).text)
        assertEquals("50", row.findViewById<TextView>(R.id.processnumber).text)
        assertEquals(50, row.findViewById<ProgressBar>(R.id.processbar).progress)
        assertEquals("1.0KB/2.0KB", row.findViewById<TextView>(R.id.filesize).text)
        assertEquals(screen.getString(R.string.processing1), row.findViewById<TextView>(R.id.filestatus).text)
        assertEquals(screen.getColor(R.color.blu), (row.findViewById<LinearLayout>(R.id.processllin).background as ColorDrawable).color)
    }

    @Test
    fun cancelRestartAndDeleteARow() {
        rows()
        val screen = start(ProcessActivity::class.java)
        val list = screen.findViewById<android.widget.ListView>(R.id.processlistview)!!
        // A running row offers only cancel, and cancelling sets it to 3 before the call returns.
        val running = screen.contextMenu(list, 1)
        assertEquals(listOf(screen.getString(R.string.cancel)), (0 until running.size()).map { running.getItem(it).title })
        screen.onContextItemSelected(running.getItem(0))
        assertEquals(3, statuses()[1])

        // Position 3 is the first stopped "a" row; its restart completes in the background and
        // ends at 2.
        val stopped = screen.contextMenu(list, 3)
        assertEquals(screen.getString(R.string.restart), stopped.getItem(0).title)
        screen.onContextItemSelected(stopped.getItem(0))
        waitUntil { statuses()[3] == 2 }
        assertTrue(File(root, "a.txt.EBE").exists())

        // The first menu item of a done row deletes it, leaving four rows.
        screen.onContextItemSelected(screen.contextMenu(list, 2).getItem(0))
        assertEquals(4, statuses().size)
    }

    @Test
    fun stopAllRestartAllAndDeleteAll() {
        rows()
        val screen = start(ProcessActivity::class.java)
        screen.onOptionsItemSelected(RoboMenuItem(R.id.stopall))
        // Only the running row changes to 3; waiting and done rows keep their status.
        assertEquals(listOf(0, 3, 2, 3, 3), statuses())
        waitUntil { screen.adapter.status[1] == "3" }

        screen.onOptionsItemSelected(RoboMenuItem(R.id.processrestartall))
        waitUntil { File(root, "r.txt.EBE").exists() && File(root, "a.txt.EBE").exists() && 1 !in statuses() }
        // The last stopped row ends at 0 rather than 2.
        assertEquals(listOf(0, 2, 2, 2, 0), statuses())
        // restart all acts on the rows the list shows, so let the list catch up first
        waitUntil { "3" !in screen.adapter.status }

        // No stopped row is left on the list, so this only raises the noprocesstostart toast.
        screen.onOptionsItemSelected(RoboMenuItem(R.id.processrestartall))
        waitUntil { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.noprocesstostart) }

        // Delete all spares a running row, so only ID 1 survives.
        DBP(app).update(arrayOf("STATUS"), arrayOf("1"), arrayOf("ID", "1"))
        screen.onOptionsItemSelected(RoboMenuItem(R.id.processdeleteall))
        assertEquals(listOf(1), statuses())
    }

    @Test
    fun explorerAnimatesItsProcessingItemWhileWorkRuns() {
        rows()
        val ex = openExplorer()
        val icons = HashSet<Int>()
        waitUntil {
            ex.menu!!.findItem(R.id.porecssbu).icon?.let { icons.add(shadowOf(it).createdFromResId) }
            // More than three distinct icon resources proves the icon changes frames rather than
            // staying fixed.
            icons.size > 3
        }
    }
}
