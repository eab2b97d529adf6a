package app.lambda.misc

/** The holder of a mutex, named when the mutex's unlock is scheduled. */
class SyncOwner
