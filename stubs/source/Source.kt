// Stand-in for an image source.
package source

class Source
