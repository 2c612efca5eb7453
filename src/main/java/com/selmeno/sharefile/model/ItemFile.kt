/*
 * File or folder entry for a browser list. A file gets its byte and readable size, and it starts
 * selected if arrSelected already holds a selected entry with the same uri. A folder shows its
 * child count as its size.
 */
package com.selmeno.sharefile.model

import com.selmeno.sharefile.common.DateFormatUntil
import com.selmeno.sharefile.common.SizeFormatUntil

import java.io.File

class ItemFile(uri: String, name: String, preview: String, arrSelected: ArrayList<ItemFile>) : ItemSelection(uri, name, "", "","",0) {
    var isFile = false
    init {
        this.preview = preview
        val file = File(uri)
        dateModifier = DateFormatUntil.pathFileToDate(uri,DateFormatUntil.DD_MM_YYYY)!!
        if (!file.isDirectory) {
            realSize = file.length()
            size = SizeFormatUntil.readableFileSize(file.length())
            isFile = true
            if (arrSelected.any { it.uri == uri && it.isSelected }) {
                isSelected = true
            }
        } else {
            // File.list returns null when the folder cannot be read, and that counts as 0
            // children.
            size = (file.list()?.size ?: 0).toString()
            isFile = false
        }
    }
}
