package de.welranex.fristen

import java.time.LocalDate
import java.time.LocalDateTime

/** Ein geplanter Mahn-Zeitpunkt. */
data class Reminder(
    val at: LocalDateTime,
    val deadline: LocalDate,
    val daysBefore: Int,
)
