package app.hierarchy

import android.view.View

import io.sentry.android.replay.viewhierarchy.f_2
import io.sentry.android.replay.viewhierarchy.h
import io.sentry.r2_2

// Makes the replay's view-hierarchy node for one view.
object ViewNodeFactory {

    /**
     * The node is redacted when the options mask the view's class or one of its superclasses.
     */
    @JvmStatic
    fun fromView(view: View, parent: h, options: r2_2): h {
        var type: Class<*>? = view.javaClass
        var masked = false
        while (type != null && !masked) {
            masked = options.maskViewClasses.contains(type.name)
            type = type.superclass
        }
        return f_2(parent, masked)
    }
}
