/*
 * Review step of sending: lists every item in ContextData.arrItemSelected, shows how many there
 * are, and moves on to the device search only when the list is not empty. The fragment's arrData
 * is that shared list itself, so loadData only has to redraw it.
 */
package com.selmeno.sharefile.fragment.send.selection

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.selmeno.sharefile.R
import com.selmeno.sharefile.adapter.selection.AdapterSelectAll
import com.selmeno.sharefile.model.Entity

class FragmentSelectAll : FragmentSelection() {
    override fun getLayoutId() = R.layout.ui_select_next
    override fun getIDTextViewNext() = R.id.tvSelectNextNext
    override fun getIDTextViewSelected(): Int = R.id.tvSelectNextSelected
    override fun getIDButtonBack(): Int = R.id.imSelectionNextBack
    override fun getIDRecyclerView(): Int = R.id.lvNextSelect
    override fun getLayoutManager(): RecyclerView.LayoutManager {
        val layout = LinearLayoutManager(context)
        layout.orientation = RecyclerView.VERTICAL
        return layout
    }

    override fun initAdapter() {
        arrData = contextData.arrItemSelected
        adapter = AdapterSelectAll(arrData)
    }

    override fun loadData() {
        super.loadData()
        adapter.notifyDataSetChanged()
    }

    /**
     * Does not toggle anything, because every item listed on this page counts as selected; a click
     * only refreshes the count.
     */
    override fun onClickItemAtPosition(position: Int, obj: Entity) {
        setNumberItemSelected()
    }

    override fun setNumberItemSelected() {
        selected = arrData.size
        super.setNumberItemSelected()
    }

    override fun onNextButtonClicked() {
        // An empty list shows the no_item_selected message at tvNext instead of moving on.
        if (arrData.size == 0) {
            showMessage(context!!.resources.getString(R.string.no_item_selected), tvNext)
        } else {
            showFragment(frActivity.fmSearchDevice)
        }
    }
}
