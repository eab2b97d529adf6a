// Stand-in for kotlinx-coroutines' symbols: b stands for null in a state flow.
package A5

import B5.v_2

object c_2 {
    @JvmField val b = v_2("NULL")
}
