/*
 * Music selection page: gives FragmentSelection its layout, the ids of its next, counter, back and
 * list views, and a vertical LinearLayoutManager.
 */
package com.selmeno.sharefile.fragment.send.selection

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.selmeno.sharefile.R
import com.selmeno.sharefile.adapter.selection.AdapterSelectMusic
import com.selmeno.sharefile.model.ItemSelection

class FragmentSelectMusic : FragmentSelection() {
    override fun getLayoutId() = R.layout.ui_select_music
    override fun getIDTextViewNext() = R.id.tvSelectMusicNext
    override fun getIDTextViewSelected(): Int = R.id.tvSelectMusicSelected
    override fun getIDButtonBack(): Int = R.id.imSelectionMusicBack
    override fun getIDRecyclerView(): Int = R.id.lvMusicSelect
    override fun getLayoutManager(): RecyclerView.LayoutManager {
        val layout = LinearLayoutManager(context)
        layout.orientation = RecyclerView.VERTICAL
        return layout
    }

    override fun initAdapter() {
        // The adapter wraps ContextData.arrMusic itself rather than a copy, so changes to that
        // list show after a notify.
        arrData = contextData.arrMusic as ArrayList<ItemSelection>
        adapter = AdapterSelectMusic(arrData)
    }
}
