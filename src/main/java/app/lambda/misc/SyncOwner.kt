package app.lambda.misc

/** The holder of a SyncLock, named when the lock's release is scheduled. */
class SyncOwner
