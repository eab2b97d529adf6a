// Stand-in for androidx.sqlite's database reference holder: a holds what it was given.
package dbref

class DatabaseRefHolder(@JvmField val a: Int)
