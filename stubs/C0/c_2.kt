// Stand-in for a library's error on a state it cannot update.
package C0

class c_2 : IllegalStateException()
