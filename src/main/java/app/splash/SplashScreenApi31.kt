package app.splash

/** Splash handling on API 31 and up, where the platform SplashScreen exists. */
class SplashScreenApi31
