// Stand-in for the cache's key predicate used when listing entries.
package utils;

public interface KeyFilter<T> {
    boolean apply(T key);
}
