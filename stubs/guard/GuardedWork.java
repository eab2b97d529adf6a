// Stand-in for the transport library's unit of work run under the store's guard.
package guard;

public interface GuardedWork {
    Object execute();
}
