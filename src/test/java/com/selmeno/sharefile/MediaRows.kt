/*
 * Answers every query with the same fixed columns and one row per file listed for the URI's kind.
 * An unknown kind gives an empty cursor, and writes change nothing. Host.sendScreen registers it
 * and fills files.
 */
package com.selmeno.sharefile

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/**
 * The device's media database (the "media" authority), as the host's part: the rows MediaStore
 * gives for the files the test made, keyed by the URI's kind (images, audio, video).
 */
class MediaRows : ContentProvider() {
    val files = mutableMapOf<String, List<File>>()

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
        val columns = arrayOf(
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_TAKEN,
            MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.Audio.AudioColumns.ALBUM_ID
        )
        val cursor = MatrixCursor(columns)
        files[uri.pathSegments[1]].orEmpty().forEachIndexed { i, f ->
            cursor.addRow(arrayOf<Any>(i + 1, f.path, f.nameWithoutExtension, f.name, f.length(), f.lastModified(), f.lastModified() / 1000, 1))
        }
        return cursor
    }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
