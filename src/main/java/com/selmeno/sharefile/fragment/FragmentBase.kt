/*
 * Base class for fragments hosted by MainActivity, where each subclass supplies a layout id and
 * sets up its views once the activity exists. Navigation uses a parent link: showFragment records
 * the current fragment as the child's parent, asks the activity to show it and then loads its
 * data, and backToParrent goes back along that link.
 */
package com.selmeno.sharefile.fragment

import android.content.Context
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import com.selmeno.sharefile.activity.MainActivity
import com.selmeno.sharefile.common.ContextData

abstract class FragmentBase : Fragment() {
    protected lateinit var frActivity: MainActivity
    protected lateinit var contextData: ContextData
    var fmParent: FragmentBase? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        fmParent=null
        // These casts throw ClassCastException if the host is not MainActivity or the application
        // is not ContextData.
        frActivity= activity as MainActivity
        contextData = activity!!.applicationContext as ContextData
        initViews()
    }

    protected abstract fun getLayoutId(): Int

    protected abstract fun initViews()

    open fun loadData() {}

    open fun backToParrent()
    {
       // The parent's data is reloaded before it is shown, except when the parent is a
       // FragmentSend; with no parent set, the !! below throws.
       if (fmParent !is FragmentSend) fmParent?.loadData()

       frActivity.showFragment(fmParent!!,true)
    }

    protected open fun showFragment(fm:FragmentBase){
        // The parent is set before the switch so that back navigation returns here.
        fm.fmParent=this
        frActivity.showFragment(fm,true)
        fm.loadData()
    }

    /**
     * Searches the whole activity's view hierarchy, not only this fragment's view.
     */
    protected fun findViewById(id:Int): View = activity!!.findViewById(id)

    private fun hideKeybroad(){
        val view = frActivity.currentFocus
        // Does nothing when no view has focus.
        if (view != null) {
            val imm = this.context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    fun showMessage(msg: String,view: View) {
        hideKeybroad()
        Snackbar.make(view, msg,Snackbar.LENGTH_LONG).show()
    }
}
