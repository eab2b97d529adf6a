// Stand-in for a wrapper of an image source.
package sourcewrapper

class SourceWrapper(@JvmField val source: source.Source)
