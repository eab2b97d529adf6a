/*
 * Background job that refreshes all widgets when a subscription is stored. If the VPN service is
 * running while BackgroundSyncModule denies VPN access, it also sends the service a disconnect
 * intent. The work runs on the IO dispatcher, and any exception asks WorkManager to retry rather
 * than fail.
 */
package com.ralridor.vpn

import android.content.Context
import android.content.Intent
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SubscriptionSyncWorker(
    private val ctx: Context,
    params: WorkerParameters
) : CoroutineWorker(ctx, params) {

    companion object {
        const val WORK_NAME = "ralridor_subscription_sync"
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            val prefs = ctx.getSharedPreferences("ralridor_background_sync", Context.MODE_PRIVATE)
            // Only the presence of the stored subscription is checked. Its contents are not read.
            val hasSub = prefs.getString("subscription_json", null) != null
            if (hasSub) RalriDorWidgetProvider.refreshAll(ctx)
            if (RalriDorVpnService.isRunning() && !BackgroundSyncModule.isVpnAccessAllowed(ctx)) {
                val stopIntent = Intent(ctx, RalriDorVpnService::class.java).apply {
                    action = "com.ralridor.vpn.DISCONNECT"
                }
                ctx.startService(stopIntent)
            }
            Result.success()
        } catch (_: Exception) {
            Result.retry()
        }
    }
}
