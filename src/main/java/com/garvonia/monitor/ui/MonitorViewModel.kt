/*
 * Backs the monitor screen by turning repository, outbox, account and rule-store flows into
 * lifecycle-aware state, alongside one MonitorUiState for permission flags and feedback text.
 * Construction refreshes status, starts keep-alive if it is enabled and starts the push sync
 * engine. User actions such as binding from scanned JSON, unbinding, retrying pushes and
 * refreshing rules run in viewModelScope and do network calls on Dispatchers.IO. Each action
 * reports its outcome in uiState as either bindMessage or bindError, and every write here clears the
 * other field.
 */
package com.garvonia.monitor.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garvonia.monitor.bind.AppBindConfig
import com.garvonia.monitor.bind.BoundAccountRepository
import com.garvonia.monitor.data.NotificationRepository
import com.garvonia.monitor.data.local.BoundAccount
import com.garvonia.monitor.data.local.NotificationEvent
import com.garvonia.monitor.data.local.PushOutbox
import com.garvonia.monitor.data.local.PushOutboxDao
import com.garvonia.monitor.keepalive.KeepAliveController
import com.garvonia.monitor.match.MatchRulesSnapshot
import com.garvonia.monitor.match.MatchRulesStore
import com.garvonia.monitor.match.MatchRulesSync
import com.garvonia.monitor.network.GarvoNiaApiClient
import com.garvonia.monitor.notify.PaymentNotificationListener
import com.garvonia.monitor.sync.PushSyncEngine
import com.garvonia.monitor.util.BatteryOptimization
import com.garvonia.monitor.util.NotificationAccess
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * All collaborators arrive by constructor injection; the context is the application context, so
 * holding it does not keep an activity alive.
 */
@HiltViewModel
class MonitorViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: NotificationRepository,
    private val pushOutboxDao: PushOutboxDao,
    private val matchRulesStore: MatchRulesStore,
    private val keepAliveController: KeepAliveController,
    private val boundAccounts: BoundAccountRepository,
    private val pushSync: PushSyncEngine,
    private val api: GarvoNiaApiClient,
) : ViewModel() {

    /**
     * Each list keeps its upstream collected for 5 seconds after the last subscriber leaves, so a
     * quick resubscription such as a configuration change reuses the running collection; until the
     * first emission readers see an empty list.
     */
    val events: StateFlow<List<NotificationEvent>> = repository.events
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val pushItems: StateFlow<List<PushOutbox>> = pushOutboxDao.observeRecent()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val accounts: StateFlow<List<BoundAccount>> = boundAccounts.accounts
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Seeded with the store's current value rather than an empty default, so the first read
     * already shows the stored rules.
     */
    val matchRules: StateFlow<MatchRulesSnapshot> = matchRulesStore.snapshot
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            matchRulesStore.snapshot.value,
        )

    /**
     * keepAliveEnabled is seeded from the controller here and read again by refreshStatus during
     * init.
     */
    private val _uiState = MutableStateFlow(
        MonitorUiState(keepAliveEnabled = keepAliveController.enabled),
    )
    val uiState: StateFlow<MonitorUiState> = _uiState.asStateFlow()

    /**
     * refreshStatus runs first so the permission flags are filled in before keep-alive and push
     * sync start.
     */
    init {
        refreshStatus()
        keepAliveController.ensureStartedIfEnabled()
        pushSync.start()
    }

    /**
     * Permission and battery-optimisation state are read from the system on every call, because
     * the user can change them in system settings without this class being told.
     */
    fun refreshStatus() {
        _uiState.update {
            it.copy(
                listenerEnabled = NotificationAccess.isEnabled(context),
                batteryIgnored = BatteryOptimization.isIgnoring(context),
                keepAliveEnabled = keepAliveController.enabled,
            )
        }
        // A listener rebind is requested only while notification access is granted.
        if (NotificationAccess.isEnabled(context)) {
            PaymentNotificationListener.requestRebind(context)
        }
        // Each status refresh also nudges the push engine so that pending outbox entries get
        // another attempt.
        pushSync.kick()
    }

    fun setKeepAlive(enabled: Boolean) {
        keepAliveController.setEnabled(enabled)
        // Refreshing afterwards makes uiState.keepAliveEnabled mirror what the controller now
        // reports.
        refreshStatus()
    }

    fun retryPush(id: Long) {
        pushSync.retryFailed(id)
    }

    fun retryAllFailedPush() {
        // A null id asks the engine to retry every failed entry instead of a single one.
        pushSync.retryFailed(null)
    }

    fun clearEvents() {
        viewModelScope.launch {
            repository.clear()
            pushOutboxDao.clearAll()
        }
    }

    /**
     * Binding order is parse, single-binding check, server bind, local save, then keep-alive, rule
     * refresh and push kick; any exception, including a parse failure, ends up as bindError.
     */
    fun bindFromJson(raw: String) {
        viewModelScope.launch {
            try {
                val bindConfig = AppBindConfig.parse(raw)
                // A blank name falls back to the callbackId for messages, so an empty name with
                // callbackId "abc" shows as "abc".
                val label = bindConfig.name.ifBlank { bindConfig.callbackId }

                // Only one device per phone: any other bound account blocks the new binding
                val existing = boundAccounts.list().find { it.callbackId != bindConfig.callbackId }
                // An account with the same callbackId does not block, so scanning the
                // already-bound code again goes through.
                if (existing != null) {
                    fail("本机已绑定「${existing.name}」，一部手机只能绑定一个设备。请先解除绑定后再扫码。")
                    return@launch
                }

                // The server must accept first; a rejected bind returns before boundAccounts.bind,
                // so no local account is saved.
                val result = withContext(Dispatchers.IO) { api.bindDevice(bindConfig) }
                if (!result.ok) {
                    fail(describeBindError(result, label))
                    return@launch
                }

                boundAccounts.bind(bindConfig)
                keepAliveController.ensureStartedIfEnabled()
                pushSync.refreshMatchRules()
                pushSync.kick()
                _uiState.update {
                    it.copy(
                        bindError = null,
                        bindMessage = "已绑定「$label」",
                    )
                }
            } catch (e: Exception) {
                // Exceptions with no message get a generic failure text.
                fail(e.message ?: "绑定失败")
            }
        }
    }

    /**
     * The server release runs only when a local account with this callbackId exists, and the local
     * unbind always runs, whatever the server answered.
     */
    fun unbind(callbackId: String) {
        viewModelScope.launch {
            val account = boundAccounts.list().find { it.callbackId == callbackId }
            var releaseResult: GarvoNiaApiClient.BindResult? = null
            if (account != null) {
                releaseResult = withContext(Dispatchers.IO) { api.unbindDevice(account) }
            }
            boundAccounts.unbind(callbackId)
            // A missing local account, success or bound_elsewhere all give the plain notice; a
            // network error warns that the server is not yet in sync; any other error reports a
            // local-only unbind.
            val notice = when {
                releaseResult == null -> "已解除绑定"
                releaseResult.ok -> "已解除绑定"
                releaseResult.error == "bound_elsewhere" -> "已解除绑定"
                releaseResult.error == "network" -> {
                    "已解除本机绑定；服务器暂未同步，如需换手机请到控制台点「解除手机绑定」"
                }
                else -> "已解除本机绑定"
            }
            _uiState.update { it.copy(bindMessage = notice, bindError = null) }
        }
    }

    fun clearBindFeedback() {
        _uiState.update { it.copy(bindError = null, bindMessage = null) }
    }

    fun refreshMatchRules() {
        // The flag is checked before launching, which keeps a second tap from starting an
        // overlapping refresh.
        if (_uiState.value.matchRulesRefreshing) return
        viewModelScope.launch {
            _uiState.update {
                it.copy(
                    matchRulesRefreshing = true,
                    bindMessage = "正在请求服务器规则…",
                    bindError = null,
                )
            }
            // Every outcome clears matchRulesRefreshing, and a Fail result then goes through fail
            // to show its reason.
            when (val result = withContext(Dispatchers.IO) { pushSync.refreshMatchRulesNow() }) {
                is MatchRulesSync.RefreshResult.Ok ->
                    _uiState.update {
                        it.copy(
                            matchRulesRefreshing = false,
                            bindMessage = "已从 ${result.host} 同步规则 v${result.version}",
                            bindError = null,
                        )
                    }
                is MatchRulesSync.RefreshResult.Stale ->
                    _uiState.update {
                        it.copy(
                            matchRulesRefreshing = false,
                            bindMessage = null,
                            bindError = "${result.host} 仍返回旧规则 v${result.version}，已暂用内置 v4；请后台「重置匹配规则」后再刷新",
                        )
                    }
                is MatchRulesSync.RefreshResult.Fail -> {
                    _uiState.update { it.copy(matchRulesRefreshing = false) }
                    fail(result.reason)
                }
            }
        }
    }

    /**
     * An error replaces any notice, so the screen never shows both at once.
     */
    private fun fail(message: String) {
        _uiState.update { it.copy(bindError = message, bindMessage = null) }
    }

    private fun describeBindError(
        result: GarvoNiaApiClient.BindResult,
        name: String,
    ): String = when (result.error) {
        "bound_elsewhere" -> {
            // A blank occupiedBy adds nothing; "X" becomes "（X）" inserted after the phrase about
            // the other phone.
            val who = result.occupiedBy.takeIf { it.isNotBlank() }?.let { "（$it）" }.orEmpty()
            "「$name」已被其他手机$who 绑定。请先在原手机解除绑定，或到控制台点「解除手机绑定」后再扫码。"
        }
        "not_found" -> "该设备不存在或已被删除"
        "invalid_request" -> "绑定信息有误，请重新扫码"
        "bad_sign" -> "绑定码已失效，请在控制台重新生成后再扫码"
        "network" -> {
            "无法连接服务器。若二维码是 http://（非 https），请确认本机与服务器网络可达；" +
                "仍失败请检查地址/防火墙后重试"
        }
        else -> "绑定失败（${result.error}）"
    }
}
