/*
 * Holds the keyword lists, regex sources and per-package templates that decide which notifications
 * count as incoming payments and how their amount is read, plus a built-in default set. fromJson
 * parses a rules JSON, bare or nested under a "rules" key, and fills each missing section from a
 * fallback, which is DEFAULT unless another is passed. needsV4Reset compares the raw text with the
 * parsed result to decide whether the stored rules should be replaced by DEFAULT. The two private
 * extension readers give every string list the same trimming and blank-dropping.
 */
package com.garvonia.monitor.match

import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * watchPackages maps a lowercase channel id to a package name. sanitizePatterns and amountPatterns
 * hold regex source text, and an AmountPattern's group is the capture group holding the number,
 * never below 1 when parsed here.
 */
data class AppMatchRules(
    val version: Int,
    val updatedAt: String = "",
    val watchPackages: Map<String, String>,
    val ignoreKeywords: List<String>,
    val matchKeywords: List<String>,
    val sanitizePatterns: List<String>,
    val amountPatterns: List<AmountPattern>,
    /** 包内精准模板 */
    val templates: List<MatchTemplate> = emptyList()
) {
    companion object {
        /**
         * 兜底模板：规则 JSON 缺少 templates 时使用。
         */
        val DEFAULT_TEMPLATES = listOf(
            MatchTemplate("alipay_success_title", "alipay", "com.eg.android.AlipayGphone", titleContains = listOf("你已成功收款"), moneyFrom = "title"),
            MatchTemplate("alipay_qrcode", "alipay", "com.eg.android.AlipayGphone", listOf("收钱码"), moneyFrom = "content"),
            MatchTemplate("alipay_pay_notify", "alipay", "com.eg.android.AlipayGphone", listOf("收款通知"), contentContainsAny = listOf("通过扫码向你付款"), moneyFrom = "content"),
            MatchTemplate("wechat_pay", "wechat", "com.tencent.mm", listOf("微信支付"), contentContainsAny = listOf("微信支付收款", "二维码赞赏到账"), moneyFrom = "content"),
            MatchTemplate("wechat_assistant", "wechat", "com.tencent.mm", listOf("微信收款助手"), contentContainsAny = listOf("微信支付收款", "收款到账", "个人收款码"), moneyFrom = "content"),
            MatchTemplate("wechat_biz", "wechat", "com.tencent.mm", listOf("微信收款商业版"), contentContainsAny = listOf("收款"), moneyFrom = "content"),
            MatchTemplate("dcep_notify", "dcep", "cn.gov.pbc.dcep", listOf("收款通知"), contentContainsAny = listOf("数字钱包", "数字人民币钱包"), moneyFrom = "content")
        )

        /**
         * Version 4 is what needsV4Reset treats as current. In the yuan pattern the lookbehind
         * rejects a digit or dot just before the number, so "1.255元" yields no match instead of a
         * partial "55". The currency pattern accepts either width of the yen sign.
         */
        val DEFAULT = AppMatchRules(
            version = 4,
            watchPackages = mapOf(
                "wechat" to "com.tencent.mm",
                "alipay" to "com.eg.android.AlipayGphone",
                "dcep" to "cn.gov.pbc.dcep"
            ),
            ignoreKeywords = listOf(
                "提现到账", "提现成功", "发起提现", "申请提现", "提现到",
                "零钱提现", "经营账户提现",
                "已打款", "转入零钱", "转入银行卡", "结算到账", "佣金到账",
                "你已支付", "你支付了", "付款成功", "支付成功", "已付款",
                "转账成功", "向商家付款", "付款给", "服务通知",
                "对账单", "月度账单", "账单待确认", "电子账单",
                "碰一下", "0元领", "限量发放", "恢复原价",
                "昨日收款", "今日收款",
                "笔，总计", "笔总计", "红包封面", "好友推荐", "新的朋友",
                "语音通话", "视频通话", "正在通话",
                "表情包", "拍了拍"
            ),
            matchKeywords = listOf(
                "收款助手", "收款商业版",
                "成功收款", "已收款", "收款到账", "个人收款码", "二维码收款",
                "收钱码",
                "向你付款", "付款给你", "扫码向你付款", "通过扫码向你付款",
                "数字钱包", "数字人民币钱包", "数字人民币",
                "收到一笔",
                "收款", "到账", "收钱", "入账"
            ),
            sanitizePatterns = listOf(
                """\[\s*\d+\s*条\s*]""",
                """\d+\s*条消息""",
                """\d+\s*条新消息"""
            ),
            amountPatterns = listOf(
                AmountPattern("yuan", """(?<![0-9.])([0-9]+(?:\.[0-9]{1,2})?)\s*元(?!\s*条)""", 1),
                AmountPattern("currency", """[¥￥]\s*([0-9]+(?:\.[0-9]{1,2})?)""", 1)
            ),
            templates = DEFAULT_TEMPLATES
        )

        /**
         * 版本在 1..3，或 JSON 里没有 templates，或忽略词里含旧版过宽的关键词（如「提现」）
         * → 旧版规则，需要重置为 [DEFAULT]。
         */
        fun needsV4Reset(raw: String, rules: AppMatchRules): Boolean {
            // Any rule set below version 4 is outdated, whatever its content.
            if (rules.version in 1..3) return true
            // The raw text is reparsed because the parsed rules cannot show whether templates were
            // absent, since fromJson substitutes fallback templates; unparsable raw gives null and
            // skips this check.
            val root = runCatching {
                val o = JSONObject(raw.trim())
                o.optJSONObject("rules") ?: o
            }.getOrNull()
            // Only a missing templates key triggers this; an empty templates array does not.
            if (root != null && !root.has("templates")) return true
            // Matches whole trimmed entries only, so one of these broad words counts, but a longer
            // phrase that merely contains it does not.
            return rules.ignoreKeywords.any { it.trim() in setOf("提现", "月度", "活动", "账单") }
        }

        /**
         * Throws JSONException only when raw is not a JSON object; malformed sections inside it
         * are read leniently.
         */
        @Throws(JSONException::class)
        fun fromJson(raw: String, fallback: AppMatchRules = DEFAULT): AppMatchRules {
            val rootWrap = JSONObject(raw)
            // If "rules" is present but not an object, the top level is read instead.
            val root = rootWrap.optJSONObject("rules") ?: rootWrap

            // Entries with blank package values are dropped; if none remain, the fallback packages
            // are used.
            val watchPackages = buildMap {
                if (root.has("watch_packages")) {
                    val o = root.optJSONObject("watch_packages")
                    if (o != null) {
                        val it = o.keys()
                        while (it.hasNext()) {
                            val k = it.next()
                            val v = o.optString(k).trim()
                            if (v.isNotEmpty()) put(k, v)
                        }
                    }
                }
            }

            // Null means the key is absent, so the fallback list applies; a present key that is
            // empty or not an array gives an empty list, which overrides the fallback.
            val ignore = root.readStringListIfPresent("ignore_keywords")
            // Outbound keywords are always appended to the ignore list, e.g. ignore [a] plus
            // outbound [b, a] becomes [a, b] after distinct.
            val outbound = root.readStringListIfPresent("outbound_keywords") ?: emptyList()
            // receive_keywords is read only when match_keywords is absent.
            val match = root.readStringListIfPresent("match_keywords")
                ?: root.readStringListIfPresent("receive_keywords")
            val sanitize = root.readStringListIfPresent("sanitize_patterns")

            // Non-object entries and blank regexes are skipped; an unnamed pattern is named by
            // position, e.g. the third becomes p3.
            val amountPatterns = if (root.has("amount_patterns")) {
                val arr = root.optJSONArray("amount_patterns") ?: JSONArray()
                buildList<AmountPattern> {
                    for (i in 0 until arr.length()) {
                        val o = arr.optJSONObject(i) ?: continue
                        val regex = o.optString("regex").trim()
                        if (regex.isEmpty()) continue
                        add(
                            AmountPattern(
                                name = o.optString("name").ifBlank { "p${i + 1}" },
                                regex = regex,
                                group = o.optInt("group", 1).coerceAtLeast(1)
                            )
                        )
                    }
                }
            } else null

            // Unlike amount patterns, an empty result here is kept rather than replaced by
            // fallback templates, and a templates value that is not an array also yields an empty
            // list.
            val templates = if (root.has("templates")) {
                val arr = root.optJSONArray("templates")
                buildList<MatchTemplate> {
                    if (arr != null) {
                        for (i in 0 until arr.length()) {
                            val o = arr.optJSONObject(i) ?: continue
                            val pkg = o.optString("pkg").trim()
                            val channel = o.optString("channel").trim().lowercase(Locale.ROOT)
                            // Both pkg and channel are required; channel is lowercased with
                            // Locale.ROOT so the result does not depend on the device locale.
                            if (pkg.isEmpty() || channel.isEmpty()) continue
                            // After trimming and lowercasing, anything other than title becomes
                            // content, e.g. "Title " maps to title and "body" to content; an id
                            // missing from the entry becomes "t" plus its position.
                            val moneyFrom = o.optString("money_from", "content").trim().lowercase(Locale.ROOT).ifBlank { "content" }
                            add(
                                MatchTemplate(
                                    id = o.optString("id").ifBlank { "t${i + 1}" },
                                    channel = channel,
                                    pkg = pkg,
                                    titleEquals = o.readStringList("title_equals"),
                                    titleContains = o.readStringList("title_contains"),
                                    contentContainsAny = o.readStringList("content_contains_any"),
                                    moneyFrom = if (moneyFrom == "title") "title" else "content"
                                )
                            )
                        }
                    }
                }
            } else null

            // A missing version takes the fallback's and is never below 1. The ignore list ends
            // trimmed, blank-free and deduplicated, and amount patterns fall back when the parsed
            // list is empty as well as when absent.
            return AppMatchRules(
                version = root.optInt("version", fallback.version).coerceAtLeast(1),
                updatedAt = root.optString("updated_at") ?: "",
                watchPackages = watchPackages.ifEmpty { fallback.watchPackages },
                ignoreKeywords = ((ignore ?: fallback.ignoreKeywords) + outbound).map { it.trim() }
                    .filter { it.isNotEmpty() }
                    .distinct(),
                matchKeywords = match ?: fallback.matchKeywords,
                sanitizePatterns = sanitize ?: fallback.sanitizePatterns,
                amountPatterns = amountPatterns?.takeIf { it.isNotEmpty() } ?: fallback.amountPatterns,
                templates = templates ?: fallback.templates
            )
        }

        /**
         * Separates an absent key (null) from a present one, which fromJson relies on to choose
         * between parsed and fallback values.
         */
        private fun JSONObject.readStringListIfPresent(key: String): List<String>? {
            if (!has(key)) return null
            return readStringList(key)
        }

        /**
         * A non-array value gives an empty list; items go through optString, trimming and
         * blank-dropping, so [" a ", "", 5] becomes ["a", "5"].
         */
        private fun JSONObject.readStringList(key: String): List<String> {
            val arr = optJSONArray(key) ?: return emptyList()
            return buildList {
                for (i in 0 until arr.length()) {
                    val s = arr.optString(i).trim()
                    if (s.isNotEmpty()) add(s)
                }
            }
        }
    }
}
