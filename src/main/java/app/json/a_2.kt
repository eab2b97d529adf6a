package app.json

/** The class discriminator modes of kotlinx-serialization-json, whose POLYMORPHIC is the default. */
typealias a_2 = kotlinx.serialization.json.ClassDiscriminatorMode
