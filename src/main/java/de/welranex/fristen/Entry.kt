/*
 * Holds one tracked deadline item with cost, billing interval, notice period and renewal length;
 * the end date is stored as a plain epoch-day number.
 */
package de.welranex.fristen

import java.time.LocalDate

data class Entry(
    val id: String,
    val name: String,
    val kind: Kind = Kind.CONTRACT,
    val costCents: Long = 0,
    val interval: Interval = Interval.MONTHLY,
    val endDay: Long,                       // Enddatum als Epoch-Tag
    val noticeValue: Int = 0,               // Kündigungsfrist Menge …
    val noticeUnit: NoticeUnit = NoticeUnit.MONTHS,
    val renewMonths: Int = 0,               // Verlängerung in Monaten
    val photo: String? = null,
    val note: String = "",
) {
    /**
     * Recomputed on each access, so endDay 0 yields 1970-01-01.
     */
    val endDate: LocalDate get() = LocalDate.ofEpochDay(endDay)
}
