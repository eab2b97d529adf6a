// Stand-in for Sentry's options: the view classes that session replay masks.
package io.sentry;

import java.util.HashSet;
import java.util.Set;

public class r2_2 {
    public final Set<String> maskViewClasses = new HashSet<>();
}
