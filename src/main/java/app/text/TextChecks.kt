package app.text

object TextChecks {
    /** True when the text is empty or only whitespace. */
    @JvmStatic
    fun isBlank(text: String): Boolean = text.isBlank()
}
