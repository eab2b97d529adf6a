// Stand-in for an obfuscated Room helper class: each static does its caller's part in the plainest form.
package androidx.room

import app.storage.StorageDao

object P_2 {
    /** Reads the listed keys through the DAO. */
    @JvmStatic
    suspend fun S(dao: StorageDao, keys: ArrayList<String>) = dao.queryByKeys(keys)
}
