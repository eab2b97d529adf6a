// Stand-in for Room's open-helper factory: it creates the helper through StorageFactory.
package androidx.room

import app.storage.StorageFactory

class N_2 {
    fun createOpenHelper(config: a_2): Any? = StorageFactory(config, 12).invoke()
}
