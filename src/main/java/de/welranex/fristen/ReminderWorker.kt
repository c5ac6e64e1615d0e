package de.welranex.fristen

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit

/**
 * Feuert genau einen Mahn-Termin und plant die ganze Kette neu.
 * Liegt der geplante Zeitpunkt mehr als einen Tag zurück, wird
 * nur neu geplant.
 */
class ReminderWorker(ctx: Context, params: WorkerParameters) : Worker(ctx, params) {

    override fun doWork(): Result {
        val id = inputData.getString("id") ?: return Result.failure()
        // A missing timestamp defaults to 0, which looks ages old, so nothing is shown and only
        // rescheduling runs.
        val scheduledAt = inputData.getLong("scheduledAt", 0L)
        return try {
            val entry = Store(applicationContext).get(id)
            // A deleted entry or a run more than a day late skips the notification but still
            // rebuilds the chain.
            if (entry != null &&
                System.currentTimeMillis() - scheduledAt < TimeUnit.DAYS.toMillis(1)
            ) {
                Scheduler.notifyEntry(applicationContext, entry)
            }
            // Runs on every successful pass so the next reminder is always queued.
            Scheduler.rescheduleAll(applicationContext)
            Result.success()
        } catch (e: Exception) {
            Log.w("DwFristen", "ReminderWorker: ${e.javaClass.simpleName}", e)
            // Any failure, including the store read, asks WorkManager to retry the whole run
            // later.
            Result.retry()
        }
    }
}
