/*
 * Lists the device's local videos and audio files from MediaStore, asking for read permission
 * first, and extracts video thumbnails. Both screens pass a permission, a loader built on
 * queryMedia and a row composable to MediaList, which waits for the permission and then loads the
 * list on the IO dispatcher. Video rows read the thumbnail strategy and position from
 * SettingsRepository. Each frame is extracted off the main thread by videoThumbnail, which opens
 * and releases one MediaMetadataRetriever per call.
 */
package com.selnedor.io.ui.screens

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.provider.BaseColumns
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.selnedor.io.data.SettingsRepository
import com.selnedor.io.data.ThumbnailStrategy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun HomeScreen(onPlay: (String) -> Unit) {
    val context = LocalContext.current
    // A repository per screen costs little, because instances share one DataStore per file.
    val repository = remember { SettingsRepository(context) }
    // Both start as null until the DataStore emits, so no thumbnail is made from a guessed
    // setting.
    val strategy by repository.thumbnailStrategy.collectAsState(null)
    val position by repository.thumbnailPosition.collectAsState(null)
    MediaList(Manifest.permission.READ_MEDIA_VIDEO, { queryMedia(it, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DURATION) { id, name, uri, cursor -> LocalVideo(id, name, uri, duration = cursor.getLong(2)) } }) { video ->
        val thumbnail by produceState<Bitmap?>(null, video, strategy, position) {
            // produceState restarts whenever video, strategy or position changes. It returns
            // early, leaving the bitmap null, while either setting is not yet loaded.
            val strategy = strategy ?: return@produceState
            val position = position ?: return@produceState
            // Frame extraction blocks, so it runs on IO. The row shows a dark grey box until the
            // bitmap arrives.
            value = withContext(Dispatchers.IO) { videoThumbnail(context, video, strategy, position) }
        }
        ListItem(
            headlineContent = { Text(video.name) },
            leadingContent = {
                Box(Modifier.size(96.dp, 54.dp).background(Color.DarkGray)) {
                    thumbnail?.let { Image(it.asImageBitmap(), video.name, Modifier.size(96.dp, 54.dp)) }
                }
            },
            modifier = Modifier.clickable { onPlay(video.uri) }
        )
    }
}

@Composable
fun AudioScreen(onPlay: (String) -> Unit) {
    // Column 2 is ARTIST here. When the artist read from it is null, the row shows Unknown artist.
    MediaList(Manifest.permission.READ_MEDIA_AUDIO, { queryMedia(it, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.ARTIST) { id, name, uri, cursor -> LocalAudio(id, name, uri, cursor.getString(2)) } }) { audio ->
        ListItem(
            headlineContent = { Text(audio.name) },
            supportingContent = { Text(audio.artist ?: "Unknown artist") },
            modifier = Modifier.clickable { onPlay(audio.uri) }
        )
    }
}

/** Asks for [mediaPermission] (READ_EXTERNAL_STORAGE before SDK 33) until it is granted, then lists what [load] reads. */
@Composable
private fun <T> MediaList(mediaPermission: String, load: (Context) -> List<T>, row: @Composable (T) -> Unit) {
    val context = LocalContext.current
    val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) mediaPermission else Manifest.permission.READ_EXTERNAL_STORAGE
    // Checked once when first composed. After that, only the launcher's result updates it.
    var granted by remember { mutableStateOf(context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted = it }
    if (!granted) {
        // Requests once on entering this branch. The button lets the user ask again after a
        // denial.
        LaunchedEffect(Unit) { launcher.launch(permission) }
        TextButton(onClick = { launcher.launch(permission) }) { Text("Allow access to media files") }
        return
    }
    // With no keys, the list loads once each time this branch enters composition. It stays empty
    // until the query returns and is not refreshed when the media changes.
    val items by produceState(emptyList<T>()) { value = withContext(Dispatchers.IO) { load(context) } }
    LazyColumn { items(items) { row(it) } }
}

/** Each row of [collection] as (id, display name, content uri, cursor whose column 2 is [column]). */
private fun <T> queryMedia(context: Context, collection: Uri, column: String, item: (Long, String, String, Cursor) -> T): List<T> =
    context.contentResolver.query(
        collection, arrayOf(BaseColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, column), null, null,
        "${MediaStore.MediaColumns.DISPLAY_NAME} ASC"
    )?.use { cursor ->
        generateSequence {
            // generateSequence stops at the first null, so the cursor is walked to its end. toList
            // must stay inside use, because the sequence is lazy and would otherwise read a closed
            // cursor. A null cursor gives an empty list through orEmpty.
            if (!cursor.moveToNext()) return@generateSequence null
            // Indexes 0, 1 and 2 follow the projection order. The content uri is the collection
            // uri with this id appended.
            val id = cursor.getLong(0)
            item(id, cursor.getString(1), ContentUris.withAppendedId(collection, id).toString(), cursor)
        }.toList()
    }.orEmpty()

/** The frame that [strategy] picks; FRAME_AT_POSITION is at [position] percent of the duration. */
fun videoThumbnail(context: Context, video: LocalVideo, strategy: ThumbnailStrategy, position: Int): Bitmap? {
    val retriever = MediaMetadataRetriever()
    return try {
        // Any RuntimeException from opening or decoding makes the result null, and release runs in
        // every case.
        retriever.setDataSource(context, Uri.parse(video.uri))
        // duration is in ms, frame times in us: duration * position / 100 * 1000.
        val atPosition = { retriever.getFrameAtTime(video.duration * position * 10) }
        when (strategy) {
            ThumbnailStrategy.FIRST_FRAME -> retriever.getFrameAtTime(0)
            // With a duration of 60000 ms and position 33, this asks for 60000 * 33 * 10 =
            // 19,800,000 us, which is 19.8 s in.
            ThumbnailStrategy.FRAME_AT_POSITION -> atPosition()
            // When the frame at the position comes back null, the first frame is tried instead.
            ThumbnailStrategy.HYBRID -> atPosition() ?: retriever.getFrameAtTime(0)
        }
    } catch (e: RuntimeException) {
        null
    } finally {
        retriever.release()
    }
}
