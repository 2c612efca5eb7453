/*
 * Device entry holding Wi-Fi credentials plus mutable flags and counters that track one transfer's
 * selection, progress and outcome.
 */
package com.selmeno.sharefile.model

class ItemDevice(var ssid: String, var password: String, var name: String, var icon: Int) : Entity() {
    var isSelected = false
    var wait = false
    var fileSuccuss = 0
    var fileSend = 0
    var progress = 0
    var tranfer = false
    var tranfered = false
    var connectFail = false
    var declined = false

}
