/*
 * Builds and checks hotspot SSIDs and passwords that carry a device's identity. encodeSSID packs
 * the user's icon, the name cut to 15 characters, a StringEncode.toMD5 value of the device ID, and
 * a check value built from name plus ID part. ssidToDeviceInfo and checkSSID split an SSID on
 * underscores, recompute that check and accept the SSID only on a match. encodePassword takes the
 * same three values, so a joining device can derive the host's password from the SSID alone.
 */
package com.selmeno.sharefile.common

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.telephony.TelephonyManager
import com.selmeno.sharefile.R
import com.selmeno.sharefile.model.ItemDevice
import com.selmeno.sharefile.model.User

class DeviceUntil{
    companion object{

        val phoneName:String get(){
            val myDevice = BluetoothAdapter.getDefaultAdapter()
            return myDevice.name
        }

        @SuppressLint("MissingPermission")
        fun getDeviceIme(context: Context): String? {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // deviceId needs READ_PHONE_STATE; the suppression only silences lint, and encodeSSID
            // and encodePassword assert a non-null result.
            return telephonyManager.deviceId
        }

        /**
         * Example: "3_TF_Ann_k9x_p2q7r" gives icon 3, name "Ann" and ID part "k9x", and is
         * accepted only if toMD5("Annk9x", 5) equals "p2q7r". A name containing an underscore
         * yields more than five parts and is rejected.
         */
        fun ssidToDeviceInfo(ssid: String): ItemDevice? {
            val info = ssid.split("_")
            //Check số phần tử và dòng thứ 2 phải là TF
            if (info.size == 5 && info[1] == "TF") {
                //ime
                val imeEncode = info[3]
                val name = info[2]
                val encode = info[4]

                var decode = name + imeEncode
                decode = StringEncode.toMD5(decode, 5)

                if (encode == decode) {
                    try {
                        // A non-numeric first part throws here, and the method returns null.
                        val icon = info[0].toInt()
                        val password = encodePassword(name, icon, imeEncode)
                        return ItemDevice(ssid, password, name, icon)
                    } catch (e: Exception) {
                        return null
                    }
                }
            }
            return null
        }

        fun checkSSID(ssid: String): Boolean {
            val info = ssid.split("_")
            if (info.size == 5 && info[1] == "TF") {
                //ime
                val imeEncode = info[3]
                val name = info[2]
                val encode = info[4]

                var decode = name + imeEncode
                decode = StringEncode.toMD5(decode, 5)
                return encode == decode
            }
            return false
        }

        fun encodeSSID(user: User, context: Context): String {
                val ime = getDeviceIme(context)!!
                val imeEncode = StringEncode.toMD5(ime, 3)
                var name = user.name
                //go name 15 kí tự
                if (name.length > 15) name = name.substring(0, 15)
                var encode = name + imeEncode
                encode = StringEncode.toMD5(encode, 5)


                return context.resources.getString(
                    R.string.hostpot_name,
                    user.img,
                    name,
                    imeEncode,
                    encode
                )
        }

        fun encodePassword(user: User, context: Context): String {
            val ime = getDeviceIme(context)!!
            val imeEncode = StringEncode.toMD5(ime, 3)
            var name = user.name
            //go name 15 kí tự
            if (name.length > 15) name = name.substring(0, 15)
            return encodePassword(
                name,
                user.img,
                imeEncode
            )
        }

        fun encodePassword(name: String, img: Int, ime: String): String {
            return StringEncode.toMD5(name + img + ime, 8)
        }
    }
}
