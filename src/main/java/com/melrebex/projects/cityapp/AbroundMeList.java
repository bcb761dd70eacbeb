/*
 * Subclass of PoiList that only passes the context and the fixed file name aroundmelist.dat to the
 * parent constructor.
 */
package com.melrebex.projects.cityapp;

import android.content.Context;

public class AbroundMeList extends PoiList {

	private static final long serialVersionUID = 13434365834L;
	private static final String filename = "aroundmelist.dat";


	public AbroundMeList(Context context) {
		super(context, filename);
	}
	
	
	
}
