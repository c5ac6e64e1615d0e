package de.welranex.fristen

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.temporal.ChronoUnit

/** Date engine for period ends, cancellation deadlines and reminders. */
object Deadlines {

    const val MAX_ROLL = 1200 // cap for roll-over

    fun cancelDate(end: LocalDate, value: Int, unit: NoticeUnit): LocalDate {
        // Zero or negative notice means the cancellation date is the period end itself.
        if (value <= 0) return end
        return when (unit) {
            NoticeUnit.DAYS -> end.minusDays(value.toLong())
            NoticeUnit.WEEKS -> end.minusWeeks(value.toLong())
            NoticeUnit.MONTHS ->
                if (end.dayOfMonth == end.lengthOfMonth())
                    // A month-end date stays on month-end: 30 April minus two months gives 28 or
                    // 29 February's month end, i.e. 28/29 February, and 28 February minus one
                    // month gives 31 January.
                    YearMonth.from(end).minusMonths(value.toLong()).atEndOfMonth()
                else end.minusMonths(value.toLong())
        }
    }

    fun periodEnd(e: Entry, k: Int): LocalDate {
        val start = e.endDate
        if (k == 0 || e.renewMonths <= 0) return start
        // Month-end starts are kept at month-end across renewals, so 31 January with 1-month
        // renewal goes to 28/29 February, then 31 March, not the 28th.
        return if (start.dayOfMonth == start.lengthOfMonth())
            YearMonth.from(start).plusMonths(e.renewMonths.toLong() * k).atEndOfMonth()
        else start.plusMonths(e.renewMonths.toLong() * k)
    }

    fun deadlineFor(e: Entry, k: Int): LocalDate {
        val pe = periodEnd(e, k)
        return if (e.kind.recurring && e.renewMonths > 0) cancelDate(pe, e.noticeValue, e.noticeUnit) else pe
    }

    fun effective(e: Entry, today: LocalDate): Effective {
        if (e.kind.recurring && e.renewMonths > 0) {
            var k = 0
            var d = deadlineFor(e, 0)
            // Rolls forward until the cancellation deadline is today or later; MAX_ROLL bounds the
            // loop, so a very old end date may still yield a past deadline.
            while (d.isBefore(today) && k < MAX_ROLL) { k++; d = deadlineFor(e, k) }
            // Rolled recurring entries never report expired or noticeMissed.
            return Effective(periodEnd(e, k), d, true, k, false, false)
        }
        val end = e.endDate
        val expired = end.isBefore(today)
        val noticeMissed = e.kind.recurring && e.noticeValue > 0 &&
            cancelDate(end, e.noticeValue, e.noticeUnit).isBefore(today) && !expired
        return Effective(end, end, false, 0, expired, noticeMissed)
    }

    fun daysLeft(eff: Effective, today: LocalDate): Long = ChronoUnit.DAYS.between(today, eff.deadline)

    fun urgency(eff: Effective, today: LocalDate): Urgency {
        if (eff.expired) return Urgency.EXPIRED
        val days = daysLeft(eff, today)
        return when {
            days <= 3 -> Urgency.URGENT
            days <= 14 -> Urgency.SOON
            days <= 30 -> Urgency.NOTICE
            days <= 90 -> Urgency.WATCH
            else -> Urgency.OK
        }
    }

    /**
     * First upcoming reminder for [e] for the earliest non-expired deadline. A reminder set
     * “N days before” a later cycle can land in the past relative to [now] — so we walk forward
     * through several upcoming cycles and return the first reminder that is still in the future,
     * to the minute (so a reminder later *today* is found, not skipped).
     */
    fun nextReminder(e: Entry, offsets: List<Int>, hour: Int, now: LocalDateTime): Reminder? {
        if (offsets.isEmpty()) return null
        val eff = effective(e, now.toLocalDate())
        if (eff.expired) return null
        val start = if (e.kind.recurring && e.renewMonths > 0) eff.renewals else 0
        // Recurring entries check the current cycle plus three more; others check only cycle 0.
        for (k in start..(if (e.kind.recurring && e.renewMonths > 0) start + 3 else 0)) {
            val dl = deadlineFor(e, k)
            var best: Reminder? = null
            for (off in offsets.distinct()) {
                // Negative offsets are ignored; duplicates are removed first.
                if (off < 0) continue
                val at = dl.minusDays(off.toLong()).atTime(hour, 0)
                if (at.isAfter(now) && (best == null || at.isBefore(best.at))) {
                    best = Reminder(at, dl, off)
                }
            }
            if (best != null) return best
        }
        return null
    }

    /** Amount per year — only for recurring entries. */
    fun yearlyCents(e: Entry, today: LocalDate): Long {
        if (!e.kind.recurring) return 0L
        if (effective(e, today).expired) return 0L
        // Expired or non-recurring entries contribute nothing to the yearly total.
        return e.costCents * e.interval.perYear
    }

    fun totalYearlyCents(list: List<Entry>, today: LocalDate): Long =
        list.sumOf { yearlyCents(it, today) }
}
