/*
 * Receives a shared file, asks for the stored password, then sends the file to MainActivity and
 * records what comes back through DBP. onCreate opens newPass in check mode under request 20. An
 * OK result with isTrue calls start(), which resolves EXTRA_STREAM to a path and opens
 * MainActivity under request 10, in mode D for .EBE files and E for all others. The request-10
 * result adds a DBP row if needed, runs process on a background thread, then opens explorer and
 * finishes. Any result other than OK finishes this activity.
 */
package com.bralenex.eagle.eagle_file_look

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.database.DatabaseUtils
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Toast
import java.io.File
import unnamed.getPath

class Share : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        // Runs before setContentView, so it is in place before the layout below is inflated.
        setLanguage(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share)
        // The "CO" extra puts newPass in check-only mode. Its answer returns under request 20.
        val intent = Intent(this, newPass::class.java)
        intent.putExtra("CO", "CO")
        startActivityForResult(intent, 20)

    }

    /**
     * Forwards the shared stream to MainActivity only when it resolves to a regular file. A
     * missing uri or a path that is not a file does nothing and leaves this activity open.
     */
    fun start() {
        try {
            val mainIntent = Intent(baseContext, MainActivity::class.java)
            if (intent != null) {
                val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)

                if (uri != null) {
                    Log.d("getpathtet2", uri.toString())
                    val path = getPath(this, uri)

                    // A null path makes the File constructor throw NullPointerException, which the
                    // catch below turns into a toast and finish().
                    val file = File(path)
                    Toast.makeText(baseContext, file.name + " is selected", Toast.LENGTH_LONG).show()

                    if (file.isFile) {
                        val extension = file.extension
                        // The match is case-sensitive, so "a.EBE" gets mode D and "a.ebe" gets
                        // mode E.
                        when (extension) {
                            "EBE" -> {
                                mainIntent.putExtra("mode", "D")
                            }
                            else -> {
                                mainIntent.putExtra("mode", "E")
                            }
                        }
                        mainIntent.putExtra("file", file.path)
                        startActivityForResult(mainIntent, 10)
                    }
                }
            }
        } catch (e: NullPointerException) {


            Toast.makeText(this, "erorr", Toast.LENGTH_SHORT).show()
            finish()


        }

    }


    @SuppressLint("ShowToast")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // newPass sets 510 as its default result. Backing out of the password screen therefore
        // lands here and closes this activity.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                10 -> {

                    // Expects the "file", "pass", "mode" and "isHide" extras in MainActivity's
                    // result.
                    val path = data!!.getStringExtra("file")
                    val key = data.extras.getString("pass")
                    val file = File(path)

                    if (file.length() > 0 && file.isFile) {

                        // A missing or unknown mode falls back to 1, the same as "E".
                        val mode = when (data.getStringExtra("mode")) {
                            "E" -> 1
                            "D" -> 2
                            else -> 1
                        }
                        val isHide = data.extras.getBoolean("isHide")
                        val isHideInt = if (isHide) 1 else 0
                        // sqlEscapeString quotes the path and doubles any apostrophe, so a path
                        // like it's.txt keeps the where clause intact.
                        var cursor: Cursor = DBP(baseContext).getData("where FILENAME=" + DatabaseUtils.sqlEscapeString(path))
                        // No row for this path yet. Insert one, then query again to read the new
                        // row's first column for process.
                        if (cursor.count <= 0) {
                            val dbp = DBP(this)
                            dbp.insertData(path, file.length().toString(), "0", 0.toString(), isHideInt.toString(), mode.toString(), key)
                            cursor = DBP(baseContext).getData("where FILENAME=" + DatabaseUtils.sqlEscapeString(path))
                            // A new cursor starts before the first row, so this move is needed
                            // before getString.
                            cursor.moveToNext()
                            // process runs off the main thread. Its message is posted back with
                            // runOnUiThread because a Toast must be made on a thread with a
                            // Looper.
                            Thread {
                                val finalString = process(baseContext, cursor.getString(0))
                                runOnUiThread {
                                    Toast.makeText(applicationContext, finalString, Toast.LENGTH_LONG).show()
                                }
                            }.start()
                            Toast.makeText(baseContext, getString(R.string.fileadded), Toast.LENGTH_SHORT).show()

                        } else if (cursor.moveToNext()) {
                            // A row already exists. A new row is inserted only when column 4 of
                            // the first match equals 2. Otherwise the file is reported as already
                            // present.
                            if (cursor.getInt(4) == 2) {
                                val dbp = DBP(this)
                                dbp.insertData(path, file.length().toString(), "0", 0.toString(), isHideInt.toString(), mode.toString(), key)
                                cursor = DBP(baseContext).getData("where FILENAME=" + DatabaseUtils.sqlEscapeString(path))
                                // At least two rows now share this path, so the last matching row
                                // is used rather than the first.
                                cursor.moveToLast()
                                Thread {
                                    val finalString = process(baseContext, cursor.getString(0))
                                    runOnUiThread {
                                        Toast.makeText(applicationContext, finalString, Toast.LENGTH_LONG).show()
                                    }
                                }.start()
                                Toast.makeText(baseContext, getString(R.string.fileadded), Toast.LENGTH_SHORT).show()

                            } else {
                                Toast.makeText(baseContext, getString(R.string.fileexists), Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            // Reached when count is above zero but the cursor cannot move to a
                            // row.
                            Toast.makeText(baseContext, getString(R.string.fileexists), Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(baseContext, getString(R.string.filenotexists), Toast.LENGTH_SHORT).show()
                        // Returning here skips explorer and finish(), so the activity stays open.
                        return
                    }
                    val intent = Intent(this, explorer::class.java)
                    intent.putExtra("mode", "E")
                    startActivity(intent)

                    finish()

                }
                20 -> {

                    // isTrue is set only by newPass.checkPassword after a matching password.
                    if (data!!.extras.getBoolean("isTrue")) {

                        start()

                    }
                }
            }


        } else {
            finish()
        }

    }
}
