// Stand-in for an obfuscated holder: b keeps what it was given.
package io.invertase.firebase.messaging

class e_2(@JvmField val b: Any?)
