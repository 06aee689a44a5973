/*
 * Models the update manifest. parse turns the JSON text into an UpdateInfo and rejects non-https
 * APK URLs and non-positive version codes. The resulting instance then answers whether it is newer
 * than the running build and whether the device SDK is high enough.
 */
package com.garvonia.monitor.update

import org.json.JSONArray
import org.json.JSONObject

/**
 * update.json 的解析模型。
 *
 * ```
 * { "version_code": 附加比较位, "version_name": "...", "min_sdk": 1, "notes": "", "force": false,
 *   "published_at": "", "apk": { "name": "", "size": 0, "sha256": "", "url": "https://..." },
 *   "mirrors": [] }
 * ```
 */
data class UpdateInfo(
    val versionName: String,
    val versionCode: Long,
    val minSdk: Int,
    val notes: String,
    val force: Boolean,
    @Suppress("unused") val publishedAt: String,
    val apkName: String,
    val apkSize: Long,
    val apkSha256: String,
    val apkUrl: String,
    val mirrors: List<String>,
) {
    /**
     * SemVer comparison is used only when both names pass SemVer.isSemver; otherwise versionCode
     * alone decides, so 12 against 11 is newer and 11 against 11 is not.
     */
    fun isNewerThan(currentVersionName: String, currentVersionCode: Long): Boolean =
        // 两边都是 SemVer 时按 SemVer 比较，否则回退到 versionCode。
        if (SemVer.isSemver(versionName) && SemVer.isSemver(currentVersionName)) {
            SemVer.hasUpdate(versionName, currentVersionName)
        } else {
            versionCode > currentVersionCode
        }

    /**
     * parse defaults minSdk to 1, so a manifest without min_sdk supports any sdkInt of at least 1.
     */
    fun supports(sdkInt: Int): Boolean = minSdk <= sdkInt

    companion object {
        fun parse(raw: String): UpdateInfo {
            val root = JSONObject(raw.trim())
            val apk = root.getJSONObject("apk")
            val url = apk.getString("url").trim()
            // require throws IllegalArgumentException, while missing required keys throw
            // JSONException from the get calls.
            require(url.startsWith("https://")) { "bad_apk_url" }
            val versionCode = root.getLong("version_code")
            require(versionCode > 0) { "bad_version_code" }
            return UpdateInfo(
                versionName = root.getString("version_name").trim(),
                versionCode = versionCode,
                minSdk = root.optInt("min_sdk", 1),
                notes = root.optString("notes").trim(),
                force = root.optBoolean("force", false),
                publishedAt = root.optString("published_at").trim(),
                apkName = apk.optString("name").ifBlank { url.substringAfterLast('/') },
                apkSize = apk.optLong("size", 0),
                apkSha256 = apk.optString("sha256").trim().lowercase(),
                apkUrl = url,
                mirrors = readMirrors(root.optJSONArray("mirrors")),
            )
        }

        private fun readMirrors(arr: JSONArray?): List<String> {
            if (arr == null) return emptyList()
            val out = ArrayList<String>(arr.length())
            for (i in 0 until arr.length()) {
                val m = arr.optString(i).trim()
                if (m.startsWith("https://")) {
                    out += if (m.endsWith("/")) m else "$m/"
                }
            }
            return out
        }
    }
}
