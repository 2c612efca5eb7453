/*
 * Provides a shared base for activities. onCreate inflates the subclass layout, creates a Dao
 * bound to this activity, casts the application to ContextData and then calls initViews. onError
 * and onSuccess each show a Snackbar message.
 */
package com.selmeno.sharefile.activity

import android.content.Context
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.view.inputmethod.InputMethodManager

import com.selmeno.sharefile.R
import com.selmeno.sharefile.common.ContextData
import com.selmeno.sharefile.dao.Dao
import com.selmeno.sharefile.handler.OnDBExcuteCallBack

abstract class BaseActivity : AppCompatActivity(), OnDBExcuteCallBack {
    lateinit var contextData: ContextData
    lateinit var dao: Dao

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        dao = Dao(this)
        // The cast throws ClassCastException unless the application object is a ContextData.
        contextData = applicationContext as ContextData
        // Runs last, so subclasses can find views and use dao and contextData inside initViews.
        initViews()
    }

    override fun onError() {
        showMessage(resources.getString(R.string.error))
    }

    override fun onSuccess() {
        showMessage(resources.getString(R.string.success))
    }

    private fun hideKeybroad() {
        val view = currentFocus ?: return
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showMessage(msg: String) {
        hideKeybroad()
        // Falls back to the root content view when nothing has focus, because Snackbar needs a
        // view to anchor to.
        Snackbar.make(currentFocus ?: findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show()
    }

    abstract fun getLayoutId(): Int

    abstract fun initViews()
}
