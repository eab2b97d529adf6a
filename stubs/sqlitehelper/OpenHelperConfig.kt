// Stand-in for androidx.sqlite's open-helper configuration.
package sqlitehelper

import android.content.Context

class OpenHelperConfig(
    @JvmField val context: Context,
    @JvmField val name: String?,
    @JvmField val callback: DatabaseHelper.Callback,
    @JvmField val useNoBackupDirectory: Boolean,
    @JvmField val allowDataLoss: Boolean,
    @JvmField val writeAheadLoggingEnabled: Boolean,
)
