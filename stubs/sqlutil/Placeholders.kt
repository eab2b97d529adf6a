// Stand-in for Room's placeholder helper: appends count comma-separated "?".
package sqlutil

fun appendPlaceholders(count: Int, builder: StringBuilder) {
    repeat(count) { builder.append(if (it == 0) "?" else ",?") }
}
