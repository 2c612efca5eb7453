/*
 * Shows the history rows of type Key.TYPE_SENT using FragmentHistoryBase.
 */
package com.selmeno.sharefile.fragment.history

import com.selmeno.sharefile.common.Key

class FragmentSend : FragmentHistoryBase() {
    override fun getTypeFile(): Int {
        return Key.TYPE_SENT
    }
}
