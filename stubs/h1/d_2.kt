// Stand-in for Fresco's ResourceReleaser.
package h1

interface d_2<T> {
    fun release(value: T)
}
