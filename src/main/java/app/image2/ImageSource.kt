package app.image2

/** An image to be shown. */
interface ImageSource
