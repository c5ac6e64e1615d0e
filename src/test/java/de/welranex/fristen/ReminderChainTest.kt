/*
 * Runs the reminder chain end to end under Robolectric. App start plans the work, the worker posts
 * the notification and plans the next reminder, and late, deleted or id-less input is checked too.
 * Each test drives the main looper and polls, because WorkManager completes asynchronously.
 */
package de.welranex.fristen

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class ReminderChainTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = Store(app)
    private val looper = shadowOf(Looper.getMainLooper())
    /**
     * Notifications posted so far, read from the shadowed NotificationManager.
     */
    private val notes get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    // WorkManager hält seine Instanz statisch; Robolectric gibt jedem Test eine neue App.
    @After fun dropWorkManager() {
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    }

    private fun inDays(n: Long) = LocalDate.now().plusDays(n).toEpochDay()

    /**
     * Polls for up to 500 rounds of 20 ms, about ten seconds. It drains the main looper before
     * each check.
     */
    private fun await(cond: () -> Boolean) {
        repeat(500) { looper.idle(); if (cond()) return; Thread.sleep(20) }
        fail("timed out")
    }

    private fun workOf(id: String): WorkInfo = WorkManager.getInstance(app).getWorkInfosForUniqueWork("reminder-$id").get().single()

    @Test fun startPlansReminderAndWorkerPostsIt() {
        // Only App's onCreate calls rescheduleAll; StoreTest uses a plain Application.
        assertTrue(app is App)
        // Garantie endet in 10 Tagen: nächster Termin 7 Tage vorher, also in 3 Tagen.
        store.upsert(Entry("tv", "Fernseher", Kind.WARRANTY, endDay = inDays(10)))
        app.onCreate()
        val first = workOf("tv")
        assertEquals(WorkInfo.State.ENQUEUED, first.state)
        assertEquals(setOf("tv"), store.scheduledIds)
        // The clock is only advanced once the delayed task has been posted. Otherwise the jump
        // would come before the task and not fire it.
        await { !looper.nextScheduledTaskTime.isZero }
        // Four days passes the three-day delay.
        looper.idleFor(Duration.ofDays(4))
        // A new work id under the same unique name shows the worker has planned the following
        // reminder.
        await { notes.isNotEmpty() && workOf("tv").id != first.id }
        val n = notes.single()
        println("Benachrichtigung: ${n.extras.getString("android.title")} – ${n.extras.getString("android.text")}")
        assertEquals("Fernseher", n.extras.getString("android.title"))
        assertEquals("Frist am ${Fmt.date(LocalDate.now().plusDays(10))} – in 10 Tagen", n.extras.getString("android.text"))
        assertEquals(WorkInfo.State.ENQUEUED, workOf("tv").state)
    }

    private fun runWorker(input: Data): WorkInfo {
        val req = OneTimeWorkRequest.Builder(ReminderWorker::class.java).setInputData(input).build()
        val wm = WorkManager.getInstance(app)
        wm.enqueue(req).result.get()
        var info: WorkInfo? = null
        await { info = wm.getWorkInfoById(req.id).get(); info!!.state.isFinished }
        return info!!
    }

    /**
     * An unknown id, and a run two days late, must both succeed without a notification.
     */
    @Test fun deletedOrLateEntryPostsNothingButReschedules() {
        store.upsert(Entry("tv", "Fernseher", Kind.WARRANTY, endDay = inDays(10)))
        val now = System.currentTimeMillis()
        for (input in listOf(
            Data.Builder().putString("id", "weg").putLong("scheduledAt", now).build(),
            Data.Builder().putString("id", "tv").putLong("scheduledAt", now - Duration.ofDays(2).toMillis()).build(),
        )) {
            // Reset on each round, so ending at {"tv"} proves that this run rescheduled: "weg" was
            // dropped and "tv" was planned.
            store.scheduledIds = setOf("weg")
            assertEquals(WorkInfo.State.SUCCEEDED, runWorker(input).state)
            assertEquals(setOf("tv"), store.scheduledIds)
        }
        assertTrue(notes.isEmpty())
    }

    @Test fun workerWithoutIdFails() {
        // Without an "id" in the input the worker reports failure.
        assertEquals(WorkInfo.State.FAILED, runWorker(Data.EMPTY).state)
    }
}
