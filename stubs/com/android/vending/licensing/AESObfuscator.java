/*
 * Stand-in for the Play licensing library's AESObfuscator: nothing is stored, so nothing is
 * obfuscated and no key is made.
 */
package com.android.vending.licensing;

public class AESObfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
