package com.garvonia.monitor.network.adapters

import com.garvonia.monitor.data.local.BoundAccount

import javax.inject.Inject
import javax.inject.Singleton

/**
 * 协议路由器：为账号选择适配器实现；目前所有账号都使用 UnifiedAdapter。
 */
@Singleton
class BackendAdapterRouter @Inject constructor(
    private val unified: UnifiedAdapter,
) {
    /**
     * The account is ignored; every account is routed to the same UnifiedAdapter.
     */
    fun forAccount(account: BoundAccount): BackendAdapter = unified
}
