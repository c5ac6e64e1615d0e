/*
 * Checks that the JSON backup keeps every entry field through export and import. It also checks
 * that import skips or repairs bad elements and rejects input that is not a backup.
 */
package de.welranex.fristen

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class CodecTest {
    /**
     * Every field is set to a value other than its default, so a field that export drops shows up
     * in the join below.
     */
    private val full = Entry("a1", "Handy", Kind.SUBSCRIPTION, 1999, Interval.QUARTERLY, 19_800, 3, NoticeUnit.WEEKS, 12, "a1.jpg", "Notiz")
    /**
     * Only the required fields are given, so this entry has no photo.
     */
    private val bare = Entry("b2", "Toaster", Kind.WARRANTY, endDay = 20_000)

    @Test fun exportHasVersionAndEveryField() {
        val root = JSONObject(Codec.toJson(listOf(full, bare)))
        assertEquals(1, root.getInt("version"))
        val o = root.getJSONArray("entries").getJSONObject(0)
        assertEquals("a1|Handy|SUBSCRIPTION|1999|QUARTERLY|19800|3|WEEKS|12|a1.jpg|Notiz",
            listOf("id", "name", "kind", "costCents", "interval", "endDay", "noticeValue", "noticeUnit",
                "renewMonths", "photo", "note").joinToString("|") { o.get(it).toString() })
        // A missing photo is written as JSON null, not left out.
        assertTrue(root.getJSONArray("entries").getJSONObject(1).isNull("photo"))
    }

    @Test fun importGivesEntriesBack() {
        assertEquals(listOf(full, bare), Codec.fromJson(Codec.toJson(listOf(full, bare))))
    }

    /**
     * Expected: the number and the "../" id are skipped, and so is the blank name. For c3, unknown
     * enum names become CONTRACT, MONTHLY and MONTHS. The cost is raised to 0, the end day is cut
     * to 3_000_000, the notice value to 999 and the renewal to 0. The photo path is dropped.
     */
    @Test fun importSkipsClampsAndFallsBack() {
        val list = Codec.fromJson("""{"entries":[5, {"id":"../x","name":"A","endDay":1},
            {"id":"ok","name":"  ","endDay":1},
            {"id":"c3","name":"B","kind":"SPACESHIP","interval":"WEEKLY","noticeUnit":"YEARS",
             "costCents":-5,"endDay":9999999,"noticeValue":5000,"renewMonths":-1,"photo":"../../etc.jpg"}]}""")
        assertEquals(listOf(Entry("c3", "B", Kind.CONTRACT, 0, Interval.MONTHLY, 3_000_000, 999, NoticeUnit.MONTHS, 0, null)), list)
    }

    /**
     * A non-object root and an object without "entries" fail with different messages.
     */
    @Test fun importRejectsWhatIsNoBackup() {
        assertEquals("Datei ist kein gültiges Fristen-Wächter-Format.",
            assertThrows(BackupException::class.java) { Codec.fromJson("[1]") }.message)
        assertEquals("Keine Einträge gefunden.",
            assertThrows(BackupException::class.java) { Codec.fromJson("{\"version\":1}") }.message)
    }
}
