// Stand-in for the transport library's reasons for dropping events.
package metrics;

public enum DropReason {
    MAX_RETRIES_REACHED,
    INVALID_PAYLOD
}
