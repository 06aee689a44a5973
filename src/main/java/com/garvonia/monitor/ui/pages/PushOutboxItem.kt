/*
 * Renders the outbox entry at a list index as a row; tapping it passes the entry's id to the retry
 * callback.
 */
package com.garvonia.monitor.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.garvonia.monitor.data.local.PushOutbox

class PushOutboxItem(
    private val items: List<Any?>,
    private val onRetry: (Long) -> Unit,
) {
    @Composable operator fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i] as PushOutbox
        // Keyed on both the callback and the entry, so a change to either rebuilds the click
        // lambda.
        val onClick = remember(onRetry, item) { { onRetry(item.id) } }
        PushRow(item, onClick)
    }
}
