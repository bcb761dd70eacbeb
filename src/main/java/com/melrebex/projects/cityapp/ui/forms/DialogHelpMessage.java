/*
 * Shows a help message for a string resource each time it is requested until the user ticks its
 * "disable" box, using a saved list of resource IDs that have been seen or disabled. Every
 * constructor loads that list; prepareContextHelp then decides whether the text may be shown and
 * records first-time IDs. showAutoHide builds its own dialog with a checkbox and closes it after a
 * timeout. newInstance chains the two and shows the dialog only when preparation succeeded.
 */
package com.melrebex.projects.cityapp.ui.forms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melrebex.projects.cityapp.HelpDialogContextList;
import com.melrebex.projects.cityapp.ui.RES;

import info.cityapp.salzburg.R;

import java.util.ArrayList;

public class DialogHelpMessage extends DialogQuestion
{
	private static final String TAG="DialogHelpMessage";
	
	/**
	 * Public, static and not final, so a change applies to every help dialog shown afterwards;
	 * 8000 ms is eight seconds.
	 */
	public static int POPUP_HIDE_TIMEOUT_TIME = 8000;   // Hide after timeout (milliseconds)

	/**
	 * Stays null if loading fails; find() then throws inside prepareContextHelp, which catches it
	 * and returns false, so no help is shown.
	 */
	protected HelpDialogContextList usedIDList = null;
	
	
	
	public DialogHelpMessage(Context context)
	{
		super(context);
    	listinit();
	}
	
	public DialogHelpMessage(Context context, int resid)
	{
		super(context, resid);
    	listinit();
	}

	public DialogHelpMessage(Context context, String questionText, ArrayList<String> buttonTitles)
	{
		super(context, questionText, buttonTitles);
    	listinit();
	}
	
	/**
	 * Runs after the superclass constructor, which has already set context, and the list needs
	 * that context to load.
	 */
	private void listinit()
	{
    	try
    	{
			usedIDList = new HelpDialogContextList(context);
    		usedIDList.load();
    	}
    	catch (Exception ex)
    	{
    		Log.e(TAG, "listinit() exception: " + ex.getMessage());
    	}
	}
	
	
	
	
    public static DialogHelpMessage newInstance(Context context, int resid)
	{
    	DialogHelpMessage dlg = new DialogHelpMessage(context, resid);
    	
    	// Preparation fails for resid 0, a disabled ID, a null context or empty text; the dialog
    	// is then returned without being shown.
    	if (dlg.prepareContextHelp(resid))
    	{
    		// Only if success prepare ok
    		dlg.showAutoHide();
    	}
    	
		return dlg;
	}
    
    
	/**
	 * Returns true only when resid is nonzero, the ID is not disabled, context is set and the
	 * resolved text is non-empty. It stores resid and question for showAutoHide and the checkbox
	 * handler.
	 */
	public boolean prepareContextHelp(int resid)
	{
		boolean ret = false;
		
		try
		{
    	 	if (resid != 0)
    		{
    			this.resid = resid;
    			
    			HelpDialogContextList.SavedListItem item = usedIDList.find(resid);
    			
    			// A null item means the ID has never been seen, so it is shown like any enabled
    			// ID.
    			if (item == null || item.isdisabled == false)
    			{
    				if (context != null)
    				{
    					question = RES.getStringFor(context, resid);
    					if (question != null && !question.isEmpty())
    					{
	
    						// Only first-seen IDs are added, as not disabled, so later calls find
    						// them and existing entries keep their state.
    						if (item == null)
    							usedIDList.add(resid, false, question);
    					
    						ret = true;
    					}
    				}
       			}
    		}
		}
		catch (Exception ex)
		{
			Log.e(TAG, "prepareContextHelp() exception: " + ex.getMessage());
		}

    	return ret;
	}
	
	// _________________________________________________________________________________________________
    
	public void showAutoHide()
    {
    	try
    	{
        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
          	
       		alertDialogBuilder.setCancelable(true);
       		alertDialogBuilder.setIcon(R.drawable.ic_info);
       		
       		alertDialogBuilder.setTitle(R.string.helpdialogtitle);
       		
       		
        	// Inflated with no parent; if the layout or its two views are missing, the error is
        	// logged and no dialog appears.
        	ViewGroup viewCustom = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialogtextcheckbox, null);

        	if (viewCustom == null)
        	{
        		Log.e(TAG, "showAutoHide invalid call. dialogtextcheckbox.xml is missing");
        	}
        	else
        	{
        		TextView message = (TextView) viewCustom.findViewById(R.id.textViewMessage);
        		
        		CheckBox checkbox = (CheckBox) viewCustom.findViewById(R.id.checkBoxDisable);
        		
        		if (message == null || checkbox == null)
        		{
              		Log.e(TAG, "showAutoHide invalid call. dialogtextcheckbox.xml is invalid");
        		}
        		else
        		{
            		// Text is taken straight from resid, so it lacks the CR LF padding that the
            		// base class init adds.
            		message.setText(resid);
            		
             		checkbox.setText(R.string.helpdialogdisable);
        			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        			{
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
						{
							// Only ticking acts; the dialog closes at once, so the box is never
							// unticked in the same dialog.
							if (isChecked)
							{
	    	  	      			// Do not show this forever
								usedIDList.setToDisabled(resid, question);
	    	  	      			// Now close
	    	  	      			closeDialog();
	    	  	      			// Tell the parent
	    	  	    			notifyListenersAboutTap(me, -1);
							}
						}
        			});

        			alertDialogBuilder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() 
        			{
        	      		public void onClick(DialogInterface dialog, int id) 
        	      		{
        	      			// Finished help message
        	      			closeDialog();
        	      			// Tell the parent
        	    			notifyListenersAboutTap(me, -1);
        	      		}
        			});
             		
        			alertDialogBuilder.setView(viewCustom);
        			
        			alertDialog = alertDialogBuilder.create();

        			// The animation style is set on the created window before show() so that it
        			// applies to the opening animation.
        			alertDialog.getWindow().getAttributes().windowAnimations = R.style.HelpContextDialogAnimation;
        			
            		alertDialog.show();
            		
            		// Auto close in some seconds
              	    new Handler().postDelayed(new Runnable()
              	    {
              	    	@Override
              	     	public void run()
              	     	{
              	            closeDialog();
              	        }
              	    }, POPUP_HIDE_TIMEOUT_TIME);
        		}
        	}
    	}
    	catch (Exception ex)
    	{
       		Log.e(TAG, "showAsPopUp Exception=" + ex.getMessage());
    	}
    }
    

    @Override
	public void closeDialog()
	{
		super.closeDialog();
	}
}
