// Stand-in for the phone's media store (MediaStore's "media" content provider), which Robolectric lacks.
// It lists the real files of one folder as MediaStore video and audio rows, with the columns asked for
// (duration and artist as the platform's MediaMetadataRetriever reads them from the file), and opens a
// row's content URI for reading. Only the start command and the tests register it; the app does not.
package com.selnedor.io.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File

class MediaStoreStub : ContentProvider() {
    companion object {
        var folder: File? = null
        private val VIDEO = setOf("mp4", "mkv", "webm", "3gp", "mov", "avi")
        private val AUDIO = setOf("mp3", "wav", "ogg", "m4a", "flac", "aac")
    }

    /** Every media file of the folder, by name; a row's id is its place here plus one. */
    private fun files() = folder?.listFiles().orEmpty().filter { it.extension.lowercase() in VIDEO + AUDIO }.sortedBy { it.name }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): MatrixCursor {
        val kinds = if ("video" in uri.pathSegments) VIDEO else AUDIO
        val columns = projection ?: arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME)
        val cursor = MatrixCursor(columns)
        files().forEachIndexed { index, file ->
            if (file.extension.lowercase() !in kinds) return@forEachIndexed
            val retriever = MediaMetadataRetriever().apply { setDataSource(file.path) }
            cursor.addRow(columns.map {
                when (it) {
                    MediaStore.MediaColumns._ID -> index + 1L
                    MediaStore.MediaColumns.DISPLAY_NAME -> file.name
                    MediaStore.MediaColumns.DURATION -> retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
                    MediaStore.MediaColumns.ARTIST -> retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                    else -> null
                }
            })
            retriever.release()
        }
        return cursor
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(files()[ContentUris.parseId(uri).toInt() - 1], ParcelFileDescriptor.MODE_READ_ONLY)

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri = throw UnsupportedOperationException()

    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int = throw UnsupportedOperationException()

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int =
        throw UnsupportedOperationException()
}
