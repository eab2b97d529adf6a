/*
 * Checks that XrayConfigBuilder turns a parsed vless link into Xray JSON. The first test checks
 * that the outbound's streamSettings follow the link's security and type parameters. The second
 * checks that routing, inbounds and DNS reflect a routing overlay and a control endpoint. Both
 * tests parse links through RalriDorVpnService.Vless.parse and read the built string back with
 * org.json. The second test sets the shared static hostResolver and clears it in finally, so tests
 * run later in the same JVM see no stubbed lookup.
 */
package com.ralridor.vpn

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XrayConfigBuilderTest {
  /**
   * The host is mixed-case, yet the DNS test expects the pinned key example.com, so the host
   * reaches the resolver lowercased.
   */
  private fun server(query: String) = RalriDorVpnService.Vless.parse("vless://id@Example.com:443?$query")
  /**
   * Reads the streamSettings of the first outbound in the built config.
   */
  private fun stream(query: String) =
    JSONObject(XrayConfigBuilder.build(server(query))).getJSONArray("outbounds").getJSONObject(0).getJSONObject("streamSettings")

  @Test
  fun streamSettingsFollowTheTransport() {
    // An spx of a lone slash yields no spiderX, and with no fp the REALITY fingerprint falls back
    // to chrome.
    val reality = stream("security=reality&type=tcp&spx=%2F").getJSONObject("realitySettings")
    assertEquals("chrome", reality.getString("fingerprint"))
    assertFalse(reality.has("spiderX"))
    // An empty fp leaves tlsSettings without any fingerprint, unlike the REALITY default above.
    assertFalse(stream("security=tls&type=tcp&fp=").getJSONObject("tlsSettings").has("fingerprint"))
    // ws with no path gets the path "/" and carries host as a Host header; comparing whole strings
    // also pins the key order.
    assertEquals("""{"path":"\/","headers":{"Host":"cdn.example"}}""", stream("security=tls&type=ws&host=cdn.example").getString("wsSettings"))
    // For grpc, the path %2Fgrpc becomes the serviceName grpc, without its slash.
    assertEquals("grpc", stream("security=tls&type=grpc&path=%2Fgrpc").getJSONObject("grpcSettings").getString("serviceName"))
    // splithttp is written out as the network xhttp; mode passes through, and the URL-decoded
    // extra is embedded as a JSON object, not a string.
    val xhttp = stream("security=tls&type=splithttp&mode=auto&extra=%7B%22a%22%3A1%7D")
    assertEquals("xhttp", xhttp.getString("network"))
    assertEquals("""{"path":"\/","mode":"auto","extra":{"a":1}}""", xhttp.getJSONObject("xhttpSettings").toString())
    // A tls link with no type cannot be handled, and building a link with no security throws
    // IllegalArgumentException.
    assertFalse(XrayConfigBuilder.canHandle(server("security=tls")))
    assertThrows(IllegalArgumentException::class.java) { XrayConfigBuilder.build(server("type=tcp")) }
  }

  @Test
  fun controlRuleComesFirstAndDnsPinsTheServer() {
    // Resolves only example.com, to a fixed address that the DNS section must pin; any other name
    // gives null.
    XrayConfigBuilder.hostResolver = XrayConfigBuilder.HostResolver { if (it == "example.com") "10.1.2.3" else null }
    try {
      val overlay = """{"rules":[{"domain_suffix":["bank.example"],"outbound":"direct"}],"dns":{"hosts":{"api.example":"10.0.0.9"}}}"""
      // The endpoint's port 1080 and its credentials u and p feed the second inbound's accounts.
      val config = JSONObject(XrayConfigBuilder.build(server("security=tls&type=tcp"), true, false, overlay, ControlTrafficProbe.Endpoint(1080, "u", "p")))
      val rules = config.getJSONObject("routing").getJSONArray("rules")
      // Traffic from control-in must reach the proxy before any overlay rule can send it direct.
      assertEquals("""{"type":"field","inboundTag":["control-in"],"outboundTag":"proxy"}""", rules.getString(0))
      // The last rule sends all tcp and udp traffic to the proxy, and no rule mentions block.
      assertEquals("""{"type":"field","network":"tcp,udp","outboundTag":"proxy"}""", rules.getJSONObject(rules.length() - 1).toString())
      assertFalse(rules.toString().contains("block"))
      assertEquals("""{"user":"u","pass":"p"}""", config.getJSONArray("inbounds").getJSONObject(1).getJSONObject("settings").getJSONArray("accounts").getString(0))
      val dns = config.getJSONObject("dns")
      // The overlay's hosts and the pinned server address merge under domain: keys.
      assertEquals("""{"domain:api.example":"10.0.0.9","domain:example.com":"10.1.2.3"}""", dns.getString("hosts"))
      assertEquals("""[{"address":"8.8.8.8","domains":["domain:bank.example"],"skipFallback":true},{"address":"1.1.1.1"}]""", dns.getString("servers"))
    } finally {
      XrayConfigBuilder.hostResolver = null
    }
  }
}
