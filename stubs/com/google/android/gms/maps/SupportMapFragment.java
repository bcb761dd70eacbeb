/*
 * Stand-in for Google Play services' SupportMapFragment: no map is drawn here. The fragment shows
 * a plain view of flat colour and creates its GoogleMap with that view.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private static final int MAP_BACKGROUND_COLOR = 0xFFE5E3DF;

	// Null until the fragment's view exists.
	private GoogleMap map = null;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(MAP_BACKGROUND_COLOR);
		map = new GoogleMap();
		return view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
