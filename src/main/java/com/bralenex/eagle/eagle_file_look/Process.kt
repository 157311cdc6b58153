/*
 * Runs one queued lock or unlock job on the calling thread. It reads the job's row, streams the
 * file through AES in 64 KB blocks into a temporary file, and rereads the row after each block to
 * catch a stop request. Progress and the final STATUS go back into the row, so screens reading the
 * table can follow the job. The outcome becomes one message that is both returned and posted as a
 * notification.
 */
package com.bralenex.eagle.eagle_file_look

import android.content.Context
import android.os.Environment
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

private const val BLOCK = 64 * 1024
private val MAGIC = "EBE1".toByteArray()

/**
 * Locks (CIPHER 1) or unlocks (CIPHER 2) the file of the work row with this ID, keeping the row's
 * STATUS and PERCENTAGE current, and answers the message for the toast, which it also posts as a
 * notification. Output is written to NAME.EBEt and renamed when whole; a row set to STATUS 3 stops
 * it between blocks and the partial output is removed.
 *
 * A .EBE file: "EBE1", 16 bytes that check the key, the 16-byte IV, then the file in
 * AES/CBC/PKCS5Padding keyed with the SHA-256 of the row's KEY.
 */
fun process(context: Context, id: String): String {
    val dbp = DBP(context)
    val row = dbp.getData("where ID = ?", arrayOf(id))
    // With no row for the ID, nothing is changed on disk or in the table.
    if (!row.moveToNext()) {
        row.close()
        dbp.close()
        return context.getString(R.string.filenotexists)
    }
    // Column indexes follow the table order: 1 FILENAME, 5 ISHIDE, 6 CIPHER, 7 KEY.
    val source = File(row.getString(1))
    val hide = row.getInt(5) == 1
    val lock = row.getInt(6) == 1
    val key = row.getString(7)
    row.close()

    val plainName = if (lock) source.name else source.name.removeSuffix(".EBE")
    // Hidden locks go to app storage, and unlocking a file from app storage puts it back at the
    // external storage root. Every other case writes beside the source.
    val folder = when {
        lock && hide -> context.filesDir
        !lock && source.parentFile == context.filesDir -> Environment.getExternalStorageDirectory()
        else -> source.parentFile
    }
    val target = File(folder, if (lock) "$plainName.EBE" else plainName)
    // The same temp name serves both ways. Locking "a.txt" and unlocking "a.txt.EBE" both write
    // "a.txt.EBEt", which is then renamed to "a.txt.EBE" or "a.txt".
    val temp = File(folder, "$plainName.EBEt")

    val result = if (!source.isFile) R.string.filenotexists else try {
        dbp.update(arrayOf("STATUS", "PERCENTAGE"), arrayOf("1", "0"), arrayOf("ID", id))
        val aesKey = MessageDigest.getInstance("SHA-256").digest(key.toByteArray())
        val check = MessageDigest.getInstance("SHA-256").digest(aesKey).copyOf(16)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        FileInputStream(source).use { input ->
            val header = if (lock) MAGIC + check + ByteArray(16).also { SecureRandom().nextBytes(it) } else ByteArray(36).also { input.read(it) }
            // When locking, the header was just built from MAGIC and check, so it always passes.
            // When unlocking, its first 20 bytes come from the file, and a wrong key returns here
            // before any output file is opened.
            if (!header.copyOf(20).contentEquals(MAGIC + check)) return@use R.string.wrongkey
            val mode = if (lock) Cipher.ENCRYPT_MODE else Cipher.DECRYPT_MODE
            cipher.init(mode, SecretKeySpec(aesKey, "AES"), IvParameterSpec(header.copyOfRange(20, 36)))
            FileOutputStream(temp).use { output ->
                if (lock) output.write(header)
                val buffer = ByteArray(BLOCK)
                // The total is at least 1, so an empty source cannot divide by zero. When
                // unlocking, done starts at 36 so the header counts and the last block reaches
                // 100. Example: for a 200000-byte lock, the first block gives 65536 * 100 / 200000
                // = 32.
                val total = source.length().coerceAtLeast(1)
                var done = if (lock) 0L else 36L
                var percent = 0
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    cipher.update(buffer, 0, read)?.let { output.write(it) }
                    done += read
                    val stopped = dbp.getData("where ID = ?", arrayOf(id)).use { it.moveToNext() && it.getInt(4) == 3 }
                    if (stopped) return@use R.string.stopped
                    val now = (done * 100 / total).toInt()
                    if (now != percent) {
                        percent = now
                        dbp.update(arrayOf("PERCENTAGE"), arrayOf(percent.toString()), arrayOf("ID", id))
                    }
                }
                // doFinal adds the padding when locking and strips it when unlocking. Damaged
                // padding throws and ends as processfailed.
                output.write(cipher.doFinal())
                if (lock) R.string.lockdone else R.string.unlockdone
            }
        }
    } catch (e: Exception) {
        R.string.processfailed
    }

    // Only a finished result replaces the source. Any other outcome deletes the temp file, keeps
    // the source and leaves the row at STATUS 3.
    if (result == R.string.lockdone || result == R.string.unlockdone) {
        temp.renameTo(target)
        source.delete()
        dbp.update(arrayOf("STATUS", "PERCENTAGE"), arrayOf("2", "100"), arrayOf("ID", id))
    } else {
        temp.delete()
        dbp.update(arrayOf("STATUS"), arrayOf("3"), arrayOf("ID", id))
    }
    dbp.close()
    val message = context.getString(result, plainName)
    sendNotification(context, context.getString(R.string.app_name), message, id.toInt())
    return message
}
