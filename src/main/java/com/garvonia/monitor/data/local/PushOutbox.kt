/*
 * Describes one queued push that Room stores as a push_outbox row, holding one notification rawKey
 * for one bound callbackId. Its status field starts as pending and holds one of the companion
 * constants.
 */
package com.garvonia.monitor.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 推送 outbox
 *
 * 唯一约束 (rawKey, callbackId)：同一条通知同一个绑定账号只会入队一次。
 */
@Entity(
    tableName = "push_outbox",
    indices = [Index(value = ["rawKey", "callbackId"], unique = true)],
)
/**
 * With id left at 0, Room assigns the next autoincrement value on insert. createdAt and updatedAt
 * have no default, so callers must always pass them.
 */
data class PushOutbox(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val rawKey: String,
    val callbackId: String,
    val channel: String,
    val price: String,
    val title: String = "",
    val templateId: String = "",
    val status: String = STATUS_PENDING,
    val attempts: Int = 0,
    val lastError: String? = null,
    val createdAt: Long,
    val updatedAt: Long,
) {
    /**
     * These strings are stored as-is in the status TEXT column, so renaming one would leave
     * existing rows with the old value.
     */
    companion object {
        const val STATUS_PENDING = "pending"
        const val STATUS_DONE = "done"
        const val STATUS_FAILED = "failed"
    }
}
