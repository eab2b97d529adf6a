package app.splash

/** Splash handling below API 31. */
class SplashScreenCompat
