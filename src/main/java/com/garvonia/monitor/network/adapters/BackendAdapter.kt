/*
 * Declares how a bound account's payment pushes and keepalive pings reach a backend, each call
 * reporting back through an AdapterResult.
 */
package com.garvonia.monitor.network.adapters

import com.garvonia.monitor.data.local.BoundAccount

interface BackendAdapter {
    /** Push a payment. */
    fun push(account: BoundAccount, channel: String, price: String, idemKey: String,
             title: String = "", templateId: String = ""): AdapterResult

    /** Heartbeat / keepalive ping. */
    fun heartbeat(account: BoundAccount, configVer: String = ""): AdapterResult
}
