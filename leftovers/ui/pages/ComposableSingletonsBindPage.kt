/*
 * Holds two composable lambdas for the device-binding page: a header titled "devices" and a small
 * grey hint. Each is a val in an object, so it is built once and the same instance is passed to
 * each lazy list item that uses it.
 */
package com.garvonia.monitor.ui.pages

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garvonia.monitor.ui.components.PageHeader
import com.garvonia.monitor.ui.theme.Ink400

object `ComposableSingletons$BindPageKt` {
    internal val pageHeader: @Composable LazyItemScope.() -> Unit = { PageHeader(title = "设备") }

    /**
     * The hint says a phone can bind only one device, and the current binding must be removed
     * before another is bound.
     */
    internal val oneDeviceHint: @Composable LazyItemScope.() -> Unit = {
        Text(
            "一部手机只能绑定一个设备；如需绑定其他设备，请先解除当前绑定。",
            modifier = Modifier.padding(horizontal = 6.dp),
            style = MaterialTheme.typography.bodySmall,
            color = Ink400
        )
    }
}
