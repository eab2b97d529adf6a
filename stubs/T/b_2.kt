// Stand-in for an obfuscated value that Firebase sessions' module provides.
package T

class b_2
