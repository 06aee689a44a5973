package com.garvonia.monitor.network.adapters

import org.json.JSONObject

/**
 * 后端协议适配层的统一结果结构。
 *
 * 上层只看 ok/code/message/config。
 */

data class AdapterResult(
    val ok: Boolean,
    val code: Int,
    val message: String,
    val config: JSONObject? = null,
)
