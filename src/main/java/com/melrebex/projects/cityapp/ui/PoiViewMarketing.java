package com.melrebex.projects.cityapp.ui;

import android.view.View;
import android.widget.TabHost;

/***
 * PoiVew Marketing Offers implements much of the details of
 * implementing the WebViewForHTML class for displaying the
 * content in the special offers text.
 *
 */
public class PoiViewMarketing extends PoiViewBaseForWebViews {

	//----------------------------------------------
	public PoiViewMarketing(PoiView poiviewParent, TabHost tabhost) {
		super(poiviewParent, tabhost);
		//If parent isnt null populate the list of poiContentList
		if (poiviewParent!=null)
			this.poiContentList = poiviewParent.getPoiMarketingOffers();
	}

	@Override
	public View createTabContent(String tag) {
		// This only delegates, so the offers tab is built exactly as in the base class.
		return super.createTabContent(tag);
	}

}
