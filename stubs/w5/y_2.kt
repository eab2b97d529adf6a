// Stand-in for an obfuscated coroutine name: the served CoroutineName.
package w5

typealias y_2 = kotlinx.coroutines.CoroutineName
