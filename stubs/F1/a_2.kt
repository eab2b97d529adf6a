// Stand-in for Fresco's BytesRange.
package F1

class a_2
