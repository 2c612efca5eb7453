/*
 * Formats byte counts as readable sizes; a path is measured by its file's length, so a missing
 * file shows as 0 B.
 */
package com.selmeno.sharefile.common

import java.io.File
import java.text.DecimalFormat

class SizeFormatUntil {
    companion object {
        private val UNITS = arrayOf("B", "KB", "MB", "GB", "TB")

        /**
         * 0 gives "0 B", 1536 gives "1.5 KB", 1048576 gives "1 MB".
         */
        fun readableFileSize(size: Long): String {
            if (size <= 0) return "0 B"
            // The unit index is the whole part of the base-1024 logarithm, capped at TB. For
            // example, 5000 gives 1, and 5000/1024 ≈ 4.88 prints as 4.9 KB.
            val group = (Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt().coerceAtMost(UNITS.size - 1)
            return DecimalFormat("#,##0.#").format(size / Math.pow(1024.0, group.toDouble())) + " " + UNITS[group]
        }

        fun readableFileSizeFromPath(uri: String): String {
            return readableFileSize(File(uri).length())
        }
    }
}
