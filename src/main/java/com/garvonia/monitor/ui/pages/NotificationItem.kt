/*
 * Renders the notification at a list index as a row; tapping it puts that event into the shared
 * detail state.
 */
package com.garvonia.monitor.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garvonia.monitor.data.local.NotificationEvent

class NotificationItem(
    private val items: List<Any?>,
    private val detailEvent: MutableState<NotificationEvent?>,
) {
    @Composable operator fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i] as NotificationEvent
        // Remembered per item, so the click lambda is rebuilt only when a different event is at
        // this index.
        val onClick = remember(item) { { detailEvent.value = item } }
        NotificationRow(item, onClick)
    }
}
