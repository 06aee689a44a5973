/*
 * Read-only view of the notification match rules in effect: where they came from and their
 * version, the watched apps, the four rule stages in the order the matcher applies them, the
 * per-package templates and the raw JSON. The top bar has a back control and a refresh pill that
 * is disabled while a refresh runs.
 *
 * The fixed section headers and the back icon come from `ComposableSingletons$MatchRulesScreenKt`;
 * every other composable lambda in this file captures something, so the Compose compiler does not
 * generate a class of that name for this file.
 */
package com.garvonia.monitor.ui.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garvonia.monitor.match.AppMatchRules
import com.garvonia.monitor.match.MatchRulesSnapshot
import com.garvonia.monitor.match.MatchTemplate
import com.garvonia.monitor.ui.components.NCard
import com.garvonia.monitor.ui.components.PillAction
import com.garvonia.monitor.ui.components.StatusPill
import com.garvonia.monitor.ui.components.channelLabel
import com.garvonia.monitor.ui.theme.Brand
import com.garvonia.monitor.ui.theme.BrandSoft
import com.garvonia.monitor.ui.theme.Canvas
import com.garvonia.monitor.ui.theme.Hairline
import com.garvonia.monitor.ui.theme.Ink400
import com.garvonia.monitor.ui.theme.Ink500
import com.garvonia.monitor.ui.theme.Ink700
import com.garvonia.monitor.ui.theme.Ink900
import com.garvonia.monitor.ui.theme.Success
import com.garvonia.monitor.ui.theme.SuccessSoft
import com.garvonia.monitor.util.formatDateTime

/** 识别规则详情页。 */
@Composable
fun MatchRulesScreen(
    state: MatchRulesSnapshot,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
    isRefreshing: Boolean,
) {
    // Every card below reads from this one rules object, so a single snapshot drives the whole
    // page.
    val rules = state.rules
    // statusBarsPadding keeps the top bar clear of the status bar; the LazyColumn takes
    // weight(1f), so the top bar stays fixed while only the list scrolls.
    Column(
        Modifier
            .fillMaxSize()
            .background(Canvas)
            .statusBarsPadding(),
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, end = 16.dp, top = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // clip comes before clickable, so the ripple of the 40dp back target is round.
            Box(
                Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                `ComposableSingletons$MatchRulesScreenKt`.backIcon()
            }
            Spacer(Modifier.width(4.dp))
            // weight(1f) on the title pushes the refresh pill to the right end.
            Text(
                "识别规则",
                color = Ink900,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            // While isRefreshing is true the pill shows a busy label and ignores taps, so
            // onRefresh cannot start a second refresh until the caller sets the flag back to
            // false.
            PillAction(
                text = if (isRefreshing) "刷新中…" else "刷新",
                onClick = onRefresh,
                enabled = !isRefreshing,
            )
        }

        // spacedBy(8.dp) also separates each section header from its card, because header and card
        // are separate items; the list has no top content padding.
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item(content = `ComposableSingletons$MatchRulesScreenKt`.overviewHeader)
            item { OverviewCard(rules, state.fromCloud) }

            item(content = `ComposableSingletons$MatchRulesScreenKt`.watchedAppsHeader)
            item { WatchPackagesCard(rules) }

            item(content = `ComposableSingletons$MatchRulesScreenKt`.ignoreKeywordsHeader)
            item { TextCard(joinKeywords(rules.ignoreKeywords)) }

            item(content = `ComposableSingletons$MatchRulesScreenKt`.matchKeywordsHeader)
            item { TextCard(joinKeywords(rules.matchKeywords)) }
            // The templates card has no header of its own and sits in the match-keyword section.
            item { TemplatesCard(rules.templates) }

            item(content = `ComposableSingletons$MatchRulesScreenKt`.sanitizeRegexHeader)
            item { LinesCard(rules.sanitizePatterns) }

            item(content = `ComposableSingletons$MatchRulesScreenKt`.amountRegexHeader)
            item { AmountPatternsCard(rules) }

            item(content = `ComposableSingletons$MatchRulesScreenKt`.rawJsonHeader)
            // A blank rawJson, which is the snapshot default for built-in rules, shows a fixed
            // label instead of an empty card.
            item { TextCard(state.rawJson.ifBlank { "内置规则" }, monospace = true) }
        }
    }
}

/**
 * Joins with the Chinese enumeration comma, e.g. ["a", "b"] gives "a、b". An empty list, or one
 * holding only an empty string, joins to "" and shows the placeholder.
 */
private fun joinKeywords(list: List<String>): String = list.joinToString("、").ifEmpty { "（无）" }

@Composable
private fun OverviewCard(rules: AppMatchRules, fromCloud: Boolean) {
    NCard {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // fromCloud picks the Success-coloured server pill or the Brand-coloured built-in
                // pill.
                if (fromCloud) StatusPill("服务器", Success, SuccessSoft)
                else StatusPill("内置", Brand, BrandSoft)
                Spacer(Modifier.width(10.dp))
                Text("版本 v${rules.version}", color = Ink900, style = MaterialTheme.typography.titleSmall)
            }
            // The time line is left out for a blank updatedAt, so formatDateTime only ever
            // receives a non-blank value.
            if (rules.updatedAt.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                Text("更新于 ${formatDateTime(rules.updatedAt)}", color = Ink500, style = MaterialTheme.typography.bodySmall)
            }
            Spacer(Modifier.height(4.dp))
            // The counts come straight from list sizes, so an empty list reads 0.
            Text(
                "精准模板 ${rules.templates.size} 条 · 忽略词 ${rules.ignoreKeywords.size} 个 · 匹配词 ${rules.matchKeywords.size} 个",
                color = Ink500,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
private fun WatchPackagesCard(rules: AppMatchRules) {
    NCard {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // An empty map or list shows the placeholder, and the loop below then draws nothing;
            // LinesCard and AmountPatternsCard do the same.
            if (rules.watchPackages.isEmpty()) {
                Text("（无）", color = Ink400, style = MaterialTheme.typography.bodySmall)
            }
            // Each entry destructures into a channel and a package name; the fixed 88dp label
            // column lines the package names up across rows.
            for ((channel, pkg) in rules.watchPackages) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        channelLabel(channel),
                        color = Ink900,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.width(88.dp),
                    )
                    Text(pkg, color = Ink500, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace)
                }
            }
        }
    }
}

@Composable
private fun TextCard(text: String, monospace: Boolean = false) {
    NCard {
        // monospace false passes null, which keeps the font family of bodySmall.
        Text(
            text,
            color = Ink700,
            style = MaterialTheme.typography.bodySmall,
            fontFamily = if (monospace) FontFamily.Monospace else null,
            modifier = Modifier.padding(16.dp),
        )
    }
}

/** One monospace line per entry, e.g. regex sources. */
@Composable
private fun LinesCard(lines: List<String>) {
    NCard {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            if (lines.isEmpty()) {
                Text("（无）", color = Ink400, style = MaterialTheme.typography.bodySmall)
            }
            for (line in lines) {
                // Each entry is shown verbatim, one Text per entry, so regex sources appear
                // exactly as stored.
                Text(line, color = Ink700, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace)
            }
        }
    }
}

@Composable
private fun TemplatesCard(templates: List<MatchTemplate>) {
    NCard {
        Column(Modifier.padding(16.dp)) {
            // The heading carries the count, so an empty list reads zero above the placeholder.
            Text("精准模板（${templates.size}）", color = Ink900, style = MaterialTheme.typography.titleSmall)
            if (templates.isEmpty()) {
                Spacer(Modifier.height(6.dp))
                Text("（无）", color = Ink400, style = MaterialTheme.typography.bodySmall)
            }
            // Every template gets a 10dp gap, and from the second one on a hairline and a second
            // 10dp gap, so dividers fall only between templates and never above the first.
            templates.forEachIndexed { index, t ->
                Spacer(Modifier.height(10.dp))
                if (index > 0) {
                    HorizontalDivider(thickness = 0.5.dp, color = Hairline)
                    Spacer(Modifier.height(10.dp))
                }
                Text(t.id, color = Ink900, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
                Text("${channelLabel(t.channel)} · ${t.pkg}", color = Ink500, style = MaterialTheme.typography.bodySmall)
                // Each condition line appears only when its list is non-empty, while the
                // money-source line is always shown.
                if (t.titleEquals.isNotEmpty()) RuleLine("标题等于", t.titleEquals.joinToString("、"))
                if (t.titleContains.isNotEmpty()) RuleLine("标题包含", t.titleContains.joinToString("、"))
                if (t.contentContainsAny.isNotEmpty()) RuleLine("内容含其一", t.contentContainsAny.joinToString("、"))
                // Only the exact value "title" maps to the title label; any other moneyFrom, empty
                // included, shows the content label.
                RuleLine("金额取自", if (t.moneyFrom == "title") "标题" else "内容")
            }
        }
    }
}

@Composable
private fun RuleLine(label: String, value: String) {
    Row(Modifier.padding(top = 4.dp)) {
        // The label column is fixed at 72dp and the value takes the rest with weight(1f), so a
        // long keyword list wraps under itself rather than under the label.
        Text(label, color = Ink400, style = MaterialTheme.typography.bodySmall, modifier = Modifier.width(72.dp))
        Text(value, color = Ink700, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
    }
}

@Composable
private fun AmountPatternsCard(rules: AppMatchRules) {
    NCard {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            if (rules.amountPatterns.isEmpty()) {
                Text("（无）", color = Ink400, style = MaterialTheme.typography.bodySmall)
            }
            for (p in rules.amountPatterns) {
                Column {
                    // The name and group index head each entry, and the regex source follows in
                    // monospace, one Column per pattern.
                    Text("${p.name} · 取第 ${p.group} 组", color = Ink900, style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.height(2.dp))
                    Text(p.regex, color = Ink700, style = MaterialTheme.typography.bodySmall, fontFamily = FontFamily.Monospace)
                }
            }
        }
    }
}
