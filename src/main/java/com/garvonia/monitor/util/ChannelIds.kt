package com.garvonia.monitor.util

/** 收款渠道 id：wechat / alipay / dcep。 */
object ChannelIds {
    /** 控制台与规则里的写法（如 wx、zfb）统一为规则使用的 id；不是渠道时返回 null。 */
    fun normalize(raw: String): String? = when (raw.trim().lowercase()) {
        "wechat", "wx" -> "wechat"
        "alipay", "zfb" -> "alipay"
        "dcep" -> "dcep"
        else -> null
    }
}
