package de.welranex.fristen

/** Dringlichkeit einer Frist, von abgelaufen bis entspannt. */
enum class Urgency { EXPIRED, URGENT, SOON, NOTICE, WATCH, OK }
