package app.signin

/** The outcome of an Apple sign-in. */
sealed class SignInResult

class SignInSuccess(
    @JvmField val authorizationCode: String?,
    @JvmField val identityToken: String?,
    @JvmField val state: String?,
    @JvmField val user: String?,
) : SignInResult()

class SignInFailure(@JvmField val error: Throwable) : SignInResult()

class SignInCancelled : SignInResult()
