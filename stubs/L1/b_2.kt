// Stand-in for Fresco's CloseableImage.
package L1

abstract class b_2
