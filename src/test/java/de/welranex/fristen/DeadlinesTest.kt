/*
 * Pins the date logic of Deadlines against fixed days. It covers rolling renewals forward, missed
 * notice, urgency bands, choosing the next reminder and yearly costs. No test reads the system
 * clock.
 */
package de.welranex.fristen

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.time.LocalDate
import java.time.LocalDateTime

class DeadlinesTest {
    private fun day(y: Int, m: Int, d: Int) = LocalDate.of(y, m, d)
    /**
     * Each entry costs 1000 cents a month, and its notice is counted in months.
     */
    private fun entry(kind: Kind, end: LocalDate, notice: Int = 0, renew: Int = 0) =
        Entry("e", "E", kind, 1000, Interval.MONTHLY, end.toEpochDay(), notice, NoticeUnit.MONTHS, renew)

    /**
     * End 31 Jan with a one-month renewal steps through 29 Feb and 31 Mar to 30 Apr, so month ends
     * are kept. The test expects 30 Apr as the deadline and 31 Mar as the notice day.
     */
    @Test fun recurringRollsForwardKeepingMonthEnds() {
        val e = entry(Kind.CONTRACT, day(2024, 1, 31), notice = 1, renew = 1)
        assertEquals(Effective(day(2024, 4, 30), day(2024, 3, 31), true, 3, false, false),
            Deadlines.effective(e, day(2024, 3, 10)))
    }

    @Test fun othersReportMissedNoticeAndExpiry() {
        val today = day(2024, 6, 1)
        assertEquals(Effective(day(2024, 6, 20), day(2024, 6, 20), false, 0, false, true),
            Deadlines.effective(entry(Kind.CONTRACT, day(2024, 6, 20), notice = 1), today))
        // A warranty that ended the day before today counts as expired.
        assertEquals(true, Deadlines.effective(entry(Kind.WARRANTY, day(2024, 5, 31)), today).expired)
    }

    /**
     * The cases sit on both sides of each band edge. Below 0 is EXPIRED, up to 3 URGENT, up to 14
     * SOON, up to 30 NOTICE, up to 90 WATCH, and above that OK.
     */
    @Test fun urgencyByDaysLeft() {
        val today = day(2024, 6, 1)
        val got = listOf(-1L, 3, 4, 14, 15, 30, 31, 90, 91).map {
            val eff = Deadlines.effective(entry(Kind.WARRANTY, today.plusDays(it)), today)
            "${Deadlines.daysLeft(eff, today)}:${Deadlines.urgency(eff, today)}"
        }
        assertEquals(listOf("-1:EXPIRED", "3:URGENT", "4:SOON", "14:SOON", "15:NOTICE", "30:NOTICE",
            "31:WATCH", "90:WATCH", "91:OK"), got)
    }

    @Test fun nextReminderIsFirstStillAhead() {
        val e = entry(Kind.WARRANTY, day(2024, 6, 20))
        val offsets = listOf(30, 14, 7, 0)
        // At 08:59 on 13 Jun, the 7-day reminder at 09:00 is still ahead. At exactly 09:00 on 20
        // Jun the last one counts as past, so there is nothing. Empty offsets also give nothing.
        assertEquals(Reminder(day(2024, 6, 13).atTime(9, 0), day(2024, 6, 20), 7),
            Deadlines.nextReminder(e, offsets, 9, LocalDateTime.of(2024, 6, 13, 8, 59)))
        assertNull(Deadlines.nextReminder(e, offsets, 9, LocalDateTime.of(2024, 6, 20, 9, 0)))
        assertNull(Deadlines.nextReminder(e, emptyList(), 9, LocalDateTime.of(2024, 6, 1, 0, 0)))
    }

    @Test fun nextReminderFallsToLaterCycle() {
        // Kündigungsfrist heute, Termin 9 Uhr schon vorbei: der nächste Zyklus ein Jahr später.
        val e = entry(Kind.CONTRACT, day(2024, 6, 30), notice = 1, renew = 12)
        assertEquals(Reminder(day(2025, 5, 31).atTime(9, 0), day(2025, 5, 31), 0),
            Deadlines.nextReminder(e, listOf(0), 9, LocalDateTime.of(2024, 5, 31, 10, 0)))
    }

    /**
     * Monthly 1000 gives 12000 a year and yearly 1000 gives 1000. The warranty and the ended entry
     * give 0, so the total is 13000.
     */
    @Test fun yearlyCostsOnlyForLiveRecurring() {
        val today = day(2024, 6, 1)
        val live = entry(Kind.SUBSCRIPTION, day(2024, 12, 31))
        val list = listOf(live, live.copy(interval = Interval.YEARLY), live.copy(kind = Kind.WARRANTY),
            live.copy(endDay = day(2024, 5, 1).toEpochDay()))
        assertEquals(listOf(12_000L, 1_000L, 0L, 0L), list.map { Deadlines.yearlyCents(it, today) })
        assertEquals(13_000L, Deadlines.totalYearlyCents(list, today))
    }
}
