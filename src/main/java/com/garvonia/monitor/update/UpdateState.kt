package com.garvonia.monitor.update

import java.io.File

/** 更新流程的界面状态 */
sealed class UpdateState {
    object Idle : UpdateState()

    object Checking : UpdateState()

    object UpToDate : UpdateState()

    data class Available(val info: UpdateInfo) : UpdateState()

    /** total 未知时为 0 或负数 */
    data class Downloading(val info: UpdateInfo, val received: Long, val total: Long) : UpdateState()

    data class Ready(val info: UpdateInfo, val file: File) : UpdateState()

    /** info 非空时可以重试下载 */
    data class Failed(val message: String, val info: UpdateInfo? = null) : UpdateState()
}
