// Stand-in for kotlinx-serialization's char classes: b gives a char's token class (10, the end of input, is never a char's).
package M5

object j_2 {
    @JvmStatic
    fun b(ch: Char): Byte = when (ch) {
        '"' -> 1
        ' ', '\n', '\r', '\t' -> 3
        ',' -> 4
        ':' -> 5
        '{' -> 6
        '}' -> 7
        '[' -> 8
        ']' -> 9
        else -> 0
    }
}
