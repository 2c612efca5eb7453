package com.selmeno.sharefile.model

import com.selmeno.sharefile.common.DateFormatUntil
import com.selmeno.sharefile.common.SizeFormatUntil

import java.io.File

class ItemFile(uri: String, name: String, preview: String, arrSelected: ArrayList<ItemFile>) : ItemSelection(uri, name, "", "","",0) {
    var isFile = false
    init {
        setPreview(preview)
        val file = File(uri)
        setDateModifier(DateFormatUntil.pathFileToDate(uri,DateFormatUntil.DD_MM_YYYY)!!)
        if (!file.isDirectory) {
            setRealSize(file.length())
            setSize(SizeFormatUntil.readableFileSize(file.length()))
            isFile = true
            if (arrSelected.any { it.uri == uri }) {
                setSelected(true)
            }
        } else {
            setSize(file.list().size.toString())
            isFile = false
        }
    }
}
