// Stand-in for androidx.sqlite's database connection.
package x0;

public interface a_2 {
}
