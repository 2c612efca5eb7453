/*
 * A music selection item whose preview is passed separately from its uri.
 */
package com.selmeno.sharefile.model

class ItemMusic(uri: String, name: String, dateModifier: String, size: String, preview: String, realSize: Long) : ItemSelection(uri, name, dateModifier, size, preview, realSize)
