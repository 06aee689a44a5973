/*
 * Downloads an update APK into a cache subfolder and tries each candidate URL in order until one
 * succeeds. download first clears stale files and reuses a copy that already verifies, then calls
 * fetch for each URL. fetch streams into a .part file, reports throttled progress, checks it with
 * verify, and only then renames it into place. A failure moves on to the next URL, but
 * cancellation stops the whole attempt.
 */
package com.garvonia.monitor.update

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 负责把选定的 APK 缓存到 cacheDir/updates，依次尝试各下载地址，支持进度回调与 sha256 校验，
 * 成功后返回已校验的本地 APK 文件。
 */
@Singleton
class UpdateDownloader @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Creates the folder on every call, so callers can use the result without checking that it
     * exists.
     */
    fun updatesDir(): File = File(context.cacheDir, "updates").also { it.mkdirs() }

    /**
     * Deletes every file except keepName, including leftover .part files; with null, nothing is
     * kept.
     */
    fun cleanup(keepName: String? = null) {
        updatesDir().listFiles()?.forEach {
            if (it.name != keepName) it.delete()
        }
    }

    /** 下载并校验 APK，返回本地文件；失败抛出 [IllegalStateException] */
    suspend fun download(
        info: UpdateInfo,
        useMirror: Boolean,
        onProgress: (downloaded: Long, total: Long) -> Unit,
    ): File = withContext(Dispatchers.IO) {
        val dest = File(updatesDir(), safeName(info))
        cleanup(keepName = dest.name)
        // An earlier complete download whose size and hash match is returned with no network
        // request.
        if (dest.exists() && verify(dest, info)) return@withContext dest

        // 按优先级依次尝试镜像/直链
        var lastError: Throwable? = null
        for (url in UpdateSources.apkUrls(info, useMirror)) {
            try {
                return@withContext fetch(url, dest, info, onProgress)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                lastError = e
            }
        }
        // Only the last URL's error is reported; with no URLs at all, the message is
        // download_failed and the cause is null.
        throw IllegalStateException(lastError?.message ?: "download_failed", lastError)
    }

    private suspend fun fetch(
        url: String,
        dest: File,
        info: UpdateInfo,
        onProgress: (Long, Long) -> Unit,
    ): File {
        // Writing to a separate .part file means dest never holds a partial or unverified APK.
        val tmp = File(dest.parentFile, "${dest.name}.part")
        tmp.delete()
        val request = Request.Builder().url(url).get().build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) error("http_${response.code}")
            val body = response.body ?: error("empty_body")
            // contentLength is -1 when the server omits it, so the size from update.json is used
            // instead, and that may itself be 0.
            val length = body.contentLength().takeIf { it > 0 } ?: info.apkSize
            var done = 0L
            body.byteStream().use { input ->
                FileOutputStream(tmp).use { output ->
                    val buf = ByteArray(64 * 1024)
                    // Starting at 0 makes the first chunk always report; later reports come at
                    // most every 150 ms.
                    var last = 0L
                    while (true) {
                        coroutineContext.ensureActive()
                        val n = input.read(buf)
                        if (n < 0) break
                        output.write(buf, 0, n)
                        done += n
                        val now = System.currentTimeMillis()
                        if (now - last >= 150) {
                            onProgress(done, length)
                            last = now
                        }
                    }
                }
            }
            // This final report makes sure listeners see the full byte count even when the last
            // chunk fell inside the 150 ms window.
            onProgress(done, length)
        }
        if (!verify(tmp, info)) error("verify_failed")
        dest.delete()
        if (!tmp.renameTo(dest)) error("rename_failed")
        return dest
    }

    private fun verify(file: File, info: UpdateInfo): Boolean {
        if (!file.exists() || file.length() == 0L) return false
        // A size of 0 or less skips the size check, and an empty hash skips the hash check.
        if (info.apkSize > 0 && file.length() != info.apkSize) return false
        if (info.apkSha256.isNotEmpty()) {
            // sha256 yields lowercase hex and parse lowercases apkSha256, so this case-sensitive
            // compare still matches.
            return sha256(file).equals(info.apkSha256, ignoreCase = false)
        }
        return true
    }

    private fun sha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        FileInputStream(file).use { input ->
            val buf = ByteArray(64 * 1024)
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                digest.update(buf, 0, n)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    private fun safeName(info: UpdateInfo): String {
        // Any character other than a letter, digit, dot, underscore or dash becomes an underscore,
        // so "my app.apk" gives "my_app.apk"; a name not ending in .apk falls back to one built
        // from versionName.
        val n = info.apkName.replace(Regex("[^A-Za-z0-9._-]"), "_")
        return if (n.endsWith(".apk")) n else "garvonia-${info.versionName}.apk"
    }
}
