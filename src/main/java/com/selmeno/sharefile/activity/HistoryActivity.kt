/*
 * Shows the share history as two tabbed ViewPager pages, with a search box and a selection panel.
 * setSelected recounts the selection across both pages and switches the header between the
 * search/back view and the selection panel. Delete joins the selected ids from both pages and
 * passes them to the Dao. Send fills the shared selected-item list from both pages and finishes
 * with RESULT_OK. The onSuccess override refreshes both pages and clears the count.
 */
package com.selmeno.sharefile.activity

import android.app.Activity
import android.graphics.Color
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.SearchView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.nthy.lib.AdsObject
import com.selmeno.sharefile.R
import com.selmeno.sharefile.adapter.history.AdapterPageHistory
import com.selmeno.sharefile.fragment.history.FragmentHistoryBase
import com.selmeno.sharefile.views.SFImageView

class HistoryActivity : BaseActivity(), View.OnClickListener, SearchView.OnCloseListener, SearchView.OnQueryTextListener, ViewPager.OnPageChangeListener {
    private lateinit var panelBack: RelativeLayout
    private lateinit var panelSelect: RelativeLayout
    private lateinit var imDelete: SFImageView
    private lateinit var imSend: SFImageView
    private lateinit var imBack: SFImageView
    private lateinit var imSelect: SFImageView
    private lateinit var tvSelected: TextView
    private lateinit var svSearch: SearchView
    private lateinit var pager: ViewPager
    private lateinit var pageAdapter: AdapterPageHistory
    /**
     * Total selected across both pages, cached by setSelected and reset to 0 by onSuccess; the
     * send branch checks this value.
     */
    private var selected = 0

    override fun onStart() {
        super.onStart()
        // This resets the result to RESULT_CANCELED on every start. Only the send path sets
        // RESULT_OK.
        setResult(Activity.RESULT_CANCELED)
    }

    override fun initViews() {
        panelBack = findViewById<RelativeLayout>(R.id.panelHistoryBack)
        panelSelect = findViewById<RelativeLayout>(R.id.panelHistorySelect)
        imDelete = findViewById<SFImageView>(R.id.imHistoryDelete)
        imSend = findViewById<SFImageView>(R.id.imHistorySend)
        imBack = findViewById<SFImageView>(R.id.imHistoryBack)
        imSelect = findViewById<SFImageView>(R.id.imHistorySelect)
        tvSelected = findViewById<TextView>(R.id.tvHistorySelected)
        svSearch = findViewById<SearchView>(R.id.svHistorySearch)
        svSearch.setOnCloseListener(this)
        // Opening search restyles it and hides the back panel; onClose restores the header through
        // visibleView.
        svSearch.setOnSearchClickListener {
            svSearch.setBackgroundResource(R.drawable.custom_searchview)
            panelBack.visibility = View.GONE
        }
        pager = findViewById<ViewPager>(R.id.pager)
        pageAdapter = AdapterPageHistory(supportFragmentManager, this)

        pager.adapter = pageAdapter

        val tab = findViewById<TabLayout>(R.id.tab)
        tab.setupWithViewPager(pager)

        pager.addOnPageChangeListener(this)
        svSearch.findViewById<View>(R.id.search_plate).setBackgroundColor(Color.TRANSPARENT)
        svSearch.setOnQueryTextListener(this)
        imSelect.setOnClickListener(this)
        imDelete.setOnClickListener(this)
        imSend.setOnClickListener(this)
        imBack.setOnClickListener(this)
        AdsObject.loadBannerAds(this, findViewById<ViewGroup>(R.id.frame_banner_history), "YOUR_FACEBOOK_PLACEMENT_ID", "YOUR_ADMOB_BANNER_UNIT_ID")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_history
    }

    override fun onClick(view: View?) {
        val id = view?.id
        if (id == imBack.id) {
            finish()
        } else if (id == imSelect.id) {
            // Toggles select-all for the visible page only; setSelected then recounts across both
            // pages.
            imSelect.isSelected = !imSelect.isSelected
            currentPageFragment.selectAllData(imSelect.isSelected)
            setSelected()
        } else if (id == imDelete.id) {
            // Ids are gathered from both pages, whatever tab is visible; the selection is empty
            // only when both strings are empty.
            var selecteds = getPageFragmentAt(0).getIdSelected()

            selecteds += getPageFragmentAt(1).getIdSelected()
            if (selecteds.isEmpty())
                showMessage(getString(R.string.no_item_selected))
            else {
                // drop the trailing separator
                selecteds = selecteds.substring(0, selecteds.length - 1)
                // The onSuccess override below refreshes both pages and hides the selection panel.
                dao.deleteFileShared(selecteds)
            }
        } else if (id == imSend.id) {
            // Uses the cached count from setSelected, whereas delete checks the id strings
            // directly.
            if (selected == 0)
                showMessage(getString(R.string.no_item_selected))
            else {
                // Cleared first, so the list holds only what the two pages' margeFileToSend calls
                // contribute now.
                contextData.arrItemSelected.clear()
                getPageFragmentAt(0).margeFileToSend()
                getPageFragmentAt(1).margeFileToSend()
                // Overrides the RESULT_CANCELED set in onStart.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Re-evaluated on each access, so it always follows pager.currentItem.
     */
    private val currentPageFragment: FragmentHistoryBase
        get() = getPageFragmentAt(pager.currentItem)

    private fun getPageFragmentAt(index: Int): FragmentHistoryBase {
        // The cast throws if the adapter returns anything other than a FragmentHistoryBase.
        return pageAdapter.getItem(index) as FragmentHistoryBase
    }

    override fun onClose(): Boolean {
        svSearch.setBackgroundColor(Color.TRANSPARENT)
        visibleView()
        // Returning false lets SearchView still clear its text and collapse as it normally does.
        return false
    }

    fun setSelected() {
        // An open search is reset with an empty filter on the current page and collapsed before
        // the recount.
        if(!svSearch.isIconified){
            onQueryTextChange("")
            svSearch.isIconified = true
        }
        selected = pageAdapter.getTotalSelected()
        visibleView()
        tvSelected.text = resources.getString(R.string.count_select, selected)
        imSelect.isSelected = currentPageFragment.isSelectedFull()
    }

    private fun visibleView() {
        // Example: selected = 2 shows panelSelect and hides search and back; selected = 0 does the
        // reverse.
        val visible = if (selected != 0) View.VISIBLE else View.INVISIBLE
        svSearch.visibility = if (visible == View.INVISIBLE) View.VISIBLE else View.INVISIBLE
        panelBack.visibility = if (visible == View.INVISIBLE) View.VISIBLE else View.INVISIBLE
        panelSelect.visibility = visible
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Marks submit as handled; filtering already happens in onQueryTextChange.
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        currentPageFragment.filter(newText)
        return true
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // The select-all icon reflects the newly shown page, and any open search is collapsed.
        imSelect.isSelected = currentPageFragment.isSelectedFull()
        svSearch.isIconified = true
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onSuccess() {
        super.onSuccess()
        // Both pages are refreshed because the delete removed ids from both.
        getPageFragmentAt(0).notifyDataAfterRemove()
        getPageFragmentAt(1).notifyDataAfterRemove()
        // The count is reset directly instead of recounting through setSelected.
        selected = 0
        visibleView()
    }
}
