/*
 * Lets the user pick the root-menu language from those stored in the database, using a
 * single-choice dialog. show loads and sorts the languages, preselects the current one, and on OK
 * asks the owning MenuActionBase to switch only when the chosen language differs. The list, its
 * display strings and the selection are fields shared between loading and the click handlers.
 */
package com.melrebex.projects.cityapp.ui.forms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.melrebex.projects.cityapp.database.DBlanguages;
import com.melrebex.projects.cityapp.database.Database;
import com.melrebex.projects.cityapp.ui.MenuActionBase;

import info.cityapp.salzburg.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DialogSelectLanguage
{
	private static final String TAG = "DialogSelectLanguage";

	
	public AlertDialog alertDlg = null;
	
	private MenuActionBase context = null;
	/**
	 * Null when the constructor gets a null context; getLanguagesFromDB then returns false and
	 * show does nothing.
	 */
	private Database database = null;
	
	
	List<DBlanguages> languages = null;
	String[] mItems = null;
	DBlanguages selected = null;
	DBlanguages current = null;
	

	
	public DialogSelectLanguage(MenuActionBase context)
	{
		this.context = context;
    	// Get a reference to our database object
		if (context != null)
			database = context.database;
	}
	
	public boolean isShowing()
	{
		if (alertDlg != null && alertDlg.isShowing())
		{
			return true;
		}
		return false;
	}
	
	
	/**
	 * Returns true only when the database returned a non-empty list and mItems was built from it.
	 */
	public boolean getLanguagesFromDB()
	{
		if (database != null)
		{
			languages = database.getRootmenuAvailableLanguages();
			
			if (languages != null && languages.size() > 0)
			{
				current = database.getRootmenuSelectedLanguage();
				
				// Sorted before mItems is built, so list rows and item indexes match, which the
				// choice listener relies on. Entries without a name go after named ones, compare
				// as equal and keep their order, since Collections.sort is stable.
				Collections.sort(languages, new Comparator<Object>()
				{
					@Override
					public int compare(Object s1, Object s2)
					{
						if (s1 != null && s1 instanceof DBlanguages &&
							s2 != null && s2 instanceof DBlanguages)
						{
							DBlanguages item1 = (DBlanguages)s1;
							DBlanguages item2 = (DBlanguages)s2;

							if (item1.getLanguage() == null ||
								item2.getLanguage() == null)
							{
								return (item1.getLanguage() == null ? 1 : 0) - (item2.getLanguage() == null ? 1 : 0);
							}
							return item1.getLanguage().compareToIgnoreCase(item2.getLanguage());
						}
						// Null elements, or elements that are not DBlanguages, compare as equal.
						return 0;
					}
				});

				mItems = new String[languages.size()];
				
				int i = 0;
				
				for (DBlanguages item : languages)
				{
					// Names that are null or shorter than two characters, such as "e", are listed
					// as "Default".
					mItems[i++] = item.getLanguage() != null && item.getLanguage().length() >= 2 ? item.getLanguage() : "Default";
				}
			}
		}
		return mItems != null && (languages != null && ! languages.isEmpty());
	}
	
	
    public void show()
    {
		try
		{   
	    	if (getLanguagesFromDB())
	    	{
	    		// Stays 0 when there is no current language or its ID is not in the list.
	    		int defaultIndex = 0;
	    		
				if (current != null)
				{
					int i = 0;
					int id = current.getIdlanguages();
					
					for (DBlanguages item : languages)
					{
						if (item.idlanguages.intValue() == id)
						{
							defaultIndex = i;
							break;
						}
						i++;
					}
					
					// selected starts as current, so pressing OK without tapping a row changes
					// nothing.
					selected = current;
				}
	
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				
				builder.setTitle(R.string.title_languages);
				
				builder.setSingleChoiceItems(mItems, defaultIndex, new DialogInterface.OnClickListener()
				{
				    @Override
				    public void onClick(DialogInterface dialog, int which)
				    {
				    	// Guards the index so that a stale or negative position cannot cause a
				    	// get() out of range.
				    	if (DialogSelectLanguage.this.languages != null &&
				    		which >= 0 && 
				    		which < DialogSelectLanguage.this.languages.size())
				    	{
				    		DialogSelectLanguage.this.selected = DialogSelectLanguage.this.languages.get(which);
				    	}
				    }
				});
				
				
				builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// Switches only when both languages are known and their IDs differ; for
						// example, current 2 and a tapped row with ID 5 calls changeLanguageTo.
						if (selected != null && current != null &&
							selected.getIdlanguages().intValue() != current.getIdlanguages().intValue())
						{
							// switch to the chosen language
							DialogSelectLanguage.this.context.changeLanguageTo(selected);
						}
						alertDlg.dismiss();
					}
				});
				
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// Clearing selected means that a cancelled choice leaves no pending
						// selection behind.
						selected = null;
						alertDlg.dismiss();
					}
				});
				
				
				alertDlg = builder.create();
				
				alertDlg.setOnShowListener(new DialogInterface.OnShowListener()
				{
					@Override
					public void onShow(DialogInterface dialog)
					{
					}
				});
				
				alertDlg.show();
	    	}
		}
		catch (Exception ex)
		{
			Log.e(TAG, "show exception=" + ex.getMessage());
		}
    }
    
    
    public void dismiss()
    {
    	if (isShowing())
    	{
    		alertDlg.dismiss();
    	}
    	
  	    // Dropped even when not showing, so isShowing returns false until show builds a new
  	    // dialog.
  	    alertDlg = null;
    }
}
