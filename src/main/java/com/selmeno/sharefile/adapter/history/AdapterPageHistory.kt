package com.selmeno.sharefile.adapter.history

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.selmeno.sharefile.R
import com.selmeno.sharefile.fragment.history.FragmentHistoryBase
import com.selmeno.sharefile.fragment.history.FragmentReceive
import com.selmeno.sharefile.fragment.history.FragmentSend

class AdapterPageHistory(fm: FragmentManager?, var context: Context) : FragmentPagerAdapter(fm) {
    /**
     * Each page fragment is created once and reused, so selection counts stay with these
     * instances. After the activity is recreated, the pages that the fragment manager restored
     * are these instances.
     */
    private var fmSend: FragmentSend = fm?.fragments?.filterIsInstance<FragmentSend>()?.firstOrNull() ?: FragmentSend()
    private var fmReceive: FragmentReceive = fm?.fragments?.filterIsInstance<FragmentReceive>()?.firstOrNull() ?: FragmentReceive()

    override fun getItem(position: Int): Fragment {
        // Position 0 is the sent page; every other position is the received page.
        return if (position == 0) fmSend else  fmReceive
    }

    override fun getCount(): Int {
        // Matches the two cases in getItem and getPageTitle.
        return 2
    }

    override fun getPageTitle(position: Int): CharSequence {
        return if (position == 0) context.getString(R.string.sent)
            else context.getString(R.string.received)
    }

    /**
     * Sums both pages, e.g. 2 selected in sent plus 3 in received gives 5.
     */
    fun getTotalSelected(): Int {
        return getItemInPageSelected(fmSend) + getItemInPageSelected(fmReceive)
    }

    private fun getItemInPageSelected(fm: FragmentHistoryBase): Int {
        return fm.getNumberItemSelected()
    }
}
