package app.strings

/** Joins strings. */
object StringConcat {
    @JvmStatic
    fun concat(first: String, second: String): String = first + second
}
