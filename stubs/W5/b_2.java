// Stand-in for an obfuscated library helper class with unrelated static helpers.
package W5;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

public final class b_2 {
    /** Gives the handler the form of the boundary interface. */
    public static Object f(Class<?> type, Object handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (InvocationHandler) handler);
    }

    /** Detects the image format from the first bytes of the stream. */
    public static B1.c_2 r(InputStream stream) throws IOException {
        byte[] bytes = new byte[32];
        int count = stream.readNBytes(bytes, 0, bytes.length);
        String head = new String(bytes, 0, count, StandardCharsets.ISO_8859_1);
        if (head.startsWith("\u00FF\u00D8\u00FF")) return B1.b_2.a;
        if (head.startsWith("\u0089PNG\r\n\u001A\n")) return B1.b_2.c;
        if (head.startsWith("GIF87a") || head.startsWith("GIF89a")) return B1.b_2.m;
        if (head.startsWith("BM")) return B1.b_2.b;
        if (head.startsWith("RIFF") && head.startsWith("WEBP", 8) && count > 20) {
            if (head.startsWith("VP8 ", 12)) return B1.b_2.f;
            if (head.startsWith("VP8L", 12)) return B1.b_2.g;
            if (head.startsWith("VP8X", 12)) {
                int flags = bytes[20];
                return (flags & 2) != 0 ? B1.b_2.j : (flags & 16) != 0 ? B1.b_2.i : B1.b_2.h;
            }
        }
        if (head.startsWith("ftyp", 4) && count >= 12 && head.substring(8, 12).matches("hei[cx]|hev[cx]|mif1|msf1")) return B1.b_2.k;
        return B1.c_2.c;
    }
}
