// Stand-in for androidx.security.crypto's MasterKey: the key scheme is kept; the Keystore key itself
// is the library's and isn't rebuilt.
package androidx.security.crypto;

import android.content.Context;

public final class MasterKey {
    public enum KeyScheme { AES256_GCM }

    final KeyScheme keyScheme;

    private MasterKey(KeyScheme keyScheme) {
        this.keyScheme = keyScheme;
    }

    public static final class Builder {
        private KeyScheme keyScheme;

        public Builder(Context context) {
        }

        public Builder setKeyScheme(KeyScheme scheme) {
            keyScheme = scheme;
            return this;
        }

        public MasterKey build() {
            return new MasterKey(keyScheme);
        }
    }
}
