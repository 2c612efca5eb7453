/*
 * Image version of the selection screen. It points the base class at the ui_select_image layout
 * and its view ids, lays out four images per row, and builds an AdapterSelectImage over the image
 * list held by contextData.
 */
package com.selmeno.sharefile.fragment.send.selection

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

import com.selmeno.sharefile.R
import com.selmeno.sharefile.adapter.selection.AdapterSelectImage
import com.selmeno.sharefile.model.ItemSelection

class FragmentSelectionImage : FragmentSelection() {

    override fun getIDTextViewNext(): Int {
        return R.id.tvSelectImageNext
    }

    override fun getIDTextViewSelected(): Int {
        return R.id.tvSelectImageSelected
    }

    override fun getIDButtonBack(): Int {
        return R.id.imSelectionImageBack
    }

    override fun getIDRecyclerView(): Int {
        return R.id.lvImageSelect
    }

    override fun getLayoutId(): Int {
        return R.layout.ui_select_image
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        // Four columns, so eight images fill two rows.
        return GridLayoutManager(context, 4)
    }

    override fun initAdapter() {
        // The cast does not copy, so arrData is the same list object held in contextData, and
        // flags flipped here show there too.
        arrData = contextData.arrImage as ArrayList<ItemSelection>
        adapter = AdapterSelectImage(arrData)
    }
}
