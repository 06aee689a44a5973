/*
 * Maps a list index to the key computed for its item.
 */
package com.garvonia.monitor.ui.pages

class NotificationItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int) = key(items[i])
}
