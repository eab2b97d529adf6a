// Stand-in for the JSON path's marker of a slot that has no key yet.
package json;

public final class PathPlaceholder {
    public static final PathPlaceholder INSTANCE = new PathPlaceholder();

    private PathPlaceholder() {
    }
}
