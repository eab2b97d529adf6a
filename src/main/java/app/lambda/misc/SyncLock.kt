package app.lambda.misc

import kotlinx.coroutines.sync.Mutex

/** A coroutine mutex; release unlocks it for the given owner. */
class SyncLock : Mutex by Mutex() {
    fun release(owner: Any?) = unlock(owner)
}
