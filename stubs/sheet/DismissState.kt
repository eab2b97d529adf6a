// Stand-in for the sheet library's dismiss states.
package sheet

enum class DismissState { SHOWN, DISMISSING, DISMISSED }
