package app.window

/** A window value that CallbackDispatcher kind 0 hands back as it is. */
class d_2
