package com.garvonia.monitor.network

import com.garvonia.monitor.data.local.BoundAccount

fun BoundAccount.resolvedHeartbeatWsUrl(): String {
    val explicitWs = heartbeatWsUrl.trim()
    if (explicitWs.startsWith("ws://") || explicitWs.startsWith("wss://")) {
        return explicitWs
    }

    val heartbeatBase = heartbeatUrl.toWsUrl()
    if (heartbeatBase.isNotEmpty()) {
        return if (heartbeatBase.endsWith("/app/heartbeat")) {
            "$heartbeatBase/ws"
        } else {
            "$heartbeatBase/app/heartbeat/ws"
        }
    }

    val baseWsUrl = baseUrl.toWsUrl()
    return if (baseWsUrl.isNotEmpty()) {
        "$baseWsUrl/app/heartbeat/ws"
    } else {
        ""
    }
}

private fun String.toWsUrl(): String {
    // Trailing slashes are dropped so appended paths never double them; any scheme other than http
    // or https yields empty.
    val normalized = trim().trimEnd('/')
    return when {
        normalized.startsWith("https://") -> "wss://${normalized.removePrefix("https://")}"
        normalized.startsWith("http://") -> "ws://${normalized.removePrefix("http://")}"
        else -> ""
    }
}
