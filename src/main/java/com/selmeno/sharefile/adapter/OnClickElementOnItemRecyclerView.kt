/*
 * Callback that gives the tapped view and its row position.
 */
package com.selmeno.sharefile.adapter

import android.view.View

interface OnClickElementOnItemRecyclerView {
    fun onClickElemntOnItem(view: View, position: Int)
}
