/*
 * Plans one pending reminder per entry and posts the notification when it comes due. rescheduleAll
 * reads the entries, the reminder offsets and the hour from Store, and asks Deadlines.nextReminder
 * for each entry's next reminder after the current moment. It then enqueues one unique one-time
 * ReminderWorker job per entry, carrying the entry id and the planned instant in epoch millis.
 * Afterwards it cancels the jobs of ids stored as scheduled by the previous call that got no
 * reminder now, and stores the new set. notifyEntry formats the effective deadline and the days
 * left into the notification.
 */
package de.welranex.fristen

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.concurrent.TimeUnit

/** Plant je Eintrag den nächsten Mahn-Termin über WorkManager und zeigt fällige an. */
object Scheduler {

    /**
     * Channel id, used both when creating the channel and when building the notification.
     */
    private const val CHANNEL = "fristen"

    /**
     * Shared by enqueue and cancel, so each entry has at most one job under this name.
     */
    private fun workName(id: String) = "reminder-$id"

    fun rescheduleAll(ctx: Context) {
        val store = Store(ctx)
        val wm = WorkManager.getInstance(ctx)
        val offsets = store.getOffsets()
        val hour = store.getHour()
        // One timestamp for all entries, so every entry is planned against the same moment.
        val now = LocalDateTime.now()
        val planned = mutableSetOf<String>()
        for (e in store.load()) {
            val r = Deadlines.nextReminder(e, offsets, hour, now) ?: continue
            // The local reminder time is read in the system zone, then turned into a delay
            // measured from the current clock.
            val at = r.at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
            val req = OneTimeWorkRequest.Builder(ReminderWorker::class.java)
                .setInitialDelay(at - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                .setInputData(Data.Builder().putString("id", e.id).putLong("scheduledAt", at).build())
                .build()
            // REPLACE drops any job still pending for this entry before adding the new one.
            wm.enqueueUniqueWork(workName(e.id), ExistingWorkPolicy.REPLACE, req)
            planned += e.id
        }
        // Einträge ohne nächsten Termin (gelöscht, abgelaufen) verlieren ihre Arbeit.
        (store.scheduledIds - planned).forEach { wm.cancelUniqueWork(workName(it)) }
        // Only ids that got a job are stored, and the next call compares against them.
        store.scheduledIds = planned
    }

    fun notifyEntry(ctx: Context, entry: Entry) {
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL, "Fristen", NotificationManager.IMPORTANCE_DEFAULT))
        val today = LocalDate.now()
        val eff = Deadlines.effective(entry, today)
        val text = "Frist am ${Fmt.date(eff.deadline)} – ${Fmt.daysText(Deadlines.daysLeft(eff, today))}"
        val n = Notification.Builder(ctx, CHANNEL)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(entry.name)
            .setContentText(text)
            .setAutoCancel(true)
            .build()
        // Keyed by the id's hash, so a later notification for the same entry replaces the earlier
        // one.
        nm.notify(entry.id.hashCode(), n)
    }
}
