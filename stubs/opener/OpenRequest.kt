// Stand-in for Room's request to open a database: the driver and the file name.
package opener

class OpenRequest(@JvmField val driver: x0.b_2, @JvmField val fileName: String)
