package com.garvonia.monitor.update

import java.math.BigInteger

/** 最简 SemVer：MAJOR.MINOR.PATCH，可带前缀 v、-prerelease 与 +build */
object SemVer {
    private val PATTERN =
        Regex("""^v?(\d+)\.(\d+)\.(\d+)(-[0-9A-Za-z.-]+)?(\+[0-9A-Za-z.-]+)?$""")

    private class Parsed(val core: List<BigInteger>, val preRelease: Boolean)

    fun isSemver(v: String): Boolean = PATTERN.matches(v.trim())

    /** latest 是否比 current 新；核心版本相同时正式版高于其预发布版 */
    fun hasUpdate(latest: String, current: String): Boolean {
        val l = parse(latest) ?: return false
        val c = parse(current) ?: return false
        for (i in 0 until 3) {
            val cmp = l.core[i].compareTo(c.core[i])
            if (cmp != 0) return cmp > 0
        }
        return !l.preRelease && c.preRelease
    }

    private fun parse(v: String): Parsed? {
        val m = PATTERN.matchEntire(v.trim()) ?: return null
        val core = (1..3).map { BigInteger(m.groupValues[it]) }
        return Parsed(core, m.groupValues[4].isNotEmpty())
    }
}
