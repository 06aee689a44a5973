/*
 * Maps a list index to the content type of its item.
 */
package com.garvonia.monitor.ui.pages

class PushOutboxItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
