// Stand-in for androidx.work's ExistingPeriodicWorkPolicy.
package androidx.work;

public enum ExistingPeriodicWorkPolicy { KEEP, UPDATE }
