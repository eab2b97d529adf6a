// Stand-in for a navigation view's selection listener type.
package X2

interface n_2
