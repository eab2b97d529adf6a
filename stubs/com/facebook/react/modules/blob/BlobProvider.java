// Stand-in for React Native's BlobProvider: writes a blob's bytes into the pipe it opened.
package com.facebook.react.modules.blob;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.OutputStream;

public class BlobProvider {
    public static void a(ParcelFileDescriptor output, byte[] data) {
        try (OutputStream stream = new ParcelFileDescriptor.AutoCloseOutputStream(output)) {
            stream.write(data);
        } catch (IOException ignored) {
            // the reader closed the pipe
        }
    }
}
