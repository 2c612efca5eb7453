/*
 * App entry for the selection lists. It reads its modified date, byte length and readable size
 * from the file at uri when it is built, and passes empty placeholders to the parent.
 */
package com.selmeno.sharefile.model

import android.graphics.drawable.Drawable

import com.selmeno.sharefile.common.DateFormatUntil
import com.selmeno.sharefile.common.SizeFormatUntil

import java.io.File

class ItemApp(uri: String, name: String, var packageApp: String, icon: Drawable) : ItemSelection(uri, name, "", "", "", 0) {
    var icon: Drawable = icon
    init {
        // The !! throws if no date comes back for this path.
        dateModifier = DateFormatUntil.pathFileToDate(uri, DateFormatUntil.DD_MM_YYYY)!!
        realSize = File(uri).length()
        size = SizeFormatUntil.readableFileSizeFromPath(uri)
    }
}
