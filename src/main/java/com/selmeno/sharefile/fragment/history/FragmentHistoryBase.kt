/*
 * Shows the history rows of one type in a vertical list and tracks which rows the user has ticked.
 * onCreateView builds the list view. onStart then loads rows from Dao for the subclass's
 * getTypeFile and binds a new AdapterHistory, so the other methods need onStart to have run first.
 * A click toggles a row's isSelected flag and reports to the hosting HistoryActivity. That
 * activity can then ask for counts or ids, or copy the ticked rows into ContextData.
 */
package com.selmeno.sharefile.fragment.history

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.selmeno.sharefile.activity.HistoryActivity
import com.selmeno.sharefile.adapter.OnClickItemRecyclerView
import com.selmeno.sharefile.adapter.history.AdapterHistory
import com.selmeno.sharefile.common.ContextData
import com.selmeno.sharefile.dao.Dao
import com.selmeno.sharefile.model.Entity
import com.selmeno.sharefile.model.ItemFileShare

abstract class FragmentHistoryBase : Fragment(), OnClickItemRecyclerView {

    private lateinit var lvList: RecyclerView
    private var arrData: ArrayList<ItemFileShare> = ArrayList()
    private lateinit var adapter: AdapterHistory
    private lateinit var contextData: ContextData
    private lateinit var dao: Dao

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The page is a bare RecyclerView built in code, with no layout file.
        val view = RecyclerView(context)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        view.layoutManager = layoutManager
        lvList = view
        return view
    }

    override fun onStart() {
        super.onStart()
        contextData = context!!.applicationContext as ContextData
        dao = Dao(context!!)
        // Each start queries Dao again and binds a new adapter over the result, replacing the list
        // from the last start.
        arrData = dao.getFileInfo(getTypeFile())
        adapter = AdapterHistory(arrData)
        adapter.onClickItemRecyclerView = this
        lvList.adapter = adapter
    }

    override fun onClickItemAtPosition(position: Int, obj: Entity) {
        val item = obj as ItemFileShare
        item.isSelected = !item.isSelected

        adapter.notifyItemChanged(position)
        (activity as HistoryActivity).setSelected()
    }

    /**
     * Sets the flag on every row in arrData, then redraws the whole list because any row may have
     * changed.
     */
    fun selectAllData(select: Boolean) {
        for (share: ItemFileShare in arrData) share.isSelected = select
        adapter.notifyDataSetChanged()
    }

    fun getNumberFile() = arrData.size
    abstract fun getTypeFile(): Int
    fun filter(query: String?) {
        adapter.filter.filter(query)
    }

    fun getNumberItemSelected(): Int {
        var i = 0
        for (share in arrData) {
            if (share.isSelected) i++
        }
        return i
    }

    /**
     * With no rows, 0 equals 0, so an empty list counts as fully selected.
     */
    fun isSelectedFull(): Boolean {
        return getNumberFile() == getNumberItemSelected()
    }

    /**
     * Each selected id is followed by a comma, so ids 3 and 7 give "3,7," with a trailing comma.
     */
    fun getIdSelected(): String {
        var s = ""
        for (item in arrData) {
            if (item.isSelected) s += "${item.id},"
        }
        return s
    }

    /**
     * Refills the existing list in place, keeping the list reference the adapter was given in
     * onStart, then filters it anew so that the page shows the refilled rows, not those of the
     * last search.
     */
    fun notifyDataAfterRemove() {
        arrData.clear()
        arrData.addAll(dao.getFileInfo(getTypeFile()))
        adapter.notifyDataSetChanged()
        filter("")
    }

    fun margeFileToSend() {
        // Appends each ticked row to arrItemSelected on the application's ContextData.
        arrData.filter { it.isSelected }.forEach { contextData.arrItemSelected.add(it) }
    }
}
