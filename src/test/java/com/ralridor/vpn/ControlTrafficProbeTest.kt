/*
 * Starts an Engine from an XrayConfigBuilder config that includes a control endpoint, then runs
 * ControlTrafficProbe through it and checks the error text it builds for each target. Each entry
 * reads as the host, an optional stage in brackets, the cause, and a trailing semicolon. A second
 * test checks VpnTunnelPolicy's HTTP status-line parser and how it strips URIs, UUIDs and JSON
 * bodies from error text.
 */
package com.ralridor.vpn

import io.nekohasekai.locknetengine.Engine
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

/** The probe through the engine's control inbound to targets on this machine, and its text rules. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class ControlTrafficProbeTest {
  @Test
  fun eachTargetsFailureIsReportedWithItsStage() {
    val endpoint = ControlTrafficProbe.newEndpoint()
    val server = RalriDorVpnService.Vless.parse(VpnServiceTest.URI)
    val engine = Engine(XrayConfigBuilder.build(server, false, true, ProbeTarget.HOSTS, endpoint), -1, { true }, { true })
    try {
      // Same port and user but a different password, so both targets fail at the socks stage with
      // auth failed.
      val wrongPassword = ControlTrafficProbe.run(ControlTrafficProbe.Endpoint(endpoint.port, endpoint.user, "wrong"))
      assertEquals("www.gstatic.com [socks]: IOException: socks: auth failed; cp.cloudflare.com [socks]: IOException: socks: auth failed;", wrongPassword.error)
      // While this target is open and answering 503, both targets report the status with no stage.
      ProbeTarget(503).use {
        assertEquals("www.gstatic.com: http 503; cp.cloudflare.com: http 503;", ControlTrafficProbe.run(endpoint).error)
      }
    } finally {
      // Closing in finally stops the engine even when an assertion fails.
      engine.close()
    }
  }

  @Test
  fun statusLinesParseStrictlyAndErrorsAreRedacted() {
    assertEquals(204, VpnTunnelPolicy.parseHttpStatus(" HTTP/1.1 204 No Content"))
    // Null, a double space, a non-HTTP line and a non-numeric code all give -1.
    for (line in listOf(null, "HTTP/1.1  204", "SSH-2.0-x 204", "HTTP/1.1 abc")) assertEquals(-1, VpnTunnelPolicy.parseHttpStatus(line))
    val leak = IOException("vless://id@host:1?x=1 11111111-2222-3333-4444-555555555555 {\"a\":\n1}")
    // The URI keeps only its scheme, the UUID becomes <uuid>, and the braced body becomes {...}
    // even across a newline.
    assertEquals("IOException: vless://<redacted> <uuid> {...}", VpnTunnelPolicy.sanitizeError(leak))
    // 300 characters are cut to 200.
    assertEquals(200, VpnTunnelPolicy.sanitizeText("x".repeat(300)).length)
  }
}
