/*
 * Hashes a string with MD5 and returns a prefix of a hex string built from the digest.
 */
package com.selmeno.sharefile.common

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class StringEncode {
    companion object {
        /**
         * The digest has 16 bytes, giving 16 characters, so length must be 0 to 16 or substring
         * throws; the input is encoded with the platform default charset.
         */
        fun toMD5(value: String, length: Int): String {
            try {
                val digest = MessageDigest.getInstance("MD5")
                digest.update(value.toByteArray())
                val messageDigest = digest.digest()
                val hexString = StringBuffer()
                // One hex digit per byte: only the low nibble is kept
                for (i in messageDigest.indices) {
                    hexString.append(Integer.toHexString(0xf and messageDigest[i].toInt()))
                }
                return hexString.toString().substring(0, length)
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
            // Reached only when MD5 is unavailable, after the stack trace has been printed.
            return ""
        }
    }
}
