/*
 * Decides whether a notification from a watched app records an incoming payment, and pulls its
 * amount out of the text. The injected class reads the current rules from the store on each call.
 * It hands them, with the raw package, title, body and ticker, to the stateless Engine; the
 * companion does the same with the default rules. Engine.evaluate runs its steps in a fixed order:
 * package check, empty text, ignore keywords unless a strong receive phrase is present, template
 * or keyword match, amount extraction, then number and sign checks. The first step that fails
 * decides the outcome and reason in the returned verdict.
 */
package com.garvonia.monitor.util

import com.garvonia.monitor.match.AppMatchRules
import com.garvonia.monitor.match.MatchRulesStore
import com.garvonia.monitor.match.MatchTemplate
import java.math.BigDecimal
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Exposes the payment matching engine using the current [AppMatchRules] from
 * [MatchRulesStore], read again on every call. Matching logic lives in
 * [PaymentHintParser.Engine].
 */
@Singleton
class PaymentHintParser @Inject constructor(
    private val store: MatchRulesStore
) {
    fun isWatchPackage(packageName: String): Boolean =
        Engine.isWatchPackage(store.current(), packageName)

    /**
     * Only the matched flag is kept; call evaluate when the reason or the amount is needed.
     */
    fun shouldCapture(packageName: String, title: String, body: String, ticker: String): Boolean =
        Engine.evaluate(store.current(), packageName, title, body, ticker).matched

    fun channelHint(packageName: String, title: String, body: String): String =
        Engine.channelHint(store.current(), packageName, title, body)

    /**
     * Skips the package, ignore and template checks, so it can return an amount for text that
     * evaluate would reject.
     */
    fun amountHint(title: String, body: String, ticker: String): String? =
        Engine.extractAmount(store.current(), title, body, ticker)

    fun evaluate(packageName: String, title: String, body: String, ticker: String): MatchVerdict =
        Engine.evaluate(store.current(), packageName, title, body, ticker)

    object Packages {
        const val WECHAT = "com.tencent.mm"
        const val ALIPAY = "com.eg.android.AlipayGphone"
        const val DCEP = "cn.gov.pbc.dcep"
    }

    /**
     * Stateless matching engine; takes rules + raw inputs, returns a [MatchVerdict].
     */
    object Engine {
        /// 强收款短语：即使命中忽略词，也仍按收款继续匹配。
        private val STRONG_RECEIVE_PHRASES = listOf(
            "成功收款",
            "已收款",
            "收款到账",
            "个人收款码",
            "二维码收款",
            "收钱码",
            "向你付款",
            "付款给你",
            "扫码向你付款",
            "通过扫码向你付款",
            "收到一笔",
            "数字钱包",
            "数字人民币钱包",
            "数字人民币"
        )

        /**
         * Only the map values are checked and the channel keys play no part, so an empty map
         * rejects every package.
         */
        fun isWatchPackage(rules: AppMatchRules, packageName: String): Boolean =
            rules.watchPackages.values.any { it == packageName }

        /** 返回 watchPackages 中对应包名的 channel，否则按文本分为 wechat / alipay / dcep / other。 */
        fun channelHint(rules: AppMatchRules, packageName: String, title: String, body: String): String {
            // If a package is listed under several channels, the result is whichever entry the map
            // iterates first.
            for ((channel, pkg) in rules.watchPackages) {
                if (packageName == pkg) return channel
            }
            // The package name is part of the searched text, and the phrases are tested in order,
            // so text that contains both of the first two phrases is classed by the first one.
            val combined = "$packageName $title $body"
            return when {
                "微信" in combined -> "wechat"
                "支付宝" in combined -> "alipay"
                "数字人民币" in combined || "数字钱包" in combined -> "dcep"
                else -> "other"
            }
        }

        /**
         * Applies the sanitize patterns, then returns the trimmed capture group (at least group 1)
         * of the first amount pattern that yields a non-empty value. Invalid regexes are skipped.
         * Returns null when nothing parsed.
         */
        fun extractAmount(rules: AppMatchRules, title: String, body: String, ticker: String): String? {
            // Parts are joined with single spaces, so a pattern can still match across the end of
            // the title and the start of the body.
            var cleaned = listOf(title, body, ticker).joinToString(separator = " ")
            // Each sanitize pattern runs on the output of the previous one, and matches become a
            // space instead of vanishing, which keeps neighbouring digits apart. A pattern that
            // fails leaves the text unchanged.
            for (junk in rules.sanitizePatterns) {
                runCatching { cleaned = Regex(junk).replace(cleaned, " ") }
            }
            for (p in rules.amountPatterns) {
                val rx = runCatching { Regex(p.regex) }.getOrNull() ?: continue
                val m = rx.find(cleaned) ?: continue
                // A group of 0 or below is raised to 1, so the whole match is never returned. If
                // the regex has no group 1, getOrNull gives null and the next pattern is tried.
                val g = p.group.coerceAtLeast(1)
                val amount = m.groupValues.getOrNull(g)?.trim().orEmpty()
                if (amount.isNotEmpty()) return amount
            }
            return null
        }

        fun evaluate(
            rules: AppMatchRules,
            packageName: String,
            title: String,
            body: String,
            ticker: String
        ): MatchVerdict {
            // Step 0: a package outside the watch list is rejected before any text is looked at.
            if (!isWatchPackage(rules, packageName)) {
                return MatchVerdict(
                    matched = false,
                    outcome = MatchVerdict.Status.NO_MATCH,
                    reason = "包名不在监听列表：$packageName"
                )
            }
            val combined = listOf(title, body, ticker).joinToString(separator = " ")
            if (combined.isBlank()) {
                return MatchVerdict(
                    matched = false,
                    outcome = MatchVerdict.Status.EMPTY,
                    reason = "标题、正文、ticker 均为空"
                )
            }
            // Templates see only the non-blank parts, joined by newlines. For example, title "A",
            // an empty body and ticker "B" give "A\nB".
            val templateText = listOf(title, body, ticker).filter { it.isNotBlank() }.joinToString("\n")
            val strongPay = hasStrongReceivePhrase(combined)
            // Ignore keywords are plain substring tests on the combined text, and the first hit in
            // list order is reported.
            val ignoreHit = rules.ignoreKeywords.firstOrNull { combined.contains(it) }
            // A strong receive phrase anywhere in the text cancels any ignore hit, so a receipt
            // notice that also carries an ignore word still goes on to step 2.
            if (ignoreHit != null && !strongPay) {
                return MatchVerdict(
                    matched = false,
                    outcome = MatchVerdict.Status.IGNORED,
                    reason = "步骤1：命中忽略词「$ignoreHit」",
                    matchedIgnore = ignoreHit
                )
            }
            var matchedTemplate: MatchTemplate? = null
            val matchedKeyword: String
            // Once any template is configured, match keywords are never consulted, so text that
            // fits a keyword but no template ends as no_match.
            if (rules.templates.isNotEmpty()) {
                val tmpl = rules.templates.firstOrNull {
                    it.matches(packageName, title, templateText)
                }
                if (tmpl == null) {
                    return MatchVerdict(
                        matched = false,
                        outcome = MatchVerdict.Status.NO_MATCH,
                        reason = "步骤2：未命中任一收款模板（标题须为官方收款通知）"
                    )
                }
                matchedTemplate = tmpl
                // The template id stands in as the matched keyword in every later verdict.
                matchedKeyword = tmpl.id
            } else {
                matchedKeyword = rules.matchKeywords.firstOrNull { combined.contains(it) }
                    ?: return MatchVerdict(
                        matched = false,
                        outcome = MatchVerdict.Status.NO_MATCH,
                        reason = "步骤2：未命中任一匹配关键词"
                    )
            }
            // 模板要求金额只来自标题时，正文与 ticker 传空，extractAmount 只扫 title。
            val amountTitle: String
            val amountBody: String
            val amountTicker: String
            // Any other moneyFrom value, and the keyword path where matchedTemplate is null, scan
            // the title, body and ticker.
            if (matchedTemplate?.moneyFrom == "title") {
                amountTitle = title
                amountBody = ""
                amountTicker = ""
            } else {
                amountTitle = title
                amountBody = body
                amountTicker = ticker
            }
            // Sanitize patterns still apply on the title-only path, because extractAmount cleans
            // whatever text it is given.
            val amount = extractAmount(rules, amountTitle, amountBody, amountTicker)?.trim().orEmpty()
            if (amount.isEmpty()) {
                return MatchVerdict(
                    matched = false,
                    outcome = MatchVerdict.Status.NO_AMOUNT,
                    reason = "步骤4：清洗后未能解析出金额",
                    matchedKeyword = matchedKeyword,
                    matchedTemplateId = matchedTemplate?.id
                )
            }
            // Parsing follows BigDecimal string syntax: "12.50" parses, while "1,200.00" or a
            // currency sign yields null and ends as bad_amount, unless a sanitize or amount
            // pattern stripped those characters.
            val parsed = amount.toBigDecimalOrNull()
                ?: return MatchVerdict(
                    matched = false,
                    outcome = MatchVerdict.Status.BAD_AMOUNT,
                    reason = "步骤4：金额「$amount」不是有效数字",
                    amount = amount,
                    matchedKeyword = matchedKeyword,
                    matchedTemplateId = matchedTemplate?.id
                )
            // The comparison is by value, so "0", "0.00" and "-3" all stop here, while "0.01"
            // passes.
            if (parsed <= BigDecimal.ZERO) {
                return MatchVerdict(
                    matched = false,
                    outcome = MatchVerdict.Status.ZERO_AMOUNT,
                    reason = "步骤4：金额 ¥$amount ≤ 0，不作为收款",
                    amount = amount,
                    matchedKeyword = matchedKeyword,
                    matchedTemplateId = matchedTemplate?.id
                )
            }
            // The success reason names the template id on the template path and the keyword on the
            // keyword path.
            val okReason = if (matchedTemplate != null) {
                "匹配成功：模板「${matchedTemplate.id}」，金额 ¥$amount"
            } else {
                "匹配成功：关键词「$matchedKeyword」，金额 ¥$amount"
            }
            return MatchVerdict(
                matched = true,
                outcome = MatchVerdict.Status.MATCHED,
                reason = okReason,
                amount = amount,
                matchedKeyword = matchedKeyword,
                matchedTemplateId = matchedTemplate?.id
            )
        }

        /**
         * Same result as evaluate(...).matched with explicit rules, for callers that hold their
         * own AppMatchRules.
         */
        fun shouldCapture(rules: AppMatchRules, packageName: String, title: String, body: String, ticker: String): Boolean =
            evaluate(rules, packageName, title, body, ticker).matched

        fun amountHint(rules: AppMatchRules, title: String, body: String, ticker: String): String? =
            extractAmount(rules, title, body, ticker)

        /**
         * A bare substring search with no word boundaries, so any longer phrase that contains a
         * listed one also counts as strong.
         */
        fun hasStrongReceivePhrase(raw: String): Boolean =
            STRONG_RECEIVE_PHRASES.any { raw.contains(it) }

        /**
         * 该 channel 配置了模板时，标题须与其中一条模板的标题规则一致；
         * 未配置模板的 channel 不受限制。
         */
        fun titleAllowedForChannel(rules: AppMatchRules, channel: String, title: String): Boolean {
            // Only the argument is trimmed and lowercased; the template channel is compared
            // exactly, so " Abc " finds only templates whose channel is "abc".
            val ch = channel.trim().lowercase()
            val hits = rules.templates.filter { it.channel == ch }
            if (hits.isEmpty()) return true
            val t = title.trim()
            // Once the channel has templates, a blank title is refused before any title rule runs.
            if (t.isEmpty()) return false
            return hits.any { it.titleMatches(t) }
        }
    }

    // Static helpers that evaluate against the default rules instead of the stored ones.
    companion object {
        /**
         * These share names and parameters with the instance methods; a call on the class name
         * reaches these, and a call on an injected instance reaches the store-backed ones.
         */
        fun shouldCapture(packageName: String, title: String, body: String, ticker: String): Boolean =
            Engine.shouldCapture(AppMatchRules.DEFAULT, packageName, title, body, ticker)

        fun amountHint(title: String, body: String, ticker: String): String? =
            Engine.amountHint(AppMatchRules.DEFAULT, title, body, ticker)

        fun evaluate(packageName: String, title: String, body: String, ticker: String): MatchVerdict =
            Engine.evaluate(AppMatchRules.DEFAULT, packageName, title, body, ticker)
    }
}
