package app.view.util

// Ends a running transition: finish hands on to what the transition runs when it is done.
class TransitionController(private val onFinished: Runnable) {

    fun finish() {
        onFinished.run()
    }
}
