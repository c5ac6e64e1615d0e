/*
 * Turns dates, cent amounts and day differences into German display text, and parses typed amounts
 * and reminder offset lists. Each method is independent except renewalNote, which formats its date
 * through date().
 */
package de.welranex.fristen

import java.text.NumberFormat
import java.time.LocalDate
import java.util.Locale

/** Reine Formatier-/Parser-Helfer. */
object Fmt {

    private val de: Locale = Locale.GERMANY

    /** Datum als TT.MM.JJJJ */
    fun date(d: LocalDate): String = "%02d.%02d.%04d".format(de, d.dayOfMonth, d.monthValue, d.year)

    /**
     * Divides into a Double first, so 12345 cents is formatted as 123.45 euros in German currency
     * style.
     */
    fun money(cents: Long): String =
        NumberFormat.getCurrencyInstance(de).format(cents / 100.0)

    /**
     * Nimmt Betragsfelder mit Komma ODER Punkt als Dezimaltrenner,
     * Tausendertrenner werden erkannt. Liefert Cent oder null (keine Zahl).
     */
    fun parseMoney(raw: String): Long? {
        var s = raw.trim().replace("€", "").replace(" ", "").replace("\u00A0", "")
        // Blank input counts as zero cents rather than as invalid.
        if (s.isEmpty()) return 0
        if (s.startsWith("-")) return null
        val lastComma = s.lastIndexOf(',')
        val lastDot = s.lastIndexOf('.')
        s = when {
            // When both separators occur, the later one is the decimal mark: "1.234,5" and
            // "1,234.5" both become "1234.5".
            lastComma >= 0 && lastDot >= 0 ->
                if (lastComma > lastDot) s.replace(".", "").replace(',', '.')
                else s.replace(",", "")
            lastComma >= 0 -> {
                // Several commas with no dot cannot form a decimal, so the input is rejected.
                if (s.count { it == ',' } > 1) return null
                s.replace(',', '.')
            }
            lastDot >= 0 -> {
                val frac = s.length - lastDot - 1
                // Several dots, or exactly three digits after the dot, count as thousands
                // grouping: "1.500" is 1500 euros, while "12.50" stays decimal.
                if (s.count { it == '.' } > 1 || frac == 3) s.replace(".", "") else s
            }
            else -> s
        }
        if (!Regex("^\\d{1,9}(\\.\\d{1,2})?$").matches(s)) return null
        val parts = s.split('.')
        val euro = parts[0].toLong()
        // padEnd turns one fraction digit into tens of cents: "1.5" gives 100 + 50 = 150.
        val cent = if (parts.size > 1) parts[1].padEnd(2, '0').toLong() else 0L
        return euro * 100 + cent
    }

    /** "30, 7 ,14, 0" → [30, 14, 7, 0]: absteigend, ganze Tage, ohne Doppelte. */
    fun parseOffsets(raw: String): List<Int> =
        raw.split(',', ';', ' ')
            .mapNotNull { it.trim().toIntOrNull() }
            .filter { it in 0..365 }
            .distinct()
            .sortedDescending()

    /** Ein-Satz-Begründung einer Nachverlängerung. */
    fun renewalNote(months: Int, until: LocalDate): String =
        "Automatisch um $months Monate verlängert bis ${date(until)}"

    /** Nähertext zur Ende-Frist. Sonderfälle statt "in 0 Tagen". */
    fun daysText(d: Long): String = when {
        d == 0L -> "heute"
        d == 1L -> "morgen"
        d == -1L -> "gestern"
        d > 0 -> "in $d Tagen"
        else -> "vor ${-d} Tagen"
    }
}
