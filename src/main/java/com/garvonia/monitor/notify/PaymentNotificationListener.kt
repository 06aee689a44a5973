/*
 * Notification listener that keeps only posts from watched packages and pulls title, body and
 * ticker from each. PaymentHintParser gives a verdict on that text, and the listener builds a
 * NotificationEvent keyed by an MD5 of the package, the notification time and the text. Saving and
 * pushing run on a background coroutine scope that lives until the service is destroyed. The push
 * engine gets an event only after saveIfNew accepted it, and only if the event matched.
 */
package com.garvonia.monitor.notify

import android.app.Notification
import android.content.ComponentName
import android.content.Context
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import com.garvonia.monitor.bind.AppSigner
import com.garvonia.monitor.data.NotificationRepository
import com.garvonia.monitor.data.local.NotificationEvent
import com.garvonia.monitor.sync.PushSyncEngine
import com.garvonia.monitor.util.PaymentHintParser
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 读取支付 App 的通知：每条监听包的通知按当前规则判定后存一次，匹配的交给推送引擎。
 */
@AndroidEntryPoint(NotificationListenerService::class)
class PaymentNotificationListener : Hilt_PaymentNotificationListener() {

    @Inject lateinit var repository: NotificationRepository
    @Inject lateinit var pushSync: PushSyncEngine
    @Inject lateinit var paymentHintParser: PaymentHintParser

    /**
     * SupervisorJob keeps the scope usable after one launched job fails, and IO moves the database
     * work off the callback thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        val posted = sbn ?: return
        val pkg = posted.packageName
        // Posts from other packages return here before any text is read or stored.
        if (!paymentHintParser.isWatchPackage(pkg)) return
        val notification = posted.notification
        val extras = notification.extras
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString().orEmpty()
        // The expanded big text is preferred over the short text; when neither is present the body
        // is empty.
        val body = (extras.getCharSequence(Notification.EXTRA_BIG_TEXT)
            ?: extras.getCharSequence(Notification.EXTRA_TEXT))?.toString().orEmpty()
        val ticker = notification.tickerText?.toString().orEmpty()
        val verdict = paymentHintParser.evaluate(pkg, title, body, ticker)
        val event = NotificationEvent(
            packageName = pkg,
            appLabel = runCatching {
                // getApplicationInfo throws for a package this app cannot see, and then the
                // package name serves as the label.
                packageManager.getApplicationLabel(packageManager.getApplicationInfo(pkg, 0)).toString()
            }.getOrDefault(pkg),
            title = title,
            body = body,
            ticker = ticker,
            postedAt = posted.postTime,
            channelHint = paymentHintParser.channelHint(pkg, title, body),
            amountHint = verdict.amount,
            // The same notification posted again keeps its time and text, so it gives the same key.
            rawKey = AppSigner.md5Hex("$pkg|${notification.`when`}|$title|$body"),
            matched = verdict.matched,
            matchStatus = verdict.outcome,
            matchReason = verdict.reason,
        )
        scope.launch {
            // saveIfNew always runs first; enqueueFromEvent runs only when it returns true and the
            // verdict matched.
            if (repository.saveIfNew(event) && event.matched) pushSync.enqueueFromEvent(event)
        }
    }

    override fun onDestroy() {
        // Cancelling before super.onDestroy stops any save or enqueue still running for this
        // service instance.
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        /** Asks the system to bind the listener again, e.g. after it was killed. */
        fun requestRebind(context: Context) {
            runCatching {
                NotificationListenerService.requestRebind(ComponentName(context, PaymentNotificationListener::class.java))
            }
        }
    }
}
