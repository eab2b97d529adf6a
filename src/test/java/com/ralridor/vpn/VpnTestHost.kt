package com.ralridor.vpn

import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import java.io.Closeable
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.security.KeyStore
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import kotlin.concurrent.thread
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.util.ReflectionHelpers

/** The host's tunnel: records what the service asks the Builder for and hands out a descriptor. */
@Implements(VpnService.Builder::class)
class TunBuilderShadow {
  @RealObject private lateinit var builder: VpnService.Builder

  @Implementation protected fun addAddress(address: InetAddress, prefix: Int) = record("address ${address.hostAddress}/$prefix")
  @Implementation protected fun addRoute(address: InetAddress, prefix: Int) = record("route ${address.hostAddress}/$prefix")
  @Implementation protected fun addDnsServer(address: InetAddress) = record("dns ${address.hostAddress}")
  @Implementation protected fun addDisallowedApplication(app: String) = record("disallowed $app")
  // A number only: the host's own descriptors need JDK internals.
  @Implementation protected fun establish(): ParcelFileDescriptor = object : ParcelFileDescriptor(null as ParcelFileDescriptor?) {
    override fun getFd() = 100
    override fun close() = Unit
  }

  private fun record(entry: String): VpnService.Builder = builder.also { asked += entry }

  companion object { val asked = CopyOnWriteArrayList<String>() }
}

/** The host's protect: counts each socket the engine asks to keep out of the tunnel. */
@Implements(VpnService::class)
class ProtectShadow : ShadowVpnService() {
  @Implementation protected fun protect(socket: Int): Boolean = protectCalls.incrementAndGet() > 0

  companion object { val protectCalls = AtomicInteger() }
}

/** Plays Android: starts the service from each intent the app sent, destroys it once it stopped itself. */
object ServiceHost {
  private var service: ServiceController<RalriDorVpnService>? = null

  fun deliver() {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    while (true) {
      val intent = app.nextStartedService ?: break
      val controller = service ?: Robolectric.buildService(RalriDorVpnService::class.java, intent).create().also { service = it }
      controller.get().onStartCommand(intent, 0, 1)
    }
    service?.takeIf { shadowOf(it.get()).isStoppedBySelf }?.let {
      it.destroy()
      service = null
      // The worker runs what was already queued before it ends.
      ReflectionHelpers.getField<Thread>(it.get(), "workerThread").join(10_000)
    }
  }

  /** Delivers intents and runs the main looper until the condition holds. */
  fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 30_000
    while (!condition()) {
      check(System.currentTimeMillis() < deadline)
      deliver()
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(10)
    }
  }

  /** Runs what the service's worker has due. */
  fun idleWorker() = ShadowLooper.getAllLoopers().filter { it.thread.run { name == "RalriDorVpnWorker" && isAlive } }.forEach { shadowOf(it).idle() }

  fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

  fun settle(block: (RecordingPromise) -> Unit): RecordingPromise = RecordingPromise().also(block).also { p -> waitFor { p.settled } }
}

/** HTTPS on 127.0.0.1:443 for the probe's targets; its certificate becomes the default trust. */
class ProbeTarget(status: Int = 204) : Closeable {
  private val previous = SSLContext.getDefault()
  private val server: ServerSocket

  init {
    val pass = "probepass".toCharArray()
    val keys = KeyStore.getInstance("PKCS12").apply { ProbeTarget::class.java.getResourceAsStream("probe-server.p12").use { load(it, pass) } }
    val context = SSLContext.getInstance("TLS")
    context.init(KeyManagerFactory.getInstance("SunX509").apply { init(keys, pass) }.keyManagers,
      TrustManagerFactory.getInstance("PKIX").apply { init(keys) }.trustManagers, null)
    SSLContext.setDefault(context)
    server = context.serverSocketFactory.createServerSocket()
    server.reuseAddress = true
    server.bind(InetSocketAddress("127.0.0.1", 443))
    thread(isDaemon = true) {
      while (true) {
        val socket = try { server.accept() } catch (_: IOException) { break }
        thread(isDaemon = true) {
          runCatching {
            socket.use {
              it.getInputStream().bufferedReader().run { while (!readLine().isNullOrEmpty()) Unit }
              it.getOutputStream().write("HTTP/1.1 $status X\r\nConnection: close\r\n\r\n".toByteArray())
            }
          }
        }
      }
    }
  }

  override fun close() {
    server.close()
    SSLContext.setDefault(previous)
  }

  companion object {
    /** Routing rules pointing the probe's targets at this machine. */
    const val HOSTS = """{"rules":[],"dns":{"hosts":{"www.gstatic.com":"127.0.0.1","cp.cloudflare.com":"127.0.0.1"}}}"""
  }
}
