package com.garvonia.monitor.match

import com.garvonia.monitor.util.ChannelIds
import com.garvonia.monitor.util.MatchVerdict.Status
import com.garvonia.monitor.util.PaymentHintParser.Engine
import com.garvonia.monitor.util.PaymentHintParser.Packages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The matching rules that decide what is a payment, and how rule JSON is read. */
class MatchRulesTest {
    private val rules = AppMatchRules.DEFAULT

    private fun eval(pkg: String, title: String, body: String = "", ticker: String = "") =
        Engine.evaluate(rules, pkg, title, body, ticker)

    @Test
    fun templatesDecideWhatIsAPayment() {
        val ok = eval(Packages.ALIPAY, "你已成功收款12.50元")
        assertEquals(Status.MATCHED, ok.outcome)
        assertEquals("12.50", ok.amount)
        assertEquals("alipay_success_title", ok.matchedTemplateId)

        val wechat = eval(Packages.WECHAT, "微信支付", "微信支付收款8.00元")
        assertEquals("8.00", wechat.amount)
        assertEquals("wechat", Engine.channelHint(rules, Packages.WECHAT, "", ""))

        assertEquals(Status.NO_MATCH, eval("com.example.chat", "你已成功收款1元").outcome)
        assertEquals(Status.EMPTY, eval(Packages.ALIPAY, " ").outcome)
        // A keyword that is no template title is no payment.
        assertEquals(Status.NO_MATCH, eval(Packages.ALIPAY, "收款提醒", "到账5元").outcome)
    }

    @Test
    fun ignoreWordsUnlessAStrongReceivePhraseStands() {
        val paid = eval(Packages.ALIPAY, "你已支付", "付款成功 20.00元")
        assertEquals(Status.IGNORED, paid.outcome)
        assertEquals("你已支付", paid.matchedIgnore)
        // 提现到账 is ignored, but 成功收款 in the same text wins.
        assertEquals(Status.MATCHED, eval(Packages.ALIPAY, "你已成功收款3.00元", "提现到账").outcome)
    }

    @Test
    fun amountsMustBePositiveNumbers() {
        assertEquals(Status.NO_AMOUNT, eval(Packages.ALIPAY, "你已成功收款").outcome)
        assertEquals(Status.ZERO_AMOUNT, eval(Packages.ALIPAY, "你已成功收款0.00元").outcome)
        // The yuan pattern does not take a partial number out of 1.255元; the sanitizer drops "[3条]".
        assertNull(Engine.extractAmount(rules, "1.255元", "", ""))
        assertEquals("6", Engine.extractAmount(rules, "[3条] 收款6元", "", ""))
    }

    @Test
    fun ruleJsonFillsGapsFromTheFallbackAndStaleRulesReset() {
        val raw = """{"rules":{"version":5,"ignore_keywords":["a"],"outbound_keywords":["b","a"],
            "amount_patterns":[{"regex":"(\\d+)"}],"templates":[]}}"""
        val parsed = AppMatchRules.fromJson(raw)
        assertEquals(5, parsed.version)
        assertEquals(listOf("a", "b"), parsed.ignoreKeywords)
        assertEquals(rules.matchKeywords, parsed.matchKeywords)
        assertEquals(AmountPattern("p1", "(\\d+)", 1), parsed.amountPatterns.single())
        assertTrue(parsed.templates.isEmpty())
        assertFalse(AppMatchRules.needsV4Reset(raw, parsed))

        val v3 = """{"version":3,"templates":[]}"""
        assertTrue(AppMatchRules.needsV4Reset(v3, AppMatchRules.fromJson(v3)))
        val noTemplates = """{"version":6}"""
        assertTrue(AppMatchRules.needsV4Reset(noTemplates, AppMatchRules.fromJson(noTemplates)))
    }

    @Test
    fun channelSpellingsNormalize() {
        assertEquals("wechat", ChannelIds.normalize(" WX "))
        assertEquals("alipay", ChannelIds.normalize("zfb"))
        assertEquals("dcep", ChannelIds.normalize("dcep"))
        assertNull(ChannelIds.normalize("other"))
    }
}
