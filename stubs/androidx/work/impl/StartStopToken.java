// Stand-in for WorkManager's token of one started work request.
package androidx.work.impl;

public class StartStopToken {
}
