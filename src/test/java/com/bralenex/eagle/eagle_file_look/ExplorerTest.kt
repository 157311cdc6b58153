/*
 * Robolectric tests of explorer's browsing, search, deletion, selection and drawer links, run on
 * files created under the emulated external storage root. Each test writes its files before
 * opening explorer, because the list is read at start. Later changes arrive only through
 * explorer's polling, which the tests wait for with waitUntil.
 */
package com.bralenex.eagle.eagle_file_look

import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.CheckBox
import kotlinx.android.synthetic.main.activity_explorer.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class ExplorerTest : AppTest() {
    private val root = Environment.getExternalStorageDirectory()
    /**
     * Creates missing parent folders and writes the relative path as the content, so every file is
     * non-empty.
     */
    private fun file(path: String) = File(root, path).also { it.parentFile!!.mkdirs(); it.writeText(path) }

    /**
     * Builds a fresh row view for the position and clicks its check box, so the click runs
     * FileAdapter's listener.
     */
    private fun explorer.check(position: Int) =
        adapter.getView(position, null, filelistview).findViewById<CheckBox>(R.id.filecheck).performClick()

    @Test
    fun browseStorage() {
        file("b.txt"); file("a/in.txt"); file("c/in.txt")
        val ex = openExplorer()
        assertEquals(root.name, ex.supportActionBar!!.title)
        assertFalse(ex.home.isEnabled || ex.back.isEnabled)
        // Folders come first, in an order the test does not fix, then files: "a" and "c" before
        // "b.txt".
        assertEquals(setOf("a", "c"), ex.fileList.take(2).map { File(it).name }.toSet())
        assertEquals("b.txt", File(ex.fileList[2]).name)

        // The index of "a" in the root list is reused below to reopen the same folder after each
        // return to the root.
        val a = ex.fileList.indexOf(File(root, "a").path)
        ex.filelistview.performItemClick(null, a, 0)
        assertEquals("a", ex.supportActionBar!!.title)
        assertEquals(listOf(File(root, "a/in.txt").path), ex.fileList)
        assertTrue(ex.home.isEnabled && ex.back.isEnabled)
        file("a/new.txt")
        // new.txt appears only once explorer's polling has found it and the main thread has run
        // the update.
        waitUntil { ex.fileList.size == 2 }
        // A list laid out before the main thread runs what polling posted still matches its adapter.
        file("a/late.txt")
        Thread.sleep(1500)
        ex.filelistview.run { layout(left, top, right, bottom + 1) }
        waitUntil { ex.fileList.size == 3 }

        // Back, Home and the system back press each lead from "a" to the root.
        ex.back.performClick()
        assertEquals(root, ex.curFolder)
        ex.filelistview.performItemClick(null, a, 0)
        ex.home.performClick()
        assertEquals(root, ex.curFolder)
        ex.filelistview.performItemClick(null, a, 0)
        ex.onBackPressed()
        assertEquals(root, ex.curFolder)

        // At the root, the first back press only warns. The second, made once exit is set,
        // finishes the activity.
        ex.onBackPressed()
        assertEquals(ex.getString(R.string.pressbacktoexit), ShadowToast.getTextOfLatestToast())
        assertFalse(ex.isFinishing)
        waitUntil { ex.exit }
        ex.onBackPressed()
        assertTrue(ex.isFinishing)
    }

    @Test
    fun searchIgnoresCaseReachesSubFoldersAndSkipsPartFiles() {
        file("x/y/Deep_NEEDLE.txt"); file("needle.txt.EBEt"); file("other.txt")
        val ex = openExplorer()
        ex.searchview.setQuery("needle", false)
        // Only Deep_NEEDLE matches: needle.txt.EBEt is skipped by its extension, and other.txt
        // lacks the word.
        waitUntil { !ex.isSearchPending && ex.fileList.size == 1 }
        assertEquals(listOf(File(root, "x/y/Deep_NEEDLE.txt").path), ex.fileList)
    }

    @Test
    fun deleteOneFile() {
        file("gone.txt")
        val ex = openExplorer()
        val menu = ex.contextMenu(ex.filelistview, 0)
        // The first context menu item deletes the long-pressed row's file and drops it from the
        // list.
        ex.onContextItemSelected(menu.getItem(0))
        assertFalse(File(root, "gone.txt").exists())
        assertEquals(emptyList<String>(), ex.fileList)
    }

    @Test
    fun selectSeveralAndDeleteThem() {
        file("one.txt"); file("two.txt")
        val ex = openExplorer()
        ex.select_bu.performClick()
        assertTrue(ex.isSelect)
        ex.check(0)
        // Checking a row shows the selection buttons. Unchecking it empties the selection and
        // hides both.
        assertEquals(View.VISIBLE, ex.explorer_deletselected.visibility)
        ex.check(0)
        assertEquals(View.INVISIBLE, ex.explorer_deletselected.visibility)
        assertEquals(View.INVISIBLE, ex.explorer_lockselected.visibility)
        ex.check(0); ex.check(1)

        ex.explorer_deletselected.performClick()
        // The first press only asks for confirmation and keeps the files. The second deletes both
        // and clears the selection.
        waitUntil { ex.isDelete }
        assertEquals(ex.getString(R.string.pressagaintodelet), ShadowToast.getTextOfLatestToast())
        assertTrue(File(root, "one.txt").exists())
        ex.explorer_deletselected.performClick()
        assertFalse(File(root, "one.txt").exists() || File(root, "two.txt").exists())
        assertEquals(ex.getString(R.string.deleted, 2, 0), ShadowToast.getTextOfLatestToast())
        assertEquals(View.INVISIBLE, ex.explorer_deletselected.visibility)
    }

    @Test
    fun deletingAFolderTakesItsContent() {
        file("f/g/h.txt")
        // A folder with content counts as one deleted path.
        assertEquals(app.getString(R.string.deleted, 1, 0), app.deleteListFile(listOf(File(root, "f").path)))
        assertFalse(File(root, "f").exists())
    }

    @Test
    fun drawerLinksStartTheirIntents() {
        val ex = openExplorer()
        val expected = mapOf(R.id.mail to Intent.ACTION_SEND, R.id.whatsapp to Intent.ACTION_SEND,
            R.id.facebook to Intent.ACTION_VIEW, R.id.phone to Intent.ACTION_DIAL, R.id.privacypolicy to Intent.ACTION_VIEW)
        for ((id, action) in expected) {
            ex.onNavigationItemSelected(ex.na.menu.findItem(id))
            assertEquals(action, shadowOf(ex).nextStartedActivity.action)
        }
        ex.onNavigationItemSelected(ex.na.menu.findItem(R.id.setting))
        assertEquals(Setting::class.java.name, shadowOf(ex).nextStartedActivity.component!!.className)
    }
}
