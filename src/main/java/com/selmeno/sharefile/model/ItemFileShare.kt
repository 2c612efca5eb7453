/*
 * Shared-file record with two constructors. One takes a given id and pubDate and formats that time
 * as the date string. The other stamps the current time, sets id to 0 and leaves the date string
 * empty. Both derive the readable size from realSize.
 */
package com.selmeno.sharefile.model

import com.selmeno.sharefile.common.DateFormatUntil
import com.selmeno.sharefile.common.SizeFormatUntil

import java.util.Calendar
import java.util.Date

class ItemFileShare : ItemSelection {
    var id: Int = 0
    var pubDate: Long = 0
    var type: Int
    constructor(id: Int, pubDate: Long, name: String, uri: String, preview: String, realSize: Long, type: Int) : super(uri, name, DateFormatUntil.format(Date(pubDate),DateFormatUntil.DD_MM_YYYY)!!, SizeFormatUntil.readableFileSize(realSize),preview,realSize) {
        this.pubDate = pubDate
        this.type = type
        this.id = id
    }

    constructor(name: String, uri: String, preview: String, realSize: Long, type: Int) : super(uri, name, "", SizeFormatUntil.readableFileSize(realSize), preview,realSize) {
        this.pubDate = Calendar.getInstance().timeInMillis
        this.type = type
        this.id = 0
    }


}
