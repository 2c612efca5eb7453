/*
 * A shared base for selectable media entries. It holds the uri, display name, date, formatted
 * size, preview and byte size, plus a selection flag that starts false and can be toggled.
 */
package com.selmeno.sharefile.model

abstract class ItemSelection(uri: String, name: String, dateModifier: String, size: String, preview: String, realSize: Long) : Entity() {
    var isSelected: Boolean = false
    var uri: String = uri
    var name: String = name
    var dateModifier: String = dateModifier
    var size: String = size
    var preview: String = preview
    var realSize: Long = realSize

    fun reverseSelect(){
        this.isSelected = !this.isSelected
    }
}
