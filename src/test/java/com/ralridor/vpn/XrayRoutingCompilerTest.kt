/*
 * Checks XrayRoutingCompiler.compile against overlays that are malformed or oversized, and against
 * rules and DNS entries that mix valid and invalid values. summary() condenses a compiled policy
 * into one line, so a single string comparison covers rule counts, entries, final outbound, domain
 * strategy and the DNS pair.
 */
package com.ralridor.vpn

import org.junit.Assert.assertEquals
import org.junit.Test

class XrayRoutingCompilerTest {
  @Test
  fun overlaysPastTheLimitsFallBackToTheDefaultPolicy() {
    val ips = (0 until 20_000).joinToString(",") { "\"10.${it / 65536}.${it / 256 % 256}.${it % 256}\"" }
    // Each overlay must yield the default policy: broken JSON, a final with no rules, 4097 rules,
    // a document over 512 KiB, and 20,001 ip entries. Since the valid second rule is lost too,
    // exceeding any limit drops the whole overlay, not just the excess.
    for (overlay in listOf(
      "{", """{"final":"direct"}""", """{"rules":[${"{},".repeat(4096)}{}]}""",
      """{"rules":[],"pad":"${"a".repeat(512 * 1024)}"}""",
      """{"rules":[{"ip_cidr":[$ips],"outbound":"direct"},{"ip_cidr":["10.9.9.9"],"outbound":"direct"}]}""",
    )) assertEquals("rules=0/0,entries=0,final=proxy,strategy=IPIfNonMatch,dns=1.1.1.1/8.8.8.8", XrayRoutingCompiler.compile(overlay).summary())
  }

  @Test
  fun rulesAndDnsEntriesKeepOnlyValidValues() {
    // 65 regexes, r0 to r64.
    val regexes = (0..64).joinToString(",") { "\"r$it\"" }
    val policy = XrayRoutingCompiler.compile("""{"rules":[
      {"domain":["Bank.Example","bad domain"],"domain_suffix":[".x.org."],"domain_keyword":["k"],"domain_regex":["("],"ip_cidr":["10.0.0.0/8","10.0.0.0/33","nope"],"outbound":"direct"},
      {"domain":["a.b"],"outbound":"elsewhere"},{"domain_regex":[$regexes],"outbound":"block"}],
      "final":"direct","domainStrategy":"Bogus",
      "dns":{"remote":{"type":"DoH","domain":"https://dns.example/q","ip":"9.9.9.9"},"domestic":{"ip":"not-ip"},"hosts":{"ok.example":"10.0.0.1","bad host":"10.0.0.2","x.example":"nope","short.example":"10.1"}}}""")
    // Domains are lowercased and prefixed with full:, domain: or keyword:, and suffix dots are
    // trimmed. A spaced domain, the unbalanced regex, the /33 prefix and nope are dropped, and the
    // ip values get a rule of their own.
    assertEquals("""[{"type":"field","domain":["full:bank.example","domain:x.org","keyword:k"],"outboundTag":"direct"},{"type":"field","ip":["10.0.0.0\/8"],"outboundTag":"direct"}""",
      policy.rules.toString().substringBefore(""",{"type":"field","domain":["regexp:"""))
    assertEquals("""["full:bank.example","domain:x.org","keyword:k"]""", policy.directDomains.toString())
    assertEquals("rules=3/3,entries=68,final=direct,strategy=IPIfNonMatch,dns=9.9.9.9/8.8.8.8", policy.summary())
    // A DoH remote keeps its URL as the address, even though the summary shows its ip.
    assertEquals("https://dns.example/q", policy.dns.remote.address)
    // Only ok.example survives: a space in the name, a non-address value, or the short 10.1 each
    // drops its entry.
    assertEquals("""{"domain:ok.example":"10.0.0.1"}""", policy.dns.hosts.toString())
    assertEquals(listOf("9.9.9.9"), XrayRoutingCompiler.systemDnsServerIps("""{"rules":[],"dns":{"remote":{"ip":"9.9.9.9"}}}"""))
  }
}
