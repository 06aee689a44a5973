/*
 * Declares how a bound account's payment pushes and keepalive pings reach a backend, each call
 * reporting back through an AdapterResult.
 */
package com.garvonia.monitor.network.adapters

import com.garvonia.monitor.data.local.BoundAccount
import com.garvonia.monitor.network.GarvoNiaApiClient

interface BackendAdapter {
    /** Push a payment. */
    fun push(account: BoundAccount, channel: String, price: String, idemKey: String,
             title: String = "", templateId: String = ""): AdapterResult

    /** Heartbeat / keepalive ping. */
    fun heartbeat(account: BoundAccount, configVer: String = ""): AdapterResult
}

// ── GarvoNiaApiClient.ApiResult → AdapterResult 转换 ────────────────────────────

internal fun GarvoNiaApiClient.ApiResult.toAdapter(): AdapterResult =
    AdapterResult(ok, code, message, config)
