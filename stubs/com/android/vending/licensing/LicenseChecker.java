/*
 * Stand-in for the Play licensing library's LicenseChecker: there is no licence server here, and
 * this stand-in always refuses. valid tells whether the checker could be set up, that is whether
 * the public key decodes (Base64) as an X.509 RSA public key.
 */
package com.android.vending.licensing;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

public class LicenseChecker {

	private static final String TAG = "LicenseChecker";

	public boolean valid = false;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey, String checkKey) {
		try {
			byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
			KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
			valid = true;
		} catch (Exception ex) {
			Log.w(TAG, "The public key is not a Base64 encoded X.509 RSA key: " + ex.getMessage());
		}
	}

	// Calls only dontAllow(): never allow() and never applicationError().
	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow();
	}

	public void onDestroy() {
	}
}
