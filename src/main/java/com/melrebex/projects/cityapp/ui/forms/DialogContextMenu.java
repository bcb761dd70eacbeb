/*
 * Wraps an AlertDialog that shows either a message with an OK button or a tappable list whose rows
 * have an optional icon and text, both from resource ids. Callers fill the public fields or use a
 * constructor, register listeners, then call show(), which builds a new dialog on each call. Each
 * tap is reported to every registered listener with this object and a button id: the tapped item's
 * idButton, or 0 for OK. The inner adapter draws rows from the same item list and applies the
 * activity's theme colors when the activity is a ThemeBase.
 */
package com.melrebex.projects.cityapp.ui.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melrebex.projects.cityapp.ui.RES;
import com.melrebex.projects.cityapp.ui.ThemeBase;

import info.cityapp.salzburg.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * AlertDialog with an OK button or a list view (icon+text).
 */

public class DialogContextMenu {
		private static final String TAG = "DialogContextMenu";
		/**
		 * Listeners kept in registration order and called by every tap.
		 */
		private List<onDialogContextMenuListener> listeners = new ArrayList<onDialogContextMenuListener>();
		private Activity context = null;
		/**
		 * Reference to this object that the anonymous click listeners pass on to the registered
		 * listeners.
		 */
		private DialogContextMenu me = null;
	    
		public String titleDialog = null;
	    /**
	     * A non-zero resource id replaces titleDialog when show() runs.
	     */
	    public int idTitleDialog = 0;
	    public String messageDialog = null;
	    /**
	     * A non-zero resource id replaces messageDialog when show() runs.
	     */
	    public int idMessageDialog = 0;
	    public boolean isListSingleChoice = true;
	    public boolean showAppIconOnTitle = false;
	    public AlertDialog alertDialog = null;
	    /**
	     * A non-empty list gives a list dialog; null or empty gives the OK-button form.
	     */
	    public ArrayList<DialogContextMenuItem> listItems = null;
		
//////////////// Constructors //////////////////
		
		public DialogContextMenu(Context context) {
			// The context must be an Activity, because its layout inflater is used later; any
			// other type throws here.
			this.context = (Activity)context;
			me = this;
		}

		public DialogContextMenu(Context context, int idTitle, int idMessage) {
			this.context = (Activity)context;
			me = this;
			idTitleDialog = idTitle;
			idMessageDialog = idMessage;
		}
		
		public DialogContextMenu(Context context, int idTitle, ArrayList<DialogContextMenuItem> listItems) {
			this.context = (Activity)context;
			me = this;
			idTitleDialog = idTitle;
			this.listItems = listItems;
		}
		
		/**
		 * Builds and shows the dialog.
		 */		
		public void show() {
			try {
	    		// Resource ids are resolved on each show(), so they take precedence over strings
	    		// set directly.
	    		if(idTitleDialog != 0)
	    			titleDialog = RES.getStringFor(context, idTitleDialog);
	    		if(idMessageDialog != 0)
	    			messageDialog = RES.getStringFor(context, idMessageDialog);  
	    		
			    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				// Back or an outside touch closes the dialog without notifying listeners.
				alertDialogBuilder.setCancelable(true);
			    if(showAppIconOnTitle)
			    	alertDialogBuilder.setIcon(R.drawable.ic_app);
				if(titleDialog != null)
					alertDialogBuilder.setTitle(titleDialog);
			    if(messageDialog != null)
			    	alertDialogBuilder.setMessage(messageDialog);

			    // The list form has no OK button, so listeners only hear about row taps.
			    if(listItems != null && !listItems.isEmpty()) {
			    	// Use adapter (see in the bottom of this page)
			    	DialogListAdapter adapter = new DialogListAdapter(context, listItems);
			    	// add member selection listener
			    	alertDialogBuilder.setAdapter(adapter, 
							new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	// A valid position is translated to that item's idButton; any other
		                	// value is passed on unchanged.
		                	if(which >= 0 && listItems!=null && listItems.size()>which) { 
		                		DialogContextMenuItem item = listItems.get(which);
		    					notifyListenersAboutTap(me, item.idButton);
		                	} else {
		    					notifyListenersAboutTap(me, which);
		                	}
		                }
			    	});
			    } else {
			    	alertDialogBuilder.setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								// Pass the button id to listener
			    				notifyListenersAboutTap(me, 0);
							}
					});
			    }

					// create alert dialog
			    alertDialog = alertDialogBuilder.create();
					// show it
			    alertDialog.show();
			} catch(Exception ex) { 
				Log.e(TAG, "init() exception: "+ex.getMessage());
			}
		}

		public void closeDialog() {
			// Does nothing when no dialog was shown or it is already closed.
			if(alertDialog != null && alertDialog.isShowing()) {
				alertDialog.cancel();
				alertDialog.dismiss();
			}
		}
////////////////////////////////////////////////////////
	/* Handle EVENTS
	 * Used to capture events and pass them to controller instance
	 */
		public void setOnDialogQuestionListener(onDialogContextMenuListener listener) {
			// Adds to the list without replacing earlier listeners; registering the same listener
			// twice makes it fire twice.
			listeners.add(listener);
		}

		public static interface onDialogContextMenuListener {
			public void onButtonEvent(final DialogContextMenu dialog, final int buttonid);
		}
		
		private void notifyListenersAboutTap(final DialogContextMenu dialog, final int buttonid) {
			// Calls the listeners in registration order, on the thread that delivers the click.
			for (onDialogContextMenuListener listener : listeners) {
				listener.onButtonEvent(dialog, buttonid);
			}
		}
/////////////////////////////////////////////////////////////////////	
    public class DialogListAdapter implements ListAdapter {

    	/**
    	 * Holds the same list object as the enclosing dialog, so changes to it show up in rows
    	 * drawn later.
    	 */
    	private Activity context = null;
    	private ArrayList<DialogContextMenuItem> listItems = null;
    	
		public DialogListAdapter(Activity context, ArrayList<DialogContextMenuItem> listItems) {
			this.context = context;
			this.listItems = listItems;
		}
    	
    	@Override
		public long getItemId(int position) {
			// The row id is the item's idButton; a position outside the list throws.
			return (listItems != null) ? listItems.get(position).idButton : 0;
    	}

    	@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewGroup cellview = null;
			try {
				ThemeBase theme = null;
				if(context instanceof ThemeBase)
					theme = (ThemeBase)context;
				// A new row is inflated on each call; convertView is not reused.
				cellview = (ViewGroup) context.getLayoutInflater().inflate(R.layout.dialoglistitem, null);
				if(cellview != null) {
					DialogContextMenuItem item = listItems.get(position);
					if(theme != null)
						theme.setToMenuitemBackgroundSolidColor(cellview);
			        // Title
			        TextView titleView = (TextView) cellview.findViewById(R.id.dialoglist_text);
			        // Text comes only from ridTitleString, and a value of 0 hides the text view.
			        if(item.ridTitleString != 0) { 
						String text = RES.getStringFor(context, item.ridTitleString);
			        	titleView.setText(text);
						if(theme != null)
							theme.setToMenuitemTitleColor(titleView, item.isEnabled);
						else {
							// Without a theme, enabled rows use dark gray text and disabled rows
							// the light primary text color list.
							titleView.setTextColor(context.getResources().getColor(android.R.color.darker_gray));
							if(!item.isEnabled)
								titleView.setTextColor(context.getResources().getColorStateList(android.R.color.primary_text_light));						
						}
			    	} else {
			    		titleView.setVisibility(View.GONE);
			    	}
			        // Icon
			        ImageView iconView = (ImageView) cellview.findViewById(R.id.dialoglist_image);
			        if(item.ridIcon != 0) { 
			        	iconView.setImageResource(item.ridIcon);
			        	if(!item.isEnabled) // make the icon alpha visible
			        		iconView.setImageAlpha(128); // 50%
			        } else {
			        	iconView.setVisibility(View.GONE); // hide
			        }
				}
	        } catch(Exception ex) { 
	        	Log.e(TAG, "createViewFor() exception: "+ex.getMessage());
	        }
	        // Null is returned if the cast, the inflation or the binding throws.
	        return cellview;
    	}

    	@Override
		public int getItemViewType(int position) {
			// All rows share one layout, so there is a single view type.
			return 0;
    	}

    	@Override
		public int getViewTypeCount() {
			return 1;
    	}

    	@Override
		public boolean isEmpty() {
			return (listItems != null) ? listItems.isEmpty() : true;
    	}

    	/**
    	 * Observers are not stored, so the list never signals changes to the dialog.
    	 */
    	@Override
		public void registerDataSetObserver(DataSetObserver observer) {
    	}

    	@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
    	}

    	@Override
		public boolean areAllItemsEnabled() {
    		// Any disabled item makes this false; for three items with the second disabled, the
    		// loop stops there and returns false.
    		if(listItems != null) {
				Iterator<DialogContextMenuItem> iterator = listItems.iterator();
				while(iterator.hasNext()) {
					if(!iterator.next().isEnabled)
						return false;
				}
    		}
    		return true;
    	}

    	@Override
		public boolean isEnabled(int position) {
			// A disabled row cannot be tapped, so its id never reaches listeners.
			return (listItems != null) ? listItems.get(position).isEnabled : true;
    	}

    	@Override
		public int getCount() {
			return (listItems != null) ? listItems.size() : 0;
    	}

    	@Override
		public Object getItem(int position) {
			return (listItems != null) ? listItems.get(position) : null;
    	}

    	@Override
		public boolean hasStableIds() {
    		// Ids come from idButton rather than position, which keeps them stable only when each
    		// item has a distinct idButton.
    		return true;
    	}
    	
    }
    	
}
