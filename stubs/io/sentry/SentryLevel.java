// Stand-in for Sentry's SentryLevel.
package io.sentry;

public enum SentryLevel { DEBUG, INFO, WARNING, ERROR, FATAL }
