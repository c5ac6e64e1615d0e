/*
 * Checks German date, money and day formatting, and the parsing of money amounts and reminder
 * offset lists.
 */
package de.welranex.fristen

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.time.LocalDate

class FmtTest {
    @Test fun formatsGerman() {
        val d = LocalDate.of(2024, 3, 5)
        assertEquals("05.03.2024", Fmt.date(d))
        // A no-break space goes before the euro sign.
        assertEquals("1.234,56\u00A0€", Fmt.money(123_456))
        assertEquals("Automatisch um 12 Monate verlängert bis 05.03.2024", Fmt.renewalNote(12, d))
        assertEquals(listOf("heute", "morgen", "gestern", "in 5 Tagen", "vor 5 Tagen"),
            listOf(0L, 1L, -1L, 5L, -5L).map(Fmt::daysText))
    }

    @Test fun parsesMoneyWithEitherSeparator() {
        // With only one kind of separator, "1.500" is read as thousands and "12.5" as decimals.
        // Empty input gives 0.
        mapOf("1.234,56 €" to 123_456L, "1,234.56" to 123_456L, "3,5" to 350L, "1.500" to 150_000L,
            "12.5" to 1_250L, "1.000.000" to 100_000_000L, "" to 0L).forEach { (raw, cents) ->
            assertEquals(raw, cents, Fmt.parseMoney(raw))
        }
        listOf("-5", "1,2,3", "zehn").forEach { assertNull(it, Fmt.parseMoney(it)) }
    }

    @Test fun parsesOffsets() {
        // The result is deduplicated and sorted descending. 400, -1 and "x" are dropped.
        assertEquals(listOf(30, 14, 7, 0), Fmt.parseOffsets("30, 7 ,14;0 7 400 -1 x"))
    }
}
