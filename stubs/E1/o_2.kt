// Stand-in for a library callback type that the app only passes on.
package E1

interface o_2
