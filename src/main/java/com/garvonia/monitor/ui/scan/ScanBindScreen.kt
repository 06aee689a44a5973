/*
 * Full-screen QR scanner for binding: a zxing BarcodeView (QR only) hosted in an AndroidView,
 * with a back control, a title, an aiming hint and a link to the paste dialog drawn on top. The
 * camera runs while the screen is composed and the host is resumed: it follows ON_RESUME /
 * ON_PAUSE and is paused when the screen leaves the composition. The first decoded text is
 * passed to onBind exactly once. Camera failures arrive through the view's state listener and are
 * shown as a line of text; nothing here throws.
 */
package com.garvonia.monitor.ui.scan

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.garvonia.monitor.ui.components.GarvoNiaIcons
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.CameraPreview
import com.journeyapps.barcodescanner.DefaultDecoderFactory

private const val TAG = "ScanBindScreen"

/** 扫码绑定：识别控制台「设备」页的二维码。 */
@Composable
fun ScanBindScreen(
    onBind: (String) -> Unit,
    onBack: () -> Unit,
    onUseSelfHosted: () -> Unit,
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val currentOnBind by rememberUpdatedState(onBind)
    // Set on the first decoded text; later results (continuous decoding) are dropped.
    val delivered = remember { booleanArrayOf(false) }
    var cameraError by remember { mutableStateOf<String?>(null) }

    val barcodeView = remember {
        BarcodeView(context).apply {
            decoderFactory = DefaultDecoderFactory(listOf(BarcodeFormat.QR_CODE))
            addStateListener(object : CameraPreview.StateListener {
                override fun previewSized() = Unit
                override fun previewStarted() {
                    cameraError = null
                }
                override fun previewStopped() = Unit
                override fun cameraError(error: Exception) {
                    Log.w(TAG, "camera error", error)
                    cameraError = "无法打开相机，请检查相机权限或稍后再试"
                }
                override fun cameraClosed() = Unit
            })
            // Results are delivered on the main thread.
            decodeContinuous { result ->
                val text = result.text
                if (!delivered[0] && !text.isNullOrBlank()) {
                    delivered[0] = true
                    currentOnBind(text)
                }
            }
        }
    }

    // addObserver replays the events up to the current state, so an already resumed host
    // resumes the camera right away.
    DisposableEffect(lifecycleOwner, barcodeView) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> runCatching { barcodeView.resume() }
                    .onFailure { Log.w(TAG, "resume failed", it); cameraError = "无法打开相机，请检查相机权限或稍后再试" }
                Lifecycle.Event.ON_PAUSE -> runCatching { barcodeView.pause() }
                    .onFailure { Log.w(TAG, "pause failed", it) }
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            runCatching { barcodeView.pause() }.onFailure { Log.w(TAG, "pause failed", it) }
        }
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        AndroidView(factory = { barcodeView }, modifier = Modifier.fillMaxSize())

        // Aiming frame.
        Box(
            Modifier
                .align(Alignment.Center)
                .size(240.dp)
                .border(2.dp, Color.White.copy(alpha = 0.85f), RoundedCornerShape(20.dp)),
        )

        Row(
            Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(Color.Black.copy(alpha = 0.35f))
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                Icon(GarvoNiaIcons.back, contentDescription = "返回", tint = Color.White, modifier = Modifier.size(22.dp))
            }
            Spacer(Modifier.width(8.dp))
            Text("扫码绑定", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        }

        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(start = 24.dp, end = 24.dp, bottom = 40.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                "对准控制台「设备」页的二维码",
                color = Color.White,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
            cameraError?.let {
                Spacer(Modifier.height(8.dp))
                Text(it, color = Color(0xFFFFB4B4), style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
            }
            Spacer(Modifier.height(16.dp))
            Text(
                "没有二维码？粘贴绑定内容",
                color = Color.White,
                style = MaterialTheme.typography.labelLarge,
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .clickable(onClick = onUseSelfHosted)
                    .padding(horizontal = 14.dp, vertical = 8.dp),
            )
        }
    }
}
