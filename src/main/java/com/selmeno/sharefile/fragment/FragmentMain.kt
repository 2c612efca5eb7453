/*
 * Shows the home screen with four image buttons: avatar and history launch activities for a
 * result, while send and receive switch to sibling fragments held by frActivity. initViews binds
 * the views, makes this fragment their click listener, draws the avatar through loadData and loads
 * a banner. Results come back through onActivityResult: a successful user result redraws the
 * avatar, and a successful history pick opens fmSelectionAll.
 */
package com.selmeno.sharefile.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import com.nthy.lib.AdsObject
import com.selmeno.sharefile.R
import com.selmeno.sharefile.activity.HistoryActivity
import com.selmeno.sharefile.activity.UserActivity
import com.selmeno.sharefile.common.Key
import com.selmeno.sharefile.views.SFImageView

class FragmentMain : FragmentBase(), View.OnClickListener {
    private lateinit var imHistory: SFImageView
    private lateinit var imUser: SFImageView
    private lateinit var imSend: SFImageView
    private lateinit var imReceive: SFImageView

    override fun getLayoutId() = R.layout.ui_main

    override fun initViews() {
        imHistory = findViewById(R.id.imMainHistory) as SFImageView
        imUser = findViewById(R.id.imMainAvatar) as SFImageView
        imSend = findViewById(R.id.imMainSend) as SFImageView
        imReceive = findViewById(R.id.imMainReceive) as SFImageView

        imUser.setOnClickListener(this)
        imHistory.setOnClickListener(this)
        imSend.setOnClickListener(this)
        imReceive.setOnClickListener(this)
        loadData()
        // Both activity!! calls throw if the fragment is detached, so initViews must run while
        // attached; the banner goes into the host activity's frame_main, not this fragment's
        // layout.
        AdsObject.loadBannerAds(activity!!, activity!!.findViewById(R.id.frame_main), "YOUR_FACEBOOK_PLACEMENT_ID", "YOUR_ADMOB_BANNER_UNIT_ID")
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        val id = v?.id
        if (id == imUser.id) {
            val intent = Intent(context, UserActivity::class.java)
            // Starting through frActivity with this fragment sends the result back to this
            // fragment's onActivityResult, keyed by the request code.
            frActivity.startActivityFromFragment(this, intent, Key.REQUEST_USER)
        } else if (id == imHistory.id) {
            val intent = Intent(context, HistoryActivity::class.java)
            frActivity.startActivityFromFragment(this, intent, Key.REQUEST_PICK_HISTORY)
        } else if (id == imSend.id) {
            showFragment(frActivity.fmSend)
        } else if (id == imReceive.id) {
            showFragment(frActivity.fmReceive)
        }
    }

    override fun loadData() {
        super.loadData()
        // Without user the avatar falls back to the first entry; otherwise user.img indexes
        // avatarUser and must be in range.
        if (contextData.user == null) {
            imUser.setImageResource(contextData.avatarUser[0])
        } else {
            imUser.setImageResource(contextData.avatarUser[contextData.user!!.img])
        }
    }

    /**
     * Any other request code, or any result other than RESULT_OK, such as the user pressing back,
     * leaves the screen unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Key.REQUEST_USER) {
            if (resultCode == Activity.RESULT_OK) {
                loadData()
            }
        } else if (requestCode == Key.REQUEST_PICK_HISTORY) {
            if (resultCode == Activity.RESULT_OK) {
                showFragment(frActivity.fmSelectionAll)
            }
        }

    }
}
