/*
 * Reads media, installed apps and directory listings from the device and turns each row into a
 * list model for display. Images, music and videos come from MediaStore cursors queried with no
 * projection, selection or sort order, so each returns every row and column. Sizes are turned into
 * readable text with SizeFormatUntil, and dates are shown as DD_MM_YYYY. Apps come from the
 * PackageManager and files from a plain directory listing, and neither step uses the content
 * resolver.
 */
package com.selmeno.sharefile.dao

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.provider.MediaStore

import com.selmeno.sharefile.common.DateFormatUntil
import com.selmeno.sharefile.common.SizeFormatUntil
import com.selmeno.sharefile.model.ItemApp
import com.selmeno.sharefile.model.ItemFile
import com.selmeno.sharefile.model.ItemImage
import com.selmeno.sharefile.model.ItemMusic
import com.selmeno.sharefile.model.ItemVideo

import java.io.File
import java.util.Date

class SystemData(private val context: Context) {

    var contentResolver: ContentResolver = context.contentResolver

    fun getImages(): ArrayList<ItemImage> {
        val arr = ArrayList<ItemImage>()
        val cs = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)
        // An empty cursor leaves isAfterLast true, so the loop below adds nothing and an empty
        // list is returned.
        cs.moveToFirst()

        val indexUri = cs.getColumnIndex(MediaStore.MediaColumns.DATA)
        val indexName = cs.getColumnIndex(MediaStore.MediaColumns.TITLE)
        val indexSize = cs.getColumnIndex(MediaStore.MediaColumns.SIZE)
        // DATE_TAKEN holds epoch milliseconds, which is why it goes straight into Date(date); a
        // missing value reads as 0 and formats as the epoch date.
        val indexDate = cs.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN)

        while (!cs.isAfterLast) {
            val uri = cs.getString(indexUri)
            val name = cs.getString(indexName)
            val size = cs.getLong(indexSize)
            val date = cs.getLong(indexDate)
            val readerSize = SizeFormatUntil.readableFileSize(size)
            // A null from DateFormatUntil.format throws and aborts the whole listing rather than
            // skipping the one image.
            val pubDate = DateFormatUntil.format(Date(date), DateFormatUntil.DD_MM_YYYY) ?: throw NullPointerException()
            arr.add(ItemImage(uri, name, readerSize, pubDate, size))
            cs.moveToNext()
        }
        cs.close()
        return arr
    }

    fun getMusics(): ArrayList<ItemMusic> {
        val arr = ArrayList<ItemMusic>()
        val cs = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)
        cs.moveToFirst()

        val indexUri = cs.getColumnIndex(MediaStore.MediaColumns.DATA)
        val indexName = cs.getColumnIndex(MediaStore.MediaColumns.TITLE)
        // The album id is read but never put into the item; the preview is the audio file's own
        // path.
        val indexAlbum = cs.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID)
        val indexSize = cs.getColumnIndex(MediaStore.MediaColumns.SIZE)

        while (!cs.isAfterLast) {
            val uri = cs.getString(indexUri)
            val name = cs.getString(indexName)
            val album = cs.getInt(indexAlbum)
            val preview = uri
            // The date shown for a track is derived from its file path rather than from a cursor
            // column, and a null result stops the whole scan.
            val time = DateFormatUntil.pathFileToDate(uri, DateFormatUntil.DD_MM_YYYY)
                    ?: throw NullPointerException()
            val size = cs.getLong(indexSize)
            arr.add(ItemMusic(uri, name, time, SizeFormatUntil.readableFileSize(size), preview, size))
            cs.moveToNext()
        }
        cs.close()
        return arr
    }

    fun getVideos(): ArrayList<ItemVideo> {
        val arr = ArrayList<ItemVideo>()
        val cs = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)
        cs.moveToFirst()

        val indexUri = cs.getColumnIndex(MediaStore.Video.Media.DATA)
        val indexName = cs.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)
        val indexId = cs.getColumnIndex(MediaStore.Video.Media._ID)
        // The video query reads the image DATE_TAKEN column constant; both name the same
        // "datetaken" column string, so the index resolves on the video cursor.
        val indexDate = cs.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN)
        val indexSize = cs.getColumnIndex(MediaStore.Video.Media.SIZE)
        while (!cs.isAfterLast) {
            // apply makes the cursor the receiver, so getString, getLong and moveToNext act on cs,
            // and moveToNext must stay inside the block or the loop never ends.
            cs.apply {
                val uri = getString(indexUri)
                val name = getString(indexName)
                val id = getInt(indexId)
                val date = getLong(indexDate)
                val fm = DateFormatUntil.format(Date(date), DateFormatUntil.DD_MM_YYYY)
                        ?: throw NullPointerException()
                val size = getLong(indexSize)
                val readerSize = SizeFormatUntil.readableFileSize(size)
                arr.add(ItemVideo(uri, name, fm, readerSize, size))
                moveToNext()
            }
        }
        cs.close()
        return arr
    }

    fun getApps(): ArrayList<ItemApp> {
        val arr = ArrayList<ItemApp>()
        val pm = context.packageManager
        // GET_META_DATA asks for each ApplicationInfo with its meta-data bundle filled in; only
        // the label, icon, package name and sourceDir are used.
        val packages = pm.getInstalledApplications(PackageManager.GET_META_DATA)
        for (packageInfo in packages) {
            // Keeps only packages whose APK path contains "/data/app/", so apps that live
            // elsewhere, such as under /system, are left out.
            if (packageInfo.sourceDir.contains("/data/app/")) {
                val name = pm.getApplicationLabel(packageInfo).toString()
                val uri = packageInfo.sourceDir

                val icon = pm.getApplicationIcon(packageInfo)
                val packageName = packageInfo.packageName
                arr.add(ItemApp(uri, name, packageName, icon))
            }
        }
        return arr
    }

    /**
     * Lists only the direct children of path, files and folders alike, in the order File.listFiles
     * returns them, with no sorting and no recursion.
     */
    fun getFiles(path: String, arrSelected: ArrayList<ItemFile>): ArrayList<ItemFile> {
        val arr = ArrayList<ItemFile>()
        val f = File(path)
        // listFiles returns null when path is not a readable directory, which lists nothing.
        f.listFiles()?.forEach {
            // Each entry passes the same arrSelected list, so all items built in one call share
            // one selection list rather than each holding a copy.
            arr.add(ItemFile(it.path, it.name, it.path, arrSelected))
        }
        return arr
    }
}
