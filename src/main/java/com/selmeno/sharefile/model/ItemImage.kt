/*
 * An image selection item that reuses its uri as its preview.
 */
package com.selmeno.sharefile.model

class ItemImage(uri: String, name: String, size: String, dateModifier: String, realSize: Long) : ItemSelection(uri, name, dateModifier, size, uri, realSize)
