/*
 * Callback pair that reports whether a database operation succeeded or failed.
 */
package com.selmeno.sharefile.handler

interface OnDBExcuteCallBack {
    fun onSuccess()
    fun onError()
}
