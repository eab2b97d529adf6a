/*
 * Registers the app's Android 8+ notification channels from the fixed SPECS list. ensureCreated
 * turns each entry's string resources into a localized name and description and hands the channel
 * to the system NotificationManager. Android treats creating an existing channel id as an update,
 * not a duplicate, so the method can be called more than once.
 */
package com.ralridor.vpn

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * Four Android 8+ channels:
 * transactional, operational, behavioral, marketing.
 */
object NotificationChannels {
    const val TRANSACTIONAL = "ralridor_transactional"
    const val OPERATIONAL = "ralridor_operational"
    const val BEHAVIORAL = "ralridor_behavioral"
    const val MARKETING = "ralridor_marketing"

    /** Not one of the channels created by [ensureCreated]. */
    const val VPN = "ralridor_vpn"

    @JvmStatic
    fun ensureCreated(context: Context) {
        // Notification channels exist only from Android 8 (O). Older versions return without doing
        // anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // If the service lookup fails or returns another type, no channels are created and no
        // error is raised.
        val mgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        SPECS.forEach { spec ->
            val channel = NotificationChannel(
                spec.id,
                context.getString(spec.nameRes),
                spec.importance,
            ).apply {
                description = context.getString(spec.descriptionRes)
                // Every channel shows a launcher badge except MARKETING.
                setShowBadge(spec.id != MARKETING)
            }
            mgr.createNotificationChannel(channel)
        }
    }

    data class Spec(
        val id: String,
        val nameRes: Int,
        val descriptionRes: Int,
        val importance: Int,
    )

    /**
     * Importance falls from HIGH for transactional, through DEFAULT for operational and
     * behavioral, to LOW for marketing.
     */
    private val SPECS = listOf(
        Spec(TRANSACTIONAL, R.string.channel_transactional_name, R.string.channel_transactional_description, NotificationManager.IMPORTANCE_HIGH),
        Spec(OPERATIONAL, R.string.channel_operational_name, R.string.channel_operational_description, NotificationManager.IMPORTANCE_DEFAULT),
        Spec(BEHAVIORAL, R.string.channel_behavioral_name, R.string.channel_behavioral_description, NotificationManager.IMPORTANCE_DEFAULT),
        Spec(MARKETING, R.string.channel_marketing_name, R.string.channel_marketing_description, NotificationManager.IMPORTANCE_LOW),
    )
}
