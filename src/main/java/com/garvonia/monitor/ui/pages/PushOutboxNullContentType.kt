package com.garvonia.monitor.ui.pages

/** Default content type of the outbox list: null for every item. */
object PushOutboxNullContentType : (Any?) -> Any? {
    /**
     * Returning null puts every row in one shared content type.
     */
    override fun invoke(v: Any?): Any? = null
}
