@file:JvmName("BackendAdapterKt")

package com.garvonia.monitor.network.adapters

import com.garvonia.monitor.network.GarvoNiaApiClient

// ── GarvoNiaApiClient.ApiResult → AdapterResult 转换 ────────────────────────────

internal fun GarvoNiaApiClient.ApiResult.toAdapter(): AdapterResult =
    AdapterResult(ok, code, message, config)
