/*
 * Wraps an AlertDialog that shows a message from a string resource and forwards button taps to an
 * SFDialogCallBack. The dialog is built once in init, so the message and callback are fixed for
 * each instance; callers construct it and then call show.
 */
package com.selmeno.sharefile.views

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.selmeno.sharefile.R

class SFDialogConfirm(context: Context, callBack: SFDialogCallBack, resId: Int) {

    private val dialog: AlertDialog
    private var onDialogCallBack: SFDialogCallBack

    interface SFDialogCallBack {
        fun onDialogPositive()
        fun onDialogNegative()
    }

    init {
        this.onDialogCallBack = callBack
        dialog = AlertDialog.Builder(context, R.style.AppTheme_Dialog).create()
        dialog.setMessage(context.resources.getString(resId))
        // The ok label sits in the negative slot and reports onDialogPositive, while the cancel
        // label in the positive slot reports onDialogNegative, so the callbacks follow the labels
        // rather than the slots.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.resources.getString(R.string.ok),
                DialogInterface.OnClickListener { _, _ -> onDialogCallBack.onDialogPositive() })
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.resources.getString(R.string.cancel),
                DialogInterface.OnClickListener { _, _ -> onDialogCallBack.onDialogNegative() })
    }

    fun show() {
        dialog.show()
    }
}
