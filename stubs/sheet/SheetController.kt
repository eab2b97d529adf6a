// Stand-in for the sheet library's controller: its state, dismiss callback, pending flag and dismiss.
package sheet

class SheetController(@JvmField var onDismiss: () -> Unit) {
    @JvmField
    var state = DismissState.SHOWN
    @JvmField
    var pending = true

    fun dismiss() {
        state = DismissState.DISMISSED
    }
}
