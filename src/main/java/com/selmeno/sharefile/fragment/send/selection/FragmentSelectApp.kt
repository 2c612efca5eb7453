/*
 * Selection page for apps: binds AdapterSelectApp to ContextData.arrApp and supplies the layout,
 * view ids and vertical list manager that FragmentSelection needs.
 */
package com.selmeno.sharefile.fragment.send.selection

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.selmeno.sharefile.R
import com.selmeno.sharefile.adapter.selection.AdapterSelectApp
import com.selmeno.sharefile.model.ItemSelection

class FragmentSelectApp : FragmentSelection() {
    override fun getLayoutId() = R.layout.ui_select_app
    override fun getIDTextViewNext() = R.id.tvSelectAppNext
    override fun getIDTextViewSelected(): Int = R.id.tvSelectAppSelected
    override fun getIDButtonBack(): Int = R.id.imSelectionAppBack
    override fun getIDRecyclerView(): Int = R.id.lvAppSelect
    override fun getLayoutManager(): RecyclerView.LayoutManager {
        val layout = LinearLayoutManager(context)
        layout.orientation = RecyclerView.VERTICAL
        return layout
    }

    override fun initAdapter() {
        // The cast makes no copy, so the fragment, the adapter and ContextData all share one list
        // object.
        arrData = contextData.arrApp as ArrayList<ItemSelection>
        adapter = AdapterSelectApp(arrData)
    }
}
