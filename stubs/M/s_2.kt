// Stand-in for a library interface whose members the app does not call.
package M

interface s_2
