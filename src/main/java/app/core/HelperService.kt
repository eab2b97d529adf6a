package app.core

/** Marks a helper that the library's services look up. */
interface HelperService
