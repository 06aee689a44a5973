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

/**
 * Fixed screen headers. None takes parameters, so each lambda is one shared instance.
 */
object `ComposableSingletons$MatchRulesScreenKt` {
    internal val `lambda$-150781771`: @Composable () -> Unit = { Icon(GarvoNiaIcons.back, "返回", modifier = Modifier.size(22.dp), tint = Ink900) }

    internal val `lambda$344452393`: @Composable LazyItemScope.() -> Unit = { SectionTitle("概览") }

    internal val `lambda$816792039`: @Composable LazyItemScope.() -> Unit = { SectionTitle("监听的 App") }

    /**
     * Headers ① to ④ are numbered in the order they are listed. Renumber them all if a section is
     * added, removed or moved.
     */
    internal val `lambda$1289131685`: @Composable LazyItemScope.() -> Unit = { SectionTitle("① 忽略关键词（命中则丢弃）") }

    internal val `lambda$1761471331`: @Composable LazyItemScope.() -> Unit = { SectionTitle("② 匹配关键词（须命中其一）") }

    internal val `lambda$-2061156319`: @Composable LazyItemScope.() -> Unit = { SectionTitle("③ 文本清洗正则") }

    internal val `lambda$-740544762`: @Composable LazyItemScope.() -> Unit = { SectionTitle("④ 金额提取正则") }

    internal val `lambda$-110724987`: @Composable LazyItemScope.() -> Unit = { SectionTitle("原始规则 JSON") }
}
