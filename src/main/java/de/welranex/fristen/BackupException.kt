package de.welranex.fristen

import org.json.JSONException

/** Datei ist keine gültige Sicherung; als JSONException fängt Store.load sie mit ab. */
class BackupException(message: String) : JSONException(message)
