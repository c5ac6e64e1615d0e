/*
 * Checks Store against real files and preferences in the app's private storage. The tests cover
 * entry persistence and ordering, setting aside a broken file, keeping photo names inside their
 * folder, and shrinking and rotating imported photos. They also cover reminder settings read back
 * by a fresh Store.
 */
package de.welranex.fristen

import android.app.Application
import android.media.ExifInterface
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

// Schlichte Application: hier ohne App-Start und WorkManager.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StoreTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each test gets a new Robolectric application, so files start empty.
     */
    private val store = Store(app)
    private val a = Entry("a", "Strom", endDay = 20_000)
    private val b = Entry("b", "Handy", endDay = 20_100, photo = "b.jpg")

    /**
     * Upsert replaces an existing id in place and appends a new one at the end. Delete keeps the
     * order of the rest, and newId gives 24 lowercase hex characters.
     */
    @Test fun keepsEntriesInAppStorage() {
        store.save(listOf(a, b))
        assertTrue(File(app.filesDir, "entries.json").exists())
        assertEquals(listOf(a, b), Store(app).load())
        store.upsert(a.copy(name = "Gas"))
        store.upsert(Entry("c", "Auto", endDay = 1))
        assertEquals(listOf("Gas", "Handy", "Auto"), store.load().map { it.name })
        assertEquals(b, store.get("b"))
        store.delete("a")
        assertEquals(listOf("b", "c"), store.load().map { it.id })
        assertTrue(store.newId().matches(Regex("[0-9a-f]{24}")))
    }

    /**
     * Unreadable JSON loads as an empty list. The file is moved aside under a name starting with
     * "entries.defekt-", not kept in place.
     */
    @Test fun brokenFileIsSetAside() {
        File(app.filesDir, "entries.json").writeText("{kaputt")
        assertEquals(emptyList<Entry>(), store.load())
        assertFalse(File(app.filesDir, "entries.json").exists())
        assertEquals(1, app.filesDir.list()!!.count { it.startsWith("entries.defekt-") })
    }

    /**
     * Names that climb out with "../" get no file, and writing to one creates nothing outside the
     * folder. Deleting an entry also removes its photo.
     */
    @Test fun photosStayInsideTheirFolder() {
        store.writePhoto("b.jpg", byteArrayOf(1, 2))
        assertArrayEquals(byteArrayOf(1, 2), store.photoBytes("b.jpg"))
        assertNull(store.photoFile("../entries.json"))
        store.writePhoto("../x.jpg", byteArrayOf(3))
        assertFalse(File(app.filesDir, "x.jpg").exists())
        store.save(listOf(b))
        store.delete("b")
        assertFalse(store.hasPhoto("b.jpg"))
    }

    @Test fun importPhotoDownscalesAndRotates() {
        val src = File(app.cacheDir, "gross.jpg")
        ImageIO.write(BufferedImage(4000, 3000, BufferedImage.TYPE_INT_RGB), "jpg", src)
        // EXIF orientation 6 means the picture must be turned a quarter turn clockwise.
        ExifInterface(src.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }
        val name = store.importPhoto { src.inputStream() }!!
        assertTrue(Codec.isSafePhotoName(name))
        val img = ImageIO.read(store.photoFile(name))
        // 4000x3000 is turned to portrait and scaled so the long side becomes 1600, giving
        // 1200x1600.
        assertEquals("1200x1600", "${img.width}x${img.height}")
    }

    /**
     * The defaults are "30,14,7,0" and 9 o'clock. Hour 30 is read back as 23, and every value
     * survives into a new Store.
     */
    @Test fun remindersSettingsInPreferences() {
        assertEquals("30,14,7,0", store.getOffsetsText())
        assertEquals(9, store.getHour())
        store.setOffsetsText("7, 1")
        store.setHour(30)
        store.scheduledIds = setOf("a")
        val again = Store(app)
        assertEquals(listOf(7, 1), again.getOffsets())
        assertEquals(23, again.getHour())
        assertEquals(setOf("a"), again.scheduledIds)
    }
}
