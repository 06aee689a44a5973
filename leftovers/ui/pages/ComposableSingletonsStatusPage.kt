/*
 * Holds the fixed composable pieces of the settings page: its header, three section titles, a
 * numbered usage notice, consent text for notification access, and trailing chevrons for rows.
 * Each lambda's receiver decides where it can go. Header and titles take LazyItemScope, the text
 * blocks take ColumnScope, and the chevrons take RowScope. Because they are object vals, each
 * lambda is created once and reused on every composition.
 */
package com.garvonia.monitor.ui.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.garvonia.monitor.ui.components.ChevronTrailing
import com.garvonia.monitor.ui.components.PageHeader
import com.garvonia.monitor.ui.components.SectionTitle
import com.garvonia.monitor.ui.theme.Ink500

object `ComposableSingletons$StatusPageKt` {
    /**
     * The header text reads "settings", even though the object is named for the status page.
     */
    internal val pageHeader: @Composable LazyItemScope.() -> Unit = { PageHeader(title = "设置") }

    internal val runStateHeader: @Composable LazyItemScope.() -> Unit = { SectionTitle("运行状态") }

    internal val keepAliveHeader: @Composable LazyItemScope.() -> Unit = { SectionTitle("后台保活") }

    internal val rulesAndUpdateHeader: @Composable LazyItemScope.() -> Unit = { SectionTitle("识别与更新") }

    /**
     * Four notices are stacked with 8 dp gaps. The numbers are written into the strings, so adding
     * or removing a notice means renumbering the others by hand.
     */
    internal val usageNotices: @Composable ColumnScope.() -> Unit = {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                "1. 非官方到账同步，无退款/分账/监管对账。",
                style = MaterialTheme.typography.bodyMedium,
                color = Ink500
            )
            Text(
                "2. 只应在授权设备开启通知使用权；禁止监听他人。",
                style = MaterialTheme.typography.bodyMedium,
                color = Ink500
            )
            Text(
                "3. 依赖通知文案与保活，可能漏单，需人工对账。",
                style = MaterialTheme.typography.bodyMedium,
                color = Ink500
            )
            Text(
                "4. 本提示不构成法律意见；完整运营合规以后台确认为准。",
                style = MaterialTheme.typography.bodyMedium,
                color = Ink500
            )
        }
    }

    /**
     * This text explains that payment-app income notifications on this phone are read and reported
     * to the bound server. It adds no column of its own, so the caller's column places it.
     */
    internal val listenerConsentBody: @Composable ColumnScope.() -> Unit = {
        Text(
            "开启后将读取本机支付 App 的收款类通知并上报到你绑定的服务端，仅用于本人/本商户到账同步。请确认本机为授权设备。",
            style = MaterialTheme.typography.bodyMedium,
            color = Ink500
        )
    }

    /**
     * The three chevron vals are separate instances that all draw the same ChevronTrailing. Which
     * one a row uses does not change what appears.
     */
    internal val trailingChevron1: @Composable RowScope.() -> Unit = { ChevronTrailing() }

    internal val trailingChevron2: @Composable RowScope.() -> Unit = { ChevronTrailing() }

    internal val trailingChevron3: @Composable RowScope.() -> Unit = { ChevronTrailing() }
}
