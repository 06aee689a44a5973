/*
 * Checks UpdateInfo.parse, version ordering and UpdateSources.apkUrls against small manifests
 * built by manifest(). That helper fixes the apk size at 3 and lists one https and one http
 * mirror.
 */
package com.garvonia.monitor.update

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** The update manifest, version comparison and the download order. */
class UpdateInfoTest {
    private fun manifest(name: String, code: Int, url: String = "https://h/a.apk") =
        """{"version_code":$code,"version_name":"$name","apk":{"url":"$url","size":3},"mirrors":["https://m","http://x/"]}"""

    @Test
    fun comparesVersionsAndOrdersMirrorsFirst() {
        val info = UpdateInfo.parse(manifest("1.10.0", 2))
        // 1.10.0 is compared with 1.9.9 part by part as numbers (10 > 9), so it counts as newer
        // even though its code 2 is below the installed 5.
        assertTrue(info.isNewerThan("1.9.9", 5)) // SemVer wins over the code
        // Equal SemVer names mean no update, even when the manifest's code 9 exceeds the installed
        // 1.
        assertFalse(UpdateInfo.parse(manifest("1.0.0", 9)).isNewerThan("1.0.0", 1))
        assertTrue(UpdateInfo.parse(manifest("build-7", 9)).isNewerThan("1.0.0", 1)) // not SemVer: by code
        // hasUpdate is true when the first version ranks above the second. A release ranks above
        // its own pre-release, so swapping the pair gives false.
        assertTrue(SemVer.hasUpdate("1.2.3", "1.2.3-rc.1"))
        assertFalse(SemVer.hasUpdate("1.2.3-rc.1", "1.2.3"))
        // With mirrors on, each https mirror prefixes the full apk URL and the direct URL comes
        // last. The http mirror is left out.
        assertEquals(listOf("https://m/https://h/a.apk", "https://h/a.apk"), UpdateSources.apkUrls(info, useMirror = true))
        assertEquals(listOf("https://h/a.apk"), UpdateSources.apkUrls(info, useMirror = false))
    }

    @Test
    fun refusesAnApkThatIsNotHttps() {
        assertThrows(IllegalArgumentException::class.java) { UpdateInfo.parse(manifest("1.1.0", 2, "http://h/a.apk")) }
        // A version code of 0 is rejected as well as a non-https apk URL.
        assertThrows(IllegalArgumentException::class.java) { UpdateInfo.parse(manifest("1.1.0", 0)) }
    }
}
