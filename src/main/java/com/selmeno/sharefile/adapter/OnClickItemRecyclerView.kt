/*
 * Callback that gives the tapped row's position and its Entity.
 */
package com.selmeno.sharefile.adapter

import com.selmeno.sharefile.model.Entity

interface OnClickItemRecyclerView{
    fun onClickItemAtPosition(position: Int, obj: Entity)
}
