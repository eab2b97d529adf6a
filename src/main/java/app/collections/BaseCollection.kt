package app.collections

import app.lambda.misc.ActionLambda

/** A read-only collection over a list; it prints itself as "(this Collection)" when it holds itself. */
open class BaseCollection(private val items: List<Any?>) : AbstractCollection<Any?>() {
    override val size: Int
        get() = items.size

    override fun iterator(): Iterator<Any?> = items.iterator()

    override fun toString(): String = joinToString(", ", "[", "]") { ActionLambda(this, 3).invoke(it) as String }
}
