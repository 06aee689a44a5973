package com.garvonia.monitor.match

/** 当前生效的匹配规则；fromCloud 表示来自服务端（否则为内置规则），rawJson 为服务端原文。 */
data class MatchRulesSnapshot(
    val rules: AppMatchRules,
    val fromCloud: Boolean,
    val rawJson: String = "",
)
