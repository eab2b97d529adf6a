// Stand-in for an obfuscated Sentry holder class that the app uses to carry values.
package io.sentry.internal.debugmeta;

public class c_2 {
}
