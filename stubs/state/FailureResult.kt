// Stand-in for the state library's failed result: the handler's code and the error.
package state

class FailureResult(@JvmField val code: Int, @JvmField val error: Throwable) : Result()
