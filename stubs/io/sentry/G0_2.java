// Stand-in for Sentry's JSON reader, on Android's lenient JsonReader (so NaN reads too).
package io.sentry;

import android.util.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;

public class G0_2 {
    private final JsonReader reader;

    public G0_2(String json) {
        reader = new JsonReader(new StringReader(json));
        reader.setLenient(true);
    }

    public double nextDouble() {
        try {
            return reader.nextDouble();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
