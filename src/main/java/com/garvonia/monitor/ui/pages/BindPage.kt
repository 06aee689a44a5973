/*
 * Renders the device-binding page as a lazy list of bound accounts, or an empty state with scan
 * and paste actions when none exist. Unbinding takes two steps: a card's link stores the account
 * in local state, a confirmation dialog appears, and only confirming calls onUnbind with that
 * account's callbackId. Each card derives its online badge, channel pills, error hint and
 * heartbeat age from the BoundAccount it receives.
 */
package com.garvonia.monitor.ui.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.garvonia.monitor.data.local.BoundAccount
import com.garvonia.monitor.ui.components.EmptyState
import com.garvonia.monitor.ui.components.IconTile
import com.garvonia.monitor.ui.components.GarvoNiaIcons
import com.garvonia.monitor.ui.components.NCard
import com.garvonia.monitor.ui.components.NDialog
import com.garvonia.monitor.ui.components.PageHeader
import com.garvonia.monitor.ui.components.PrimaryButton
import com.garvonia.monitor.ui.components.SoftButton
import com.garvonia.monitor.ui.components.StatusPill
import com.garvonia.monitor.ui.components.channelLabel
import com.garvonia.monitor.ui.components.plainClickable
import com.garvonia.monitor.ui.theme.AlipayBlue
import com.garvonia.monitor.ui.theme.AlipaySoft
import com.garvonia.monitor.ui.theme.Brand
import com.garvonia.monitor.ui.theme.BrandSoft
import com.garvonia.monitor.ui.theme.Danger
import com.garvonia.monitor.ui.theme.Ink400
import com.garvonia.monitor.ui.theme.Ink500
import com.garvonia.monitor.ui.theme.Ink900
import com.garvonia.monitor.ui.theme.Success
import com.garvonia.monitor.ui.theme.SuccessSoft
import com.garvonia.monitor.ui.theme.Track
import com.garvonia.monitor.ui.theme.WechatGreen
import com.garvonia.monitor.ui.theme.WechatSoft
import com.garvonia.monitor.util.formatDateTime

/**
 * Stateless about accounts: the list and all actions come from the caller, and only the
 * pending-unbind choice is held here.
 */
@Composable
fun BindPage(
    accounts: List<BoundAccount>,
    onPaste: () -> Unit,
    onScan: () -> Unit,
    onUnbind: (String) -> Unit,
) {
    // Holds the account awaiting confirmation; null means no dialog. Both confirm and dismiss
    // reset it to null, so the dialog closes either way.
    var pendingUnbind by remember { mutableStateOf<BoundAccount?>(null) }
    // The dialog is composed outside the LazyColumn, so it stays up even if the chosen card
    // scrolls out of view.
    pendingUnbind?.let { acc ->
        NDialog(
            title = "解除绑定", onDismiss = { pendingUnbind = null },
            confirmText = "解除", confirmColor = Danger,
            onConfirm = { onUnbind(acc.callbackId); pendingUnbind = null },
        ) {
            Text("解除后「${acc.name}」将不再上报收款，确定吗？", color = Ink500, style = MaterialTheme.typography.bodyMedium)
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { PageHeader("设备绑定", "把店员手机作为固定收款设备绑定") }

        // An empty list shows only the header and the empty state; the trailing spacer is added
        // only when cards exist.
        if (accounts.isEmpty()) {
            item {
                EmptyState(
                    icon = GarvoNiaIcons.smartphone,
                    title = "还没有绑定设备",
                    subtitle = "在控制台创建监控设备，然后用本机扫码绑定即可开始监听。\n仅本人/本商户授权设备；勿用于未授权监听。",
                ) {
                    PrimaryButton("扫码绑定", onClick = onScan)
                    Spacer(Modifier.height(10.dp))
                    SoftButton("粘贴绑定内容", onClick = onPaste)
                }
            }
        } else {
            // Keying by callbackId keeps item identity across list updates; LazyColumn throws on
            // duplicate keys, so callbackIds must be unique within the list.
            items(accounts, key = { it.callbackId }) { acc ->
                val onRequestUnbind = remember(acc) { { pendingUnbind = acc } }
                // remember(acc) reuses the same request lambda until the account object changes,
                // so the card gets a stable callback that only sets pendingUnbind and never
                // unbinds directly.
                AccountCard(acc, onRequestUnbind)
            }
            item {
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}

/**
 * Draws one account card; it only reports an unbind request upward and keeps no state of its own.
 */
@Composable
private fun AccountCard(acc: BoundAccount, onRequestUnbind: () -> Unit) {
    // Computed once per composition and reused for the tile colours, the status pill and the rule
    // that gates the error hint.
    val online = acc.isOnline()
    NCard(radius = 20.dp) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconTile(GarvoNiaIcons.smartphone, if (online) Brand else Ink400, if (online) BrandSoft else Track, size = 46.dp)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(acc.name, color = Ink900, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Spacer(Modifier.height(3.dp))
                    Text(heartbeatText(acc), color = Ink500, style = MaterialTheme.typography.bodySmall)
                }
                Spacer(Modifier.width(8.dp))
                // Both states pulse; only the label and colours tell online from offline.
                if (online) StatusPill("在线", Success, SuccessSoft, pulse = true)
                else StatusPill("离线", Ink500, Track, pulse = true)
            }
            // 设备支持的渠道（可能为空）
            val channels = acc.channels()
            // With no channels, the whole pill row and its top spacing are skipped.
            if (channels.isNotEmpty()) {
                Spacer(Modifier.height(14.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Both spellings of each known channel map to one fixed label, so "wx" and
                    // "wechat" look the same; any other code goes through channelLabel in neutral
                    // colours.
                    channels.forEach { ch ->
                        when (ch) {
                            "wechat", "wx" -> StatusPill("微信", WechatGreen, WechatSoft)
                            "alipay", "zfb" -> StatusPill("支付宝", AlipayBlue, AlipaySoft)
                            else -> StatusPill(channelLabel(ch), Ink500, Track)
                        }
                    }
                }
            }
            // 离线时的异常提示（如 bound_elsewhere）
            val err = acc.lastError
            // The hint shows only while offline with a non-blank error. Any error text containing
            // bound_elsewhere gets the rebind message, and every other error gets the generic
            // network message.
            if (!online && err != null && err.isNotBlank()) {
                Spacer(Modifier.height(12.dp))
                val msg = if (err.contains("bound_elsewhere")) {
                    "该设备已被其他手机绑定，本机已停止上报，请解除绑定"
                } else {
                    "连接异常，请检查网络后重试"
                }
                Text(msg, color = Danger, style = MaterialTheme.typography.bodySmall)
            }
            Spacer(Modifier.height(12.dp))
            // Right-aligns the unbind link; tapping it only opens the confirmation dialog.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                Text(
                    "解除绑定",
                    color = Danger,
                    style = MaterialTheme.typography.labelLarge,
                    modifier = Modifier.plainClickable(onRequestUnbind),
                )
            }
        }
    }
}

/**
 * Gives the heartbeat age relative to the current clock, using integer division. For example,
 * 45_000 ms gives 45 seconds, 125_000 ms gives 2 minutes, and anything from one hour up shows the
 * absolute time. A heartbeat stamped ahead of the device clock yields a negative delta and reads
 * as just synced. Nothing here schedules a refresh, so the text changes only when the card
 * recomposes.
 */
private fun heartbeatText(acc: BoundAccount): String {
    val hb = acc.lastHeartbeatAt ?: return "尚未收到心跳"
    val delta = System.currentTimeMillis() - hb
    return when {
        delta < 10_000 -> "刚刚同步"
        delta < 60_000 -> "${delta / 1000} 秒前同步"
        delta < 3_600_000 -> "${delta / 60_000} 分钟前同步"
        else -> "最近同步 ${formatDateTime(hb)}"
    }
}
