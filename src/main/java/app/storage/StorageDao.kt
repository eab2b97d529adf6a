/*
 * Reads values from the Storage table for a list of keys: the SQL text is built with an IN clause
 * sized to the key count, each key is bound to one parameter in list order, and the first column
 * of every returned row is collected into the result list.
 */
package app.storage

import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import sqlutil.appendPlaceholders

class StorageDao(
  val database: RoomDatabase,
) {
  val entryAdapter: StorageEntryAdapter = StorageEntryAdapter(0)

  suspend fun queryByKeys(keys: List<String>): List<String?> {
    val _sql: String =
        buildString {
            append("SELECT * FROM Storage WHERE `key` IN (")
            val _inputSize: Int = keys.size
            appendPlaceholders(_inputSize, this)
            append(")")
        }
    return com.facebook.imagepipeline.nativecode.b_2.J(database, { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SQLite parameter indices start at 1, so keys[0] fills the first placeholder; the
        // placeholder count above must equal keys.size or binding goes out of range.
        var _argIndex: Int = 1
        for (_item: String in keys) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        val _result = mutableListOf<String?>()
        while (_stmt.step()) {
          val _item: String?
          if (_stmt.isNull(0)) {
            _item = null
          } else {
            _item = _stmt.getText(0)
          }
          _result += _item
        }
        _result
      } finally {
        // Closing in finally releases the statement even when binding or stepping throws.
        _stmt.close()
      }
    }, true, true)
  }
}
