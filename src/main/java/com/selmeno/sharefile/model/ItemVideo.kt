/*
 * A video selection item that reuses its uri as its preview.
 */
package com.selmeno.sharefile.model

class ItemVideo(uri: String, name: String, dateModifier: String, size: String, realSize: Long) : ItemSelection(uri, name, dateModifier, size, uri, realSize)
