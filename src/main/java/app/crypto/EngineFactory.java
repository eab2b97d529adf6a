package app.crypto;

import java.security.GeneralSecurityException;
import java.security.Provider;

/** Gets a JCE engine by algorithm name, from the given provider or, when it is null, the default lookup. */
public interface EngineFactory {
    Object getInstance(String algorithm, Provider provider) throws GeneralSecurityException;
}
