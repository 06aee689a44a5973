/*
 * Builds request signatures by concatenating the fields with no separators, secret last, and
 * hashing the UTF-8 bytes with MD5. Each call must pass the same values, in the same order, that
 * go into the request.
 */
package com.garvonia.monitor.bind

import java.security.MessageDigest

/** MD5 签名：各字段按顺序拼接后取小写十六进制 */
object AppSigner {
    fun md5Hex(raw: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(raw.toByteArray(Charsets.UTF_8))
        // Each byte becomes two lowercase hex digits, giving a 32-character string.
        return digest.joinToString("") { b -> "%02x".format(b) }
    }

    fun pushSign(
        callbackId: String,
        t: Long,
        channel: String,
        price: String,
        nonce: String,
        secret: String,
    ): String = md5Hex("$callbackId$t$channel$price$nonce$secret")

    fun heartbeatSign(
        callbackId: String,
        t: Long,
        nonce: String,
        secret: String,
    ): String = md5Hex("$callbackId$t$nonce$secret")

    fun bindSign(
        callbackId: String,
        t: Long,
        nonce: String,
        deviceId: String,
        secret: String,
    ): String = md5Hex("$callbackId$t$nonce$deviceId$secret")
}
