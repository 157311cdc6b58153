/*
 * Runs the whole lock and unlock flow. explorer or Share opens the password screen, its result
 * queues a row in DBP, and process rewrites the file, either in the background or directly through
 * lockDirectly. The tests follow the outcome through the row's STATUS, the files on disk, toasts
 * and notifications. They use waitUntil for work done off the main thread.
 */
package com.bralenex.eagle.eagle_file_look

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.Switch
import kotlinx.android.synthetic.main.activity_explorer.*
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.random.Random

class LockTest : AppTest() {
    private val root = Environment.getExternalStorageDirectory()
    /** A file of 200 KB, more than one block. */
    private fun file(name: String, folder: File = root) =
        File(folder, name).also { it.writeBytes(Random.nextBytes(200_000)) }

    /**
     * Reads the newest row for the path, where column 4 is STATUS, or answers -1 when there is
     * none.
     */
    private fun rowStatus(path: String) = DBP(app).getData("where FILENAME = ?", arrayOf(path)).use {
        if (it.moveToLast()) it.getInt(4) else -1
    }

    /** Answers the password screen that explorer (or Share) opened for request 10 or 20. */
    private fun android.app.Activity.givePassword(password: String, hide: Boolean = false): MainActivity {
        // The password screen is the activity started last. Its result is handed back to the
        // starter as Android would do on finish.
        val (request, main) = next(MainActivity::class.java)
        if (hide) main.findViewById<Switch>(R.id.hidefile).isChecked = true
        main.type(R.id.pass, password)
        main.findViewById<Button>(R.id.passbuok).performClick()
        receive(request, main)
        return main
    }

    private fun lockDirectly(file: File, password: String, hide: Int = 0, cipher: Int = 1): String {
        // Queues a row as the password screen would, with STATUS 0 and the password's MD5 as key.
        // It then runs process on the current thread for the row just added.
        DBP(app).insertData(file.path, file.length().toString(), "0", "0", hide.toString(), cipher.toString(), password.getMD5EncryptedString())
        val id = DBP(app).getData("where FILENAME = ?", arrayOf(file.path)).use { it.moveToLast(); it.getString(0) }
        return process(app, id)
    }

    @Test
    fun lockAFile() {
        val plain = file("doc.txt")
        val bytes = plain.readBytes()
        val ex = openExplorer()
        ex.filelistview.performItemClick(null, 0, 0)
        // A tap on a plain file opens the password screen in mode "E".
        assertEquals("E", shadowOf(ex).peekNextStartedActivity().getStringExtra("mode"))
        ex.givePassword("pw")
        assertEquals(ex.getString(R.string.fileadded), ShadowToast.getTextOfLatestToast())
        // The done toast comes after the background job, so the test waits for it instead of
        // asserting at once.
        waitUntil { ShadowToast.getTextOfLatestToast() == ex.getString(R.string.lockdone, "doc.txt") }
        assertEquals(2, rowStatus(plain.path))
        assertFalse(plain.exists())
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(1, notifications.size)
        // No 16-byte block of the output equals the first 16 bytes of the source, so the plain
        // data is not copied through.
        assertFalse(File(root, "doc.txt.EBE").readBytes().asList().windowed(16, 16).any { it == bytes.copyOf(16).asList() })
    }

    @Test
    fun unlockAFileGivesBackItsBytes() {
        val plain = file("photo.jpg")
        val bytes = plain.readBytes()
        lockDirectly(plain, "pw")
        val ex = openExplorer()
        ex.filelistview.performItemClick(null, 0, 0)
        val main = ex.givePassword("pw")
        assertEquals(View.GONE, main.findViewById<View>(R.id.hidefile).visibility)
        // The row of an unlock job carries the locked file's path.
        waitUntil { rowStatus(File(root, "photo.jpg.EBE").path) == 2 }
        assertArrayEquals(bytes, plain.readBytes())
        assertFalse(File(root, "photo.jpg.EBE").exists())
    }

    @Test
    fun aWrongPasswordKeepsTheLockedFile() {
        lockDirectly(file("a.txt"), "right")
        val locked = File(root, "a.txt.EBE")
        // The same file with a different password has different check bytes. process therefore
        // stops before writing, keeps the .EBE file and sets STATUS 3.
        assertEquals(app.getString(R.string.wrongkey, "a.txt"), lockDirectly(locked, "wrong", cipher = 2))
        assertTrue(locked.exists())
        assertFalse(File(root, "a.txt").exists() || File(root, "a.txt.EBEt").exists())
        assertEquals(3, rowStatus(locked.path))
    }

    @Test
    fun aMissingFileIsReported() {
        val gone = File(root, "gone.txt")
        DBP(app).insertData(gone.path, "10", "0", "0", "0", "1", "k")
        // ID 1 is this row, the first in a new database.
        assertEquals(app.getString(R.string.filenotexists), process(app, "1"))
        assertEquals(3, rowStatus(gone.path))
    }

    @Test
    fun aStopRemovesThePartialFileAndKeepsTheSource() {
        // 32 MB of zeros takes about 489 blocks of 64 KB, which leaves time to stop the job
        // between blocks.
        val big = File(root, "big.bin").also { it.writeBytes(ByteArray(32_000_000)) }
        var message = ""
        val worker = Thread { message = lockDirectly(big, "pw") }.apply { start() }
        waitUntil { File(root, "big.bin.EBEt").exists() }
        // Stops whichever row is running, and only this job's row can be.
        DBP(app).update(arrayOf("STATUS"), arrayOf("3"), arrayOf("STATUS", "1"))
        worker.join()
        assertEquals(app.getString(R.string.stopped, "big.bin"), message)
        assertFalse(File(root, "big.bin.EBEt").exists() || File(root, "big.bin.EBE").exists())
        assertEquals(32_000_000L, big.length())
    }

    @Test
    fun lockASelectionOnceEach() {
        val one = file("one.txt")
        val two = file("two.txt")
        val waiting = file("waiting.txt")
        // waiting.txt already has a waiting row. Locking the selection therefore reports
        // fileexists and leaves waiting.txt unlocked, while one.txt and two.txt are locked.
        DBP(app).insertData(waiting.path, "1", "0", "0", "0", "1", "k")
        val ex = openExplorer()
        ex.select_bu.performClick()
        for (i in 0..2) ex.adapter.getView(i, null, ex.filelistview).findViewById<CheckBox>(R.id.filecheck).performClick()
        ex.explorer_lockselected.performClick()
        // A selection reaches the password screen as "list" instead of a single path.
        assertEquals("list", shadowOf(ex).peekNextStartedActivity().getStringExtra("file"))
        ex.givePassword("pw")
        assertEquals(ex.getString(R.string.fileexists), ShadowToast.getTextOfLatestToast())
        waitUntil { rowStatus(one.path) == 2 && rowStatus(two.path) == 2 }
        assertTrue(File(root, "one.txt.EBE").exists() && File(root, "two.txt.EBE").exists() && waiting.exists())
        assertFalse(ex.isSelect)
    }

    @Test
    fun hiddenFilesLiveInAppStorageAndComeBack() {
        val plain = file("secret.txt")
        val ex = openExplorer()
        ex.filelistview.performItemClick(null, 0, 0)
        // With hide set, the locked file goes to app storage instead of beside the source.
        ex.givePassword("pw", hide = true)
        val hidden = File(app.filesDir, "secret.txt.EBE")
        waitUntil { hidden.exists() && !plain.exists() }
        // The test waits for the hidden files menu item to become enabled before using it.
        waitUntil { ex.menu!!.findItem(R.id.hidenfilesbu).isEnabled }

        ex.onOptionsItemSelected(ex.menu!!.findItem(R.id.hidenfilesbu))
        // The hidden files view is explorer again, opened with the mode taken from the intent the
        // menu item started.
        val dd = openExplorer(shadowOf(ex).nextStartedActivity.getStringExtra("mode")!!)
        assertEquals(listOf(hidden.path), dd.fileList)
        dd.filelistview.performItemClick(null, 0, 0)
        dd.givePassword("pw")
        // Unlocking from app storage puts the file back at the external root, and that explorer
        // then finishes.
        waitUntil { plain.exists() && dd.isFinishing }
        assertFalse(hidden.exists())
    }

    @Test
    fun shareAFileIntoTheApp() {
        setAppPassword("app")
        val plain = file("shared.txt", app.cacheDir)
        val intent = Intent(app, Share::class.java).setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(plain))
        val share = start(Share::class.java, intent)
        // Share first asks for the app password through newPass, and only then for the lock
        // password.
        val (request, check) = share.next(newPass::class.java)
        check.type(R.id.pass, "app")
        check.findViewById<Button>(R.id.passbuok).performClick()
        share.receive(request, check)
        share.givePassword("pw")
        waitUntil { rowStatus(plain.path) == 2 }
        // The file is not hidden, so the locked file stays beside the source in the cache folder.
        assertTrue(File(app.cacheDir, "shared.txt.EBE").exists())
        assertEquals(explorer::class.java.name, shadowOf(share).nextStartedActivity.component!!.className)
    }
}
