/*
 * Billing intervals with a German label and payment count per year; ONCE counts zero.
 */
package de.welranex.fristen

enum class Interval(val label: String, val perYear: Int) {
    MONTHLY("monatlich", 12),
    QUARTERLY("vierteljährlich", 4),
    HALF_YEARLY("halbjährlich", 2),
    YEARLY("jährlich", 1),
    ONCE("einmalig", 0)
}
