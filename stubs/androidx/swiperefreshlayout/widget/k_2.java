// Stand-in for a swiperefreshlayout listener interface whose members the app does not call.
package androidx.swiperefreshlayout.widget;

public interface k_2 {
}
