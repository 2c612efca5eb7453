/*
 * Shown when no device is found; its button reopens the device search fragment.
 */
package com.selmeno.sharefile.fragment

import android.view.View
import android.widget.Button
import com.selmeno.sharefile.R

class FragmentTryAgain : FragmentBase(), View.OnClickListener {
    lateinit var btnTry: Button

    override fun onClick(p0: View?) {
        showFragment(frActivity.fmSearchDevice)
        // The search's parent is set to the all-selection fragment.
        frActivity.fmSearchDevice.fmParent = frActivity.fmSelectionAll
    }

    override fun getLayoutId(): Int {
        return R.layout.ui_not_found
    }

    override fun initViews() {
        btnTry = findViewById(R.id.btnTryAgain) as Button
        btnTry.setOnClickListener(this)
    }

}
