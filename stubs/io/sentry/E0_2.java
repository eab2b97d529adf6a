// Stand-in for the Sentry deserializer that owns a value-reading callback.
package io.sentry;

public class E0_2 {
}
