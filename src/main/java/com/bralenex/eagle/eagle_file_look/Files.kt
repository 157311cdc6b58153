/*
 * File helpers for explorer's search and bulk delete, working directly on java.io.File.
 */
package com.bralenex.eagle.eagle_file_look

import android.content.Context
import java.io.File

/** Paths below folder, at any depth, whose name contains name (case ignored); never a ".EBEt" file. */
fun searchByName(folder: File, name: String): ArrayList<String> =
    folder.walkTopDown().drop(1)
        .filter { it.name.contains(name, ignoreCase = true) && it.extension != "EBEt" }
        .mapTo(ArrayList()) { it.path }

/** Deletes each path, a folder with all below it, and answers how many were and were not deleted. */
fun Context.deleteListFile(paths: List<String>): String {
    // Counts only the paths whose deleteRecursively answered true. With three paths of which two
    // go, the message gets 2 and 1.
    val deleted = paths.count { File(it).deleteRecursively() }
    return getString(R.string.deleted, deleted, paths.size - deleted)
}
