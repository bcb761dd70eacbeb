package com.melrebex.projects.cityapp.ui.forms;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import com.melrebex.projects.cityapp.database.DBstory;
import com.melrebex.projects.cityapp.database.Database;
import com.melrebex.projects.cityapp.ui.NavigationBase;
import com.melrebex.projects.cityapp.ui.PoiView;
import com.melrebex.projects.cityapp.ui.PoiViewBaseForWebViews;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.StringUtility;

import info.cityapp.salzburg.R;

import java.io.File;
import java.io.StringWriter;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.jsoup.Jsoup;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ArchiveWebPage {

	/**
	 * Suffix appended to every archive name built by getArchiveFilename.
	 */
	private static final String WEB_ARCHIVE_EXTENSION = ".mht";
	private static String TAG = "ArchiveWebPage";

	/**
	 * Gives the internal-folder context for file lookups; its database and current view are also
	 * used after an import.
	 */
	private PoiView base = null;
	private WebView webview = null;
	private DBstory story = null;
	
	public ArchiveWebPage(PoiView base, WebView webview, DBstory story)	{
		this.base = base;
		this.webview = webview;
		this.story = story;
	}

	/**
	 * Webarchive Methods
	 */
	public boolean saveArchive() {
		// Returns true only when saveWebArchive was called without an exception; false on older
		// platforms, within the one-minute limit, or on any exception.
		boolean status = false;
		try {
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				String fpath = getFilePathnameForStory();
				File file = FileUtility.getFileInInternalFolder(base, getArchiveFilename());
				// An existing non-empty archive with a known modification time is checked against
				// a one-minute limit before it is overwritten.
				if(file!=null && file.isFile() && file.length()>0) {
					long timeLastMod = file.lastModified();
					if(timeLastMod>0) {
						// Adds 60000 ms to the last modification time: a file written at 10:00:00
						// gives 10:01:00, so a save at 10:00:30 is skipped and one at 10:01:05
						// goes ahead.
						Date dfile = new Date(60000 + timeLastMod);
						if(dfile.after(new Date())) {
							Log.w(TAG, "archive() is skipped. Limit: 1 save / minute for the same file");
							return false;
						}
					}
				}
				// The old archive is deleted before writing so that the new save replaces it under
				// the same name.
				if(file!=null)
					file.delete();
				// archive as MHTML
				webview.saveWebArchive(fpath);
				status = true;
			} else {
				Log.w(TAG, "archive() Does not run under Android 4.4");
			}			
		} catch (Exception ex) {
			Log.e(TAG,"archive Exception="+ex.getMessage());
		}
		return status;
	}

	public boolean loadArchive() {
		boolean status = false;
		try {
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				// Needs the archive to be larger than 64 bytes, a stricter test than the non-empty
				// check in saveArchive.
				if(isArchiveAvailable()) {
					String fpath = "file://"+getFilePathnameForStory();
					webview.loadUrl(fpath);
					status = true;
				}
			} else {
				Log.w(TAG, "showArchive() Does not run under Android 4.4");
			}			
		} catch (Exception ex) {
			Log.e(TAG,"showArchive Exception="+ex.getMessage());
		}
		return status;
	}

	public String getArchiveFilename() {
		// Example: idstory 42 gives "story42.mht"; a null story or an id of 0 or less gives
		// "story.mht".
		String fname = "story";
		try {
			if(story != null && story.idstory > 0)
				fname = fname + story.idstory.toString();
			fname = fname + WEB_ARCHIVE_EXTENSION;
		} catch (Exception ex) {
			Log.e(TAG,"getArchiveFilename Exception="+ex.getMessage()); 
		}
		return fname;
	}

	protected Uri getFileUriForStory() { 
		// Both saving and loading go through this URI, so they always agree on the file location.
		return FileUtility.GetUriToInternalFile(base, getArchiveFilename());
	}

	protected String getFilePathnameForStory() { 
		// Stays empty when the URI is null or the lookup throws.
		String path = "";
		try {
			Uri uri = getFileUriForStory();
			if(uri != null)
				path = uri.getPath();
		} catch (Exception ex) {
			Log.e(TAG,"getFilePathnameForStory Exception="+ex.getMessage()); 
		}
		return path;
	}

	public boolean isArchiveAvailable()  {
		File file = FileUtility.getFileInInternalFolder(base, getArchiveFilename());
		// The same 64-byte minimum gates loadArchive.
		return (file!=null && file.isFile() && file.length()>64);
	}

	/*
	 * Import Xpath content methods
	 */
	public void importXpathContentAndSave(PoiViewBaseForWebViews parentTab) {
		try {
			// The same guard and URL check are repeated inside importXpathContent, which runs
			// later on a background thread.
			if(base != null && story != null && story.idstory > 0) {
				String url = story.getImportUrlAddress();
				if(FileUtility.isThisURL(url)) { 
					ImportXpathContentAndSaveTask task = new ImportXpathContentAndSaveTask(parentTab);
					// Returns at once; the outcome is handled in onPostExecute.
					task.execute();
				}
			}
		} catch (Exception ex) {
			Log.w(TAG, "importXpathContentAndSave() exception="+ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Params and progress are not used; the Boolean result tells onPostExecute whether
	 * story.htmlbody was replaced.
	 */
	private class ImportXpathContentAndSaveTask extends AsyncTask<String, Void, Boolean> {

		private PoiViewBaseForWebViews parentTab;
		
		public ImportXpathContentAndSaveTask(PoiViewBaseForWebViews parentTab) {
			this.parentTab = parentTab;
		}

		@Override
    	protected Boolean doInBackground(String... params) {
			// Runs off the UI thread, so the blocking download and parsing happen here.
			return importXpathContent();
		}

		@Override
        protected void onPostExecute(Boolean statusOK) {
			try {
				if(statusOK) {
					Database db = base.database;
					// The story, with its new body, JS and CSS, reaches the database only after a
					// successful import.
					db.getStoryHandler().updateStory(db.getDatabase(), story);
					// The refresh happens only when the web view is on screen and the POI view is
					// current.
					if(webview != null && webview.isShown() && base.getCurrentViewSourceID() == NavigationBase.CURRENTVIEW_SOURCEID.POIVIEW)
					{
						// The Handler binds to the calling thread's looper, here the UI thread,
						// and the posted Runnable runs after the current message has finished.
						Handler handler = new Handler();
						Runnable r = new Runnable() {
						    public void run() {
						    	base.storyHasBeenUpdated(story);
						    	if(parentTab != null) {
									// Reloads the web view from the updated story before the
									// confirmation message is shown.
									parentTab.addContentToWebView(webview);
							    	base.ShowLongMessage(R.string.database_updated);
						    	}
						    }
						};
				        handler.post(r);
					}
				}
			} catch (Exception ex) {
				Log.w(TAG, "ImportXpathContentAndSaveTask() Exception="+ex.getMessage());
				ex.printStackTrace();
			}
		}
    }
	
	/** 
	 * Downloads the story's import page, selects the nodes given by the story's XPath
	 * parameter and stores them as the story's HTML body. Also extracts JS and CSS.
	 */
	private boolean importXpathContent() {
		
		boolean status = false;
		try {
			if(base != null && story != null && story.idstory > 0) {
				String url = story.getImportUrlAddress();
				if(FileUtility.isThisURL(url)) {
					// Blocking network read, which is acceptable only because this runs in
					// doInBackground.
					String pageHTML = StringUtility.catchFromOnlineSource(url);
					if(pageHTML != null && !pageHTML.isEmpty()) {
						String xpparam = story.getXPathParam();
				        XPath xpath = XPathFactory.newInstance().newXPath();		// Create XPath
						// The same HTML is parsed twice: into a W3C Document for XPath and, below,
						// with Jsoup for script and style extraction.
						Document docXPath = StringUtility.cleanHtmlDocument(pageHTML);
						XPathExpression expr = null;
						if(docXPath != null) {
					        try {	        
						        // An invalid expression ends the import with false before any body
						        // is stored.
						        expr = xpath.compile(xpparam);				// Compile the xpath expression
					        } catch(XPathExpressionException ex) {
					        	System.out.println(TAG+"importXpathContentAndSave() XPathExpressionException Exception="+ex.getMessage());
					        	return false;
					        }
					        if(expr != null) {
						        org.jsoup.nodes.Document docJSoup = Jsoup.parse(pageHTML);
						        String baseurl = story.getImportUrlBaseAddress();
								if(docJSoup != null) {
									// Sets the Jsoup base URI only when the base address is a URL.
									if(FileUtility.isThisURL(baseurl))
										docJSoup.setBaseUri(baseurl);

									// JS and CSS are stored on the story even if the XPath step
									// later yields no body, but they are saved to the database
									// only when the whole import succeeds.
									parseXPathJS(docJSoup);
									parseXPathCSS(docJSoup);
					        	
									/* Remove comment nodes */
						        	StringUtility.removeNodeRecursively(docXPath,Node.COMMENT_NODE, null);
	
						        	// Comment nodes were removed first, so they cannot be matched
						        	// or copied.
						        	NodeList nodes = (NodeList) expr.evaluate(docXPath,XPathConstants.NODESET);
	
						        	Document newXmlDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
						        	// Matched nodes are deep-copied by importNode under one
						        	// wrapper root, so any number of them serialize as a single
						        	// well-formed document.
						        	Element root = newXmlDocument.createElement("wdsenv");
						        	newXmlDocument.appendChild(root);
	
						            for (int i = 0; i < nodes.getLength(); i++) { 
						                Node node = nodes.item(i);
						                node = newXmlDocument.importNode(node, true);
						                root.appendChild(node);
						            }
						            
				    				// Relative addresses in the copied img, a and form elements
				    				// are resolved against the base URL so that they still work
				    				// outside the source site.
				    				StringUtility.setRelativeAddressIn(newXmlDocument.getElementsByTagName("img"), "src", baseurl);
						            StringUtility.setRelativeAddressIn(newXmlDocument.getElementsByTagName("a"), "href", baseurl);
						            StringUtility.setRelativeAddressIn(newXmlDocument.getElementsByTagName("form"), "action", baseurl);
	
						            StringBuilder text = new StringBuilder();
						        	
						        	Transformer transformer1 = TransformerFactory.newInstance().newTransformer();
						        	StringWriter stringWriter = new StringWriter();
						            transformer1.transform(new DOMSource(newXmlDocument), new StreamResult(stringWriter));
						        	String body = stringWriter.toString();
						        	// Only the &#13; and &amp; entities are decoded, and only when
						        	// the serialized body contains one of them.
						        	if(body.contains("&#13;") || body.contains("&amp;"))
						        		body = body.replace("&#13;", "\r").replace("&amp;", "&");
						        	
						        	if(!body.isEmpty()) {
						        		text.append(body);
										// Strip the XML declaration
										int xmlend = text.indexOf(">");
										if(xmlend>0 && xmlend<text.length())
											text.delete(0, xmlend+1);
						        		// The wrapper tags go last, leaving only the matched
						        		// markup.
						        		StringUtility.deleteInStringBuilder(text, "<wdsenv>");
						        		StringUtility.deleteInStringBuilder(text, "</wdsenv>");

						        		// story.htmlbody is replaced only when some text remains.
						        		if(text.length()>0) {
						        			story.htmlbody = text.toString();
						        			status = true;
						        		}
						        	}
								}
					        }
						}
					}
				}
			}
		} catch(Exception ex) {
			Log.w(TAG, "importXpathContentAndSave() Invalid xtype param. Exception="+ex.getMessage());
			ex.printStackTrace();
        }
		return status;
	}

	
	/**
	 * Example: "<p>hi</p>" has no "<html" in its first 80 characters (checked case-insensitively),
	 * so it becomes "<html><p>hi</p></html>".
	 */
	protected String checkHtmlSyntax(String pageHTML) {
    	// Check length
    	int len = pageHTML.length();
    	if(len > 80)
    		len = 80;
    	// Contains <html> in first 80 chars?
    	if(!pageHTML.substring(0, len).toLowerCase(Locale.US).contains("<html")) {
    		pageHTML = "<html>"+pageHTML+"</html>";
    	}
		return pageHTML;
	}
	

	private void parseXPathCSS(org.jsoup.nodes.Document docJSoup) {
		try {
			String css="";
			if(docJSoup != null)
				css = StringUtility.parseCSSFrom(docJSoup, false);
			// An empty string is stored when the Jsoup document is null.
			story.setImportCss(css);
		} catch (Exception ex) {
			Log.w(TAG, "parseXPathCSS() Exception="+ex.getMessage()+"\n"+docJSoup);
		}
	}

	private void parseXPathJS(org.jsoup.nodes.Document docJSoup) {
		try {			
			String js="";
			if(docJSoup != null)
				js = StringUtility.parseJavascriptFrom(docJSoup);
			// As with CSS, an empty string replaces earlier JS when there is no document.
			story.setImportJs(js);

		} catch (Exception ex) {
			Log.w(TAG, "parseXPathJS() Exception="+ex.getMessage()+"\n"+docJSoup);
		}
	}
	
}
