/*
 * Provides the two empty-list placeholders for the timeline page, one for income reports and one
 * for all notifications, each built once as a lazy item lambda.
 */
package com.garvonia.monitor.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.garvonia.monitor.ui.components.EmptyState
import com.garvonia.monitor.ui.components.GarvoNiaIcons

object `ComposableSingletons$TimelinePageKt` {
    /**
     * The \n in each subtitle forces a fixed line break instead of leaving it to wrapping.
     */
    internal val emptyPushes: @Composable LazyItemScope.() -> Unit = {
        EmptyState(
            icon = GarvoNiaIcons.receipt,
            title = "暂无收款",
            subtitle = "识别到微信、支付宝、数字人民币的收款后，\n会在这里显示上报结果。"
        )
    }

    internal val emptyNotifications: @Composable LazyItemScope.() -> Unit = {
        EmptyState(
            icon = GarvoNiaIcons.bell,
            title = "暂无通知",
            subtitle = "微信 / 支付宝 / 数字人民币的全部通知都会出现在这里，\n点按可查看是否匹配及原因。"
        )
    }
}
