// Stand-in for Firebase sessions' component: its main module provides what it is given.
package com.google.firebase.sessions

class FirebaseSessionsComponent {
    class MainModule {
        companion object {
            fun c(value: T.b_2) = value
        }
    }
}
