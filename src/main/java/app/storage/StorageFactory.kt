/*
 * Maps an integer kind to one zero-argument action on target, cast to whatever that branch
 * expects, so a kind paired with the wrong target type throws ClassCastException. Kinds 0, 1 and 6
 * wrap the target in a new StorageDao, StorageRepository or SourceWrapper. Kinds 2 and 7 through 9
 * run side effects and return Unit. Kinds 3 through 5, 10 and 11 return the target's own call
 * result. Any other kind builds a DatabaseHelper from an OpenHelperConfig.
 */
package app.storage

import androidx.activity.J_2
import androidx.room.c0_2
import app.repository.StorageRepository
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.appearance.AppearanceModule
import com.facebook.react.uimanager.UIManagerHelper
import dbref.DatabaseRefHolder
import java.io.File
import java.util.concurrent.Callable
import navigation.BackNavigator
import opener.OpenRequest
import org.asyncstorage.legacy_storage.StorageDb_Impl
import org.asyncstorage.shared_storage.database.StorageDatabase_Impl
import sheet.DismissState
import sheet.SheetController
import sheet.SheetEvent
import sheet.SheetHost
import source.Source
import sourcewrapper.SourceWrapper
import sqlitehelper.DatabaseHelper
import sqlitehelper.OpenHelperConfig

class StorageFactory(private val target: Any, private val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                (target as StorageDb_Impl)
                return StorageDao(target)
            }
            1 -> {
                (target as StorageDatabase_Impl)
                return StorageRepository(target)
            }
            2 -> {
                ((target) as Runnable).run()
                // Unit is returned so that side-effect branches still hand the caller a value.
                return Unit
            }
            3 -> return ((target) as Callable<*>).call()
            4 -> return ((target) as c0_2).a()
            5 -> return AppearanceModule.b(target as AppearanceModule)
            6 -> {
                (target as Source)
                return SourceWrapper(target)
            }
            7 -> {
                (target as SheetHost)
                // When eventTarget is null, no event is sent, but the branch still returns Unit;
                // otherwise the event carries the surface id taken from the emitter's React
                // context, its view tag and the code 2.
                target.eventTarget?.let { emitter ->
                    emitter.eventDispatcher.dispatchEvent(SheetEvent(UIManagerHelper.getSurfaceId(emitter.reactContext), emitter.viewTag, 2))
                }
                return Unit
            }
            8 -> {
                (target as SheetController)
                // Dismissal runs at most once per pass through the states: a controller already
                // DISMISSING or DISMISSED is left alone. The onDismiss callback fires before
                // pending is cleared and dismiss() is called.
                if (target.state != DismissState.DISMISSING && target.state != DismissState.DISMISSED) {
                    target.onDismiss.invoke()
                    target.pending = false
                    target.dismiss()
                }
                return Unit
            }
            9 -> {
                (target as BackNavigator)
                ((target.view.context as? ReactContext)?.currentActivity as? J_2)?.onBackPressedDispatcher?.d()
                return Unit
            }
            // ":memory:" is the name SQLite reserves for a database that lives only in memory.
            10 -> return ((target) as io.sentry.internal.debugmeta.c_2).n(":memory:")
            11 -> {
                (target as OpenRequest)
                return target.driver.n(target.fileName)
            }
            else -> {
                (target as OpenHelperConfig)
                val name = target.name
                // The no-backup path is used only when a name exists and the flag is set; for name
                // "a.db" that gives noBackupFilesDir/a.db as an absolute path. Otherwise the name
                // is passed unchanged, null included.
                return if (name != null && target.useNoBackupDirectory) {
                    val file = File(target.context.noBackupFilesDir, name)
                    DatabaseHelper(target.context, file.absolutePath, DatabaseRefHolder(20), target.callback, target.allowDataLoss)
                } else {
                    // Write-ahead logging is applied after construction in both branches.
                    DatabaseHelper(target.context, target.name, DatabaseRefHolder(20), target.callback, target.allowDataLoss)
                }.apply { setWriteAheadLoggingEnabled(target.writeAheadLoggingEnabled) }
            }
        }
    }
}
