/*
 * Shows a dialog that queues multimedia files for download through the Rootmenu activity, or
 * deletes them from its internal folder, running the work on one of three AsyncTask subclasses
 * chosen by the dialog type. initDialog builds the custom view and buttons, and the positive
 * button calls startDownload, which creates and executes the task that matches the type. Each task
 * fills or reads the static list shared by every instance, or the database's server file cache,
 * then walks it index by index through DownloadNextFile, which hands accepted names to the
 * activity's queue. Progress and text updates are posted to the views, so background threads can
 * call them. Dismissing, cancelling and the back key all lead to cancelDownload.
 */
package com.melrebex.projects.cityapp.ui.forms;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melrebex.projects.cityapp.EventLoggingList.LOGGING_EVENTS;
import com.melrebex.projects.cityapp.LocalMenuList;
import com.melrebex.projects.cityapp.database.Database;
import com.melrebex.projects.cityapp.ui.RES;
import com.melrebex.projects.cityapp.ui.Rootmenu;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.WdsConfig;
import com.melrebex.wds.database.SQLiteDBase.TextIntFieldValues;
import com.melrebex.wds.net.Net;

import info.cityapp.salzburg.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class DialogDownloadAll extends AlertDialog {
	protected static final String TAG = "DialogDownloadAll";
	/**
	 * Upper bound on files queued in one run. The loops compare it with download_counter, which
	 * only counts files actually handed to addFileToDownloadList, so skipped or already present
	 * files do not use it up.
	 */
	public static final int DOWNLOAD_MAX_FILE_NUMBER = 2500;
	/**
	 * Static, so every dialog instance shares and overwrites the same list. The tasks,
	 * setDataList, clearMultimediaContent and DownloadNextFile all read or replace it, and an
	 * empty list makes DownloadNextFile fall back to database.listFilesOnContentServer.
	 */
	public static List<TextIntFieldValues> list = new ArrayList<TextIntFieldValues>();	
	/**
	 * Stays null with the three constructors that take a Context. isDialogAlive then returns
	 * false, so no task loop or clear pass does any work.
	 */
	private Rootmenu appbase = null;
	public enum DIALOGTYPE {
							DOWNLOAD_BY_FM, 
							DOWNLOAD_WITH_MENU_OPTIONS, 
							DOWNLOAD_WITH_MENU_OPTIONS_DEFAULT_WITH_MENULIST, 
							DOWNLOAD_BY_SERVERLIST,
							};
	/**
	 * Default type, kept by the Context constructors.
	 */
	public DIALOGTYPE type = DIALOGTYPE.DOWNLOAD_BY_SERVERLIST;
	/**
	 * It is read while getCustomView builds the view inside the constructor. isImagesOnlySelected
	 * and isCheckBoxSkipMapFilesSelected report false whenever it is false.
	 */
	public boolean DIALOG_FULL_OPTIONS = false; 					//Hide some checkbox options in custom dialog.
	/**
	 * The positive button starts a download only while this is null, and nothing resets it to
	 * null, so each dialog runs at most one task from that button.
	 */
	public AsyncTask<Void, Integer, Long> backtask = null;
	private Database database = null;
	/**
	 * Used by setProgress both as the upper bound it accepts and as the denominator for the
	 * percentage. Each task resets it to the number of entries it will walk.
	 */
	private int maxProgress = 1000; 								//default value for startup
	
	//--------------------- custom dialog
	private ViewGroup viewCustom = null;
	private RadioButton buttonDownloadAll = null;
	private RadioButton buttonDownloadSelected = null; 			//for download files for selected category 
	private RadioButton buttonClear = null; 						//for clearing downloaded multimedia files
	private CheckBox checkboxImageOnly = null;
	private CheckBox checkBoxSkipMapFiles = null; 				//skip map files
	/**
	 * When true, each task hides the dialog once work starts, and setProgress forwards progress to
	 * appbase.
	 */
	public boolean HideOnStart = true; 							//true=hide dialog in background if downloading are started
	/**
	 * True only while a task loop runs. Together with appbase.isDownloadInProgress it decides
	 * whether the download options are enabled when the view is built.
	 */
	public boolean statusDownloading = false;
	/**
	 * Set by cancelDownload and cancelRequest and reset in each task's onPreExecute. While it is
	 * true, setProgress stops forwarding progress to appbase.
	 */
	public boolean requestStopArrived = false;
	private ProgressBar progressbar = null;
	private TextView text = null;
	/**
	 * Counts files queued in the current run; startDownload and each doInBackground reset it to 0.
	 */
	private int download_counter = 0;
	/**
	 * Only set by the constructor that takes a LocalMenuList. hasDefaultMenulist needs it non-null
	 * with a positive id.
	 */
	private LocalMenuList menulist = null;
	//---------------------
	
	public DialogDownloadAll(Context context) {
		super(context);
		
		initDialog();
	}	
	
	public DialogDownloadAll(Context context, Database database) {
		super(context);
		this.database = database;
		initDialog();
	}	

	/**
	 * initDialog runs first, so setDataList can read the radio and checkbox states of the freshly
	 * built view. The database stays null here.
	 */
	public DialogDownloadAll(Context context, List<TextIntFieldValues> datalist) {
		super(context);
		initDialog();
		this.database = null;
		setDataList(datalist);
	}	
	
	/**
	 * Takes the database from the activity, which also receives the progress reports and the
	 * queued file names.
	 */
	public DialogDownloadAll(Rootmenu appbase, DIALOGTYPE type) {
		super(appbase);
		this.appbase = appbase;
		this.type = type;
		this.database = appbase.database; 
		initDialog();
	}	

	public DialogDownloadAll(Rootmenu appbase, DIALOGTYPE type, LocalMenuList menulist) {
		super(appbase);
		this.appbase = appbase;
		this.type = type;
		this.database = appbase.database;
		this.menulist = menulist;
		initDialog();
	}	
	
	/**
	 * The view is built before any setter, so progressbar and text exist when setMax, setProgress
	 * and setTextMessage run. The clear radio state chosen in getCustomView decides whether the
	 * first message says ready to download or ready to clear.
	 */
	public void initDialog() {
		try
		{
			getCustomView(); 
			
			setMax(1000);
			setProgress(0);
			setTitle(RES.getStringFor(getContext(), R.string.dialogdownload_title));
			int resID = R.string.ready_to_download;
			if (isClearSelected()) {resID = R.string.ready_to_clear;}
			setTextMessage(RES.getStringFor(getContext(), resID));
			setCancelable(false);
			statusDownloading = false;
			requestStopArrived = false;
			// This listener is empty on purpose. AlertDialog dismisses itself after a button
			// listener runs, so onShow below replaces the button's own click listener to keep the
			// dialog open while the download starts.
			setButton(BUTTON_POSITIVE, RES.getStringFor(getContext(), R.string.install_start), new DialogInterface.OnClickListener() { 
			    @Override 
			    public void onClick(DialogInterface dialog, int whichButton) { 
			    	//Do nothing because listener is overrided in onShow()
			    }});

	        setOnShowListener(new DialogInterface.OnShowListener() {
	            @Override
	            public void onShow(DialogInterface dialog) {
	                Button buttonOK = getButton(BUTTON_POSITIVE);
	                if(buttonOK != null ) {
	                	buttonOK.setOnClickListener(new View.OnClickListener() {
		                    @Override
		                    public void onClick(View view) {
		                    	// Ignores further taps once a task exists, so a second press
		                    	// cannot start a second task.
		                    	if (backtask == null) { startDownload(); }
		                    	else { WdsConfig.LOG(TAG, "DialogInterface.BUTTON_POSITIVE is skipped");}
		                    }
		                }); 
	                }
	            }
	        });
			
			setButton(BUTTON_NEGATIVE, RES.getStringFor(getContext(), R.string.install_cancel), new DialogInterface.OnClickListener() { 
			    @Override 
			    public void onClick(DialogInterface dialog, int whichButton) { 
			    	dismiss();
			    }});
			
			// hide() does not reach this listener. Every real dismiss, whether from the cancel
			// button, cancelRequest or a finished task, stops a running task and sends the end
			// report to appbase through cancelDownload.
			setOnDismissListener(new OnDismissListener() {
			    @Override
			    public void onDismiss(DialogInterface dialog) {
			    	cancelDownload();
			    	WdsConfig.LOG(TAG, "DialogInterface.OnDismissListener() called");
			    }});
			
			setOnCancelListener(new OnCancelListener() {
			    @Override
			    public void onCancel(DialogInterface dialog) {
			    	cancelDownload();
			    	WdsConfig.LOG(TAG, "DialogInterface.OnCancelListener() called");
			    }});

			// Tells the user after one second, through the progress bar's message queue, when a
			// server-list dialog opens with neither the static list nor the server cache filled.
			if (type == DIALOGTYPE.DOWNLOAD_BY_SERVERLIST && !isServerFileListAvailable()) { 
				progressbar.postDelayed(new Runnable() {
					@Override
					public void run() {
						appbase.ShowLongMessage(R.string.notavailable);
					}
				}, 1000);
			} 
		} catch (Exception ex) { Log.e(TAG, "initDialog exception: " + ex.getMessage());}
	}
	
	/**
	 * True only for the default-with-menulist type when a LocalMenuList with a positive id was
	 * supplied. It preselects the selected-category radio and routes
	 * collectDownloadDataWithOptions to the menu's children.
	 */
	private boolean hasDefaultMenulist() {
		return (type == DIALOGTYPE.DOWNLOAD_WITH_MENU_OPTIONS_DEFAULT_WITH_MENULIST && menulist != null && menulist.getMenuListID() > 0);
	}
	
	/**
	 * Inflates download_dlg and sets each control's starting state. While a download is busy in
	 * the background, or a server-list dialog has no file list, both download radios are disabled
	 * and the clear radio is checked, so clearing is the only action that can be started.
	 */
	private void getCustomView() {
		try {
			viewCustom = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.download_dlg, null);
	        if (viewCustom != null)
	        {
				buttonDownloadAll = (RadioButton) viewCustom.findViewById(R.id.radioDownloadAll);
				if (buttonDownloadAll != null) {
			        buttonDownloadAll.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			        	@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {}
			        });
					if (!isDownloadFinishedInBackground() || (type == DIALOGTYPE.DOWNLOAD_BY_SERVERLIST && !isServerFileListAvailable())) {
						buttonDownloadAll.setChecked(false);	
						buttonDownloadAll.setEnabled(false);	
					} 
				}
				
				buttonDownloadSelected = (RadioButton) viewCustom.findViewById(R.id.radioDownloadSelected);
				if (buttonDownloadSelected != null) {
					if (type != DIALOGTYPE.DOWNLOAD_BY_FM && type != DIALOGTYPE.DOWNLOAD_BY_SERVERLIST) {
						// With a usable menulist, the selected-category option is checked in place
						// of download-all.
						if (hasDefaultMenulist()) { buttonDownloadAll.setChecked(false); buttonDownloadSelected.setChecked(true); }
						buttonDownloadSelected.setOnCheckedChangeListener(new OnCheckedChangeListener(){ 
				        	@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {}
				        });
					} else {
						// FM and server-list dialogs cannot download by category, so this option
						// is disabled and a checked state moves to download-all.
						buttonDownloadSelected.setEnabled(false);
						if (buttonDownloadSelected.isChecked() && buttonDownloadAll != null) {
							buttonDownloadAll.setChecked(true);
						}
					}
					if (!isDownloadFinishedInBackground() || (type == DIALOGTYPE.DOWNLOAD_BY_SERVERLIST && !isServerFileListAvailable())) {
						buttonDownloadSelected.setChecked(false);
						buttonDownloadSelected.setEnabled(false);
					} 
				}
				
				buttonClear = (RadioButton) viewCustom.findViewById(R.id.radioClear);
				if (buttonClear != null) {
					buttonClear.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			        	@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							int resID = R.string.ready_to_download;
							if (isChecked) {resID = R.string.ready_to_clear;}
							setTextMessage(RES.getStringFor(getContext(), resID));
							if (checkBoxSkipMapFiles != null) {checkBoxSkipMapFiles.setEnabled(!isChecked); }  //disable the skip map file checkbox for clear dialog option
			        }});
					// When downloads are blocked, the clear radio is forced on and kept enabled so
					// the dialog still offers a usable action.
					if (!isDownloadFinishedInBackground() || (type == DIALOGTYPE.DOWNLOAD_BY_SERVERLIST && !isServerFileListAvailable())) {
						buttonClear.setChecked(true);
						buttonClear.setEnabled(true);
						setTextMessage(RES.getStringFor(getContext(), R.string.ready_to_clear));
					} 
				}
				
				// Both checkboxes are hidden unless full options are on, which matches the
				// selectors that report false without full options.
				checkboxImageOnly = (CheckBox) viewCustom.findViewById(R.id.checkBoxAll);
				if (checkboxImageOnly != null) {
					if (!DIALOG_FULL_OPTIONS) {checkboxImageOnly.setVisibility(View.GONE);} 
					else {
						checkboxImageOnly.setChecked(false);
				        checkboxImageOnly.setOnCheckedChangeListener(new OnCheckedChangeListener(){
				        	@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {}
				        }); 
				        if (type == DIALOGTYPE.DOWNLOAD_BY_SERVERLIST && !isServerFileListAvailable()) { checkboxImageOnly.setEnabled(false); } 
					}
				}
				
				checkBoxSkipMapFiles = (CheckBox) viewCustom.findViewById(R.id.CheckBoxSkipMapFiles);
				if (checkBoxSkipMapFiles != null) {
					if (!DIALOG_FULL_OPTIONS) {checkBoxSkipMapFiles.setVisibility(View.GONE);}										//hide the option from main dialog
					else {
						checkBoxSkipMapFiles.setChecked(false);
				        checkBoxSkipMapFiles.setOnCheckedChangeListener(new OnCheckedChangeListener(){
				        	@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {}
				        }); 
						if (!isDownloadFinishedInBackground() || (type == DIALOGTYPE.DOWNLOAD_BY_SERVERLIST && !isServerFileListAvailable())) {
							checkBoxSkipMapFiles.setEnabled(false);
						} 
					}
				}
				
				// Looked up last; setProgress and setTextMessage do nothing while these are null.
				progressbar = (ProgressBar) viewCustom.findViewById(R.id.download_dlg_progress);
				text = (TextView) viewCustom.findViewById(R.id.download_dlg_text);
				
			    setView(viewCustom);

			} //end viewCustom check
	    } catch (Exception ex) { Log.e(TAG, "getCustomView exception: " + ex.getMessage());	}
	}
	
	/**
	 * Does not call super, so the back key only stops the running task and leaves the dialog
	 * shown.
	 */
	@Override
	public void onBackPressed() {
		cancelDownload();
	}
	
	/**
	 * Keeps maxProgress in step with the bar's maximum, since setProgress reads it for both its
	 * range check and the percentage.
	 */
	private void setMax(int max) {
		maxProgress = max;
		if (progressbar != null) progressbar.setMax(max);
	}

	private void setProgress(final int progress) { setProgress(progress, true);} 
	/**
	 * Values outside 0..maxProgress are dropped. The update is posted to the bar with a 25 ms
	 * delay, so it runs on the UI thread even when a background task calls it. A progress of 0
	 * only moves the bar and leaves the message unchanged.
	 */
	private void setProgress(final int progress, final boolean changeText) {
		try {
			if (progress >= 0 && progress <= maxProgress  && progressbar != null) {
				progressbar.postDelayed(new Runnable() {
					@Override
					public void run() {
						progressbar.setProgress(progress);
						String text = "";
						String progText = "";
						
						if (changeText) {
							if (isClearSelected()) {text = RES.getStringFor(getContext(), R.string.clearing); }
							else { text = RES.getStringFor(getContext(), R.string.downloading); }
						}
						
				    	if (progress > 0) {
		    				if (maxProgress <= 0) { maxProgress = 1; }
		    				// Example: progress 3 of 8 gives 100 * 3 / 8 = 37.5, shown after the
		    				// downloading or clearing text as " 37.5 %" with a US decimal point.
		    				float percent = (float) (100.00f * progress / maxProgress);
		    				if (percent <= 0) { percent = 1; }
		    				if (changeText) {
			    				progText = text+String.format(java.util.Locale.US, " %.1f %%", percent);
			    				setTextMessage(progText);
			    				// When the last step is reached, the percentage text is replaced
			    				// by the ready text.
			    				if (progress == maxProgress) { setTextMessage(RES.getStringFor(getContext(), R.string.ready));}
							}
				    		// The activity only receives progress while the dialog is hidden in
				    		// the background and no stop has been requested. progText stays empty
				    		// when changeText is false.
				    		if (appbase != null  && HideOnStart && !requestStopArrived) {
				    			appbase.DownloadDialogProgressReport(maxProgress, progress, progText);
				    		}
						}
					}
				}, 25);
			}
		} catch (Exception ex) {Log.e(TAG, "setProgress exception: " + ex.getMessage());}
    }

    /**
     * Outer-class helper. Inside the AsyncTask subclasses this name resolves to
     * AsyncTask.publishProgress, so only clearMultimediaContent and the server-list
     * onProgressUpdate reach this method.
     */
    private void publishProgress(final int value) {
	    setProgress(value);
    }
    
	/**
	 * Posts the text after 10 ms, so background threads can call it; a null message is shown as
	 * empty text.
	 */
	private void setTextMessage(final String message) {
    	if (text != null) {
    		text.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (message == null) {text.setText("");} else { text.setText(message);}							//always setText
				}
	    	}, 10);
    	}
    }
	
	/**
	 * Gate checked by every task loop and clear pass. The task must be running, the device online,
	 * and the activity present and not being destroyed, so going offline stops the work at the
	 * next index.
	 */
	public boolean isDialogAlive() {return (backtask != null && backtask.getStatus() == AsyncTask.Status.RUNNING && Net.isOnline(getContext()) && appbase != null && !appbase.isLifeCycleOnDestroy);};

	/**
	 * Replaces the shared list with the given entries and drops map images only when downloading
	 * with skip-map checked. A null argument leaves the list empty.
	 */
	public void setDataList(List<TextIntFieldValues> datalist) {
		try {
			list.clear();
			if (datalist != null) {
				if (!isClearSelected() && isCheckBoxSkipMapFilesSelected()) {  //In clear mode - always clear all files
					for (TextIntFieldValues item : datalist) {
						if (item != null && !isFileameMapFile(item.text)) {
							list.add(item);
						}
					}
				}
				else {list.addAll(datalist);}
			}
		} 
		catch (Exception e) {Log.e(TAG, "setDataList exception");}

	}
	
	/**
	 * Same filtering as the list overload, with entries read from database.getFMFileNameSize;
	 * DownloadFMFilesTask uses this overload.
	 */
	public void setDataList(Database database) {
		try {
			list.clear();
			List<TextIntFieldValues> datalist = database.getFMFileNameSize();
			if (datalist != null) {
				if (!isClearSelected() && isCheckBoxSkipMapFilesSelected()) {  //In clear mode - always clear all files
					for (TextIntFieldValues item : datalist) {
						if (item != null && !isFileameMapFile(item.text)) {
							list.add(item);
						}
					}
				}
				else {list.addAll(datalist);}
			}
		} 
		catch (Exception e) {Log.e(TAG, "setDataList exception:" + e.getMessage());}
	}
	
	
	/**
	 * Fills the shared list for DownloadOptionsFilesTask. It uses the children of the default menu
	 * when the selected-category radio is on and a menu id exists; otherwise it uses the server
	 * cache, or a fresh database read of multimedia names and sizes when that cache is empty. Map
	 * images are then dropped if skip-map is checked.
	 */
	private void collectDownloadDataWithOptions() {
		try {
			// Cleared first, so any exception below leaves an empty list and
			// DownloadOptionsFilesTask ends with result 0.
			list.clear();
			
			//================ DOWNLOAD SELECTED MENULIST (default) ================	
			List<TextIntFieldValues> datalist = null;
			if (isDownloadOptionSelected() && hasDefaultMenulist() && appbase != null) { 
				datalist = appbase.database.getMultimediaFilesForChildren(isImagesOnlySelected(), menulist.getMenuListID());
			} 
			//================ DOWNLOAD SELECTED MENULIST (default) ================
			
			//================ DOWNLOAD ALL MULTIMEDIA CONTENT ================
			if (datalist == null) {  		//set default result
				if (database.listFilesOnContentServer.isEmpty()) { datalist = database.getMultimediaFileNameSize(isImagesOnlySelected());} 	//immediate read files list
				else {datalist = database.listFilesOnContentServer;}  																		//use cached file in the database instance
			}
			//================ DOWNLOAD ALL MULTIMEDIA CONTENT ================
			
			if (datalist != null && !datalist.isEmpty()) {
				if (isCheckBoxSkipMapFilesSelected()) {
					for (TextIntFieldValues item : datalist) {
						if (item != null && !isFileameMapFile(item.text)) {
							list.add(item);
						}
					}
				} 
				else {list.addAll(datalist);}
			}
		}
		catch (Exception e) { Log.e(TAG, "collectDownloadDataWithOptions exception"); }
	}

	/**
	 * Matches names longer than eight characters that FileUtility counts as images and whose first
	 * eight characters, lowercased, contain map_aid or mapgps_. For example, MAPGPS_1.png gives
	 * the prefix mapgps_1 and matches if it counts as an image; a marker that starts later in the
	 * name is not seen.
	 */
	@SuppressLint("DefaultLocale")
	private boolean isFileameMapFile(String filename) {
		boolean result = false;
		if (filename != null) {
			try {
				if (filename.length() > 8 && FileUtility.isThisImageFile(filename)) {
					String name = filename.substring(0, 8).toLowerCase(java.util.Locale.US);
					if (name.contains("map_aid") || name.contains("mapgps_")) { result = true;}
				}
			}	catch (Exception e) { Log.e(TAG, "isFileameMapFile exception");	}
		}
		return result;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	private boolean isClearSelected() { return (buttonClear != null && buttonClear.isChecked());}
	private boolean isDownloadOptionSelected() { return (buttonDownloadSelected != null && buttonDownloadSelected.isChecked());}
	/**
	 * The two checkbox options only count when full options are on, so with DIALOG_FULL_OPTIONS
	 * false no images-only or map filtering happens anywhere.
	 */
	private boolean isImagesOnlySelected() { return (DIALOG_FULL_OPTIONS && checkboxImageOnly != null && checkboxImageOnly.isChecked());}
	private boolean isCheckBoxSkipMapFilesSelected() { return (DIALOG_FULL_OPTIONS && checkBoxSkipMapFiles != null && checkBoxSkipMapFiles.isChecked());}
	
    /**
     * Only server-list dialogs can report a file list, and either the shared list or the
     * database's server cache must hold at least one entry.
     */
    private boolean isServerFileListAvailable() {return (type == DIALOGTYPE.DOWNLOAD_BY_SERVERLIST && database != null && (list.size() > 0 || database.listFilesOnContentServer.size() > 0));}
    /**
     * Lowercases each server cache name and stops at the first one containing .zip together with
     * image, map, media or data.
     */
    private boolean hasServerFileListZipPackages() {
    	boolean result = false;
    	if (isServerFileListAvailable() && !database.listFilesOnContentServer.isEmpty()) {
    		for (int i = 0; i < database.listFilesOnContentServer.size(); i++) {
				TextIntFieldValues item = database.listFilesOnContentServer.get(i);
				if (item.text != null && item.text.length() > 3) {
					String fname = item.text.toLowerCase(Locale.US);
					if (fname.contains(".zip") && (fname.contains("image")  || fname.contains("map") || fname.contains("media") || fname.contains("data")) ) {
						result = true;
						break;
					}
				}
    		}    		
    	}
    	return result;
    }
    
    /**
     * Uses the same four words as hasServerFileListZipPackages but does not lowercase, so the
     * match is case-sensitive.
     */
    private boolean isFileZipPackageFile(String fname) {
    	return (fname != null && fname.length() > 3 && fname.contains(".zip") && (fname.contains("image") || fname.contains("map") || fname.contains("media") || fname.contains("data")));
    }
    
    private boolean isFileZipImagePackageFile(String fname) {
    	return (fname != null && fname.length() > 6 && fname.contains(".zip") && fname.contains("image"));
    }
    
    /**
     * A name holding both words, such as mapimages.zip, passes this check and
     * isFileZipImagePackageFile alike.
     */
    private boolean isFileZipMapPackageFile(String fname) {
    	return (fname != null && fname.length() > 6 && fname.contains(".zip") && fname.contains("map"));
    }
    
    /**
     * Needs appbase, since it asks the activity whether its download queue is still busy.
     */
    private boolean isDownloadFinishedInBackground() { return (!statusDownloading && !appbase.isDownloadInProgress()); }
    
	/**
	 * For server lists the shared list is emptied, so DownloadNextFile indexes the server cache;
	 * with no file list, only the clear option may go on. All controls are disabled before the
	 * task starts, so the options cannot change mid-run.
	 */
	private void startDownload () {
		try {
			if (type == DIALOGTYPE.DOWNLOAD_BY_SERVERLIST) {
				list.clear();
				if (!isServerFileListAvailable() && !isClearSelected()) { appbase.ShowLongMessage(R.string.notavailable); return; }
			}
			download_counter = 0;
			Button buttStart = getButton(DialogInterface.BUTTON_POSITIVE);
			if (buttStart != null) { buttStart.setEnabled(false); } 
			if (buttonDownloadAll != null) { buttonDownloadAll.setEnabled(false); }
			if (buttonDownloadSelected != null) { buttonDownloadSelected.setEnabled(false); }
			if (buttonClear != null) { buttonClear.setEnabled(false); }
			if (checkboxImageOnly != null) { checkboxImageOnly.setEnabled(false); }
			if (checkBoxSkipMapFiles != null) { checkBoxSkipMapFiles.setEnabled(false); }
		
			if (backtask == null || backtask.getStatus() != AsyncTask.Status.RUNNING) {
				// Sleeps 250 ms on the UI thread to give an earlier task time to stop before a new
				// one is created.
				if (backtask != null) { backtask.cancel(true);	Thread.sleep(250); } 	//close old task
				// Each dialog type maps to one task class; both menu-options types share
				// DownloadOptionsFilesTask.
				if (type == DIALOGTYPE.DOWNLOAD_BY_FM) 		{ backtask = new DownloadFMFilesTask(); }
				else if (type == DIALOGTYPE.DOWNLOAD_BY_SERVERLIST) { backtask = new DownloadByServerListTask(); }
				else if (type == DIALOGTYPE.DOWNLOAD_WITH_MENU_OPTIONS || type == DIALOGTYPE.DOWNLOAD_WITH_MENU_OPTIONS_DEFAULT_WITH_MENULIST) {backtask = new DownloadOptionsFilesTask();}
				backtask.execute();
			}
		}
	    catch (Exception ex) { Log.e(TAG, "startDownload exception: " + ex.getMessage()); }
	}
	
	/**
	 * Sets the stop flag, cancels a running task and sends appbase the same end report (0, -1,
	 * null) that the tasks send when they finish. It does not dismiss the dialog.
	 */
	public void cancelDownload() {
		try {
			requestStopArrived = true;
			if (backtask != null && backtask.getStatus() == AsyncTask.Status.RUNNING) {
				backtask.cancel(true);
			}
			if (appbase != null) {appbase.DownloadDialogProgressReport(0, -1, null);}
		} catch (Exception ex) { Log.e(TAG, "cancelDownload exception: " + ex.getMessage()); }
	}
	
	/**
	 * Cancels like cancelDownload and then closes the dialog. The first check runs after 1000 ms,
	 * then every 500 ms while the task still runs with a non-empty list, at most ten more times,
	 * so dismiss happens by about 6000 ms. Dismissing fires the dismiss listener, which calls
	 * cancelDownload again.
	 */
	public void cancelRequest() {
		try {
			requestStopArrived = true;
			if (backtask != null && backtask.getStatus() == AsyncTask.Status.RUNNING) { backtask.cancel(true); }
			
			//============================ wait for the running task, then close the dialog =================================================			
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				private int retries = 10;
				@Override
				public void run() {
					if (retries-- > 0 && list != null && !list.isEmpty() && backtask != null && backtask.getStatus() == AsyncTask.Status.RUNNING) {
						handler.postDelayed(this, 500);
						return;
					}
					dismiss(); //dismiss this dialog window
				}
			}, 1000);
			//============================ wait for the running task, then close the dialog =================================================			
		}catch (Exception ex) { Log.e(TAG, "cancelRequest exception: " + ex.getMessage()); }
	}
	
	/**
	 * Hides rather than dismisses, so the dismiss listener does not cancel the task and the
	 * download keeps running while progress goes to appbase.
	 */
	protected void animateToBackground() {
    	if (appbase != null && viewCustom != null) {
			appbase.runOnUiThread(new Runnable() {
				public void run() {
					hide();
					appbase.ShowLongMessage(R.string.downloading);
				}
			});
		}
    }
	
	/**
	 * Runs on the task's background thread. It first collects the internal folder's multimedia
	 * files, or only images when images-only is on, into the shared list, then deletes them one by
	 * one and reports i + 1 after each. Checking isDialogAlive at every step ends both passes
	 * early when the device goes offline or the activity goes away.
	 */
	private void clearMultimediaContent() {
		try {
	        if (isDialogAlive() && appbase != null) {
				list.clear();
				
				File[] files = FileUtility.getFilesInInternalFolder(appbase);
	    		if (files != null && files.length > 0) {
	    			for (File file : files) {
	    				if (isDialogAlive()) {
	    					if (file.exists() && file.isFile()) {
	    						if (isImagesOnlySelected()) {if (FileUtility.isThisImageFile(file.getName()) ) { TextIntFieldValues item = new TextIntFieldValues(file.getName(), (int) file.length()); list.add(item);  } }
	    						else if (FileUtility.isThisMultimediaFile(file.getName())) { TextIntFieldValues item = new TextIntFieldValues(file.getName(), (int) file.length()); list.add(item); } 
	    					}
	    				} else {break;} //on exit
	    			} //end for
	    		}
	    		// With no matching files the maximum becomes 0 and the delete loop is skipped.
	    		setMax(list.size());
	            if (list.size() > 0 && isDialogAlive()) {
					for (int i = 0; i < list.size() && isDialogAlive(); i++) {
						TextIntFieldValues item = list.get(i);
	                    if (item != null) {
	                        FileUtility.RemoveFileFromInternalFolder(appbase, item.text);
	                    }
	                    publishProgress(i + 1);
	                    // Paces the posted progress updates. A cancel with interrupt ends the loop
	                    // through the InterruptedException thrown here, caught below.
	                    Thread.sleep(10);     //delay for GUI
                    } //end for
                } 
	        }
	    } catch (Exception ex) {
	        Log.e(TAG, "clearMultimediaContent exception: " + ex.getMessage());
	    }
	}
	
	//queues the file at the index for download; returns false when there is no file at the index
	private boolean DownloadNextFile(int index) {
		boolean handled = true;
		try {
			// The shared list wins whenever it has entries. The server cache is only indexed when
			// the list is empty, as in server-list runs, where startDownload cleared it.
			int usedlistsize = list.size();   //active downloading used list of files from application (for FM search, for menu)
			if (usedlistsize <= 0) { usedlistsize = database.listFilesOnContentServer.size();   //default list with all files from content server
			}
			
			if (index >= 0 && index < usedlistsize) {
				TextIntFieldValues item = null;
				if (list.size() > 0) { item = list.get(index); } 						//download of FM files OR defaultMenuListID request if menulist is available
				else if (!database.listFilesOnContentServer.isEmpty()) { item = database.listFilesOnContentServer.get(index); }		//download all zip files (default)
				
    			if (item != null) {
    				String fname = item.text;
    				// Names that are not printable ASCII are logged and skipped but still count as
    				// handled.
    				if (fname != null && StringUtils.isAsciiPrintable(fname)) {
						// Zip packages are only filtered by package type: a map zip is skipped
						// under skip-map, and anything but an image zip is skipped under
						// images-only. They are never compared with local copies.
						if (isFileZipPackageFile(fname)) {
							if ((isCheckBoxSkipMapFilesSelected() && isFileZipMapPackageFile(fname)) || 
									(isImagesOnlySelected() && !isFileZipImagePackageFile(fname))) { return handled; }
						} else {
							// Plain files are skipped when they are map images under skip-map,
							// non-images under images-only, not multimedia, or already present
							// with the expected size. A skipped file still returns true, so the
							// options task keeps going.
							if ((isCheckBoxSkipMapFilesSelected() && isFileameMapFile(fname)) || (isImagesOnlySelected() && !FileUtility.isThisImageFile(fname)) ) { return handled; }
							if (!FileUtility.isThisMultimediaFile(fname)) { Log.w(TAG, "Not multimedia file. Skipped=" + fname); return handled; }
							if (isFileAlreadyAvailable(fname, item.value)) { Log.i(TAG, "Already available=" + fname + " size=" +item.value); return handled; } 
						}
    					// Only queued files raise the counter that the loops compare with
    					// DOWNLOAD_MAX_FILE_NUMBER; the 250 ms pause spaces out additions to the
    					// queue.
    					++download_counter;
						appbase.addFileToDownloadList(fname);
						Thread.sleep(250);
						return handled;
    				} else {Log.w(TAG, "DownloadNextFile skipped file: " + fname); return handled;}
				} 
			}
		} catch (Exception ex) { Log.e(TAG, "DownloadNextFile exception: " + ex.getMessage()); }
		// Reached for an index outside the used list, a null item or an exception.
		// DownloadOptionsFilesTask stops its loop when it gets this false.
		return false;
	}
	
	/**
	 * A file counts as present when its internal copy, or failing that an asset of the same name,
	 * has exactly expectedFileLength bytes. A zero or negative expected size always gives false,
	 * so such entries are always queued. An exception while checking the internal folder also
	 * returns false without trying the assets.
	 */
	private boolean isFileAlreadyAvailable(String fname, long expectedFileLength) {
		boolean handled = false;

		if (expectedFileLength > 0) {
			try {
				File fileInternal = FileUtility.getFileInInternalFolder(appbase, fname);
				if (fileInternal != null && fileInternal.length() == expectedFileLength) { return true; }
			} catch (Exception e) { Log.w(TAG, "isFileAlreadyAvailable exception: " + e.getMessage()); return false; }
			
			try {
				// openFd throws when the asset cannot be opened this way, for instance when it is
				// missing; the empty catch turns that into false.
				AssetFileDescriptor fileAssets = appbase.getAssets().openFd(fname);
				if (fileAssets != null) {
					long flength = fileAssets.getLength();
					fileAssets.close();
					if (flength == expectedFileLength) { return true; }
				}
			} catch (Exception e) { }
		}
		
		return handled;
	}
	

	
	
	//============================================================================
	private class DownloadByServerListTask extends AsyncTask<Void, Integer, Long> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground and resets the stop flag, so a new run
			// can report progress again.
			try {
				setTextMessage(RES.getStringFor(getContext(), R.string.collecting_data));
				setProgress(0, false);
				statusDownloading = false;
				requestStopArrived = false;
			} catch (Exception ex) { Log.e(TAG, "DownloadByServerListTask exception: " + ex.getMessage()); }
		}
		
		/**
		 * Either clears local files or walks every index of the server cache, publishing i + 1
		 * before queuing each file. The loop stops on cancel, when isDialogAlive fails, after
		 * DOWNLOAD_MAX_FILE_NUMBER queued files, or when appbase disables downloading. It returns
		 * 1 after a clear or a finished pass, and 0 when the list is missing, the dialog is not
		 * alive or an exception occurs.
		 */
		@Override
		protected Long doInBackground(Void... arg0) {
            try {
                Long result = 0L;
                download_counter = 0;
		        if (isClearSelected()) {
		             clearMultimediaContent();
		             result = 1L;
		        } else {
	                // The message is sent through runOnUiThread because this code runs in the
	                // background.
	                if (!isServerFileListAvailable()) {appbase.runOnUiThread(new Runnable() {public void run() {appbase.ShowLongMessage(R.string.addressdata_error); }}); return result;}
	                setMax(database.listFilesOnContentServer.size());
				    if (isDialogAlive()) { 
		            	statusDownloading = true;
		            	if (HideOnStart) animateToBackground();
		            	if (type == DIALOGTYPE.DOWNLOAD_BY_SERVERLIST) { appbase.addNewEventToLog(LOGGING_EVENTS.DOWNLOAD_ALL, database.listFilesOnContentServer.size());  }
		                for (int i = 0; i < database.listFilesOnContentServer.size() && !isCancelled() && isDialogAlive() && download_counter < DOWNLOAD_MAX_FILE_NUMBER && 
		                		appbase.isDownloadEnabled();  i++) {
		                    publishProgress(i + 1);
		                    DownloadNextFile(i);
		                }
		                result = 1L;
		        	}
		        }
			    return result;
            } catch (Exception ex) { Log.e(TAG, "DownloadFilesTask exception: " + ex.getMessage()); }
		    return 0L;
		}
		
	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	        // Value 1 marks the first item, so the message switches from collecting data to
	        // downloading once.
	        int value = progress[0];
	        if(value == 1){
	            setTextMessage(RES.getStringFor(getContext(), R.string.downloading));
	        }
	        // Calls the outer class's publishProgress, which forwards to setProgress with text
	        // updates on.
	        DialogDownloadAll.this.publishProgress(value);
	    }
		
		@Override
		protected void onPostExecute (Long result) { //cleaning code
			statusDownloading = false;
			if (result == 1 && isDialogAlive()) {
				DialogDownloadAll.this.setProgress(maxProgress);		//DialogDownloadAll.this is layer to parent class
				if (appbase != null) {appbase.DownloadDialogProgressReport(0, -1, null);}
				setTextMessage(RES.getStringFor(getContext(), R.string.ready));
	    		new Handler().postDelayed(new Runnable() {
					public void run() { dismiss(); }
				}, 5000);		//for 5 seconds
			} else { dismiss();}
		}
	}

	//============================================================================
	private class DownloadFMFilesTask extends AsyncTask<Void, Integer, Long> {

		@Override
		protected void onPreExecute() {
			try {
				setTextMessage(RES.getStringFor(getContext(), R.string.collecting_data));
				setProgress(0);
				statusDownloading = false;
				requestStopArrived = false;
			} catch (Exception ex) { Log.e(TAG, "DownloadFilesTask exception: " + ex.getMessage()); }
		}

		/**
		 * Loads FM file names and sizes from the database into the shared list, sets the maximum
		 * to its size and initialises appbase's status bar message before queuing entries by
		 * index. Without a database the list keeps whatever an earlier setDataList left in it.
		 */
		@Override
		protected Long doInBackground(Void... arg0) {
			try {
				Long result = 0L;
				download_counter = 0;
				if (isClearSelected()) {
					clearMultimediaContent();
					result = 1L;
				} else {
					if (database != null) { setDataList(database); }
					setMax(list.size());
					if (isDialogAlive()) {
						statusDownloading = true;
						if (HideOnStart) animateToBackground();
						appbase.initProgressStatusBarMessage();

						for (int i = 0; i < list.size() && !isCancelled() && isDialogAlive() && download_counter < DOWNLOAD_MAX_FILE_NUMBER && appbase.isDownloadEnabled();  i++) {
							publishProgress(i + 1);
							DownloadNextFile(i);
						}
						result = 1L;
					}
				}
				return result;
			} catch (Exception ex) { Log.e(TAG, "DownloadFilesTask exception: " + ex.getMessage()); }
			return 0L;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			int value = progress[0];
			if (value == 1) {
				setTextMessage(RES.getStringFor(getContext(), R.string.downloading));
			}
			DialogDownloadAll.this.setProgress(value);
		}

		@Override
		protected void onPostExecute(Long result) { //cleaning code
			statusDownloading = false;
			if (result == 1 && isDialogAlive()) {
				// Filling the bar with list.size() reaches the maximum, because setMax received
				// the same size before the loop.
				DialogDownloadAll.this.setProgress(DialogDownloadAll.list.size());		//DialogDownloadAll.this is layer to parent class
				setTextMessage(RES.getStringFor(getContext(), R.string.ready));
				if (appbase != null) {
					appbase.DownloadDialogProgressReport(0, -1, null);
				}
				new Handler().postDelayed(new Runnable() {
					public void run() {
						dismiss();
					}
				}, 5000);        //for 5 seconds
			} else {
				dismiss();
			}
		}
	}




	
	
	//============================================================================
	//for download options with detection with default menu list
	private class DownloadOptionsFilesTask extends AsyncTask<Void, Integer, Long> {

		@Override
		protected void onPreExecute() {
			try {
				setTextMessage(RES.getStringFor(getContext(), R.string.collecting_data));
				setProgress(0);
				statusDownloading = false;
				requestStopArrived = false;
			} catch (Exception ex) { Log.e(TAG, "DownloadFilesTask exception: " + ex.getMessage()); }
		}
		
		/**
		 * Collects the list from the chosen options; an empty list ends the run with 0 before
		 * anything is hidden or logged. The log entry carries the menu id for the
		 * default-with-menulist type and the file count otherwise. Unlike the other tasks, the
		 * loop also stops when DownloadNextFile returns false.
		 */
		@Override
		protected Long doInBackground(Void... arg0) {
            try {
                Long result = 0L;
                download_counter = 0;
		        if (isClearSelected()) {
                    clearMultimediaContent();
                    result = 1L;
                } else {
                    if (!isDialogAlive()) { return result; } 
                    collectDownloadDataWithOptions();
                    setMax(list.size());
                    if (!isDialogAlive() || list.isEmpty()) { return 0L; }
                    statusDownloading = true;
                    if (HideOnStart) animateToBackground();
                    if (type == DIALOGTYPE.DOWNLOAD_WITH_MENU_OPTIONS_DEFAULT_WITH_MENULIST && menulist != null) { appbase.addNewEventToLog(LOGGING_EVENTS.DOWNLOAD_MLIST, menulist.getMenuListID()); } else { appbase.addNewEventToLog(LOGGING_EVENTS.DOWNLOAD_ALL, list.size());  }
                    for (int i = 0; i < list.size() && !isCancelled() && isDialogAlive() && appbase.isDownloadEnabled() && download_counter < DOWNLOAD_MAX_FILE_NUMBER;  i++) {
                        publishProgress(i + 1);
                        if (!DownloadNextFile(i)) { Log.w(TAG, "DownloadOptionsFilesTask aborted"); break; }
                    }
                    statusDownloading = false;
                    return 1L;
    	        }
                return result;
            } catch (Exception ex) { Log.e(TAG, "DownloadOptionsFilesTask exception: " + ex.getMessage()); }
		    return 0L;
		}
		
	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	        int value = progress[0];
	        if(value == 1){
	            setTextMessage(RES.getStringFor(getContext(), R.string.downloading));
	        }
	        DialogDownloadAll.this.setProgress(value);
	    }
		
		@Override
		protected void onPostExecute (Long result) { //cleaning code
			statusDownloading = false;
			if (result == 1 && isDialogAlive()) {
				// Progress is taken from list.size() before the list is cleared. Clearing leaves
				// the shared list empty for later dialogs, which makes DownloadNextFile fall back
				// to the server cache.
				DialogDownloadAll.this.setProgress(DialogDownloadAll.list.size());		//DialogDownloadAll.this is layer to parent class
				list.clear();
				setTextMessage(RES.getStringFor(getContext(), R.string.ready));
	    		new Handler().postDelayed(new Runnable() {
					public void run() { dismiss(); }
				}, 5000);		//for 5 seconds
			} else { list.clear(); dismiss(); }
			//---------------------
			if (appbase != null) { appbase.DownloadDialogProgressReport(0, -1, null);	}
		}
	}
}
