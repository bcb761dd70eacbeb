/*
 * Accepts requests to show or hide a premium icon and a busy icon by id; both method bodies are
 * empty.
 */
package com.melrebex.wds;

import android.content.Context;

public class StatusBar {

	public void ShowPremiumIcon(Context context,int idicon, boolean bShow) {	}
	public void ShowBusyIcon(Context context,int idicon, boolean bShow) { }
}
