/*
 * Stand-in for the Play licensing library's LicenseCheckerCallback: what a licence check answers.
 * The LicenseChecker stand-in only ever calls dontAllow().
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

	void allow();

	void dontAllow();

	void applicationError(ApplicationErrorCode errorCode);

	enum ApplicationErrorCode {
		INVALID_PUBLIC_KEY
	}
}
