// Stand-in for the sheet library's host view: where its events go, once attached.
package sheet

import app.input.EventEmitterInfo

class SheetHost {
    @JvmField
    var eventTarget: EventEmitterInfo? = null
}
