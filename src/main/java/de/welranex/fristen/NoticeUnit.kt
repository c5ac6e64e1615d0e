/*
 * Units for notice periods, each with its German display label.
 */
package de.welranex.fristen

enum class NoticeUnit(val label: String) {
    DAYS("Tage"),
    WEEKS("Wochen"),
    MONTHS("Monate")
}
