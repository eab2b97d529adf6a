// Stand-in for the result a future is completed with.
package results;

public class PendingResult {
}
