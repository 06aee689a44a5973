package com.garvonia.monitor.update

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/** 拉取并解析 update.json，依次尝试各清单地址 */
@Singleton
class UpdateChecker @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /** 返回第一个可读取的清单；全部失败时返回 null。清单没有镜像，useMirror 仅作用于 APK 下载 */
    @Suppress("UNUSED_PARAMETER")
    suspend fun fetchLatest(useMirror: Boolean): UpdateInfo? = withContext(Dispatchers.IO) {
        for (url in UpdateSources.manifestUrls(context)) {
            try {
                return@withContext fetch(url)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // 换下一个地址
            }
        }
        null
    }

    private fun fetch(url: String): UpdateInfo {
        val request = Request.Builder().url(url).get().build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) error("http_${response.code}")
            val body = response.body?.string() ?: error("empty_body")
            return UpdateInfo.parse(body)
        }
    }
}
