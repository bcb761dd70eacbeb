/*
 * Stand-in for the Play licensing library's ServerManagedPolicy: there is no licence server
 * response to keep, so it holds nothing.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
