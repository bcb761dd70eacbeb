/*
 * Story tab content that passes the parent screen, tab host and story list straight to the shared
 * web-view tab base.
 */
package com.melrebex.projects.cityapp.ui;

import android.widget.TabHost;

import com.melrebex.projects.cityapp.database.DBstory;

import java.util.List;

public class PoiViewStory extends PoiViewBaseForWebViews {


	// constructor
	public PoiViewStory(PoiView poiviewParent, TabHost tabhost, List<DBstory> StoryList) {
		super(poiviewParent, tabhost, StoryList);
		
	}
	


	
}
