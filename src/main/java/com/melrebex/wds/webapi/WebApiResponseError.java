package com.melrebex.wds.webapi;

import android.os.Bundle;
import android.util.Log;

// ----------------------------------------------------
// WebApiResponseError
// - error replies that are not a web service result
//   (SOAP fault, bad request, website error page)
// ---------------------------------------------------
public class WebApiResponseError {

	private static final String TAG = "WebApiResponseError";

	private boolean hasError = false;
	private String  message  = "";

	public WebApiResponseError() {
	}

	// -------------------------------------------
	// parseFrom(Bundle bundle)
	// - takes the error text of a flattened reply;
	//   null-safe, never throws
	// - returns true when the reply is an error
	// -------------------------------------------
	public boolean parseFrom(Bundle bundle) {
		hasError = false;
		message  = "";
		try {
			if ((bundle != null) && (bundle.isEmpty() == false)) {
				String[] errorKeys = { "faultstring", "error" };
				for (String key : errorKeys) {
					String value = bundle.getString(key);
					if (value != null) {
						hasError = true;
						message  = value;
						break;
					}
				}
				// no web service result at all, e.g. an HTML error page: use its title
				if ((hasError == false) && (bundle.containsKey(WebApiResponse.WEBAPI_RESPKEY_JSONINFO) == false)
						&& (bundle.getString("title") != null)) {
					hasError = true;
					message  = bundle.getString("title");
				}
				if (hasError) {
					Log.w(TAG, "Error reply: " + message);
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "parseFrom=" + ex.getMessage());
		}
		return hasError;
	}
}
