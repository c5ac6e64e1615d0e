package de.welranex.fristen

import java.time.LocalDate

/** Currently relevant period end + cancellation effect. */
data class Effective(
    val periodEnd: LocalDate,
    val deadline: LocalDate,
    val isCancelDeadline: Boolean,
    /** How many renewal periods the deadline was rolled forward. */
    val renewals: Int,
    val expired: Boolean,
    val noticeMissed: Boolean,
)
