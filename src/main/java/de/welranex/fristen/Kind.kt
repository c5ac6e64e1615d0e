/*
 * Entry kinds with German labels; contracts and subscriptions are marked recurring.
 */
package de.welranex.fristen

enum class Kind(val label: String, val recurring: Boolean) {
    CONTRACT("Vertrag", true),
    SUBSCRIPTION("Abo", true),
    WARRANTY("Garantie", false),
    RETURN("Rückgabefrist", false)
}
