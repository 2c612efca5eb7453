package com.selmeno.sharefile.common

import android.os.Environment

class Key {
    companion object {
        /**
         * Read once when the companion loads. The trailing slash lets file names be appended
         * directly.
         */
        val ROOT_PATH = Environment.getExternalStorageDirectory().path + "/SharedFile/"
        /**
         * These setters are private and nothing in the companion assigns them, so the values never
         * change.
         */
        var REQUEST_USER = 1; private set
        var REQUEST_WRITE_SYSTEM = 2; private set
        var REQUEST_PICK_HISTORY = 3; private set
        var REQUEST_GPS_SETTING = 4; private set
        var PORT = 8888; private set
        var ACCEPT = 1; private set
        var DECLINE = 2; private set
        var REQUEST_GPS = 3; private set
        var REGEX = "___"; private set
        var WHAT_RECEIVE_FILE_UPDATE_UI_FROM_THREAD = 1; private set
        var WHAT_RECEIVE_FILE_UPDATE_UI_AT_INDEX_FROM_THREAD = 2; private set
        var WHAT_RECEIVE_FILE_UPDATE_UI_FROM_THREAD_WHEN_FINISH = 3; private set
        var WHAT_SHOW_DIALOG_GPS_REQUEST = 4; private set
        val WAITING = 0
        var WHAT_WIFI_NOT_CONNECTED = 5; private set

        var RECEIVING = 1; private set
        var RECEIVED = 3; private set


        var TYPE_RECEIVE = 1; private set
        val TYPE_SENT = 0
        /**
         * Shares the value 1 with WHAT_RECEIVE_FILE_UPDATE_UI_FROM_THREAD, so the two cannot be
         * told apart by what alone.
         */
        var WHAT_VISIBLE_DONE = 1; private set
    }
}
