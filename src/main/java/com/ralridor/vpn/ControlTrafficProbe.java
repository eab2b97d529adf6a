package com.ralridor.vpn;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class ControlTrafficProbe {
    static final String INBOUND_TAG = "control-in";
    /**
     * Deadline for the whole run, counted from its start and shared by all targets.
     */
    static final long TOTAL_BUDGET_MS = 20_000L;

    // Every target but the last is capped so the remaining targets still get part of the total budget.
    private static final long FIRST_TARGET_BUDGET_MS = 12_000L;
    /**
     * True when the VM reports itself as Dalvik. Only then is the extra hostname check in
     * fetchStatus applied.
     */
    private static final boolean IS_ANDROID = "Dalvik".equals(System.getProperty("java.vm.name"));
    /**
     * Host and path pairs, tried in this order.
     */
    private static final String[][] TARGETS = {
        {"www.gstatic.com", "/generate_204"},
        {"cp.cloudflare.com", "/generate_204"}
    };

    /**
     * Shared by every call in the process. It is read by run's catch block to show how far the
     * failed attempt got.
     */
    private static String phase = "connect";

    private ControlTrafficProbe() {}

    /**
     * Each timeout is recomputed from the same absolute deadline, so connect, SOCKS setup,
     * handshake and read together cannot exceed it. Once the deadline passes, remainingTimeout
     * throws instead of returning zero.
     */
    private static int fetchStatus(
        Endpoint local,
        String host,
        String path,
        long absoluteDeadline
    ) throws IOException {
        phase = "connect";
        try (Socket raw = new Socket()) {
            raw.connect(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), local.port),
                remainingTimeout(absoluteDeadline)
            );
            raw.setSoTimeout(remainingTimeout(absoluteDeadline));
            phase = "socks";
            socksConnect(raw, local, host, 443);
            phase = "tls";
            SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            // autoClose is true, so closing the TLS socket also closes raw. The host given here is
            // the name the session is checked against.
            try (SSLSocket tls = (SSLSocket) factory.createSocket(raw, host, 443, true)) {
                // Bound the handshake by the remaining deadline.
                tls.setSoTimeout(remainingTimeout(absoluteDeadline));
                SSLParameters parameters = tls.getSSLParameters();
                parameters.setEndpointIdentificationAlgorithm("HTTPS");
                tls.setSSLParameters(parameters);
                tls.startHandshake();
                // A second hostname check with the platform's default verifier, run after the
                // handshake and only on Dalvik.
                if (IS_ANDROID && !HttpsURLConnection.getDefaultHostnameVerifier().verify(host, tls.getSession())) {
                    throw new IOException("hostname verification failed");
                }

                OutputStream output = tls.getOutputStream();
                // Connection: close asks the server to end the exchange, since only the first line
                // of the reply is read.
                String request = "GET " + path + " HTTP/1.1\r\n" +
                        "Host: " + host + "\r\n" +
                        "User-Agent: RalriDor-Probe\r\n" +
                        "Connection: close\r\n\r\n";
                phase = "http";
                output.write(request.getBytes(StandardCharsets.US_ASCII));
                output.flush();
                // Reset after the write so the status-line read gets only the time that is left.
                tls.setSoTimeout(remainingTimeout(absoluteDeadline));
                BufferedReader reader = new BufferedReader(
                    new InputStreamReader(tls.getInputStream(), StandardCharsets.US_ASCII)
                );
                String statusLine = reader.readLine();
                return VpnTunnelPolicy.parseHttpStatus(statusLine);
            }
        }
    }

    /**
     * Binding to port 0 lets the OS choose a free loopback port. The socket is closed before
     * returning, so the port must be bound again by whoever serves the endpoint.
     */
    public static Endpoint newEndpoint() throws IOException {
        int port;
        try (ServerSocket locator = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = locator.getLocalPort();
        }
        // 12 random bytes give a 24-character user name and 24 bytes give a 48-character password.
        // Both fit the one-byte length fields of the SOCKS auth request.
        return new Endpoint(port, randomToken(12), randomToken(24));
    }

    public static final class Endpoint {
        final int port;
        final String user;
        final String pass;

        public Endpoint(int port, String user, String pass) {
            this.port = port;
            this.user = user;
            this.pass = pass;
        }
    }

    public static final class Result {
        final boolean ok;
        final String error;

        public Result(boolean ok, String error) {
            this.ok = ok;
            this.error = error;
        }
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first. For (byte) 0xA3, which is
     * -93, the shift gives -6, masking gives 0xA ('a'), and the low nibble gives 3, so the output
     * is "a3".
     */
    private static String randomToken(int bytes) {
        byte[] value = new byte[bytes];
        new SecureRandom().nextBytes(value);
        StringBuilder out = new StringBuilder(bytes * 2);
        for (byte b : value) {
            out.append(Character.forDigit((b >> 4) & 0xF, 16));
            out.append(Character.forDigit(b & 0xF, 16));
        }
        return out.toString();
    }

    private static int remainingTimeout(long absoluteDeadline) throws IOException {
        long remaining = absoluteDeadline - System.currentTimeMillis();
        if (remaining <= 0) {
            throw new IOException("budget exhausted");
        }
        // The result is at least 1 ms, because a zero timeout would mean waiting forever for
        // connect and setSoTimeout.
        return (int) Math.max(1L, remaining);
    }

    public static Result run(Endpoint local) {
        StringBuilder failures = new StringBuilder();
        long deadline = System.currentTimeMillis() + TOTAL_BUDGET_MS;
        for (int index = 0; index < TARGETS.length; index++) {
            long now = System.currentTimeMillis();
            long remaining = deadline - now;
            // With under 300 ms left, no further target is tried.
            if (remaining < 300L) {
                break;
            }
            // Every target except the last is capped. If the first fails after its full 12 s, the
            // second gets about 8 s. If it fails after 1 s, the second gets about 19 s.
            if (index != TARGETS.length - 1) {
                remaining = Math.min(remaining, FIRST_TARGET_BUDGET_MS);
            }
            String host = TARGETS[index][0];
            try {
                // Only HTTP 204 counts as success.
                int status = fetchStatus(local, host, TARGETS[index][1], now + remaining);
                if (status == 204) {
                    return new Result(true, null);
                }
                failures.append(host).append(": http ").append(status).append("; ");
            } catch (Exception error) {
                failures.append(host).append(" [").append(phase).append("]: ")
                        .append(VpnTunnelPolicy.sanitizeError(error)).append("; ");
            }
        }
        // Reached when no target returned 204, including when the loop stopped early for lack of
        // time.
        return new Result(false, VpnTunnelPolicy.sanitizeText(failures.toString().trim()));
    }

    /**
     * Reads one byte at a time and throws if the stream ends before count bytes.
     */
    private static void skipFully(InputStream input, int count) throws IOException {
        for (int index = 0; index < count; index++) {
            if (input.read() < 0) {
                throw new IOException("socks: truncated reply");
            }
        }
    }

    /**
     * Reads exactly the reply bytes from an unbuffered DataInputStream, so no tunnelled data is
     * consumed before TLS takes over the socket.
     */
    private static void socksConnect(Socket socket, Endpoint local, String host, int port) throws IOException {
        OutputStream output = socket.getOutputStream();
        DataInputStream input = new DataInputStream(socket.getInputStream());
        // Greeting: version 5, one method offered, method 2 (username/password). The reply must
        // echo version 5 and method 2.
        output.write(new byte[]{5, 1, 2});
        output.flush();
        // Evaluation short-circuits, so a wrong version byte fails without reading the method
        // byte.
        if (input.readUnsignedByte() != 5 || input.readUnsignedByte() != 2) {
            throw new IOException("socks: auth method rejected");
        }

        byte[] user = local.user.getBytes(StandardCharsets.US_ASCII);
        byte[] password = local.pass.getBytes(StandardCharsets.US_ASCII);
        // Sub-negotiation version 1, then the user name length and bytes, then the password length
        // and bytes.
        byte[] auth = new byte[3 + user.length + password.length];
        auth[0] = 1;
        auth[1] = (byte) user.length;
        System.arraycopy(user, 0, auth, 2, user.length);
        auth[2 + user.length] = (byte) password.length;
        System.arraycopy(password, 0, auth, 3 + user.length, password.length);
        output.write(auth);
        output.flush();
        // The sub-negotiation version byte is read and ignored. Only a status of 0 counts as
        // success.
        input.readUnsignedByte();
        if (input.readUnsignedByte() != 0) {
            throw new IOException("socks: auth failed");
        }

        byte[] encodedHost = host.getBytes(StandardCharsets.US_ASCII);
        byte[] request = new byte[7 + encodedHost.length];
        request[0] = 5;
        request[1] = 1;
        request[3] = 3;
        request[4] = (byte) encodedHost.length;
        System.arraycopy(encodedHost, 0, request, 5, encodedHost.length);
        // Port in big-endian order, so 443 becomes 0x01 then 0xBB.
        request[5 + encodedHost.length] = (byte) ((port >> 8) & 0xFF);
        request[6 + encodedHost.length] = (byte) (port & 0xFF);
        output.write(request);
        output.flush();
        if (input.readUnsignedByte() != 5) {
            throw new IOException("socks: bad reply");
        }
        int reply = input.readUnsignedByte();
        if (reply != 0) {
            throw new IOException("socks: connect failed rep=" + reply);
        }
        // The reserved byte is skipped. The bound address length depends on its type: 4 bytes for
        // IPv4, 16 for IPv6, or a length-prefixed domain name.
        input.readUnsignedByte();
        int address = input.readUnsignedByte();
        int remaining;
        if (address == 1) {
            remaining = 4;
        } else if (address == 4) {
            remaining = 16;
        } else if (address == 3) {
            remaining = input.readUnsignedByte();
        } else {
            throw new IOException("socks: bad address type");
        }
        // Plus two for the bound port, which leaves the stream at the start of tunnelled data.
        skipFully(input, remaining + 2);
    }
}
