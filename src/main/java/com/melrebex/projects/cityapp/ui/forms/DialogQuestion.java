/*
 * Wraps an AlertDialog that shows a question with up to three buttons and forwards every button
 * tap to registered listeners. The text comes either from a resource ID or from a plain string.
 * The show methods reset that state, then call init, which fills in a default title, text and
 * buttons and then builds and shows the dialog. The constructor that takes text and titles shows
 * the dialog immediately; the other two only store their arguments.
 */
package com.melrebex.projects.cityapp.ui.forms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.melrebex.projects.cityapp.ui.RES;

import info.cityapp.salzburg.R;

import java.util.ArrayList;
import java.util.List;

public class DialogQuestion
{
	private static final String TAG="DialogQuestion";

	public interface DialogQuestionListener
	{
		public void onButtonEvent(DialogQuestion dialog, int buttonid);
	}
	
	/**
	 * Listeners are never removed; setOnDialogQuestionListener prevents adding the same object
	 * twice.
	 */
	protected List<DialogQuestionListener> listeners = new ArrayList<DialogQuestionListener>();

	
	
	protected Context context = null;
	protected int resid = 0;

	public String titleDialog = null;
	/**
	 * show(int) sets this to null so that init resolves the text from resid again.
	 */
	public String question = "";
	public ArrayList<String> buttonTitles = null;
	
	public AlertDialog alertDialog = null;

	/**
	 * Holds this so that the anonymous click listeners can pass the dialog, because inside them
	 * this refers to the listener.
	 */
	protected DialogQuestion me = null;
	

	public DialogQuestion(Context context)
	{
		this.context = context;
		this.me = this;
	}
	public DialogQuestion(Context context, int resid)
	{
		this.context = context;
		this.me = this;
		
		this.resid = resid;
	}
	
	public DialogQuestion(Context context, String questionText, ArrayList<String> buttonTitles)
	{
		this.context = context;
		this.question = questionText;
		this.buttonTitles = buttonTitles;
		this.me = this;
		init();
	}

	// _________________________________________________________________________________________________
	
	public void showYesNo(int questionresid, DialogQuestionListener listener)
	{	
		// Defaults are used only when no titles exist; yes comes first and no last, so init makes
		// them the positive and negative buttons.
		if (buttonTitles == null || buttonTitles.isEmpty())
		{
			// Defaults
			buttonTitles = new ArrayList<String>();
			buttonTitles.add(RES.getStringFor(context, R.string.yes));
			buttonTitles.add(RES.getStringFor(context, R.string.no));
		}
		
		show(questionresid, listener);
	}

    public void show(int questionresid, DialogQuestionListener listener)
	{		
    	// Clearing question and titleDialog makes init take the text from questionresid and use
    	// the default title; buttonTitles from earlier calls is kept.
    	resid = questionresid;
    	question = null;
    	titleDialog = null;
    	
    	if (listener != null)
    	{
    		setOnDialogQuestionListener(listener);
    	}

		init();
	}
    
    public void show(String text, DialogQuestionListener listener)
	{	
    	// With null text nothing happens: no dialog is shown and the listener is not registered.
    	if (text != null)
    	{
        	resid = 0;
        	// Center the text...
        	question = "\r\n" + text + "\r\n";
        	// Default dialog title
        	titleDialog = "Status Message";  
        	
        	if (listener != null)
        	{
        		setOnDialogQuestionListener(listener);
        	}

    		init();
    	}
	}

    // _________________________________________________________________________________________________

	
    protected void init()
    {
    	try {
    		
    		if (titleDialog == null || titleDialog.isEmpty())
    			titleDialog = RES.getStringFor(context, R.string.dialog_title);
    		
    		// The resolved text is wrapped in CR LF; when resid is 0 and question is null, the
    		// fallback message is used instead.
    		if ((question == null || question.isEmpty()) && resid != 0)
        	{
    			// Center the text...
    			question = "\r\n" + RES.getStringFor(context, resid) + "\r\n";
        	}

    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
       	
    		alertDialogBuilder.setTitle(titleDialog);
    		alertDialogBuilder.setCancelable(true);
    		alertDialogBuilder.setIcon(R.drawable.ic_app);
    		alertDialogBuilder.setMessage(question == null ? "Tap Ok to continue." : question);
    		
        	if (buttonTitles == null || buttonTitles.isEmpty())
        	{
        		buttonTitles = new ArrayList<String>();
        		// Default
        		buttonTitles.add(RES.getStringFor(context, R.string.button_ok));

        	}
        	// Index 0 becomes positive and the last index becomes negative; index 1 becomes
        	// neutral only when there are three or more titles. For example, [A,B,C,D] gives A
        	// positive, B neutral and D negative, and C is dropped. One title gives only a
        	// positive button.
        	for (int i = 0; i < buttonTitles.size(); i++)
        	{
        		String btitle = buttonTitles.get(i);
        		
        		if (i == 0)
        		{
            		// Positive
            		alertDialogBuilder.setPositiveButton(btitle, new DialogInterface.OnClickListener() 
            		{
          	      		public void onClick(DialogInterface dialog, int id) 
          	      		{
          	    			// id is the DialogInterface button constant (positive -1, negative -2,
          	    			// neutral -3), not the index in buttonTitles.
          	    			notifyListenersAboutTap(me, id);
          	      		}
            		});
        		}
        		else
            	if (i == buttonTitles.size() - 1)
            	{
            		// Negative
            		alertDialogBuilder.setNegativeButton(btitle, new DialogInterface.OnClickListener() 
            		{
          	      		public void onClick(DialogInterface dialog, int id) 
          	      		{
          	    			notifyListenersAboutTap(me, id);
          	      		}
            		});
            	}
            	else
            	{
            		// Only a single neutral button; further middle titles are skipped
            		if (buttonTitles.size() <= 2 || i != 1)
            			continue;

            		// Neutral
                	alertDialogBuilder.setNeutralButton(btitle, new DialogInterface.OnClickListener() 
                	{
              	      	public void onClick(DialogInterface dialog, int id) 
              	      	{
              	    		notifyListenersAboutTap(me, id);
              	      	}
                	});
            	}
        	}

    		// Each init creates a new dialog and replaces this reference; a dialog shown earlier
    		// is not dismissed here.
    		alertDialog = alertDialogBuilder.create(); 
    		alertDialog.show(); 
    	}
    	catch (Exception ex)
    	{
    		// Any failure, including a failed resource lookup, is logged and no dialog is shown.
    		Log.e(TAG, "init() exception: " + ex.getMessage());
    	}
	}

    
	public void closeDialog()
	{
		// Does nothing when no dialog exists or it is already hidden, so repeated calls are
		// harmless.
		if (alertDialog != null && alertDialog.isShowing())
		{
			alertDialog.cancel();
			alertDialog.dismiss();
		}
	}
	
	public void setOnDialogQuestionListener(DialogQuestionListener listener)
	{
		boolean found = false;
		
		for (DialogQuestionListener l : listeners)
		{
			// Compares by identity, so two equal but distinct listener objects are both kept.
			if (l == listener)
			{
				found = true;
				break;
			}
		}
		
		if (!found)
			listeners.add(listener);
	}
	
	protected void notifyListenersAboutTap(DialogQuestion dialog, int buttonid)
	{
        // Listeners are called in registration order, synchronously, on the thread that handles
        // the click.
        for (DialogQuestionListener listener : listeners)
        {
            listener.onButtonEvent(dialog, buttonid);
        }
    }

	
}
