/*
 * Holds the fixed composables of the match-rules screen: a back icon and the section titles of its
 * lazy list. Four titles carry circled numbers for rule steps. Ignore keywords drop a notification
 * on a hit, and one match keyword must hit. A regex then cleans the text, and another regex
 * extracts the amount.
 */
package com.garvonia.monitor.ui.pages

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvonia.monitor.ui.components.GarvoNiaIcons
import com.garvonia.monitor.ui.components.SectionTitle
import com.garvonia.monitor.ui.theme.Ink900

object `ComposableSingletons$MatchRulesScreenKt` {
    /**
     * Unlike the headers, this lambda takes no receiver, so it fits a plain composable slot. The
     * string "返回" is the icon's content description for accessibility.
     */
    internal val backIcon: @Composable () -> Unit = { Icon(GarvoNiaIcons.back, "返回", modifier = Modifier.size(22.dp), tint = Ink900) }

    internal val overviewHeader: @Composable LazyItemScope.() -> Unit = { SectionTitle("概览") }

    internal val watchedAppsHeader: @Composable LazyItemScope.() -> Unit = { SectionTitle("监听的 App") }

    internal val ignoreKeywordsHeader: @Composable LazyItemScope.() -> Unit = { SectionTitle("① 忽略关键词（命中则丢弃）") }

    internal val matchKeywordsHeader: @Composable LazyItemScope.() -> Unit = { SectionTitle("② 匹配关键词（须命中其一）") }

    internal val sanitizeRegexHeader: @Composable LazyItemScope.() -> Unit = { SectionTitle("③ 文本清洗正则") }

    internal val amountRegexHeader: @Composable LazyItemScope.() -> Unit = { SectionTitle("④ 金额提取正则") }

    internal val rawJsonHeader: @Composable LazyItemScope.() -> Unit = { SectionTitle("原始规则 JSON") }
}
