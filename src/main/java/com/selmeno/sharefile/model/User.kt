/*
 * Holds a user's name, the ime string and an avatar drawable id; the two-argument constructor
 * keeps the default ic_acc_1 avatar.
 */
package com.selmeno.sharefile.model

import com.selmeno.sharefile.R

class User {
    var img :Int = R.drawable.ic_acc_1
    var name:String = ""
    var ime : String = ""

    constructor(name: String,  ime: String) {
        this.name = name
        this.ime = ime
    }

    constructor(name: String, img: Int, ime : String) {
        this.name = name
        this.img = img
        this.ime = ime
    }


}
