package com.garvonia.monitor.ui.pages

/** Default content type of the notification list: null for every item. */
object NotificationNullContentType : (Any?) -> Any? {
    /**
     * Returning null puts every row in one shared content type.
     */
    override fun invoke(v: Any?): Any? = null
}
