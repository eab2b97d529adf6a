package app.image2

/** An image backed by a drawable. */
interface DrawableImage : ImageSource
