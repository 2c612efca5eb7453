/*
 * Picks a file-type icon for a path and draws it into an ImageView. The path's extension is looked
 * up in Android's MimeTypeMap, and FileType.getFileType sorts that MIME type, or a directory, into
 * one of eleven categories. Two parallel when-tables then turn the category into a drawable and a
 * color resource. bindIcon reads the "pref_icon" preference to choose between a white icon on a
 * colored circle and a colored icon with no background. All members are static, held in companion
 * objects, and share no state.
 */
package com.selmeno.sharefile.common

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Build
import android.preference.PreferenceManager
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.webkit.MimeTypeMap
import android.widget.ImageView

import com.selmeno.sharefile.R

import java.io.File

class FileUtil {

    companion object {

        /**
         * Returns the text after the last dot, so "a.tar.gz" gives "gz", ".bashrc" gives "bashrc"
         * and "file." gives an empty string; a name with no dot also gives an empty string.
         */
        private fun getExtension(filename: String): String {
            return if (filename.contains(".")) {
                filename.substring(filename.lastIndexOf(".") + 1)
            } else {
                ""
            }
        }

        /**
         * Only the name's extension is used and the file's content is not read; returns null when
         * MimeTypeMap has no entry for that extension, which getFileType treats as MISC_FILE.
         */
        fun getMimeType(file: File): String? {
            val filename = file.name
            val extention = getExtension(filename)
            val map = MimeTypeMap.getSingleton()
            return map.getMimeTypeFromExtension(extention)
        }

        /**
         * The uri argument is treated as a plain file system path, not parsed as a Uri. With
         * "pref_icon" on (the default when unset), the view gets a circle in the type's color
         * behind a white icon; with it off, the background is cleared and the icon itself takes
         * the type's color, so each type keeps its color either way.
         */
        fun bindIcon(uri: String, context: Context, image: ImageView) {
            val file = File(uri)

            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val check = sharedPreferences.getBoolean("pref_icon", true)
            if (check) {
                val color = ContextCompat.getColor(context, getColorResource(file))
                // View.setBackground exists only from API 16, so older devices go through the
                // deprecated setBackgroundDrawable instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    image.background = getBackground(color, context)
                } else {
                    image.setBackgroundDrawable(getBackground(color, context))
                }
                // getImageResource and getColorResource each call getFileType, so the type is
                // worked out twice per bind, including a file system isDirectory check each time.
                val drawable = ContextCompat.getDrawable(context, getImageResource(file))
                DrawableCompat.setTint(drawable!!, Color.WHITE)
                image.setImageDrawable(drawable)
            } else {
                val color = ContextCompat.getColor(context, getColorResource(file))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Clearing the background matters when an ImageView is reused, for example in
                    // a list, because a circle set by an earlier call with the preference on would
                    // otherwise stay.
                    image.background = null
                } else {
                    image.setBackgroundDrawable(null)
                }
                val drawable = ContextCompat.getDrawable(context, getImageResource(file))
                DrawableCompat.setTint(drawable!!, color)
                image.setImageDrawable(drawable)
            }
        }


        /**
         * Builds a filled oval whose intrinsic width and height come from R.dimen.avatar_size in
         * pixels, truncated to Int, so 40.5 px becomes 40.
         */
        private fun getBackground(color: Int, context: Context): ShapeDrawable {
            val oval = ShapeDrawable(OvalShape())

            val size = context.resources.getDimension(R.dimen.avatar_size).toInt()
            oval.intrinsicWidth = size
            oval.intrinsicHeight = size
            oval.paint.color = color
            return oval
        }

        /**
         * Each of the eleven FileType values has a branch, so the starting 0 is never returned;
         * getColorResource mirrors this table, and a new FileType needs a branch in both, since 0
         * is not a valid resource id.
         */
        @DrawableRes
        private fun getImageResource(file: File): Int {
            var idRes = 0
            when (FileType.getFileType(file)) {
                FileUtil.FileType.DIRECTORY ->
                    idRes = R.drawable.ic_directory
                FileUtil.FileType.MISC_FILE ->
                    idRes = R.drawable.ic_misc_file
                FileUtil.FileType.AUDIO ->
                    idRes = R.drawable.ic_audio
                FileUtil.FileType.IMAGE ->
                    idRes = R.drawable.ic_image
                FileUtil.FileType.VIDEO ->
                    idRes = R.drawable.ic_video
                FileUtil.FileType.DOC ->
                    idRes = R.drawable.ic_doc
                FileUtil.FileType.PPT ->
                    idRes = R.drawable.ic_ppt
                FileUtil.FileType.XLS ->
                    idRes = R.drawable.ic_xls
                FileUtil.FileType.PDF ->
                    idRes = R.drawable.ic_pdf
                FileUtil.FileType.TXT ->
                    idRes = R.drawable.ic_txt
                FileUtil.FileType.ZIP ->
                    idRes = R.drawable.ic_zip
            }
            return idRes
        }

        /**
         * Same category table as getImageResource, but yielding color ids that bindIcon uses
         * either for the circle or for the icon tint.
         */
        @ColorRes
        private fun getColorResource(file: File): Int {
            var idRes = 0
            when (FileType.getFileType(file)) {
                FileUtil.FileType.DIRECTORY ->
                    idRes = R.color.directory
                FileUtil.FileType.MISC_FILE ->
                    idRes = R.color.misc_file
                FileUtil.FileType.AUDIO ->
                    idRes = R.color.audio
                FileUtil.FileType.IMAGE ->
                    idRes = R.color.image
                FileUtil.FileType.VIDEO ->
                    idRes = R.color.video
                FileUtil.FileType.DOC ->
                    idRes = R.color.doc
                FileUtil.FileType.PPT ->
                    idRes = R.color.ppt
                FileUtil.FileType.XLS ->
                    idRes = R.color.xls
                FileUtil.FileType.PDF ->
                    idRes = R.color.pdf
                FileUtil.FileType.TXT ->
                    idRes = R.color.txt
                FileUtil.FileType.ZIP ->
                    idRes = R.color.zip
            }
            return idRes
        }
    }

    /**
     * Coarse categories that select the icon and color resources.
     */
    enum class FileType {
        DIRECTORY,
        MISC_FILE,
        AUDIO,
        IMAGE,
        VIDEO,
        DOC,
        PPT,
        XLS,
        PDF,
        TXT,
        ZIP;


        companion object {
            /**
             * Everything but a directory is classified from its extension's MIME type by prefix
             * tests read top to bottom, the first match winning. For example
             * "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" gives XLS,
             * "application/ogg" gives AUDIO, and any "text/..." type, including text/html, gives
             * TXT.
             */
            fun getFileType(file: File): FileType {
                // isDirectory is false for a path that does not exist, so a missing path falls
                // through to the extension lookup.
                if (file.isDirectory) {
                    return DIRECTORY
                } else {
                    val type = getMimeType(file)
                    return when {
                        type == null -> MISC_FILE
                        type.startsWith("audio") -> AUDIO
                        type.startsWith("image") -> IMAGE
                        type.startsWith("video") -> VIDEO
                        type.startsWith("application/ogg") -> AUDIO
                        type.startsWith("application/msword") -> DOC
                        type.startsWith("application/vnd.ms-word") -> DOC
                        type.startsWith("application/vnd.ms-powerpoint") -> PPT
                        type.startsWith("application/vnd.ms-excel") -> XLS
                        type.startsWith("application/vnd.openxmlformats-officedocument.wordprocessingml") -> DOC
                        type.startsWith("application/vnd.openxmlformats-officedocument.presentationml") -> PPT
                        type.startsWith("application/vnd.openxmlformats-officedocument.spreadsheetml") -> XLS
                        type.startsWith("application/pdf") -> PDF
                        type.startsWith("text") -> TXT
                        type.startsWith("application/zip") -> ZIP
                        else -> MISC_FILE
                    }
                }
            }
        }

    }


}
