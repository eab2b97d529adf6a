// Stand-in for androidx.sqlite's connection over an open database.
package A0

import android.database.sqlite.SQLiteDatabase

class a_2(@JvmField val db: SQLiteDatabase) : x0.a_2
