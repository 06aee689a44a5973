/*
 * Holds the fixed composable lambdas used by the match rules screen as single shared values. These
 * are a back icon and the section headers for overview, raw rule JSON, ignore keywords, match
 * keywords, text-cleaning regex, amount-extraction regex and watched apps. Each lambda is built
 * once, on first access of its object, so callers get the same instance every time.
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

/**
 * MatchRulesScreen 复用的可组合 lambda 单例。
 */
object ComposableSingletons {
    object MatchRulesScreen {
        /**
         * Draws the back icon at 22 dp, tinted Ink900, with "返回" as its content description.
         */
        internal val backIcon: @Composable () -> Unit =
            {
                Icon(GarvoNiaIcons.back, "返回", Modifier.size(22.dp), Ink900)
            }
        /**
         * The header lambdas take a LazyItemScope receiver, so they can only serve as lazy list
         * item content.
         */
        internal val overviewHeader: @Composable LazyItemScope.() -> Unit =
            {
                SectionTitle("概览")
            }
        internal val rawJsonHeader: @Composable LazyItemScope.() -> Unit =
            {
                SectionTitle("原始规则 JSON")
            }
        internal val ignoreKeywordsHeader: @Composable LazyItemScope.() -> Unit =
            {
                SectionTitle("① 忽略关键词（命中则丢弃）")
            }
        internal val matchKeywordsHeader: @Composable LazyItemScope.() -> Unit =
            {
                SectionTitle("② 匹配关键词（须命中其一）")
            }
        internal val sanitizeRegexHeader: @Composable LazyItemScope.() -> Unit =
            {
                SectionTitle("③ 文本清洗正则")
            }
        internal val amountRegexHeader: @Composable LazyItemScope.() -> Unit =
            {
                SectionTitle("④ 金额提取正则")
            }
        internal val watchedAppsHeader: @Composable LazyItemScope.() -> Unit =
            {
                SectionTitle("监听的 App")
            }
    }
}
