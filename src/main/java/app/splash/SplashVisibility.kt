package app.splash

enum class SplashVisibility {
    HIDDEN
}
