/*
 * Forwards every push and heartbeat unchanged to the API client, then converts the client's reply
 * with toAdapter.
 */
package com.garvonia.monitor.network.adapters

import com.garvonia.monitor.data.local.BoundAccount
import com.garvonia.monitor.network.GarvoNiaApiClient
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class UnifiedAdapter @Inject constructor(
    private val api: GarvoNiaApiClient
) : BackendAdapter {

    override fun push(account: BoundAccount, channel: String, price: String,
                      idemKey: String, title: String, templateId: String): AdapterResult {
        // Overrides cannot declare their own default values, so a call that omits title or
        // templateId gets the interface's empty-string defaults.
        return api.push(account, channel, price, idemKey).toAdapter()
    }

    override fun heartbeat(account: BoundAccount, configVer: String): AdapterResult =
        api.heartbeat(account, configVer).toAdapter()
}
