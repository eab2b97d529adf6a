package app.splash

/** State of the splash screen session; SplashScreenManager only holds it. */
class SplashState
