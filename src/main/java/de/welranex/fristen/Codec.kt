/*
 * Serializes entries to a JSON object holding a version number and an "entries" array, and parses
 * such text back into entries. Parsing throws BackupException only when the text is not a JSON
 * object or lacks the array. Malformed individual entries are skipped, and the remaining fields
 * are clamped, truncated or defaulted. One photo-name pattern serves both import and
 * isSafePhotoName.
 */
package de.welranex.fristen

import org.json.JSONArray
import org.json.JSONObject

// Plain, readable JSON export.
object Codec {

    private val ID_OK = Regex("^[A-Za-z0-9_-]{1,64}$")
    private val PHOTO_OK = Regex("^[A-Za-z0-9_-]{1,64}\\.jpg$")

    fun toJson(list: List<Entry>): String {
        val arr = JSONArray()
        list.forEach { e ->
            arr.put(
                JSONObject().apply {
                    put("id", e.id)
                    put("name", e.name)
                    put("kind", e.kind.name)
                    put("costCents", e.costCents)
                    put("interval", e.interval.name)
                    put("endDay", e.endDay)
                    put("noticeValue", e.noticeValue)
                    put("noticeUnit", e.noticeUnit.name)
                    put("renewMonths", e.renewMonths)
                    // A null photo is written as JSON null, so the isNull check in fromJson turns
                    // it back into null.
                    put("photo", e.photo ?: JSONObject.NULL)
                    put("note", e.note)
                },
            )
        }
        return JSONObject().put("version", 1).put("entries", arr).toString()
    }

    // Photo allowlist, the same one that is applied on import.
    fun isSafePhotoName(n: String): Boolean = PHOTO_OK.matches(n)

    // Throws [BackupException] if the content is not a valid backup file at all.
    @Throws(BackupException::class)
    fun fromJson(text: String): List<Entry> {
        // Any parse failure, including valid JSON that is not an object, becomes a
        // BackupException.
        val root = try { JSONObject(text) } catch (e: Exception) {
            throw BackupException("Datei ist kein gültiges Fristen-Wächter-Format.")
        }
        val arr = root.optJSONArray("entries") ?: throw BackupException("Keine Einträge gefunden.")
        val out = mutableListOf<Entry>()
        for (i in 0 until arr.length()) {
            // Array items that are not objects are skipped instead of failing the whole import.
            val o = arr.optJSONObject(i) ?: continue
            val id = o.optString("id", "")
            // A missing id defaults to "", which fails the pattern because it requires 1 to 64
            // characters, so that entry is dropped.
            if (!ID_OK.matches(id)) continue
            val name = o.optString("name", "").take(200)
            if (name.isBlank()) continue

            // Photo: only ever a safe relative file name, never a path.
            val photo: String? =
                if (o.isNull("photo")) null
                else {
                    val p = o.optString("photo")
                    // A name with a slash fails the pattern, so only the photo is dropped and the
                    // entry is kept.
                    if (PHOTO_OK.matches(p)) p else null
                }

            out += Entry(
                id = id,
                name = name,
                kind = enumOr(o.optString("kind"), Kind.CONTRACT),
                costCents = o.optLong("costCents", 0L).coerceIn(0, 999_999_999L),
                interval = enumOr(o.optString("interval"), Interval.MONTHLY),
                endDay = o.optLong("endDay", 0L).coerceIn(-100_000L, 3_000_000L),
                noticeValue = o.optInt("noticeValue", 0).coerceIn(0, 999),
                noticeUnit = enumOr(o.optString("noticeUnit"), NoticeUnit.MONTHS),
                renewMonths = o.optInt("renewMonths", 0).coerceIn(0, 120),
                photo = photo,
                note = o.optString("note", "").take(2000),
            )
        }
        return out
    }

    /**
     * Matching is exact and case-sensitive, so "monthly" or a missing name yields the default.
     */
    private inline fun <reified T : Enum<T>> enumOr(s: String, def: T): T =
        enumValues<T>().firstOrNull { it.name == s } ?: def
}
