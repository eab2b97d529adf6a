/*
 * Runs storage jobs as suspend calls, choosing the job by kind. Kinds 0 and 3 hand a key list to
 * helper calls, kind 1 reads through a TransactionRunner and turns any thrown error into a failure
 * result, and kind 2 deletes entries rows matching a key list. Any other kind runs a
 * caller-supplied suspend block on a Room connection.
 */
package app.storage

import androidx.room.P_2
import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection
import app.database.StorageDatabase
import app.repository.StorageRepository
import sqlutil.appendPlaceholders
import state.FailureResult
import state.Result
import state.TransactionRunner

/**
 * One class serves several suspend jobs. kind picks the branch, and target and data are cast to
 * whatever that branch expects, so a mismatched pair throws ClassCastException.
 */
class StorageSuspendTask(private val target: Any?, private val data: Any?, private val kind: Int) : suspend () -> Any? {
    /**
     * Fixes kind 1 with the runner in data and no target, matching the only branch that reads
     * nothing from target.
     */
    constructor(runner: TransactionRunner) : this(null, runner, 1)

    override suspend fun invoke(): Any? {
        when (kind) {
            0 -> {
                val dao = target as StorageDao
                val keys = data as ArrayList<String>
                P_2.S(dao, keys)
                return Unit
            }
            1 -> {
                val runner = data as TransactionRunner
                // A failed read turns into a failure result carrying the handler's current code
                val result: Result = try {
                    TransactionRunner.read(runner, true)
                } catch (e: Throwable) {
                    FailureResult(runner.resultHandler().currentCode(), e)
                }
                // The true flag is paired with the result whether the read succeeded or failed.
                return Pair(result, true)
            }
            2 -> {
                // The delete runs against the repository's database rather than the
                // StorageDatabase itself.
                val repository = (target as StorageDatabase).repository
                val keys = data as ArrayList<String>
                val builder = StringBuilder()
                builder.append("DELETE FROM entries WHERE `key` in (")
                // The placeholder count must match the bound keys: for keys [x, y], two parameters
                // are bound at indices 1 and 2.
                appendPlaceholders(keys.size, builder)
                val sql = builder.append(")").toString()
                com.facebook.imagepipeline.nativecode.b_2.J(repository.database, { connection: SQLiteConnection ->
                    val statement = connection.prepare(sql)
                    try {
                        var index = 1
                        for (key in keys) {
                            statement.bindText(index, key)
                            index++
                        }
                        // A single step executes the DELETE, since the statement returns no rows.
                        statement.step()
                    } finally {
                        statement.close()
                    }
                }, false, true)
                return Unit
            }
            3 -> {
                val repository = target as StorageRepository
                val keys = data as ArrayList<String>
                return StorageRepository.clear(repository, keys)
            }
            else -> {
                val db = target as RoomDatabase
                val block = data as suspend () -> Any?
                return db.useConnection(false) { block() }
            }
        }
    }
}
