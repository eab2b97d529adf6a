// Stand-in for androidx.sqlite's connection over an open database, on the Android driver's connection.
package A0

import android.database.sqlite.SQLiteDatabase
import androidx.sqlite.driver.AndroidSQLiteConnection

class a_2(db: SQLiteDatabase) : x0.a_2 by AndroidSQLiteConnection(db)
