// Stand-in for the state library's transaction runner: read hands on to its block; it is its own result handler.
package state

class TransactionRunner(private val block: (Boolean) -> Result, @JvmField var code: Int) {
    fun resultHandler() = this

    fun currentCode() = code

    companion object {
        @JvmStatic
        fun read(runner: TransactionRunner, guarded: Boolean) = runner.block(guarded)
    }
}
