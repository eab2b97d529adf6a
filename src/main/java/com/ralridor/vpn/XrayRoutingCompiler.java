/*
 * Compiles an optional routing overlay JSON into the Policy that XrayConfigBuilder consumes. A
 * Policy holds field rules, the final outbound, a domain strategy, the direct-routed domains, and
 * remote and domestic DNS settings with a hosts table. Input is checked piece by piece and capped
 * in size. A missing rules array, an exceeded cap or any exception falls back to defaultPolicy
 * instead of throwing. Single bad entries or rules are skipped, so one invalid value does not
 * discard the rest.
 */
package com.ralridor.vpn;

import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONObject;

final class XrayRoutingCompiler {
    /**
     * Caps apply to the whole overlay text, the number of source rules, the entries kept across
     * all rules (also the scan length of each array), and the regex entries per compile.
     */
    private static final int MAX_OVERLAY_CHARS = 512 * 1024; private static final int MAX_RULES = 4096; private static final int MAX_ENTRIES = 20000; private static final int MAX_REGEX_RULES = 64;
    private XrayRoutingCompiler() {}
    /**
     * Reads at most MAX_ENTRIES items and keeps only strings, trimmed. Empty strings and strings
     * longer than max are dropped. Null gives an empty list.
     */
    private static List<String> boundedStrings(JSONArray a, int max) { ArrayList<String> out = new ArrayList<>(); if (a == null) return out; int n = Math.min(a.length(), MAX_ENTRIES); for (int i = 0; i < n; i++) { Object value = a.opt(i); if (value instanceof String) { String v = ((String) value).trim(); if (!v.isEmpty() && v.length() <= max) out.add(v); } } return out; }
    /**
     * Expects an object with a rules array. final is "direct" or anything else, which means proxy.
     * domainStrategy is limited to AsIs, IPIfNonMatch or IPOnDemand, and any other value becomes
     * IPIfNonMatch. dns is optional.
     */
    public static Policy compile(String json) { if (json == null || json.trim().isEmpty() || json.length() > MAX_OVERLAY_CHARS) return defaultPolicy(); try {
        JSONObject root = new JSONObject(json); JSONArray raw = root.optJSONArray("rules"); if (raw == null || raw.length() > MAX_RULES) return defaultPolicy();
        String fallback = "direct".equals(root.optString("final")) ? "direct" : "proxy"; String strategy = root.optString("domainStrategy", "IPIfNonMatch"); if (!"AsIs".equals(strategy) && !"IPIfNonMatch".equals(strategy) && !"IPOnDemand".equals(strategy)) strategy = "IPIfNonMatch";
        JSONArray rules = new JSONArray(); JSONArray direct = new JSONArray(); int entries = 0, regex = 0;
        // Each source rule must name direct, proxy or block, or it is dropped. One source rule can
        // yield two compiled rules, one for domain matchers and one for IP matchers, both with the
        // same outbound.
        for (int i = 0; i < raw.length(); i++) { JSONObject r = raw.optJSONObject(i); if (r == null) continue; String outbound = r.optString("outbound", ""); if (!"direct".equals(outbound) && !"proxy".equals(outbound) && !"block".equals(outbound)) continue;
            // domain entries become full: matches. domain_suffix entries lose their leading and
            // trailing dots, e.g. "..example.org." becomes "domain:example.org". Both are
            // lower-cased, while keywords are kept as given.
            JSONArray domain = new JSONArray(); for (String d : boundedStrings(r.optJSONArray("domain"), 253)) if (isSafeDomain(d)) domain.put("full:" + d.toLowerCase(Locale.ROOT));
            for (String d : boundedStrings(r.optJSONArray("domain_suffix"), 253)) { String v = d.replaceAll("^\\.+|\\.+$", "").toLowerCase(Locale.ROOT); if (isSafeDomain(v)) domain.put("domain:" + v); }
            for (String k : boundedStrings(r.optJSONArray("domain_keyword"), 128)) domain.put("keyword:" + k);
            // The regex count runs across all rules. Patterns beyond 64 are dropped silently, and
            // invalid patterns are skipped.
            for (String p : boundedStrings(r.optJSONArray("domain_regex"), 256)) if (regex < MAX_REGEX_RULES && isValidRegex(p)) { domain.put("regexp:" + p); regex++; }
            // Going over MAX_ENTRIES discards the whole overlay, not just this rule. Direct domain
            // matchers are also collected for the builder's domestic DNS entry.
            if (domain.length() > 0) { entries += domain.length(); if (entries > MAX_ENTRIES) return defaultPolicy(); rules.put(new JSONObject().put("type", "field").put("domain", domain).put("outboundTag", outbound)); if ("direct".equals(outbound)) for (int j = 0; j < domain.length(); j++) direct.put(domain.getString(j)); }
            JSONArray ip = new JSONArray(); for (String v : boundedStrings(r.optJSONArray("ip_cidr"), 64)) if (isValidCidrOrIp(v)) ip.put(v); if (ip.length() > 0) { entries += ip.length(); if (entries > MAX_ENTRIES) return defaultPolicy(); rules.put(new JSONObject().put("type", "field").put("ip", ip).put("outboundTag", outbound)); } }
        return new Policy(rules, fallback, strategy, direct, compileDns(root.optJSONObject("dns")), raw.length(), entries);
    } catch (Exception ignored) { return defaultPolicy(); } }
    /**
     * Keeps at most 128 valid host mappings. Invalid names or IPs are skipped without counting
     * toward the limit. Keys get the "domain:" prefix and are lower-cased.
     */
    private static DnsPolicy compileDns(JSONObject d) { if (d == null) d = new JSONObject(); DnsEndpoint remote = compileDnsEndpoint(d.optJSONObject("remote"), "1.1.1.1"); DnsEndpoint domestic = compileDnsEndpoint(d.optJSONObject("domestic"), "8.8.8.8"); JSONObject hosts = new JSONObject(); JSONObject rawHosts = d.optJSONObject("hosts"); if (rawHosts != null) { Iterator<String> it = rawHosts.keys(); int count = 0; while (it.hasNext() && count < 128) { String host = it.next(), canonical = host.toLowerCase(Locale.ROOT), ip = rawHosts.optString(host, ""); if (isSafeDomain(canonical) && isValidIp(ip)) { try { hosts.put("domain:" + canonical, ip); } catch (Exception ignored) {} count++; } } } return new DnsPolicy(remote, domestic, hosts); }
    private static DnsEndpoint compileDnsEndpoint(JSONObject e, String fallbackIp) { if (e == null) e = new JSONObject(); String ip = e.optString("ip", ""); if (isValidIp(ip)) fallbackIp = ip; if ("DoH".equals(e.optString("type"))) { String domain = e.optString("domain", ""); try { URI u = URI.create(domain); if (domain.length() <= 512 && "https".equalsIgnoreCase(u.getScheme()) && isSafeDomain(u.getHost())) return new DnsEndpoint(domain, fallbackIp); } catch (Exception ignored) {} } return new DnsEndpoint(fallbackIp, fallbackIp); }
    /**
     * No rules, proxy as the final outbound and IPIfNonMatch, with the same DNS defaults
     * compileDns uses when no valid ip is given.
     */
    private static Policy defaultPolicy() { return new Policy(new JSONArray(), "proxy", "IPIfNonMatch", new JSONArray(), new DnsPolicy(new DnsEndpoint("1.1.1.1", "1.1.1.1"), new DnsEndpoint("8.8.8.8", "8.8.8.8"), new JSONObject()), 0, 0); }
    /**
     * Allows only letters, digits, dots, underscores and hyphens, up to 253 characters.
     */
    private static boolean isSafeDomain(String d) { return d != null && !d.isEmpty() && d.length() <= 253 && d.matches("[A-Za-z0-9._-]+"); }
    private static boolean isValidCidrOrIp(String v) { String[] p = v.split("/", -1); if (p.length != 1 && p.length != 2 || !isValidIp(p[0])) return false; if (p.length == 1) return true; try { int prefix = Integer.parseInt(p[1]); return p[0].contains(":") ? prefix >= 0 && prefix <= 128 : prefix >= 0 && prefix <= 32; } catch (NumberFormatException ignored) { return false; } }
    /**
     * Requires a dotted quad of decimal octets, or a colon and only hex digits, dots and colons,
     * before InetAddress parses the value, so it is never looked up as a host name.
     */
    private static boolean isValidIp(String ip) { if (ip == null || ip.isEmpty() || !(ip.contains(":") ? ip.matches("[0-9A-Fa-f:.]+") : ip.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)"))) return false; try { return InetAddress.getByName(ip).getHostAddress() != null; } catch (Exception ignored) { return false; } }
    private static boolean isValidRegex(String p) { try { Pattern.compile(p); return true; } catch (PatternSyntaxException ignored) { return false; } }
    /**
     * Compiles the overlay again and returns only the remote DNS IP, the same address build puts
     * in the tun inbound's dns list.
     */
    public static List<String> systemDnsServerIps(String routingJson) { ArrayList<String> out = new ArrayList<>(); out.add(compile(routingJson).dns.remote.ip); return out; }
    /**
     * sourceRuleCount counts raw rules, skipped ones included, while rules.length() counts the
     * compiled rules, so the two can differ either way.
     */
    public static final class Policy { final JSONArray rules; final String finalOutbound, domainStrategy; final JSONArray directDomains; final DnsPolicy dns; final int sourceRuleCount, entryCount; public Policy(JSONArray rules, String finalOutbound, String domainStrategy, JSONArray directDomains, DnsPolicy dns, int sourceRuleCount, int entryCount) { this.rules = rules; this.finalOutbound = finalOutbound; this.domainStrategy = domainStrategy; this.directDomains = directDomains; this.dns = dns; this.sourceRuleCount = sourceRuleCount; this.entryCount = entryCount; } public String summary() { return "rules=" + sourceRuleCount + "/" + rules.length() + ",entries=" + entryCount + ",final=" + finalOutbound + ",strategy=" + domainStrategy + ",dns=" + dns.remote.ip + "/" + dns.domestic.ip; } }
    public static final class DnsPolicy { final DnsEndpoint remote, domestic; final JSONObject hosts; public DnsPolicy(DnsEndpoint remote, DnsEndpoint domestic, JSONObject hosts) { this.remote = remote; this.domestic = domestic; this.hosts = hosts; } }
    /**
     * routeCidr makes the endpoint IP a single-host prefix: /128 when it contains a colon,
     * otherwise /32.
     */
    public static final class DnsEndpoint { final String address, ip; public DnsEndpoint(String address, String ip) { this.address = address; this.ip = ip; } public String routeCidr() { return ip.contains(":") ? ip + "/128" : ip + "/32"; } }
}
