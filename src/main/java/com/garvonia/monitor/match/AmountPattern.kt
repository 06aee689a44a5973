package com.garvonia.monitor.match

/** 金额提取正则：regex 的第 group 个捕获组即金额。 */
data class AmountPattern(
    val name: String,
    val regex: String,
    val group: Int = 1,
)
