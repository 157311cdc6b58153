/*
 * Turns a shared Uri into a filesystem path, or null when the Uri yields none.
 */
package unnamed

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/** The file path of a shared Uri: a file: Uri's path, or the path a content: Uri's provider gives. */
fun getPath(context: Context, uri: Uri): String? {
    if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
    // use closes the cursor even on the early return. A null cursor or an empty result falls
    // through to null.
    context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
        if (it.moveToFirst()) return it.getString(0)
    }
    return null
}
