// Stand-in for the cache's value descriptor: the size that a stored value counts for.
package sizing;

public interface ValueSizer {
    int sizeOf(Object value);
}
