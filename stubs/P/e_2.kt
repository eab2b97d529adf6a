// Stand-in for androidx.core's content info: a content URI, its description and a link URI.
package P

import android.content.ClipDescription
import android.net.Uri

class e_2(@JvmField val a: Uri, @JvmField val b: ClipDescription, @JvmField val c: Uri?)
