// Stand-in for the native Xray engine: it parses the config and serves only the control-in inbound
// (SOCKS5 with the config's account), resolving names through dns.hosts first and connecting out
// directly, each socket protected; the tun inbound and the VLESS transport are not rebuilt.
package io.nekohasekai.locknetengine;

import android.os.ParcelFileDescriptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class Engine {
    private final Protector controlProtector;
    private final JSONObject hosts;
    private final String errorLog;
    private final AtomicLong received = new AtomicLong();
    private final AtomicLong sent = new AtomicLong();
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final ExecutorService threads = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "engine");
        thread.setDaemon(true);
        return thread;
    });
    private ServerSocket control;
    private String user;
    private String pass;

    /**
     * Starts serving at once. protector guards the tun inbound's sockets (not rebuilt here),
     * controlProtector those the control-in inbound opens.
     */
    public Engine(String config, int tunFd, Protector protector, Protector controlProtector)
            throws JSONException, IOException {
        this.controlProtector = controlProtector;
        JSONObject root = new JSONObject(config);
        JSONObject dns = root.optJSONObject("dns");
        hosts = dns != null && dns.has("hosts") ? dns.getJSONObject("hosts") : new JSONObject();
        String error = root.getJSONObject("log").optString("error", "none");
        errorLog = "none".equals(error) ? null : error;
        JSONArray inbounds = root.getJSONArray("inbounds");
        for (int i = 0; i < inbounds.length(); i++) {
            JSONObject inbound = inbounds.getJSONObject(i);
            if (!"control-in".equals(inbound.optString("tag"))) continue;
            // Only the first account is read, so a client using any other listed account is
            // refused; Xray's SOCKS inbound accepts every account in the list.
            JSONObject account = inbound.getJSONObject("settings").getJSONArray("accounts").getJSONObject(0);
            user = account.getString("user");
            pass = account.getString("pass");
            control = new ServerSocket(inbound.getInt("port"), 50, InetAddress.getByName(inbound.getString("listen")));
            threads.execute(this::acceptLoop);
        }
    }

    public long bytesReceived() {
        return received.get();
    }

    public long bytesSent() {
        return sent.get();
    }

    public void close() {
        try {
            if (control != null) control.close();
        } catch (IOException ignored) {
        }
        for (Socket socket : open) closeQuietly(socket);
        threads.shutdownNow();
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket client = control.accept();
                threads.execute(() -> serve(client));
            }
        } catch (IOException closed) {
            // The inbound was closed.
        }
    }

    /** One SOCKS5 exchange (RFC 1928, password auth of RFC 1929), then relays both ways. */
    private void serve(Socket client) {
        Socket remote = new Socket();
        open.add(client);
        open.add(remote);
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            if (in.readUnsignedByte() != 5) return;
            byte[] methods = readBytes(in, in.readUnsignedByte());
            boolean passwordOffered = false;
            for (byte method : methods) passwordOffered |= method == 2;
            out.write(new byte[]{5, (byte) (passwordOffered ? 2 : 0xFF)});
            // A client offering only no-auth is refused even when the inbound's auth is noauth,
            // which Xray's SOCKS inbound accepts.
            if (!passwordOffered) return;
            in.readUnsignedByte();
            String name = readString(in);
            String password = readString(in);
            boolean accepted = user.equals(name) && pass.equals(password);
            out.write(new byte[]{1, (byte) (accepted ? 0 : 1)});
            if (!accepted) return;
            in.readUnsignedByte();
            int command = in.readUnsignedByte();
            in.readUnsignedByte();
            int type = in.readUnsignedByte();
            String host = type == 3 ? readString(in)
                    : InetAddress.getByAddress(readBytes(in, type == 1 ? 4 : 16)).getHostAddress();
            int port = in.readUnsignedShort();
            // Only CONNECT is served; UDP ASSOCIATE, which Xray answers when the inbound's udp
            // setting is on, gets reply 7 here.
            if (command != 1) {
                reply(out, 7);
                return;
            }
            try {
                remote.bind(null);
                if (!protect(remote)) throw new IOException("socket not protected");
                remote.connect(new InetSocketAddress(resolve(host), port), 10_000);
            } catch (IOException error) {
                logError("dial " + host + ":" + port + " failed: " + error.getMessage());
                reply(out, 5);
                return;
            }
            reply(out, 0);
            threads.execute(() -> pipe(client, remote, sent));
            pipe(remote, client, received);
        } catch (IOException ignored) {
            // The client went away.
        } finally {
            closeQuietly(client);
            closeQuietly(remote);
        }
    }

    /** Succeeded or failed, with an IPv4 0.0.0.0:0 bound address. */
    private static void reply(OutputStream out, int code) throws IOException {
        out.write(new byte[]{5, (byte) code, 0, 1, 0, 0, 0, 0, 0, 0});
        out.flush();
    }

    /** The descriptor goes to the Protector; -1 where the host gives none for a socket (a JVM). */
    private boolean protect(Socket socket) throws IOException {
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.fromSocket(socket);
        if (descriptor == null) return controlProtector.protect(-1);
        try (descriptor) {
            return controlProtector.protect(descriptor.getFd());
        }
    }

    /** dns.hosts entries ("domain:" matches the name and its subdomains), then the system. */
    private InetAddress resolve(String host) throws IOException {
        String name = host.toLowerCase(Locale.ROOT);
        while (true) {
            // Only string values under "domain:" keys are used, whereas Xray's hosts also take
            // other prefixes such as "full:" and arrays of addresses.
            String ip = hosts.optString("domain:" + name, null);
            if (ip != null) return InetAddress.getByName(ip);
            int dot = name.indexOf('.');
            if (dot < 0) return InetAddress.getByName(host);
            name = name.substring(dot + 1);
        }
    }

    private static void pipe(Socket from, Socket to, AtomicLong counter) {
        byte[] buffer = new byte[16 * 1024];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int count; (count = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, count);
                counter.addAndGet(count);
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
            // Either side closed.
        }
    }

    private synchronized void logError(String message) {
        if (errorLog == null) return;
        try (FileOutputStream out = new FileOutputStream(errorLog, true)) {
            out.write((message + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        return new String(readBytes(in, in.readUnsignedByte()), StandardCharsets.US_ASCII);
    }

    private static byte[] readBytes(DataInputStream in, int count) throws IOException {
        byte[] bytes = new byte[count];
        in.readFully(bytes);
        return bytes;
    }

    private void closeQuietly(Socket socket) {
        open.remove(socket);
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
