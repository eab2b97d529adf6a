// Stand-in for the cache's key predicate.
package cache;

public interface EntryFilter<T> {
    boolean apply(T key);
}
