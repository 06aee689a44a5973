/*
 * Builds two composable lambdas once and keeps them for reuse. One draws each snackbar message as
 * a rounded dark bar with white text, and the other draws the warning text in the clear-all
 * confirmation dialog's column. Each is a composable lambda literal, which the Compose compiler keeps
 * as one shared instance.
 */
package com.garvonia.monitor.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.garvonia.monitor.ui.theme.Ink500
import com.garvonia.monitor.ui.theme.Ink900

internal object `ComposableSingletons$NairoRootKt` {
    // Snackbar 浮层宿主：在正式界面之上渲染深色反馈条。
    internal val darkSnackbar: @Composable (SnackbarData) -> Unit =
        @Composable { snackbarData: SnackbarData ->
            Snackbar(
                snackbarData = snackbarData,
                shape = RoundedCornerShape(16.dp),
                containerColor = Ink900,
                contentColor = Color.White
            )
        }

    // 清空确认弹窗正文：补充真正危险操作的文字说明。
    internal val clearConfirmBody: @Composable ColumnScope.() -> Unit =
        @Composable {
            Text(
                text = "将删除所有通知和上报记录，确定吗？",
                color = Ink500,
                style = MaterialTheme.typography.bodyMedium
            )
        }
}
