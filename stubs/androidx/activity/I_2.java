// Stand-in for androidx.activity's back-press dispatcher.
package androidx.activity;

public class I_2 {
}
