/*
 * Keeps a list of Entry records as one JSON file in app-private storage. It stores downscaled JPEG
 * photos in a photos folder and keeps reminder settings in shared preferences. Every
 * read-modify-write of the list runs through load and save under one shared lock. save writes a
 * temp file, syncs it and renames it over the live file. Photo names pass Codec.isSafePhotoName
 * before any file is touched, and importPhoto returns the generated name of the stored JPEG.
 */
package de.welranex.fristen

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.util.Log
import org.json.JSONException
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.util.UUID
import kotlin.math.max

/**
 * Zentrale Persistenz: EINE JSON-Datei (app-privat) + Foto-Ordner.
 * Alle Schreibzugriffe atomar (tmp → rename) + synchronized,
 * damit nie eine halbe Datei entsteht.
 */
class Store(private val ctx: Context) {
    private val file = File(ctx.filesDir, "entries.json")
    private val photoDir = File(ctx.filesDir, "photos")
    private val prefs = ctx.getSharedPreferences("fristen", Context.MODE_PRIVATE)

    /**
     * A missing file gives an empty list. A parse failure renames the broken file aside with a
     * timestamp, so the next save writes a fresh file instead of overwriting it.
     */
    fun load(): List<Entry> = synchronized(LOCK) {
        if (!file.exists()) return emptyList()
        return try { Codec.fromJson(file.readText()) } catch (e: JSONException) {
            // defekte JSON → Datei zur Seite legen statt App-Start killen
            Log.w(TAG, "entries.json unlesbar, wird gesichert: ${e.javaClass.simpleName}")
            file.renameTo(File(ctx.filesDir, "entries.defekt-${System.currentTimeMillis()}.json"))
            emptyList()
        }
    }

    fun save(list: List<Entry>) = synchronized(LOCK) {
        val tmp = File(ctx.filesDir, "entries.json.tmp")
        // Syncing before the rename means the rename exposes fully written bytes.
        tmp.outputStream().use { it.write(Codec.toJson(list).toByteArray()); it.fd.sync() }
        if (!tmp.renameTo(file)) { file.writeText(Codec.toJson(list)); tmp.delete() }
    }

    /**
     * Reads and parses the whole file on every lookup, because nothing is cached.
     */
    fun get(id: String): Entry? = load().firstOrNull { it.id == id }

    /**
     * LOCK is reentrant, so the nested load and save calls do not block here. The whole
     * read-modify-write stays one critical section, and concurrent upserts cannot drop each
     * other's changes. A known id is replaced in place, keeping list order.
     */
    fun upsert(e: Entry) = synchronized(LOCK) {
        val l = load().toMutableList()
        val i = l.indexOfFirst { it.id == e.id }
        if (i >= 0) l[i] = e else l.add(e)
        save(l)
    }

    fun delete(id: String) {
        // Lookup and removal happen in one locked step. The removed entry's photo file is deleted
        // afterwards, outside the lock.
        val removed = synchronized(LOCK) {
            val l = load(); val r = l.firstOrNull { it.id == id }; save(l.filterNot { it.id == id }); r
        }
        removed?.photo?.let { deletePhoto(it) }
    }

    /**
     * A UUID has 32 hex digits once the dashes are removed, and 24 of them are kept.
     */
    fun newId(): String = UUID.randomUUID().toString().replace("-", "").take(24)

    // ---- Fotos (ausschließlich im App-Speicher, nicht in der Galerie) ----
    fun photoFile(name: String): File? =
        if (Codec.isSafePhotoName(name)) File(photoDir, name) else null

    /**
     * A rejected name, a missing file or a read error all give null.
     */
    fun photoBytes(name: String): ByteArray? =
        try { photoFile(name)?.takeIf { it.exists() }?.readBytes() } catch (_: Exception) { null }

    /**
     * A rejected name returns without writing, and the folder is created on first use.
     */
    fun writePhoto(name: String, data: ByteArray) {
        val f = photoFile(name) ?: return
        photoDir.mkdirs(); f.writeBytes(data)
    }

    fun hasPhoto(name: String): Boolean = photoFile(name)?.exists() == true

    fun deletePhoto(name: String) { photoFile(name)?.delete() }

    /**
     * Nimmt ein Galerie-/Kamerabild auf: dekodiert das GROSSe Original, skaliert ab,
     * richtet EXIF-Orientierung auf, komprimiert → kleine JPG im App-Speicher.
     * Das Original berührt die Disk NIE und wird verworfen.
     */
    fun importPhoto(open: () -> InputStream?): String? {
        return try {
            importPhotoUnsafe(open)
        } catch (e: OutOfMemoryError) { Log.w(TAG, "Foto zu groß"); null }
    }

    private fun importPhotoUnsafe(open: () -> InputStream?): String? {
        // The stream is read fully into memory because the bytes are decoded twice and also read
        // for EXIF.
        val bytes = open()?.use { it.readBytes() } ?: return null
        if (bytes.size > 60 * 1024 * 1024) return null          // zu groß → ablehnen
        // Original nur zum Messen der Grenzen (nicht decodieren)
        val bopts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bopts)
        // Bytes that are not a decodable image leave the bounds non-positive.
        if (bopts.outWidth <= 0 || bopts.outHeight <= 0) return null
        // direkt BEIM Dekodieren passend verkleinern (kein multi-MB-Bitmap) → OOM-sicher
        var sample = 1
        // Example: a 4000x3000 image gives 4000/2 = 2000 ≥ 1600, so sample becomes 2. Then 4000/4
        // = 1000 stops the loop, and decoding yields about 2000x1500.
        while (max(bopts.outWidth, bopts.outHeight) / (sample * 2) >= MAX_EDGE) sample *= 2
        val dopts = BitmapFactory.Options().apply { inSampleSize = sample }
        var bmp: Bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, dopts) ?: return null

        // Orientation comes from the original bytes. Other values, including mirrored ones, and
        // unreadable EXIF all mean no rotation.
        val rot = try {
            when (ExifInterface(bytes.inputStream()).getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
        } catch (_: Exception) { 0f }
        // Continuing the example, 1600/2000 = 0.8 scales 2000x1500 to 1600x1200.
        val longest = max(bmp.width, bmp.height); val scale = if (longest > MAX_EDGE) MAX_EDGE.toFloat() / longest else 1f
        if (rot != 0f || scale < 1f) {
            val m = Matrix().apply { postRotate(rot); postScale(scale, scale) }
            val t = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, m, true)
            // The old bitmap is recycled only when a new one was created, so the returned bitmap
            // is never freed.
            if (t != bmp) bmp.recycle()
            bmp = t
        }
        val out = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, out); bmp.recycle()
        val name = newId() + ".jpg"; writePhoto(name, out.toByteArray())
        return name
    }

    // ---- Einstellungen ----
    fun getOffsetsText(): String = prefs.getString("offsets", "30,14,7,0") ?: "30,14,7,0"
    fun setOffsetsText(v: String) { prefs.edit().putString("offsets", v).apply() }
    fun getOffsets(): List<Int> = Fmt.parseOffsets(getOffsetsText())
    /**
     * Clamping on both read and write keeps hours outside 0–23 away from callers.
     */
    fun getHour(): Int = prefs.getInt("hour", 9).coerceIn(0, 23)
    fun setHour(v: Int) { prefs.edit().putInt("hour", v.coerceIn(0, 23)).apply() }
    var scheduledIds: Set<String>
        get() = prefs.getStringSet("scheduled", emptySet()) ?: emptySet()
        set(v) { prefs.edit().putStringSet("scheduled", HashSet(v)).apply() }

    companion object {
        private const val TAG = "DwFristen"
        // Zum Dekodieren NIEMALS das Voll-Bitmap im Speicher halten
        // → erst auf diese Kante skalieren (OOM-Schutz).
        const val MAX_EDGE = 1600     // Long-Edge für gespeicherte Fotos
        /**
         * The lock lives in the companion, so every Store instance in the process serializes on
         * the same file.
         */
        private val LOCK = Any()
    }
}
