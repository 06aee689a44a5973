package com.garvonia.monitor.util

import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private val DATE_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

/** Epoch milliseconds as local "yyyy-MM-dd HH:mm". */
fun formatDateTime(millis: Long): String =
    Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).format(DATE_TIME)

/**
 * An ISO-8601 text ("2025-06-01T12:00:00Z", "2025-06-01T12:00:00+08:00") or a plain
 * "2025-06-01 12:00:00" as "yyyy-MM-dd HH:mm"; a text that does not parse is returned as given.
 */
fun formatDateTime(text: String): String {
    val s = text.trim()
    runCatching {
        return OffsetDateTime.parse(s).atZoneSameInstant(ZoneId.systemDefault()).format(DATE_TIME)
    }
    runCatching {
        return LocalDateTime.parse(s.replace(' ', 'T')).format(DATE_TIME)
    }
    return text
}
