// Stand-in for Sentry's options: the DSN, release, environment and organisation id.
package io.sentry;

import java.net.URI;

public class SentryOptions {
    public String dsn;
    public String release;
    public String environment;
    public String orgId;

    /** The DSN's parts: b is the public key, the user part of the DSN's address. */
    public static final class Dsn {
        public final String b;

        Dsn(String b) {
            this.b = b;
        }
    }

    public Dsn retrieveParsedDsn() {
        String userInfo = URI.create(dsn).getUserInfo();
        return new Dsn(userInfo == null ? null : userInfo.split(":")[0]);
    }

    public String getRelease() {
        return release;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getEffectiveOrgId() {
        return orgId;
    }
}
