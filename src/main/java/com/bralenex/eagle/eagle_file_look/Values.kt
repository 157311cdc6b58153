/*
 * Small shared helpers: settings in the private "setting" preferences, the MD5 text form used for
 * passwords and keys, locale switching, and the counter behind the rating prompt.
 */
package com.bralenex.eagle.eagle_file_look

import android.content.Context
import java.security.MessageDigest
import java.util.Locale

/** A setting kept across starts, or "not found" for a key never set. */
fun getValue(context: Context, key: String): String =
    context.getSharedPreferences("setting", Context.MODE_PRIVATE).getString(key, "not found")!!

fun setValue(context: Context, key: String, value: String) {
    context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString(key, value).apply()
}

/**
 * Lowercase hex of the MD5 digest, two digits per byte, so always 32 characters.
 */
fun String.getMD5EncryptedString(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }

/** Applies the language that ChangLanguage kept; with none kept the device's language stays. */
fun setLanguage(context: Context) {
    val language = getValue(context, "language")
    if (language == "not found") return
    val resources = context.resources
    val configuration = resources.configuration
    // Changes the shared configuration in place, so strings loaded later from the same resources
    // follow the new language.
    configuration.setLocale(Locale(language))
    resources.updateConfiguration(configuration, resources.displayMetrics)
}

/**
 * Whether explorer shows the rating dialog at its start: never once "rate" is "200" (rated or no
 * thanks); otherwise "rate" counts the starts and every fifth one answers true.
 */
fun checkRate(context: Context): Boolean {
    val rate = getValue(context, "rate")
    if (rate == "200") return false
    // With "rate" unset, the count starts from 0. The stored values then run 1, 2, 3, 4, and the
    // next start stores 0 and answers true.
    val starts = ((rate.toIntOrNull() ?: 0) + 1) % 5
    setValue(context, "rate", starts.toString())
    return starts == 0
}
