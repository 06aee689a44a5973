/*
 * Builds the app's root screen: it collects the state flows of the monitor and update view models
 * and decides what fills the window. The scanner can cover everything, the match-rules screen can
 * cover the tabs, and otherwise one of three tab pages sits above a bottom bar. A set of local
 * flags (selected tab name, scanner open, match rules open, clear confirmation, paste dialog)
 * drives every switch, and callbacks from pages, dialogs and permission launchers only flip these
 * flags or call view-model methods. Opening the scanner goes through a camera-permission check,
 * either directly or via the launcher's grant callback. A single snackbar host outside the
 * switched content shows bind feedback and update messages over every screen.
 */
package com.garvonia.monitor.ui

import android.Manifest
import android.content.Context
import android.os.Build
import android.widget.Toast
import android.content.pm.PackageManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.garvonia.monitor.ui.components.BarItem
import com.garvonia.monitor.ui.components.GarvoNiaBottomBar
import com.garvonia.monitor.ui.components.NDialog
import com.garvonia.monitor.ui.pages.BindPage
import com.garvonia.monitor.ui.pages.MatchRulesScreen
import com.garvonia.monitor.ui.pages.StatusPage
import com.garvonia.monitor.ui.pages.TimelinePage
import com.garvonia.monitor.ui.pages.UpdateUi
import com.garvonia.monitor.ui.scan.ScanBindScreen
import com.garvonia.monitor.ui.theme.Brand
import com.garvonia.monitor.ui.theme.Canvas
import com.garvonia.monitor.ui.theme.Danger
import com.garvonia.monitor.ui.theme.Hairline
import com.garvonia.monitor.ui.theme.Ink400
import com.garvonia.monitor.ui.theme.Ink900
import com.garvonia.monitor.update.UpdateInstaller
import com.garvonia.monitor.update.UpdateState
import com.garvonia.monitor.update.UpdateViewModel
import com.garvonia.monitor.util.BatteryOptimization
import com.garvonia.monitor.util.NotificationAccess
import com.garvonia.monitor.util.OemBackgroundGuide

/**
 * Both view models default to Hilt-provided instances, and every flow below is collected with
 * collectAsStateWithLifecycle, so collection pauses while the lifecycle is below STARTED.
 */
@Composable
fun GarvoNiaRoot(
    viewModel: MonitorViewModel = hiltViewModel(),
    updateViewModel: UpdateViewModel = hiltViewModel(),
) {
    val events by viewModel.events.collectAsStateWithLifecycle()
    val pushItems by viewModel.pushItems.collectAsStateWithLifecycle()
    val accounts by viewModel.accounts.collectAsStateWithLifecycle()
    val matchRules by viewModel.matchRules.collectAsStateWithLifecycle()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val updateState by updateViewModel.state.collectAsStateWithLifecycle()
    val updateDialogVisible by updateViewModel.dialogVisible.collectAsStateWithLifecycle()
    val updateMirror by updateViewModel.useMirror.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    var selectedName by rememberSaveable { mutableStateOf(AppTab.Timeline.name) }
    val tab = AppTab.entries.firstOrNull { it.name == selectedName } ?: AppTab.Timeline
    // The scanner and match-rules flags survive recreation, while the clear-confirm and
    // paste-dialog flags use plain remember, so those dialogs come back closed and any pasted text
    // is lost.
    var scannerOpen by rememberSaveable { mutableStateOf(false) }
    var matchRulesOpen by rememberSaveable { mutableStateOf(false) }
    var clearConfirm by remember { mutableStateOf(false) }
    var pasteConfigOpen by remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    // The grant result is ignored here; the callback body is empty.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { }
    // Only a grant changes state, switching to the Bind tab and opening the scanner, the same two
    // steps requestScan takes when permission is already held; a denial leaves the screen as it
    // was.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            selectedName = AppTab.Bind.name
            scannerOpen = true
        }
    }

    // Status is refreshed on every ON_RESUME, including a return from the system settings screens
    // opened from the Status tab. The effect is keyed on the owner, so a new owner gets a fresh
    // observer, and onDispose removes the old one so it is not left attached.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) viewModel.refreshStatus()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // The error takes precedence over the plain message. showSnackbar suspends until the snackbar
    // is gone; only then is clearBindFeedback called, which changes both keys and restarts the
    // effect with nothing to show. If a key changes while a snackbar is up, this coroutine is
    // cancelled before clearing, and the new value is shown instead.
    LaunchedEffect(uiState.bindMessage, uiState.bindError) {
        val message = uiState.bindError ?: uiState.bindMessage
        if (!message.isNullOrBlank()) {
            snackbarHostState.showSnackbar(message)
            viewModel.clearBindFeedback()
        }
    }

    // Keyed on Unit, this is one collector for the composition's lifetime. Because showSnackbar
    // suspends, messages are shown one after another.
    LaunchedEffect(Unit) {
        updateViewModel.messages.collect { snackbarHostState.showSnackbar(it) }
    }

    // Install acts only in the Ready state. Without permission to install unknown apps, it shows a
    // toast and opens the permission screen but leaves the dialog open, so the user can tap
    // install again after coming back. With permission, the dialog is dismissed before the
    // installer intent is started.
    if (updateDialogVisible) {
        UpdateDialog(
            state = updateState,
            onDownload = updateViewModel::startDownload,
            onCancel = updateViewModel::cancelDownload,
            onInstall = {
                (updateState as? UpdateState.Ready)?.let { ready ->
                    if (!UpdateInstaller.canInstall(context)) {
                        Toast.makeText(
                            context,
                            "请先允许安装未知应用，返回后再点安装",
                            Toast.LENGTH_LONG,
                        ).show()
                        context.startActivity(UpdateInstaller.permissionIntent(context))
                    } else {
                        updateViewModel.dismissDialog()
                        context.startActivity(UpdateInstaller.installIntent(context, ready.file))
                    }
                }
            },
            onDismiss = updateViewModel::dismissDialog,
        )
    }

    // Confirming binds from the pasted text and also clears scannerOpen, so the scanner is closed
    // whichever way the dialog was reached.
    if (pasteConfigOpen) {
        PasteConfigDialog(
            onDismiss = { pasteConfigOpen = false },
            onConfirm = { json ->
                viewModel.bindFromJson(json)
                pasteConfigOpen = false
                scannerOpen = false
            },
        )
    }

    // The body warns what is deleted; records are cleared only on confirm.
    if (clearConfirm) {
        NDialog(
            title = "清空记录",
            body = `ComposableSingletons$NairoRootKt`.clearConfirmBody,
            confirmText = "清空",
            onDismiss = { clearConfirm = false },
            onConfirm = { viewModel.clearEvents(); clearConfirm = false },
            confirmColor = Danger,
        )
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // The switch is on scannerOpen alone, so the scanner replaces the whole screen, bottom bar
        // included, with a crossfade.
        AnimatedContent(
            targetState = scannerOpen,
            transitionSpec = { fadeIn() togetherWith fadeOut() },
            label = "scanGate",
        ) { scanning ->
            if (scanning) {
                ScanBindScreen(
                    onBind = { raw -> viewModel.bindFromJson(raw); scannerOpen = false },
                    onBack = { scannerOpen = false },
                    onUseSelfHosted = { scannerOpen = false; pasteConfigOpen = true },
                )
            } else {
                // The match-rules screen replaces the tabs and bottom bar. BackHandler makes
                // system back close it instead of leaving the activity.
                if (matchRulesOpen) {
                    BackHandler(enabled = true) { matchRulesOpen = false }
                    MatchRulesScreen(
                        state = matchRules,
                        onBack = { matchRulesOpen = false },
                        onRefresh = viewModel::refreshMatchRules,
                        isRefreshing = uiState.matchRulesRefreshing,
                    )
                } else {
                    Box(modifier = Modifier.fillMaxSize().background(Canvas)) {
                        Column(Modifier.fillMaxSize()) {
                            // weight(1f) gives the page all the height left above the bottom bar,
                            // and statusBarsPadding keeps content below the status bar.
                            Box(
                                modifier = Modifier.weight(1f).fillMaxWidth().statusBarsPadding(),
                            ) {
                                when (tab) {
                                    AppTab.Timeline -> TimelinePage(
                                        events = events,
                                        pushItems = pushItems,
                                        accounts = accounts,
                                        onRetry = viewModel::retryPush,
                                        onRetryAllFailed = viewModel::retryAllFailedPush,
                                        onClear = { clearConfirm = true },
                                        onGoBind = { selectedName = AppTab.Bind.name },
                                    )
                                    // onScanAdd passes Bind-tab selection as the onNeedTab step,
                                    // so the scanner is opened with the Bind tab behind it once it
                                    // closes.
                                    AppTab.Bind -> BindPage(
                                        accounts = accounts,
                                        onPaste = { pasteConfigOpen = true },
                                        onScan = {
                                            requestScan(context, cameraPermissionLauncher, { selectedName = AppTab.Bind.name }) { scannerOpen = true }
                                        },
                                        onUnbind = viewModel::unbind,
                                    )
                                    AppTab.Status -> {
                                        // A running download counts as checking, so isChecking is
                                        // true in both the Checking and Downloading states.
                                        val currentVersion = updateViewModel.current.name
                                        val updateText = updateStatusText(currentVersion, updateState)
                                        val checking = updateState is UpdateState.Checking || updateState is UpdateState.Downloading
                                        StatusPage(
                                            uiState = uiState,
                                            matchRules = matchRules,
                                            onOpenListenerSettings = {
                                                context.startActivity(NotificationAccess.settingsIntent())
                                            },
                                            onRequestBattery = {
                                                context.startActivity(BatteryOptimization.requestIgnoreIntent(context))
                                            },
                                            onOpenAppDetails = {
                                                context.startActivity(BatteryOptimization.appDetailsIntent(context))
                                            },
                                            onToggleKeepAlive = viewModel::setKeepAlive,
                                            onRequestPostNotifications = {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                                                }
                                            },
                                            onOpenAutostartHint = { OemBackgroundGuide.open(context) },
                                            onRefreshMatchRules = viewModel::refreshMatchRules,
                                            onOpenMatchRules = { matchRulesOpen = true },
                                            update = UpdateUi(
                                                versionName = currentVersion,
                                                statusText = updateText,
                                                busy = checking,
                                                useMirror = updateMirror,
                                                onCheck = { updateViewModel.check(manual = true) },
                                                onToggleMirror = updateViewModel::setUseMirror,
                                            ),
                                        )
                                    }
                                }
                            }

                            // Bar items follow AppTab.entries order and the selected index is the
                            // enum ordinal, so the bar order must match the enum's declaration
                            // order. onSelected maps the tapped index back to a name for saving.
                            GarvoNiaBottomBar(
                                items = AppTab.entries.map { BarItem(it.label, it.icon) },
                                selectedIndex = tab.ordinal,
                                onSelected = { selectedName = AppTab.entries[it].name },
                            )
                        }
                    }
                }
            }
        }

        // The host sits outside AnimatedContent, so snackbars appear over the scanner and match
        // rules too. An 86dp bottom inset keeps them above the bottom bar, and 24dp is used on the
        // two screens that have no bar.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(
                    start = 16.dp,
                    end = 16.dp,
                    bottom = when {
                        scannerOpen -> 24.dp
                        matchRulesOpen -> 24.dp
                        else -> 86.dp
                    },
                ),
            // The rounded dark snackbar held by the file's composable singletons.
            snackbar = `ComposableSingletons$NairoRootKt`.darkSnackbar,
        )
    }
}

/**
 * With the camera permission already held, the tab step and the open step run at once. Otherwise
 * only the request is launched, and opening is left to the launcher's grant callback.
 */
private fun requestScan(
    context: Context,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    onNeedTab: () -> Unit,
    onOpenScanner: () -> Unit,
) {
    // A runtime check on every call, so a permission revoked in settings since the last scan is
    // caught here.
    val granted = context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    if (granted) {
        onNeedTab()
        onOpenScanner()
    } else {
        launcher.launch(Manifest.permission.CAMERA)
    }
}

/**
 * Collects free text for binding and hands it unchanged, untrimmed, to onConfirm.
 */
@Composable
private fun PasteConfigDialog(
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // The text lives inside the dialog's composition, so each time the dialog is opened again it
    // starts empty.
    var json by remember { mutableStateOf("") }
    // Whitespace-only input keeps the confirm button disabled; any non-blank text enables it,
    // without checking that it parses.
    val canConfirm = json.isNotBlank()

    NDialog(
        title = "粘贴绑定内容",
        body = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(Canvas)
                    .border(1.dp, Hairline, RoundedCornerShape(16.dp))
                    .padding(14.dp),
            ) {
                // The hint is drawn in the same Box underneath the field and only while the text
                // is empty, so even a single space hides it.
                if (json.isEmpty()) {
                    Text(
                        text = "粘贴控制台生成的绑定内容",
                        color = Ink400,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // The field grows with its content from 110dp up to 180dp and stops growing at
                // that height.
                BasicTextField(
                    value = json,
                    onValueChange = { json = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 110.dp, max = 180.dp),
                    textStyle = MaterialTheme.typography.bodyMedium.copy(color = Ink900),
                    cursorBrush = SolidColor(Brand),
                )
            }
        },
        confirmText = "绑定",
        onDismiss = onDismiss,
        onConfirm = { onConfirm(json) },
        confirmEnabled = canConfirm,
    )
}

/**
 * Always starts with the current version and adds a suffix per state, e.g. current "1.2.0" with
 * Available carrying "1.3.0" gives the version line plus the new-version note for 1.3.0. Any state
 * not listed, such as idle or failure, yields the version alone.
 */
private fun updateStatusText(currentVersion: String, state: UpdateState): String = when (state) {
    is UpdateState.UpToDate -> "当前版本 $currentVersion · 已是最新"
    is UpdateState.Available -> "当前版本 $currentVersion · 发现新版本 ${state.info.versionName}"
    is UpdateState.Downloading -> "当前版本 $currentVersion · 正在下载 ${state.info.versionName}"
    is UpdateState.Ready -> "当前版本 $currentVersion · ${state.info.versionName} 已下载，待安装"
    is UpdateState.Checking -> "当前版本 $currentVersion · 正在检查…"
    else -> "当前版本 $currentVersion"
}
