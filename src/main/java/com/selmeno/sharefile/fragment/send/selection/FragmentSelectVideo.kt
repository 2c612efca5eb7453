/*
 * Video selection page, set up like the other pickers: it supplies the layout, view ids and a
 * vertical list for FragmentSelection.
 */
package com.selmeno.sharefile.fragment.send.selection

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.selmeno.sharefile.R
import com.selmeno.sharefile.adapter.selection.AdapterSelectVideo
import com.selmeno.sharefile.model.ItemSelection

class FragmentSelectVideo : FragmentSelection() {
    override fun getLayoutId() = R.layout.ui_select_video
    override fun getIDTextViewNext() = R.id.tvSelectVideoNext
    override fun getIDTextViewSelected(): Int = R.id.tvSelectVideoSelected
    override fun getIDButtonBack(): Int = R.id.imSelectionVideoBack
    override fun getIDRecyclerView(): Int = R.id.lvVideoSelect
    override fun getLayoutManager(): RecyclerView.LayoutManager {
        val layout = LinearLayoutManager(context)
        layout.orientation = RecyclerView.VERTICAL
        return layout
    }

    override fun initAdapter() {
        // Casting keeps the same list object, so the adapter reads ContextData.arrVideo directly.
        arrData = contextData.arrVideo as ArrayList<ItemSelection>

        adapter = AdapterSelectVideo(arrData)
    }
}
