/*
 * Turns one parsed VLESS server entry into the JSON configuration string for the proxy core,
 * optionally with a routing overlay JSON and a local control endpoint. build first compiles the
 * overlay through XrayRoutingCompiler. The resulting policy feeds the DNS section, the tun
 * inbound's DNS address and the routing rules, so all three use the same remote and domestic
 * resolvers. Every build emits outbounds tagged proxy, direct and block, which are the only
 * targets the routing rules name. Two static fields, set by callers before build, can pin the
 * server host to an IPv4 address in the DNS hosts table and choose the error log target.
 */
package com.ralridor.vpn;

import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class XrayConfigBuilder {
    /**
     * Lookup hook used only by buildDns to map the server host name to an IPv4 string. A result
     * that is not a dotted quad, null included, is ignored. resolveIpv4ViaSystem has the matching
     * shape.
     */
    public interface HostResolver {
        String resolveIpv4(String host);
    }

    /**
     * It is volatile so a resolver set on one thread is seen by a build on another. buildDns reads
     * it once into a local. Null turns off host pinning.
     */
    static volatile HostResolver hostResolver;
    /**
     * Null writes the literal "none" as the log's error target.
     */
    static volatile String errorLogPath;

    private XrayConfigBuilder() {}

    /**
     * Defaults: the IPv6 gateway is kept, UDP 443 is blocked, and a null overlay makes the
     * compiler return its default policy. No control inbound is added.
     */
    public static String build(RalriDorVpnService.Vless server) throws JSONException {
        return build(server, false, true, null);
    }

    public static String build(RalriDorVpnService.Vless server, boolean ipv4Only) throws JSONException {
        return build(server, ipv4Only, true, null);
    }

    public static String build(RalriDorVpnService.Vless server, boolean ipv4Only, boolean blockQuic, String routingJson) throws JSONException {
        return build(server, ipv4Only, blockQuic, routingJson, null);
    }

    /**
     * Callers must pass a server that canHandle accepts, because buildStreamSettings throws
     * IllegalArgumentException for any security other than tls or reality. The sections are added
     * in this order: log, dns, policy, inbounds, outbounds, routing. One compiled policy object is
     * shared by the DNS, tun and routing builders.
     */
    public static String build(RalriDorVpnService.Vless server, boolean ipv4Only, boolean blockQuic, String routingJson, ControlTrafficProbe.Endpoint control) throws JSONException {
        JSONObject root = new JSONObject();
        // A null, empty, oversized or malformed overlay gives the default policy here rather than
        // an exception. The build then carries on with the built-in DNS addresses and no overlay
        // rules.
        XrayRoutingCompiler.Policy policy = XrayRoutingCompiler.compile(routingJson);
        root.put("log", new JSONObject()
                .put("loglevel", "warning")
                .put("access", "none")
                .put("dnsLog", false)
                .put("error", errorLogPath != null ? errorLogPath : "none"));
        root.put("dns", buildDns(server, policy));
        // Level 0 is the userLevel both inbounds set, so these limits apply to their connections.
        // Every stats counter is switched off.
        root.put("policy", new JSONObject()
                .put("levels", new JSONObject().put("0", new JSONObject()
                        .put("handshake", 4)
                        .put("connIdle", 120)
                        .put("uplinkOnly", 2)
                        .put("downlinkOnly", 5)
                        .put("statsUserUplink", false)
                        .put("statsUserDownlink", false)
                        .put("bufferSize", 8)))
                .put("system", new JSONObject()
                        .put("statsInboundUplink", false)
                        .put("statsInboundDownlink", false)
                        .put("statsOutboundUplink", false)
                        .put("statsOutboundDownlink", false)));
        // The tun inbound advertises the remote DNS IP. buildRouting sends the same IP, on ports
        // 53 and 443, to the proxy.
        JSONArray inbounds = new JSONArray().put(buildTunInbound(ipv4Only, policy.dns.remote.ip));
        // The control inbound is added only when an endpoint is given. Its tag, control-in, is
        // what the rule prepended below matches.
        if (control != null) inbounds.put(buildControlInbound(control));
        root.put("inbounds", inbounds);
        // The compiler drops overlay rules whose outbound is not one of these three tags, so every
        // rule has a matching outbound.
        root.put("outbounds", new JSONArray()
                .put(buildVlessOutbound(server))
                .put(new JSONObject().put("tag", "direct").put("protocol", "freedom").put("settings", new JSONObject()))
                .put(new JSONObject().put("tag", "block").put("protocol", "blackhole").put("settings", new JSONObject())));
        JSONObject routing = buildRouting(policy, blockQuic);
        if (control != null) {
            // Control-probe traffic goes through the proxy ahead of every other rule.
            JSONArray rules = routing.getJSONArray("rules");
            // JSONArray has no insert-at-front, so a new array is built with the control rule
            // first, and each existing rule is then copied after it in its original order.
            JSONArray controlRules = new JSONArray()
                    .put(new JSONObject()
                            .put("type", "field")
                            .put("inboundTag", new JSONArray().put("control-in"))
                            .put("outboundTag", "proxy"));
            for (int index = 0; index < rules.length(); index++) controlRules.put(rules.get(index));
            routing.put("rules", controlRules);
        }
        root.put("routing", routing);
        // The summary reads, for example, "rules=3/4": three overlay rules became four compiled
        // rules, because one source rule had both domain and ip_cidr entries.
        Log.i("XrayConfigBuilder", "effectiveRouting " + policy.summary());
        return root.toString();
    }

    /**
     * SOCKS listener bound to loopback only, with the endpoint's user and password required. UDP
     * and sniffing are both off.
     */
    private static JSONObject buildControlInbound(ControlTrafficProbe.Endpoint control) throws JSONException {
        return new JSONObject()
                .put("tag", "control-in")
                .put("listen", "127.0.0.1")
                .put("port", control.port)
                .put("protocol", "socks")
                .put("settings", new JSONObject()
                        .put("auth", "password")
                        .put("accounts", new JSONArray().put(new JSONObject().put("user", control.user).put("pass", control.pass)))
                        .put("udp", false)
                        .put("userLevel", 0))
                .put("sniffing", new JSONObject().put("enabled", false));
    }

    /**
     * Returns true only when security is tls or reality (any case) and network is one of the five
     * transports buildStreamSettings handles. A null network returns false here, although
     * buildStreamSettings would read it as tcp.
     */
    public static boolean canHandle(RalriDorVpnService.Vless server) {
        if (!("tls".equalsIgnoreCase(server.security) || "reality".equalsIgnoreCase(server.security))) return false;
        String network = server.network == null ? "" : server.network.toLowerCase(Locale.ROOT);
        return "tcp".equals(network) || "xhttp".equals(network) || "splithttp".equals(network)
                || "ws".equals(network) || "grpc".equals(network);
    }

    /**
     * The tun always gets the /30 IPv4 gateway. The IPv6 /126 is added only when ipv4Only is
     * false.
     */
    private static JSONObject buildTunInbound(boolean ipv4Only, String remoteDnsIp) throws JSONException {
        JSONArray gateway = new JSONArray().put("172.19.0.1/30");
        if (!ipv4Only) gateway.put("fdfe:dcba:9876::1/126");
        return new JSONObject()
                .put("tag", "tun-in")
                .put("protocol", "tun")
                .put("settings", new JSONObject()
                        .put("name", "xray0")
                        .put("mtu", 1420)
                        .put("gateway", gateway)
                        .put("dns", new JSONArray().put(remoteDnsIp))
                        .put("userLevel", 0))
                .put("sniffing", new JSONObject()
                        .put("enabled", true)
                        .put("destOverride", new JSONArray().put("http").put("tls").put("quic")));
    }

    /**
     * One vnext entry with one user. Encryption is fixed to none, and a null flow becomes an empty
     * string.
     */
    private static JSONObject buildVlessOutbound(RalriDorVpnService.Vless server) throws JSONException {
        JSONObject outbound = new JSONObject()
                .put("tag", "proxy")
                .put("protocol", "vless")
                .put("settings", new JSONObject().put("vnext", new JSONArray().put(new JSONObject()
                        .put("address", server.host)
                        .put("port", server.port)
                        .put("users", new JSONArray().put(new JSONObject()
                                .put("id", server.uuid)
                                .put("encryption", "none")
                                .put("flow", server.flow == null ? "" : server.flow))))))
                .put("streamSettings", buildStreamSettings(server));
        return outbound;
    }

    private static JSONObject buildStreamSettings(RalriDorVpnService.Vless server) throws JSONException {
        // A null network means tcp. splithttp is folded into xhttp, so both names share the xhttp
        // branch below and emit network "xhttp".
        String network = server.network == null ? "tcp" : server.network.toLowerCase(Locale.ROOT);
        if ("splithttp".equals(network)) network = "xhttp";
        JSONObject stream = new JSONObject().put("network", network);
        String security = server.security == null ? "none" : server.security.toLowerCase(Locale.ROOT);
        if ("reality".equals(security)) {
            // For reality, a missing or empty fingerprint defaults to chrome. spiderX is set only
            // when it is non-empty and not just "/".
            stream.put("security", "reality").put("realitySettings", new JSONObject()
                    .put("serverName", server.sni)
                    .put("fingerprint", server.fp == null || server.fp.isEmpty() ? "chrome" : server.fp)
                    .put("publicKey", server.pbk)
                    .put("shortId", server.sid)
                    .put("show", false));
            if (server.spx != null && !server.spx.isEmpty() && !"/".equals(server.spx)) {
                stream.getJSONObject("realitySettings").put("spiderX", server.spx);
            }
        } else if ("tls".equals(security)) {
            // For tls, certificate checking stays on (allowInsecure false). A fingerprint is added
            // only when one is given.
            stream.put("security", "tls").put("tlsSettings", new JSONObject()
                    .put("serverName", server.sni)
                    .put("allowInsecure", false));
            if (server.fp != null && !server.fp.isEmpty()) {
                stream.getJSONObject("tlsSettings").put("fingerprint", server.fp);
            }
        } else {
            // Reached for null, none or any unknown security, so a server that canHandle rejects
            // fails here instead of producing an unencrypted outbound.
            throw new IllegalArgumentException("Android VPN requires an encrypted VLESS transport");
        }
        // A missing or empty path becomes "/". host and mode are added only when present, and mode
        // is trimmed first, so a blank mode is left out.
        if ("xhttp".equals(network)) {
            JSONObject xhttpSettings = new JSONObject().put("path", server.path == null || server.path.isEmpty() ? "/" : server.path);
            if (server.wsHost != null && !server.wsHost.isEmpty()) xhttpSettings.put("host", server.wsHost);
            String mode = server.xhttpMode == null ? "" : server.xhttpMode.trim();
            if (!mode.isEmpty()) xhttpSettings.put("mode", mode);
            // An unparsable or empty extra value is dropped silently rather than failing the
            // build.
            applyXhttpExtra(parseXhttpExtra(server.xhttpExtra), xhttpSettings);
            stream.put("xhttpSettings", xhttpSettings);
        } else if ("tcp".equals(network)) {
            stream.put("tcpSettings", new JSONObject().put("header", new JSONObject().put("type", "none")));
        } else if ("ws".equals(network)) {
            // Unlike xhttp, which gets a host field, ws sends the host as a Host header.
            JSONObject wsSettings = new JSONObject().put("path", server.path == null || server.path.isEmpty() ? "/" : server.path);
            if (server.wsHost != null && !server.wsHost.isEmpty()) {
                wsSettings.put("headers", new JSONObject().put("Host", server.wsHost));
            }
            stream.put("wsSettings", wsSettings);
        } else if ("grpc".equals(network)) {
            stream.put("grpcSettings", new JSONObject()
                    .put("serviceName", server.serviceName != null && !server.serviceName.isEmpty()
                            ? server.serviceName : (server.path == null ? "" : server.path.replaceFirst("^/", "")))
                    .put("multiMode", false));
        }
        // Added for every transport, after the branch above, so the keepalive values and the IPv4
        // domain strategy apply to all networks.
        stream.put("sockopt", new JSONObject()
                .put("domainStrategy", "UseIPv4")
                .put("tcpKeepAliveIdle", 20)
                .put("tcpKeepAliveInterval", 10));
        return stream;
    }

    /**
     * Tries the trimmed value as raw JSON first, then URL-decoded as UTF-8. For example,
     * "%7B%22a%22%3A1%7D" fails the first parse and decodes to {"a":1}. Any failure in both
     * attempts returns null.
     */
    private static JSONObject parseXhttpExtra(String value) {
        if (value == null || value.trim().isEmpty()) return null;
        String s = value.trim();
        try {
            return new JSONObject(s);
        } catch (Exception ignored) {
            try {
                String decoded = URLDecoder.decode(s, "UTF-8");
                return new JSONObject(decoded);
            } catch (Exception ignored2) {
                return null;
            }
        }
    }

    /**
     * Only a non-empty object is attached under extra. Null or {} leaves xhttpSettings unchanged.
     */
    private static void applyXhttpExtra(JSONObject extra, JSONObject xhttpSettings) throws JSONException {
        if (extra == null || extra.length() <= 0) return;
        xhttpSettings.put("extra", extra);
    }

    /**
     * The domestic entry is added only when the policy has direct-routed domains. It lists exactly
     * those domains, with skipFallback set, ahead of the remote address. The remote address is
     * always the last entry and has no domain list.
     */
    private static JSONObject buildDns(RalriDorVpnService.Vless server, XrayRoutingCompiler.Policy policy) throws JSONException {
        JSONArray servers = new JSONArray();
        if (policy.directDomains.length() > 0) {
            servers.put(new JSONObject()
                    .put("address", policy.dns.domestic.address)
                    .put("domains", policy.directDomains)
                    .put("skipFallback", true));
        }
        servers.put(new JSONObject().put("address", policy.dns.remote.address));
        // Copies the policy's hosts through a toString round trip, so adding the server entry
        // below leaves the policy's own object untouched.
        JSONObject hosts = new JSONObject(policy.dns.hosts.toString());
        String host = server.host == null ? "" : server.host.trim().toLowerCase(Locale.ROOT);
        String hostKey = "domain:" + host;
        HostResolver resolver = hostResolver;
        // Pinning runs only when a resolver is set, the host is non-empty and not already a
        // literal, and the overlay gave no entry for it. For example, host " Example.org " becomes
        // key "domain:example.org". A resolver returning null or an IPv6 string adds nothing.
        if (resolver != null && !host.isEmpty() && !isIpv4Literal(host) && !hosts.has(hostKey)) {
            String ip = resolver.resolveIpv4(host);
            if (isIpv4Literal(ip)) hosts.put(hostKey, ip);
        }
        JSONObject dns = new JSONObject()
                .put("servers", servers)
                .put("queryStrategy", "UseIPv4");
        // hosts is left out entirely when it is empty.
        if (hosts.length() > 0) dns.put("hosts", hosts);
        return dns;
    }

    /**
     * Rules are appended in this order: the fixed domain list to proxy; private and loopback IPv4
     * ranges direct; two fixed domains direct; TCP ports 5228-5230 and a fixed domain set direct;
     * the remote DNS IP on ports 53 and 443 via proxy; then the domestic DNS IP, the optional UDP
     * 443 block, the overlay rules and a catch-all.
     */
    private static JSONObject buildRouting(XrayRoutingCompiler.Policy policy, boolean blockQuic) throws JSONException {
        JSONArray rules = new JSONArray()
                .put(new JSONObject()
                        .put("type", "field")
                        .put("domain", tiktokProxyDomains())
                        .put("network", "tcp,udp")
                        .put("outboundTag", "proxy"))
                .put(new JSONObject()
                        .put("type", "field")
                        .put("ip", new JSONArray().put("10.0.0.0/8").put("192.168.0.0/16").put("172.16.0.0/12").put("127.0.0.0/8"))
                        .put("outboundTag", "direct"))
                .put(new JSONObject()
                        .put("type", "field")
                        .put("domain", new JSONArray().put("domain:vpn-service.example").put("domain:vpn-api.example"))
                        .put("outboundTag", "direct"))
                .put(new JSONObject()
                        .put("type", "field")
                        .put("port", "5228-5230")
                        .put("network", "tcp")
                        .put("outboundTag", "direct"))
                .put(new JSONObject()
                        .put("type", "field")
                        .put("domain", new JSONArray()
                                .put("full:mtalk.google.com")
                                .put("regexp:^alt[1-8]-mtalk\\.google\\.com$")
                                .put("domain:android.apis.google.com")
                                .put("domain:firebaseinstallations.googleapis.com"))
                        .put("network", "tcp")
                        .put("outboundTag", "direct"))
                .put(new JSONObject()
                        .put("type", "field")
                        .put("ip", new JSONArray().put(policy.dns.remote.routeCidr()))
                        .put("port", "53,443")
                        .put("outboundTag", "proxy"));
        if (!policy.dns.domestic.routeCidr().equals(policy.dns.remote.routeCidr())) {
            rules.put(new JSONObject()
                    .put("type", "field")
                    .put("ip", new JSONArray().put(policy.dns.domestic.routeCidr()))
                    .put("port", "53,443")
                    .put("outboundTag", "direct"));
        }
        // Added before the overlay rules and the catch-all, and only when blockQuic is set.
        if (blockQuic) rules.put(new JSONObject()
                .put("type", "field")
                .put("network", "udp")
                .put("port", "443")
                .put("outboundTag", "block"));
        // The overlay rules keep their compiled order and come after every fixed rule.
        for (int index = 0; index < policy.rules.length(); index++) rules.put(policy.rules.getJSONObject(index));
        // The catch-all sends all remaining TCP and UDP traffic to the overlay's final outbound,
        // which is proxy unless the overlay asked for direct.
        rules.put(new JSONObject()
                .put("type", "field")
                .put("network", "tcp,udp")
                .put("outboundTag", policy.finalOutbound));
        return new JSONObject()
                .put("domainStrategy", policy.domainStrategy)
                .put("rules", rules);
    }

    /**
     * Fixed domain-suffix list that the first rule of buildRouting sends to the proxy for both TCP
     * and UDP.
     */
    private static JSONArray tiktokProxyDomains() {
        return new JSONArray()
                .put("domain:tiktok.com")
                .put("domain:tiktokv.com")
                .put("domain:tiktokcdn.com")
                .put("domain:tiktokcdn-us.com")
                .put("domain:tiktokcdn-eu.com")
                .put("domain:tiktokrow-cdn.com")
                .put("domain:byteoversea.com")
                .put("domain:byteoversea.net")
                .put("domain:bytedance.com")
                .put("domain:bytecdn.cn")
                .put("domain:bytegecko.com")
                .put("domain:byteimg.com")
                .put("domain:ibyteimg.com")
                .put("domain:ibytedtos.com")
                .put("domain:ipstatp.com")
                .put("domain:pstatp.com")
                .put("domain:muscdn.com")
                .put("domain:musical.ly")
                .put("domain:snssdk.com")
                .put("domain:isnssdk.com")
                .put("domain:ttwstatic.com");
    }

    /**
     * Shape check only: four dot-separated groups of one to three digits. It lets buildDns skip
     * hosts that are already literals and reject resolver results that are not IPv4.
     */
    public static boolean isIpv4Literal(String value) {
        return value != null && value.matches("^\\d{1,3}(\\.\\d{1,3}){3}$");
    }

    /**
     * Returns the first IPv4 address from the system resolver. It returns null when there is none
     * or when the lookup throws. The call blocks while resolving.
     */
    public static String resolveIpv4ViaSystem(String host) {
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            for (InetAddress address : addresses) {
                if (address instanceof Inet4Address) return address.getHostAddress();
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
