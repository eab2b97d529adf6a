// Stand-in for Fresco's ImageFormat; c is the unknown format.
package B1;

public final class c_2 {
    public static final c_2 c = new c_2("UNKNOWN");
    public final String name;

    public c_2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
