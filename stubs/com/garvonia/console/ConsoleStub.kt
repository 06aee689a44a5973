// Stand-in for the GarvoNia console server (the real one is outside code), used by the tests and the
// start command: a small HTTPS + WebSocket server on MockWebServer that keeps device, binding and
// payment state and checks the app's MD5 signatures. Data files: stubs/devices.json, stubs/rules.json.
package com.garvonia.console

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.net.InetAddress
import java.net.URI
import java.net.URLDecoder
import java.security.KeyStore
import java.security.MessageDigest
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

class ConsoleStub(val port: Int = DEFAULT_PORT) : java.io.Closeable {

    class Device(val callbackId: String, val secret: String, val name: String, channels: List<String>) {
        @Volatile var channels: List<String> = channels.toList()
        @Volatile var boundDeviceId: String? = null
        @Volatile var boundDeviceName: String = ""
        @Volatile var configVersion: String = nextConfigVersion()
        @Volatile var lastHeartbeatAt: Long = 0
        @Volatile var lastConnType: String = ""
    }

    data class Payment(val callbackId: String, val channel: String, val price: String, val idemKey: String, val deviceId: String)

    val baseUrl: String = "https://localhost:$port"

    private val deviceMap = ConcurrentHashMap<String, Device>()
    val devices: Map<String, Device> get() = deviceMap

    private val paymentsByKey = LinkedHashMap<String, Payment>()
    val payments: List<Payment> get() = synchronized(paymentsByKey) { paymentsByKey.values.toList() }

    @Volatile var rulesJson: String = readDataFile("rules.json")
    @Volatile var updateVersionName: String = "1.1.0"
    @Volatile var updateVersionCode: Long = 2
    @Volatile var apkBytes: ByteArray = defaultApk()

    private val publishedAt = Instant.now().toString()
    private var server: MockWebServer? = null

    init {
        val arr = JSONArray(readDataFile("devices.json"))
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            addDevice(o.getString("callback_id"), o.getString("secret"), o.optString("name"), strings(o.optJSONArray("channels")))
        }
    }

    fun addDevice(callbackId: String, secret: String, name: String, channels: List<String>): Device =
        Device(callbackId, secret, name, channels).also { deviceMap[callbackId] = it }

    fun setChannels(callbackId: String, channels: List<String>) {
        val d = deviceMap[callbackId] ?: throw IllegalArgumentException("unknown device $callbackId")
        synchronized(d) {
            d.channels = channels.toList()
            d.configVersion = nextConfigVersion()
        }
    }

    fun bindJson(callbackId: String): String {
        val d = deviceMap[callbackId] ?: throw IllegalArgumentException("unknown device $callbackId")
        return JSONObject()
            .put("v", 1)
            .put("name", d.name)
            .put("base_url", baseUrl)
            .put("push_url", "$baseUrl/app/push/${d.callbackId}")
            .put("heartbeat_url", "$baseUrl/app/heartbeat")
            .put("heartbeat_ws_url", "wss://localhost:$port/app/heartbeat/ws")
            .put("callback_id", d.callbackId)
            .put("secret", d.secret)
            .put("channels", JSONArray(d.channels))
            .toString()
    }

    fun start(): ConsoleStub {
        val ks = System.getProperty("stub.keystore")
            ?: throw IllegalStateException("system property stub.keystore (PKCS12, alias stub, password changeit) is not set")
        val pass = "changeit".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12").apply { FileInputStream(ks).use { load(it, pass) } }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, pass) }
        val ssl = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        val s = MockWebServer()
        s.useHttps(ssl.socketFactory, false)
        s.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                try { route(request) } catch (e: Exception) { json(500, JSONObject().put("error", "internal: ${e.message}")) }
        }
        s.start(InetAddress.getByName("localhost"), port)
        server = s
        for (id in deviceMap.keys.sorted()) println("bind ${id}: ${bindJson(id)}")
        return this
    }

    override fun close() {
        server?.shutdown()
        server = null
    }

    // ---- routing ----

    private fun route(r: RecordedRequest): MockResponse {
        val path = (r.path ?: "/").substringBefore('?')
        val post = r.method == "POST"
        val get = r.method == "GET"
        return when {
            post && path == "/app/bind" -> bind(body(r), unbind = false)
            post && path == "/app/unbind" -> bind(body(r), unbind = true)
            post && path.startsWith("/app/push/") -> push(path.removePrefix("/app/push/"), body(r))
            post && path == "/app/heartbeat" -> httpHeartbeat(body(r))
            get && path == "/app/heartbeat/ws" -> MockResponse().withWebSocketUpgrade(WsListener())
            get && path == "/api/v1/public/app-match-rules" -> MockResponse().setResponseCode(200)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(rulesJson)
            get && path == "/update.json" -> json(200, updateManifest())
            get && path.startsWith("/apk/") -> apk(path.removePrefix("/apk/"))
            get && path.startsWith("/mirror/") -> mirror(path.removePrefix("/mirror/"))
            else -> json(404, JSONObject().put("error", "not_found"))
        }
    }

    private fun body(r: RecordedRequest): JSONObject? = runCatching { JSONObject(r.body.readUtf8()) }.getOrNull()

    // ---- bind / unbind ----

    private fun bind(o: JSONObject?, unbind: Boolean): MockResponse {
        fun err(code: Int, e: String, d: Device? = null) =
            json(code, JSONObject().put("error", e).put("bound_device_name", d?.boundDeviceName ?: ""))
        val cid = o?.optString("callback_id")?.trim().orEmpty()
        if (o == null || cid.isEmpty()) return err(400, "invalid_request")
        val d = deviceMap[cid] ?: return err(404, "not_found")
        val nonce = o.optString("nonce")
        val sign = o.optString("sign")
        val deviceId = o.optString("device_id").trim()
        val t = timestamp(o, "")
        if (t == null || nonce.isEmpty() || sign.isEmpty() || deviceId.isEmpty()) return err(400, "invalid_request", d)
        if (!fresh(t) || !signOk(sign, "$cid$t$nonce$deviceId${d.secret}")) return err(401, "bad_sign", d)
        synchronized(d) {
            val bound = d.boundDeviceId
            if (bound != null && bound != deviceId) return err(409, "bound_elsewhere", d)
            if (unbind) {
                d.boundDeviceId = null
                d.boundDeviceName = ""
            } else {
                d.boundDeviceId = deviceId
                d.boundDeviceName = o.optString("device_name").trim()
            }
        }
        return json(200, JSONObject().put("", true))
    }

    // ---- push ----

    private fun push(cid: String, o: JSONObject?): MockResponse {
        fun err(code: Int, e: String) = json(code, JSONObject().put("code", code).put("error", e))
        val d = deviceMap[cid] ?: return err(404, "unknown_callback")
        if (o == null) return err(400, "invalid_request")
        val t = timestamp(o, "")
        val channel = o.optString("channel").trim()
        val price = o.optString("price").trim()
        val nonce = o.optString("nonce")
        val sign = o.optString("sign")
        val idem = o.optString("idem_key").trim()
        val deviceId = o.optString("device_id").trim()
        if (t == null || channel.isEmpty() || price.isEmpty() || nonce.isEmpty() || idem.isEmpty()) return err(400, "invalid_request")
        if (!signOk(sign, "$cid$t$channel$price$nonce${d.secret}")) return err(401, "bad_sign")
        if (!fresh(t)) return err(400, "timestamp expired")
        if (deviceId.isEmpty() || d.boundDeviceId != deviceId) return err(409, "bound_elsewhere")
        if (channel !in d.channels) return err(400, "channel not enabled: $channel")
        synchronized(paymentsByKey) {
            paymentsByKey.getOrPut("$cid\n$idem") { Payment(cid, channel, price, idem, deviceId) }
        }
        return json(200, JSONObject().put("code", 0))
    }

    // ---- heartbeat (HTTP and WebSocket share the checks) ----

    /** Outcome of a heartbeat check: error == null means ok (config set when config_ver differs). */
    private class Beat(val httpCode: Int, val error: String?, val config: JSONObject?)

    private fun beat(o: JSONObject?, tsKey: String, connDefault: String): Beat {
        val cid = o?.optString("callback_id")?.trim().orEmpty()
        if (o == null || cid.isEmpty()) return Beat(400, "invalid_request", null)
        val d = deviceMap[cid] ?: return Beat(404, "unknown_callback", null)
        val t = timestamp(o, tsKey)
        val nonce = o.optString("nonce")
        val sign = o.optString("sign")
        if (t == null || nonce.isEmpty()) return Beat(400, "invalid_request", null)
        if (!signOk(sign, "$cid$t$nonce${d.secret}")) return Beat(401, "bad_sign", null)
        if (!fresh(t)) return Beat(400, "timestamp expired", null)
        val deviceId = o.optString("device_id").trim()
        if (deviceId.isEmpty() || d.boundDeviceId != deviceId) return Beat(409, "bound_elsewhere", null)
        d.lastHeartbeatAt = System.currentTimeMillis()
        d.lastConnType = o.optString("conn_type").trim().ifEmpty { connDefault }
        val cfg = synchronized(d) {
            if (o.optString("config_ver") != d.configVersion) runtimeConfig(d) else null
        }
        return Beat(200, null, cfg)
    }

    private fun runtimeConfig(d: Device): JSONObject = JSONObject()
        .put("version", d.configVersion)
        .put("channels", JSONArray(d.channels))
        .put("notify_channels", JSONArray())

    private fun httpHeartbeat(o: JSONObject?): MockResponse {
        val b = beat(o, "", "http")
        if (b.error != null) return json(b.httpCode, JSONObject().put("error", b.error))
        val out = JSONObject().put("", true)
        if (b.config != null) out.put("config", b.config)
        return json(200, out)
    }

    private inner class WsListener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {}
        override fun onMessage(webSocket: WebSocket, text: String) {
            val o = runCatching { JSONObject(text) }.getOrNull()
            val b = if (o != null && o.optString("type") != "ping") Beat(400, "invalid_request", null) else beat(o, "t", "ws")
            val out = if (b.error != null) {
                JSONObject().put("ok", false).put("error", b.error)
            } else {
                JSONObject().put("ok", true).also { if (b.config != null) it.put("config", b.config) }
            }
            webSocket.send(out.toString())
        }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }
    }

    // ---- update ----

    private fun apkName() = "garvonia-$updateVersionName.apk"

    private fun updateManifest(): JSONObject {
        val bytes = apkBytes
        val name = apkName()
        return JSONObject()
            .put("version_code", updateVersionCode)
            .put("version_name", updateVersionName)
            .put("min_sdk", 26)
            .put("notes", "Stand-in console build $updateVersionName")
            .put("force", false)
            .put("published_at", publishedAt)
            .put(
                "apk", JSONObject()
                    .put("name", name)
                    .put("size", bytes.size.toLong())
                    .put("sha256", hex(MessageDigest.getInstance("SHA-256").digest(bytes)))
                    .put("url", "$baseUrl/apk/$name")
            )
            .put("mirrors", JSONArray().put("$baseUrl/mirror/"))
    }

    private fun apk(name: String): MockResponse {
        if (name != apkName()) return json(404, JSONObject().put("error", "not_found"))
        return MockResponse().setResponseCode(200)
            .setHeader("Content-Type", "application/vnd.android.package-archive")
            .setBody(Buffer().write(apkBytes))
    }

    /** /mirror/<full url of this server's /apk/<name>>; tolerates percent-encoding and collapsed slashes. */
    private fun mirror(rest: String): MockResponse {
        val notFound = json(404, JSONObject().put("error", "not_found"))
        var url = runCatching { URLDecoder.decode(rest, "UTF-8") }.getOrDefault(rest)
        url = url.replaceFirst(Regex("^(https?):/+"), "$1://")
        val uri = runCatching { URI(url) }.getOrNull() ?: return notFound
        val hostOk = uri.host in setOf("localhost", "127.0.0.1") && uri.port == port
        val p = uri.path ?: return notFound
        if (uri.scheme != "https" || !hostOk || !p.startsWith("/apk/")) return notFound
        return apk(p.removePrefix("/apk/"))
    }

    // ---- helpers ----

    private fun timestamp(o: JSONObject, key: String): Long? {
        if (!o.has(key)) return null
        val v = o.optLong(key, Long.MIN_VALUE)
        return if (v == Long.MIN_VALUE) null else v
    }

    private fun fresh(t: Long): Boolean = Math.abs(System.currentTimeMillis() / 1000 - t) <= MAX_SKEW_SECONDS

    private fun signOk(sign: String, raw: String): Boolean {
        val expected = hex(MessageDigest.getInstance("MD5").digest(raw.toByteArray(Charsets.UTF_8)))
        return MessageDigest.isEqual(expected.toByteArray(), sign.toByteArray())
    }

    private fun json(code: Int, o: JSONObject): MockResponse = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(o.toString())

    companion object {
        const val DEFAULT_PORT = 18443
        private const val MAX_SKEW_SECONDS = 300L
        private val configSeq = AtomicLong(0)

        private fun nextConfigVersion(): String =
            "cfg-${configSeq.incrementAndGet()}-${java.lang.Long.toHexString(System.nanoTime() and 0xffffff)}"

        private fun hex(b: ByteArray): String = b.joinToString("") { "%02x".format(it) }

        private fun strings(arr: JSONArray?): List<String> =
            if (arr == null) emptyList() else (0 until arr.length()).map { arr.optString(it).trim() }.filter { it.isNotEmpty() }

        private fun readDataFile(name: String): String {
            val f = File("stubs", name)
            check(f.isFile) { "stand-in data file not found: ${f.absolutePath} (run from the project directory)" }
            return f.readText(Charsets.UTF_8)
        }

        private fun defaultApk(): ByteArray {
            val out = ByteArrayOutputStream()
            ZipOutputStream(out).use { zip ->
                zip.putNextEntry(ZipEntry("README.txt"))
                zip.write("Stand-in package served by the GarvoNia console stand-in (ConsoleStub); not a real APK.\n".toByteArray())
                zip.closeEntry()
            }
            return out.toByteArray()
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val stub = ConsoleStub(args.firstOrNull()?.toIntOrNull() ?: DEFAULT_PORT).start()
            println("console stand-in listening on ${stub.baseUrl}")
            Runtime.getRuntime().addShutdownHook(Thread { stub.close() })
            CountDownLatch(1).await()
        }
    }
}
