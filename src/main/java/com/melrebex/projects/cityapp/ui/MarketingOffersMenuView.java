/*
 * Builds the marketing offers list screen and routes taps on its rows. getMarketingOffersView
 * loads the offers from the database when the shared list is empty, logs an event with the count
 * and inflates a layout that is either a ListView or a group holding one. It then adds a header,
 * footer, gestures and background and attaches MarketingOffersListAdapter. The adapter draws one
 * row per DBmarketing, choosing the layout by whether a subtitle exists. A tap on a row button
 * records the offer in selectedMarketingOffer and opens its POI, or shows a message when there is
 * none.
 */
package com.melrebex.projects.cityapp.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrebex.projects.cityapp.EventLoggingList;
import com.melrebex.projects.cityapp.MarketingList;
import com.melrebex.projects.cityapp.database.DBmarketing;
import com.melrebex.wds.WdsConfig;

import info.cityapp.salzburg.R;

/**
 * This will show the marketing list of a theme
 * On click of an item the linked POI page is shown
 * 
 */
public class MarketingOffersMenuView extends ThemeBase {

	/**
	 * Tag for every Log call in this class.
	 */
	private static String TAG = "MarketingOffersMenuView";

	/**
	 * When the layout root is itself a ListView, layoutListView and viewLayout refer to the same
	 * object.
	 */
	private ListView         layoutListView = null;
	private ViewGroup        viewLayout = null;
	private MarketingOffersListAdapter adapter = null;
    /**
     * The last offer whose row button was tapped, recorded even when it has no POI to open.
     */
    protected DBmarketing selectedMarketingOffer = null;


	@Override
	protected void initActivity() {
		super.initActivity();
	}

	public ViewGroup getMarketingOffersView() {
		try {
			setMenuListTitle(this.getString(R.string.title_marketing));

			// The database is read only when the shared list is empty; a non-empty list is reused
			// as it is.
			if (Config.getMarketingOffers().size() == 0) {
                Config.getMarketingOffers().LoadFromDB();
            }

            // The logged count is the size after any loading.
            addNewEventToLog(EventLoggingList.LOGGING_EVENTS.MARKETINGOFFERS, Config.getMarketingOffers().size());

            // Reset first, so a failed inflate returns null rather than the view from an earlier
            // call.
            layoutListView = null;
            viewLayout = null;
			View view = getLayoutInflater().inflate(R.layout.marketingview,null);
			if (view != null) {
	           	if (view instanceof ListView) {
	                layoutListView = (ListView) view;
	                viewLayout = layoutListView;
	           	} else if (view instanceof ViewGroup) {
                    viewLayout = (ViewGroup) view;
                    View vlist = viewLayout.findViewById(R.id.listview);
	            	if ((vlist != null) && (vlist instanceof ListView))
                        layoutListView = (ListView) vlist;
	           	}

	           	// When no ListView is found, viewLayout is still returned, but without adapter,
	           	// header or footer.
	           	if (layoutListView != null) {
		            ShowTableHeaderImage(layoutListView);
		        	ShowTableFooter(layoutListView);
	           		addGestureHandlerToMenuBackground(layoutListView);
                    adjustPageBackgroundTheme(viewLayout);
                    // Delete is disabled, so each row hides its delete button.
                    adapter = new MarketingOffersListAdapter(this, Config.getMarketingOffers(), false);

	                layoutListView.setAdapter(adapter);
	            }
			}
		} catch (Exception ex) {
			Log.e(TAG, "getMarketingOffersView() Exception=" + ex.getMessage());
		}
		return viewLayout;
	}

    private void removeFromList()
    {

    }

	/**
	 * Works on the layoutListView field, not on the vLayout parameter; both are the same at the
	 * only call shown.
	 */
	private void ShowTableHeaderImage(ListView vLayout) {
		try {
			if (layoutListView != null) {
				View header = getLayoutInflater().inflate(R.layout.menulistheader, null);
				if (header != null) {
					ImageView imageDest = (ImageView)header.findViewById(R.id.tvheaderimage);

					if (imageDest != null)
						imageDest.setImageDrawable(getResources().getDrawable(R.drawable.ic_favoritesheader));
					// The header image is redrawn with rounded corners of radius 8.
					imageDest.setImageBitmap(MaskImageWithRoundedCorners(imageDest.getDrawable(),8,true));
					layoutListView.removeHeaderView(header);
					layoutListView.addHeaderView(header);					
				}
			}
		} catch(Exception ex) { Log.e(TAG, "ShowTableHeaderImage Exception=" + ex.getMessage()); }
	}

    /**
     * ListAdapter is implemented directly and observers are ignored, so the ListView is not told
     * when the offer list changes.
     */
    public class MarketingOffersListAdapter implements ListAdapter {
        protected Context mContext;
        private MarketingList list = null;
        private boolean isDeleteEnabled = false;

        public MarketingOffersListAdapter(Context context, MarketingList list, boolean isDeleteEnabled) {
            mContext = context;
            this.list = list;
            this.isDeleteEnabled = isDeleteEnabled;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows.
            return (list != null ? list.size() : 0);
        }

        @Override
        public DBmarketing getItem(int position) {
            return (list.get(position));
        }

        @Override
        public long getItemId(int position) {
            // The row id is the marketing id, or 0 when the list or the item is null.
            if (list != null) {
                DBmarketing item = list.get(position);
                if (item != null)
                    return item.getIdmarketing();
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return (getCount() == 0);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            //do nothing.
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            //do nothing.
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Reports all items enabled only when there is at least one row.
            return !isEmpty();
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean bSubtitle = false;
            // A row's id is set to its position at 627, so a recycled view is reused only for that
            // position: a view built for row 3 and handed back for row 5 has id 3, not 5, and a
            // new row is inflated.
            if ((list != null) && (convertView == null || convertView.getId() != position)) {
                LayoutInflater li = getLayoutInflater();
                DBmarketing item = list.get(position);
                final ViewGroup cellview;

                // A non-empty subtitle selects the layout with a subtitle view; null or empty
                // selects the variant without one.
                if ((item.getSubtitle() != null) && (item.getSubtitle().length()!=0)) {
                    bSubtitle = true;
                    cellview = (ViewGroup) li.inflate(R.layout.poilistitem, null);
                } else
                    cellview = (ViewGroup) li.inflate(R.layout.poilistitem_nosubtitle, null);

                if (cellview != null) {
                    TextView title = (TextView)cellview.findViewById(R.id.poilistitem_title);
                    ImageButton deleteButton = (ImageButton) cellview.findViewById(R.id.poilistitem_delete);
                    ImageButton button = (ImageButton) cellview.findViewById(R.id.poilistitem_button);

                    if (item.getTitle()!=null && item.getTitle().length() > 0)
                        title.setText(item.getTitle());
                    else {
                        title.setText("");
                        // An empty title also gets height 0, so the row takes no room for it.
                        title.getLayoutParams().height = 0;
                    }

                    if (bSubtitle) {
                        TextView subtitle = (TextView)cellview.findViewById(R.id.poilistitem_subtitle);
                        subtitle.setText(item.getSubtitle());
                    }

                    if (deleteButton != null) {
                        if (isDeleteEnabled) {
                            // The item is stored as the view's tag, and the click handler reads it
                            // back and checks its type before use.
                            deleteButton.setTag(item); //push reference
                            deleteButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (v != null){
                                        Object tag = v.getTag(); //pull reference
                                        if (tag instanceof DBmarketing)
                                            DeleteButtonClicked(v, (DBmarketing)tag);
                                    }
                                }
                            });
                        } else
                            deleteButton.setVisibility(View.GONE);
                    }

                    // The main button also carries its item as a tag, so the click handler always
                    // acts on the offer of the row it was built for.
                    button.setTag(item);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v != null){
                                Object tag = v.getTag(); //pull reference
                                if (tag instanceof DBmarketing)
                                    ButtonClicked(v, (DBmarketing)tag);
                            }
                        }
                    });

                    cellview.setId(position);
                }
                convertView = cellview;
            }
            return convertView;
        }

        protected void ButtonClicked(View v, DBmarketing item) {
            try {
                selectedMarketingOffer = item;
                // Only POI ids above 0 open a POI page; 0 or negative ids show the missing_content
                // message.
                if ((item!=null) && (item.getIdpoi()>0)) {
                    GoToPoi(item.getIdpoi(), NavigationBase.CURRENTVIEW_SOURCEID.MARKETINGVIEW );
                } else {
                    ShowShortMessage(R.string.missing_content);
                }

            } catch (Exception ex) {
                WdsConfig.LOG_E(TAG, "ButtonClicked() Exception=" + ex.getMessage()); }
        }
        protected void DeleteButtonClicked(View v, DBmarketing item) {
        }
    }


    public DBmarketing getSelectedMarketingOffer() {
        return selectedMarketingOffer;
    }

    public void setSelectedMarketingOffer(DBmarketing selectedMarketingOffer) {
        this.selectedMarketingOffer = selectedMarketingOffer;
    }

    /**
     * The positive button calls removeFromList; the negative and any other button do nothing.
     */
    DialogInterface.OnClickListener dialogDeleteClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    removeFromList();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        }
    };
}
