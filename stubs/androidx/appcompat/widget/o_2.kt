// Stand-in for an appcompat interface whose members the app does not call.
package androidx.appcompat.widget

interface o_2
