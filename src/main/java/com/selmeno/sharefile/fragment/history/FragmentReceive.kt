/*
 * Lists history rows of type Key.TYPE_RECEIVE through FragmentHistoryBase.
 */
package com.selmeno.sharefile.fragment.history

import com.selmeno.sharefile.common.Key

class FragmentReceive : FragmentHistoryBase() {
    override fun getTypeFile() = Key.TYPE_RECEIVE
}
