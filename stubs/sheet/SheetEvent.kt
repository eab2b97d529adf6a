// Stand-in for the sheet library's event of one type on a sheet view.
package sheet

import com.facebook.react.uimanager.events.Event

class SheetEvent(surfaceId: Int, viewTag: Int, @JvmField val type: Int) : Event<SheetEvent>(surfaceId, viewTag)
