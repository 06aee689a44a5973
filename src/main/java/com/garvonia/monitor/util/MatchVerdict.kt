/*
 * Holds the outcome of matching one notification: a matched flag, a status code, a reason, and
 * optional hints about the amount, the rule hit and the template, with statusLabel turning the
 * fixed codes into display text.
 */
package com.garvonia.monitor.util

/**
 * 通知匹配的结构化结果，outcome 取值见 [Status]。
 */
data class MatchVerdict(
    val matched: Boolean,
    val outcome: String,
    val reason: String,
    val amount: String? = null,
    val matchedIgnore: String? = null,
    val matchedKeyword: String? = null,
    val matchedTemplateId: String? = null,
) {
    /** 状态的显示文字；未知状态原样返回。 */
    fun statusLabel(): String = when (outcome) {
        Status.MATCHED -> "已匹配"
        Status.IGNORED -> "已忽略"
        Status.NO_MATCH -> "非收款"
        Status.NO_AMOUNT -> "无金额"
        Status.BAD_AMOUNT -> "金额无效"
        Status.ZERO_AMOUNT -> "金额为0"
        Status.BLOCKED -> "已拦截"
        Status.EMPTY -> "无内容"
        else -> outcome
    }

    /**
     * outcome is a plain String, so a code outside these constants still compiles and statusLabel
     * returns it unchanged.
     */
    object Status {
        const val MATCHED = "matched"
        const val IGNORED = "ignored"
        const val NO_MATCH = "no_match"
        const val NO_AMOUNT = "no_amount"
        const val BAD_AMOUNT = "bad_amount"
        const val ZERO_AMOUNT = "zero_amount"
        const val BLOCKED = "blocked"
        const val EMPTY = "empty"
    }
}
