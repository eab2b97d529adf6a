// Stand-in for the state library's result of a read.
package state

open class Result
