package app.core

/** Marks a helper that the library's components are built from. */
interface HelperComponent
