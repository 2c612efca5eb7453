/*
 * Formats dates with SimpleDateFormat patterns, including a file's last-modified time.
 */
package com.selmeno.sharefile.common

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class DateFormatUntil{
    companion object{
        val DD_MM_YYYY = "dd/MM/yyyy"
        val DD_MM_YYYY_HH_MM = "dd/MM/yyyy HH:mm"

        fun format(date: Date, format: String): String? {
            return SimpleDateFormat(format).format(date)
        }

        fun pathFileToDate(uri: String, format: String): String?{
            // lastModified returns 0 for a missing file, so that case formats the epoch.
            return format(Date(File(uri).lastModified()), format)
        }
    }
}
