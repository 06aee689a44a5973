/*
 * Renders the app-update dialog, choosing its title, primary action, dismiss behaviour and body
 * content from the current UpdateState. The caller owns the download lifecycle and gets events
 * back through the four callbacks. Size, release notes and a state-specific footer are shown in
 * that order inside NDialog.
 */
package com.garvonia.monitor.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garvonia.monitor.ui.components.NDialog
import com.garvonia.monitor.ui.components.NProgress
import com.garvonia.monitor.ui.theme.Danger
import com.garvonia.monitor.ui.theme.Ink500
import com.garvonia.monitor.ui.theme.Ink700
import com.garvonia.monitor.update.UpdateInfo
import com.garvonia.monitor.update.UpdateState

/**
 * 版本更新弹窗：
 *  - Available → 显示"立即更新"
 *  - Downloading → 显示进度条 + "取消下载"
 *  - Ready → 显示"立即安装"
 *  - Failed → 显示错误信息 + "重试"
 */
@Composable
fun UpdateDialog(
    state: UpdateState,
    onDownload: () -> Unit,
    onCancel: () -> Unit,
    onInstall: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Failed without info, and any state not listed, return before anything is composed, so no
    // dialog is shown.
    val info: UpdateInfo = when (state) {
        is UpdateState.Available -> state.info
        is UpdateState.Downloading -> state.info
        is UpdateState.Ready -> state.info
        is UpdateState.Failed -> state.info ?: return
        else -> return
    }
    val isDownloading = state is UpdateState.Downloading
    val isReady = state is UpdateState.Ready
    val isFailed = state is UpdateState.Failed
    val isForce = info.force

    // 主按钮逻辑：下载中→取消；准备好→安装；失败→重试；其它→立即更新
    val (primaryText, primaryClick) = when {
        isDownloading -> "取消下载" to onCancel
        isReady -> "立即安装" to onInstall
        isFailed -> "重试" to onDownload
        else -> "立即更新" to onDownload
    }

    // 强制更新或下载中时不允许关闭
    val canDismiss = !isDownloading && !isForce
    // The same two conditions as canDismiss decide this, so cancelText is null whenever dismissing
    // by tapping outside is off.
    val cancelText = when {
        isForce -> null
        isDownloading -> null
        else -> "稍后"
    }

    NDialog(
        title = "发现新版本 ${info.versionName}",
        onDismiss = onDismiss,
        confirmText = primaryText,
        onConfirm = primaryClick,
        dismissText = cancelText,
        dismissOnClickOutside = canDismiss,
    ) {
        // A size of zero or less hides this line and its spacing.
        if (info.apkSize > 0) {
            Text(
                text = "安装包 ${formatSize(info.apkSize)}",
                style = MaterialTheme.typography.bodySmall,
                color = Ink500,
            )
            Spacer(Modifier.height(10.dp))
        }

        if (info.notes.isNotBlank()) {
            // Long release notes are capped at 200dp and scroll inside the dialog.
            Column(
                modifier = Modifier
                    .heightIn(max = 200.dp)
                    .verticalScroll(rememberScrollState()),
            ) {
                Text(
                    text = info.notes,
                    style = MaterialTheme.typography.bodyMedium,
                    color = Ink700,
                )
            }
            Spacer(Modifier.height(14.dp))
        }

        when (state) {
            is UpdateState.Downloading -> {
                // A download of 5 MB of 10 MB gives 0.5, clamped to 0–1. An unknown total (0 or
                // less) passes null to NProgress.
                val progress = if (state.total > 0) {
                    (state.received.toFloat() / state.total).coerceIn(0f, 1f)
                } else null
                NProgress(progress = progress)
                Spacer(Modifier.height(8.dp))
                // Without a known total, only the received amount is shown.
                val subText = if (state.total > 0) {
                    "下载中 ${formatSize(state.received)} / ${formatSize(state.total)}"
                } else {
                    "下载中 ${formatSize(state.received)}"
                }
                Text(subText, style = MaterialTheme.typography.labelMedium, color = Ink500)
            }
            is UpdateState.Ready -> {
                Text(
                    text = "下载完成，点击安装",
                    style = MaterialTheme.typography.labelMedium,
                    color = Ink500,
                )
            }
            is UpdateState.Failed -> {
                Text(
                    text = state.message,
                    style = MaterialTheme.typography.labelMedium,
                    color = Danger,
                )
            }
            else -> {}
        }
    }
}

/**
 * Sizes of 1 MiB or more show one decimal, so 1572864 gives "1.5 MB". Smaller sizes use integer
 * KB, so 512000 gives "500 KB" and anything under 1024 bytes gives "0 KB".
 */
private fun formatSize(bytes: Long): String {
    val mb = bytes.toDouble() / (1024.0 * 1024.0)
    return if (mb >= 1.0) {
        "%.1f MB".format(mb)
    } else {
        "%d KB".format(bytes / 1024L)
    }
}
