/*
 * Builds the home status screen as one scrolling list of grouped rows that show permission and
 * background state from the passed-in UI state, the match-rule metadata and the update state.
 * Every tap is forwarded to a caller-supplied callback rather than handled here. The only local
 * state is two dialog flags kept with remember, plus one flag in a private preferences file. That
 * flag makes the listener tip dialog appear only until it is first confirmed. The update row and
 * the mirror switch are driven entirely by the UpdateUi value passed in.
 */
package com.garvonia.monitor.ui.pages

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garvonia.monitor.match.MatchRulesSnapshot
import com.garvonia.monitor.ui.MonitorUiState
import com.garvonia.monitor.ui.components.GroupCard
import com.garvonia.monitor.ui.components.GroupDivider
import com.garvonia.monitor.ui.components.NDialog
import com.garvonia.monitor.ui.components.NSwitch
import com.garvonia.monitor.ui.components.PageHeader
import com.garvonia.monitor.ui.components.PillAction
import com.garvonia.monitor.ui.components.SectionTitle
import com.garvonia.monitor.ui.components.SettingRow
import com.garvonia.monitor.ui.components.StatusPill
import com.garvonia.monitor.ui.components.GarvoNiaIcons
import com.garvonia.monitor.ui.theme.AlipayBlue
import com.garvonia.monitor.ui.theme.AlipaySoft
import com.garvonia.monitor.ui.theme.Brand
import com.garvonia.monitor.ui.theme.BrandSoft
import com.garvonia.monitor.ui.theme.Ink300
import com.garvonia.monitor.ui.theme.Ink400
import com.garvonia.monitor.ui.theme.Ink500
import com.garvonia.monitor.ui.theme.Success
import com.garvonia.monitor.ui.theme.SuccessSoft
import com.garvonia.monitor.ui.theme.Track
import com.garvonia.monitor.ui.theme.Warn
import com.garvonia.monitor.ui.theme.WarnSoft
import com.garvonia.monitor.ui.theme.WechatGreen
import com.garvonia.monitor.ui.theme.WechatSoft
import com.garvonia.monitor.util.formatDateTime

/**
 * The tip dialog's confirm action writes this file and key, and openListenerWithTip reads them.
 * Both sides must use the same pair, or the tip would show on every tap.
 */
private const val PREFS_COMPLIANCE = "garvonia_compliance"
private const val KEY_LISTENER_TIP_SEEN = "listener_tip_seen"

/** 首页：系统状态 + 检查更新 + 关于合规。 */
@Composable
fun StatusPage(
    uiState: MonitorUiState,
    matchRules: MatchRulesSnapshot,
    onOpenListenerSettings: () -> Unit,
    onRequestBattery: () -> Unit,
    onOpenAppDetails: () -> Unit,
    onToggleKeepAlive: (Boolean) -> Unit,
    onRequestPostNotifications: () -> Unit,
    onOpenAutostartHint: () -> Unit,
    onRefreshMatchRules: () -> Unit,
    onOpenMatchRules: () -> Unit,
    update: UpdateUi,
) {
    val context = LocalContext.current
    // Both flags survive recomposition through remember but not recreation of the activity, so an
    // open dialog resets to closed after a configuration change.
    var showUsageDialog by remember { mutableStateOf(false) }
    var showListenerTipDialog by remember { mutableStateOf(false) }

    if (showUsageDialog) {
        NDialog(
            title = "使用说明",
            onDismiss = { showUsageDialog = false },
            confirmText = "知道了",
            onConfirm = { showUsageDialog = false }
        ) {
            Text(
                "· GarvoNia 不是微信/支付宝官方接口，仅面向本人或本商户授权的设备合规使用，风险自担。\n" +
                    "· 无法开启「通知使用权」时，尝试关闭「电池优化」（省电限制）后再开启。\n" +
                    "· 华为/小米等请到应用详情中打开「自启动」；打开一次即可，勿反复切换热点/休眠以免掉线。\n" +
                    "· 默认使用国内镜像加速检查更新与下载，失败时会自动直连。",
                color = Ink500,
                fontSize = 14.sp
            )
        }
    }

    if (showListenerTipDialog) {
        // Confirming records the tip as seen before closing and opening settings, so later taps on
        // the listener row go straight to settings. Cancelling or dismissing leaves the flag
        // unset, and the tip shows again next time.
        NDialog(
            title = "开启通知使用权前",
            onDismiss = { showListenerTipDialog = false },
            confirmText = "去开启",
            onConfirm = {
                context.getSharedPreferences(PREFS_COMPLIANCE, Context.MODE_PRIVATE)
                    .edit().putBoolean(KEY_LISTENER_TIP_SEEN, true).apply()
                showListenerTipDialog = false
                onOpenListenerSettings()
            },
            dismissText = "取消"
        ) {
            Text(
                "· 列表里请找「GarvoNia 状态通知」，须进入其开关页手动开启，勿与微信一条为分组。\n" +
                    "· 拨动开关过快可能被系统判为异常操作，导致无法开启或需反复尝试。\n" +
                    "· 个别设备无法开启时，请先关闭「电池优化」授权后再试一次。\n" +
                    "· 华为/小米等：在应用详情中打开「自启动」，后台运行限制选允许后台活动。",
                color = Ink500,
                fontSize = 14.sp
            )
        }
    }

    // The tip dialog is shown only until the user has confirmed it once.
    fun openListenerWithTip() {
        // The flag is read on each tap, not at composition. A missing key reads as false, so on a
        // fresh install the first tap opens the tip dialog.
        val seen = context.getSharedPreferences(PREFS_COMPLIANCE, Context.MODE_PRIVATE)
            .getBoolean(KEY_LISTENER_TIP_SEEN, false)
        if (seen) onOpenListenerSettings() else showListenerTipDialog = true
    }

    // Each title, section header and card is its own item, so the 8 dp spacing falls between them.
    // Only the sides and bottom get content padding.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item { PageHeader("系统状态") }
        item { SectionTitle("核心权限") }

        // This card shows the three checks the screen treats as core; the first two rows use
        // StateTrailing to show either an enabled pill or a prompt.
        item {
            GroupCard {
                SettingRow(
                    icon = GarvoNiaIcons.bell,
                    iconTint = WechatGreen,
                    iconBg = WechatSoft,
                    title = "通知使用权",
                    subtitle = if (uiState.listenerEnabled) "正在监听。若无记录：关闭后再打开本开关" else "未开启，无法读取收款通知",
                    onClick = { openListenerWithTip() }
                ) { StateTrailing(uiState.listenerEnabled, "去开启") }
                GroupDivider()
                SettingRow(
                    icon = GarvoNiaIcons.battery,
                    iconTint = Warn,
                    iconBg = WarnSoft,
                    title = "电池优化",
                    subtitle = if (uiState.batteryIgnored) "已允许后台运行" else "未允许，熄屏后可能中断",
                    onClick = onRequestBattery
                ) { StateTrailing(uiState.batteryIgnored, "去允许") }
                GroupDivider()
                SettingRow(
                    icon = GarvoNiaIcons.bolt,
                    iconTint = Brand,
                    iconBg = BrandSoft,
                    title = "保持后台运行",
                    subtitle = "通知栏常驻，避免被系统清理"
                ) {
                    // Turning the switch on first asks for the notification-posting permission and
                    // then reports true; turning it off only reports false. The switch shows
                    // uiState.keepAliveEnabled, so it moves only once the caller updates that
                    // state.
                    NSwitch(
                        checked = uiState.keepAliveEnabled,
                        onCheckedChange = {
                            if (it) onRequestPostNotifications()
                            onToggleKeepAlive(it)
                        }
                    )
                }
            }
        }

        item { SectionTitle("权限与应用") }
        item {
            GroupCard {
                SettingRow(
                    icon = GarvoNiaIcons.lock,
                    iconTint = AlipayBlue,
                    iconBg = AlipaySoft,
                    title = "自启动与后台白名单",
                    subtitle = "部分手机需在系统中手动允许",
                    onClick = onOpenAutostartHint
                ) { Icon(GarvoNiaIcons.chevron, null, tint = Ink300, modifier = Modifier.size(18.dp)) }
                GroupDivider()
                SettingRow(
                    icon = GarvoNiaIcons.settings,
                    iconTint = Ink500,
                    iconBg = Track,
                    title = "应用详情",
                    subtitle = "查看权限与电量设置",
                    onClick = onOpenAppDetails
                ) { Icon(GarvoNiaIcons.chevron, null, tint = Ink300, modifier = Modifier.size(18.dp)) }
            }
        }

        item { SectionTitle("关于") }
        item {
            GroupCard {
                SettingRow(
                    icon = GarvoNiaIcons.rules,
                    iconTint = Brand,
                    iconBg = BrandSoft,
                    title = if (matchRules.fromCloud) "识别规则 · 已同步" else "识别规则 · 内置",
                    subtitle = "版本 ${matchRules.rules.version}" +
                        (if (matchRules.rules.updatedAt.isNotBlank())
                            " · ${formatDateTime(matchRules.rules.updatedAt)}"
                        else "") +
                        " · 点击查看",
                    onClick = onOpenMatchRules
                ) { Icon(GarvoNiaIcons.chevron, null, tint = Ink300, modifier = Modifier.size(18.dp)) }
                GroupDivider()
                SettingRow(
                    icon = GarvoNiaIcons.refresh,
                    iconTint = WechatGreen,
                    iconBg = WechatSoft,
                    title = "检查更新",
                    subtitle = update.statusText,
                    onClick = if (update.busy) null else update.onCheck
                ) {
                    PillAction(
                        text = if (update.busy) "请稍候" else "检查",
                        onClick = update.onCheck,
                        enabled = !update.busy
                    )
                }
                GroupDivider()
                SettingRow(
                    icon = GarvoNiaIcons.download,
                    iconTint = AlipayBlue,
                    iconBg = AlipaySoft,
                    title = "加速下载",
                    subtitle = "通过 gh-proxy 加速，失败自动直连"
                ) {
                    // The switch shows update.useMirror and passes changes straight to
                    // update.onToggleMirror; this page keeps no copy of the value.
                    NSwitch(checked = update.useMirror, onCheckedChange = update.onToggleMirror)
                }
            }
        }

        item {
            // The footer holds the version line, the usage notice and a tappable label. Everything
            // in it scrolls with the list rather than staying pinned.
            Spacer(Modifier.height(10.dp))
            Text(
                "GarvoNia · v${update.versionName}",
                color = Ink400,
                style = MaterialTheme.typography.labelMedium,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "仅限本人或本商户授权设备。GarvoNia 不是微信/支付宝官方接口，请合法合规使用，风险自担。",
                color = Ink400,
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp)
            )
            // This label is the only control that opens the usage dialog.
            Text(
                "说明",
                color = Brand,
                style = MaterialTheme.typography.labelLarge,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp, bottom = 8.dp)
                    .clickable { showUsageDialog = true }
            )
        }
    }
}

/**
 * Shows a fixed enabled pill with active styling when ok is true; otherwise it shows the caller's
 * action text in warning colours. Each row therefore supplies its own prompt while sharing the
 * enabled wording.
 */
@Composable
private fun StateTrailing(ok: Boolean, actionText: String) {
    if (ok) StatusPill("已开启", Success, SuccessSoft, active = true)
    else StatusPill(actionText, Warn, WarnSoft)
}
