/*
 * Base screen for picking items from a list or grid. Subclasses supply the view ids, a layout
 * manager and an adapter, and initViews wires them together so that row taps come back to
 * onClickItemAtPosition. Each tap flips an ItemSelection's flag, moves the shared counter
 * selected, and refreshes both the count label and that row. The back and next views share one
 * click handler that dispatches by view id.
 */
package com.selmeno.sharefile.fragment.send.selection

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.selmeno.sharefile.R
import com.selmeno.sharefile.adapter.OnClickItemRecyclerView
import com.selmeno.sharefile.adapter.selection.AdapterSelectionBase
import com.selmeno.sharefile.fragment.FragmentBase
import com.selmeno.sharefile.model.Entity
import com.selmeno.sharefile.model.ItemSelection
import com.selmeno.sharefile.views.SFImageView

abstract class FragmentSelection : FragmentBase(), OnClickItemRecyclerView, View.OnClickListener {

    protected lateinit var listData: RecyclerView
    protected lateinit var tvSelectedCount: TextView
    protected lateinit var tvNext: TextView
    protected lateinit var imBack: SFImageView
    protected lateinit var adapter: AdapterSelectionBase<*>
    protected lateinit var arrData: ArrayList<ItemSelection>
    /**
     * Running count of selected items. onClickItemAtPosition keeps it in step and resetSelect
     * clears it; it is never recomputed from arrData.
     */
    var selected = 0


    protected abstract fun getIDTextViewNext(): Int
    protected abstract fun getIDRecyclerView(): Int
    protected abstract fun getIDTextViewSelected(): Int
    protected abstract fun getIDButtonBack(): Int


    override fun initViews() {
        //get ui refernce
        tvNext = findViewById(getIDTextViewNext()) as TextView
        listData = findViewById(getIDRecyclerView()) as RecyclerView
        imBack = findViewById(getIDButtonBack()) as SFImageView
        tvSelectedCount = findViewById(getIDTextViewSelected()) as TextView

        //init adapter
        initAdapter()
        // This reads adapter, which initAdapter on the line above must have assigned, or the
        // lateinit access throws.
        adapter.onClickItemRecyclerView = this
        listData.layoutManager = getLayoutManager()
        listData.adapter = adapter

        //init onlick
        imBack.setOnClickListener(this)
        tvNext.setOnClickListener(this)

    }

    /**
     * Flips the tapped item and moves the counter one step the same way: with selected at 2,
     * tapping an unselected item gives 3. The cast assumes the adapter only passes ItemSelection
     * objects.
     */
    override fun onClickItemAtPosition(position: Int, obj: Entity) {
        (obj as ItemSelection).reverseSelect()
        if (obj.isSelected) {
            selected++
        } else {
            selected--
        }
        setNumberItemSelected()
        adapter.notifyItemChanged(position)
    }

    override fun onClick(v: View?) {
        // A null view or any other id matches neither branch, so nothing happens.
        when (v?.id) {
            getIDButtonBack() -> onBackButtonClicked()
            getIDTextViewNext() -> onNextButtonClicked()
        }
    }

    /**
     * By default this collects the selection through contextData and then shows
     * frActivity.fmSelectionAll. Subclasses can override it.
     */
    protected open fun onNextButtonClicked() {
        contextData.getItemSelected()
        showFragment(frActivity.fmSelectionAll)
    }

    protected open fun onBackButtonClicked() {
        backToParrent()
    }


    override fun loadData() {
        super.loadData()
        // Refreshes the count label from selected and redraws every row after the base load.
        setNumberItemSelected()
        adapter.notifyDataSetChanged()
    }
    protected open fun setNumberItemSelected() {
        tvSelectedCount.text = resources.getString(R.string.count_select, selected)
    }
    /**
     * Only the counter is cleared. The items keep their isSelected flags, so those must be reset
     * separately to keep the two in step.
     */
    fun resetSelect(){
        selected = 0
    }
    protected abstract fun getLayoutManager(): RecyclerView.LayoutManager
    protected abstract fun initAdapter()

}
