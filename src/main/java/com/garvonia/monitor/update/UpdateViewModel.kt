/*
 * Runs the in-app update flow. On creation it runs the downloader's cleanup and may start a silent
 * check. check fetches the manifest and moves state to Available (opening the dialog), UpToDate or
 * Failed. startDownload takes the info from Available or a download Failed state, publishes
 * progress as Downloading, and ends in Ready or Failed. Both launch into the one job field that
 * cancelDownload cancels, and each run reads the persisted mirror flag once at its start.
 */
package com.garvonia.monitor.update

import android.content.Context
import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class UpdateViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val checker: UpdateChecker,
    private val downloader: UpdateDownloader,
) : ViewModel() {

    private companion object {
        private const val PREFS = "garvonia_update"
        private const val KEY_MIRROR = "use_mirror"
        private const val KEY_LAST_CHECK = "last_check"
        /**
         * 6 × 60 × 60 × 1000 = 21,600,000 ms.
         */
        private const val AUTO_CHECK_INTERVAL_MS = 6 * 60 * 60 * 1000L
    }

    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    val current = AppVersion.current(context)

    private val _state = MutableStateFlow<UpdateState>(UpdateState.Idle)
    val state: StateFlow<UpdateState> = _state.asStateFlow()

    /**
     * Defaults to true when nothing has been stored.
     */
    private val _useMirror = MutableStateFlow(prefs.getBoolean(KEY_MIRROR, true))
    val useMirror: StateFlow<Boolean> = _useMirror.asStateFlow()

    private val _dialogVisible = MutableStateFlow(false)
    val dialogVisible: StateFlow<Boolean> = _dialogVisible.asStateFlow()

    /**
     * Four buffered slots with DROP_OLDEST let tryEmit never suspend; with no collector a message
     * is simply lost.
     */
    private val _messages = MutableSharedFlow<String>(
        extraBufferCapacity = 4,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val messages = _messages.asSharedFlow()

    /**
     * Each launch overwrites this, so it refers only to the most recent check or download.
     */
    private var job: Job? = null

    init {
        downloader.cleanup()
        val lastCheck = prefs.getLong(KEY_LAST_CHECK, 0L)
        // A missing timestamp reads as 0, so the first run always checks. Only a successful fetch
        // stores the time, so a failed check is retried on the next creation.
        if (System.currentTimeMillis() - lastCheck >= AUTO_CHECK_INTERVAL_MS) check(false)
    }

    fun setUseMirror(value: Boolean) {
        _useMirror.value = value
        prefs.edit().putBoolean(KEY_MIRROR, value).apply()
    }

    /** manual=true 用户主动检查：失败/已最新也提示 */
    fun check(manual: Boolean) {
        // A running check or download is never duplicated. A manual call then shows the dialog for
        // a download and hides it during a check. A silent call in Ready falls through and checks
        // again.
        when (val value = _state.value) {
            is UpdateState.Checking, is UpdateState.Downloading -> {
                if (manual) _dialogVisible.value = value is UpdateState.Downloading
                return
            }
            is UpdateState.Ready -> if (manual) { _dialogVisible.value = true; return }
            else -> {}
        }
        job = viewModelScope.launch {
            _state.value = UpdateState.Checking
            val info = checker.fetchLatest(_useMirror.value)
            if (info == null) {
                val msg = "检查失败：无法获取更新清单（确认已发版且仓库公开）"
                _state.value = UpdateState.Failed(msg)
                if (manual) _messages.tryEmit(msg)
                return@launch
            }
            prefs.edit().putLong(KEY_LAST_CHECK, System.currentTimeMillis()).apply()
            // A newer release that does not support this SDK level is reported as UpToDate.
            if (info.isNewerThan(current.name, current.code) &&
                info.supports(Build.VERSION.SDK_INT)
            ) {
                _state.value = UpdateState.Available(info)
                _dialogVisible.value = true
            } else {
                _state.value = UpdateState.UpToDate
                if (manual) _messages.tryEmit("已是最新版本")
            }
        }
    }

    fun startDownload() {
        val info = when (val s = _state.value) {
            is UpdateState.Available -> s.info
            is UpdateState.Failed -> s.info ?: return
            else -> return
        }
        _dialogVisible.value = true
        job = viewModelScope.launch {
            // Progress starts from the manifest's apkSize until the downloader reports its own
            // total.
            _state.value = UpdateState.Downloading(info, 0, info.apkSize)
            try {
                val file = downloader.download(info, _useMirror.value) { done, total ->
                    _state.value = UpdateState.Downloading(info, done, total)
                }
                _state.value = UpdateState.Ready(info, file)
            } catch (t: CancellationException) {
                // Cancelling returns to Available so the download can be restarted. The rethrow
                // keeps the coroutine cancelled.
                _state.value = UpdateState.Available(info)
                throw t
            } catch (t: Throwable) {
                _state.value = UpdateState.Failed(
                    if (t.message == "verify_failed") "安装包校验失败，请重试" else "下载失败，请重试",
                    info,
                )
            }
        }
    }

    fun cancelDownload() {
        // Does nothing if nothing was launched. It cancels whichever job ran last, even a check.
        job?.cancel()
    }

    fun dismissDialog() {
        _dialogVisible.value = false
    }
}
