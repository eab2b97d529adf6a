/*
 * Opens an encrypted SharedPreferences file and moves single entries into it from plain preference
 * files. get builds an AES-256-GCM master key and returns preferences whose keys are encrypted
 * with AES-256-SIV and whose values use AES-256-GCM. Each migrate function reads one plain entry,
 * copies it into the secure file only if that key is absent there, then deletes it from the plain
 * file.
 */
package com.ralridor.vpn

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

object SecurePrefs {
    private const val FILE_NAME = "ralridor_vpn_secure"

    @JvmStatic
    fun get(context: Context): SharedPreferences {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        return EncryptedSharedPreferences.create(
            context,
            FILE_NAME,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    @JvmStatic
    fun migrateFromPlain(context: Context, plainPrefsName: String, key: String) {
        val plain = context.getSharedPreferences(plainPrefsName, Context.MODE_PRIVATE)
        // A missing key returns here, and so does a key stored as null.
        val value = plain.getString(key, null) ?: return
        val secure = get(context)
        // A value already in the secure file wins, and the plain value is then discarded.
        if (!secure.contains(key)) {
            secure.edit().putString(key, value).apply()
        }
        // The plain entry is removed in both cases, so a second call finds nothing and returns
        // early.
        plain.edit().remove(key).apply()
    }

    @JvmStatic
    fun migrateLongFromPlain(context: Context, plainPrefsName: String, key: String) {
        val plain = context.getSharedPreferences(plainPrefsName, Context.MODE_PRIVATE)
        // getLong cannot show that a key is absent. Without this check a missing key would be
        // migrated as 0.
        if (!plain.contains(key)) return
        val value = plain.getLong(key, 0L)
        val secure = get(context)
        if (!secure.contains(key)) {
            secure.edit().putLong(key, value).apply()
        }
        plain.edit().remove(key).apply()
    }
}
