/*
 * Stores the SSID and password strings in a private SharedPreferences file named after this
 * class's full name, using each enum constant's name as the key.
 */
package com.selmeno.sharefile.common

import android.content.Context
import android.content.SharedPreferences

class SharedData {
    private var shared: SharedPreferences;

    constructor(context: Context) {
        shared = context.getSharedPreferences(
                javaClass.name, Context.MODE_PRIVATE)
    }

    /**
     * Returns an empty string when the key has never been stored.
     */
    fun getData(key: KEY): String {
        return shared.getString(key.toString(), "")
    }

    fun putData(key: KEY, value: String) {
        val editor = shared.edit()
        editor.putString(key.toString(), value)
        // commit writes synchronously, blocking the calling thread until the write finishes.
        editor.commit()
    }

    enum class KEY {
        SSID,
        PASSWORD
    }

}
