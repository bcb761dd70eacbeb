/*
 * Wraps the app's web service methods on top of WebApi. The constructor makes WebApi log in with
 * the extended login method, and init stores the Context and the configurations. Each public call
 * builds a fresh parameter list and starts soapCallAsync. WebApi then hands the result to
 * ParseReady, or to SoapOrParseError on failure, and both turn it into a broadcast through the
 * stored context. That context field is the only state the calls and the callbacks share, so init,
 * setContext or Login with a context must run before any reply arrives, or the reply is dropped.
 */
package com.melrebex.projects.cityapp.webapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.webapi.WebApi;
import com.melrebex.wds.webapi.WebApiConfig;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The city app's web service calls. Every result is broadcast to the app as
 * <package>.intent.RESPONSEOK or <package>.intent.RESPONSEERROR with the method name in
 * <package>.webapi.METHODNAME and the reply JSON in <package>.webapi.JSONDATA (or, when large,
 * the name of a temp file holding it in <package>.webapi.FILENAME).
 */
public class CityAppWebApi extends WebApi 
{
	/**
	 * Log tag for this class's messages, kept under Android's tag length limit.
	 */
	private static final String TAG = "CityAppWebApi";

	// content server subfolders
	public static final String CONTENT_SERVER_MOVIEFOLDER	= "video";
	public static final String CONTENT_SERVER_IMAGEFOLDER	= "images";
	public static final String CONTENT_SERVER_DBFOLDER		= "localdb";
	public static final String CONTENT_SERVER_AUDIOFOLDER	= "audio";

	// web service methods
	private static final String WS_SERVICE_LOGIN_EXTENDED	= "ServiceLoginExtended";
	private static final String WS_GET_BEACONS				= "GetBeacons";
	private static final String WS_GET_MENULISTS				= "GetMenuLists";
	private static final String WS_GET_NEWPOI				= "GetNewPOI";
	private static final String WS_GET_NEWMENUITEMS			= "GetNewMenuItems";
	private static final String WS_GET_MARKETINGITEMS		= "GetMarketingItems";
	private static final String WS_GET_FMUPDATES				= "GetFMUpdates";
	private static final String WS_GET_IMAGEFILES			= "GetImageFiles";
	private static final String WS_GET_PACKAGEFILES			= "GetPackageFiles";

	// broadcast
	private static final String INTENT_RESPONSE_OK			= ".intent.RESPONSEOK";
	private static final String INTENT_RESPONSE_ERROR		= ".intent.RESPONSEERROR";
	private static final String INTENT_EXTRA_METHODNAME		= ".webapi.METHODNAME";
	private static final String INTENT_EXTRA_JSONDATA		= ".webapi.JSONDATA";
	private static final String INTENT_EXTRA_FILENAME		= ".webapi.FILENAME";
	// larger replies go through a temp file, not the intent
	private static final int	JSONDATA_MAX_INTENT_LENGTH	= 100000;

	// a login only to send the app's data: its reply is not parsed (see Rootmenu)
	public static boolean stopAfterLogin = false;

	private Context context = null;

	public CityAppWebApi() 
	{
		super();
		// The login method name is set on WebApi through a static call, so it applies to every
		// WebApi, not only this instance.
		WebApi.setWebServiceLoginMethodName(WS_SERVICE_LOGIN_EXTENDED);
	}

	public void init(Context context, WebApiConfig primary, WebApiConfig backup) 
	{
		setContext(context);
		// Passing a primary config makes it both the primary and the active one, so calls go to
		// it. A null keeps whatever WebApi already holds.
		if (primary != null)
		{
			setConfigPrimary(primary);
			setConfigActive(primary);
		}
		if (backup != null)
		{
			setConfigBackup(backup);
		}
	}

	public void setContext(Context context) 
	{
		this.context = context;
	}

	//-----------------------------------------------------------
	// Login
	//-----------------------------------------------------------
	public void Login(Context context, List<NameValuePair> parameters) 
	{
		// A null context keeps the one stored earlier, which DelayedLogin relies on when it is
		// given no context.
		if (context != null)
		{
			setContext(context);
		}
		soapCallAsync(WS_SERVICE_LOGIN_EXTENDED, parameters);
	}

	// the delay runs on the main looper, not in a (serial) AsyncTask
	public void DelayedLogin(final Context context, int seconds, final List<NameValuePair> parameters) 
	{
		// The handler is bound to the main looper, so Login, and with it soapCallAsync, starts on
		// the main thread whichever thread calls this.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() 
		{
			public void run()
			{
				Login(context, parameters);
			}
		}, seconds * 1000L);
	}

	public void Logout() 
	{
		ServiceLogout();
	}

	//-----------------------------------------------------------
	// Updates
	//-----------------------------------------------------------
	public void GetIBeacons() 
	{
		soapCallAsync(WS_GET_BEACONS, getBaseParameters());
	}

	public void GetMenuListUpdates(String idVersionJson) 
	{
		soapCallAsync(WS_GET_MENULISTS, getUpdateParameters(idVersionJson));
	}

	public void GetPoiUpdates(String idVersionJson) 
	{
		soapCallAsync(WS_GET_NEWPOI, getUpdateParameters(idVersionJson));
	}

	public void GetMenuUpdates(String idVersionJson) 
	{
		soapCallAsync(WS_GET_NEWMENUITEMS, getUpdateParameters(idVersionJson));
	}

	public void GetMarketingUpdates(String idVersionJson) 
	{
		soapCallAsync(WS_GET_MARKETINGITEMS, getUpdateParameters(idVersionJson));
	}

	public void GetFMUpdates(String idVersionJson) 
	{
		soapCallAsync(WS_GET_FMUPDATES, getUpdateParameters(idVersionJson));
	}

	public void GetImageFiles(String filter) 
	{
		// getBaseParameters returns a new list on every call, so adding the filter here cannot
		// leak into other requests.
		List<NameValuePair> parameters = getBaseParameters();
		if (filter != null)
		{
			parameters.add(new BasicNameValuePair("filter", filter));
		}
		soapCallAsync(WS_GET_IMAGEFILES, parameters);
	}

	public void GetPackageFiles() 
	{
		soapCallAsync(WS_GET_PACKAGEFILES, getBaseParameters());
	}

	private List<NameValuePair> getBaseParameters() 
	{
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// The token is read when the request is built, so a call made before the login reply
		// carries whatever token WebApi holds at that moment.
		parameters.add(new BasicNameValuePair(WEBAPI_RESPKEY_TOKEN, getApiToken()));
		parameters.add(new BasicNameValuePair("idapp", String.valueOf(CityAppConfig.getApplicationID())));
		parameters.add(new BasicNameValuePair("idcity", String.valueOf(CityAppConfig.getApplicationCityID())));
		return parameters;
	}

	private List<NameValuePair> getUpdateParameters(String idVersionJson) 
	{
		List<NameValuePair> parameters = getBaseParameters();
		parameters.add(new BasicNameValuePair("idversions", idVersionJson));
		return parameters;
	}

	public String getContentServerPathForImages() 
	{
		String path = "";
		try
		{
			// With no active config this throws, and the caller gets an empty string instead of a
			// path. Otherwise the result is the data URL followed by "/images/".
			path = getConfigActive().getWebServiceDataURL() + "/" + CONTENT_SERVER_IMAGEFOLDER + "/";
		}
		catch (Exception ex)
		{
			Log.e(TAG, "getContentServerPathForImages=" + ex.getMessage());
		}
		return path;
	}

	//-----------------------------------------------------------
	// Results (called on the worker thread of the call)
	//-----------------------------------------------------------
	@Override
	public void ParseReady(String methodName, Bundle bundle) 
	{
		try
		{
			// the ping and the logout are handled by WebApi itself
			if (methodName == null
					|| methodName.equalsIgnoreCase(WDS_WEBSERVICE_COPYRIGHT)
					|| methodName.equalsIgnoreCase(WDS_WEBSERVICE_SERVICE_LOGOUT))
			{
				// Ping and logout replies produce no broadcast, and neither does a reply with no
				// method name.
				return;
			}
			// parse failure or SOAP fault
			if (bundle == null || bundle.containsKey("faultstring")
					|| (bundle.size() == 1 && bundle.containsKey("error")))
			{
				// A bundle whose only key is "error" counts as a failure. A bundle that holds
				// "error" together with other keys goes on to the success path.
				sendResponseError(methodName);
				return;
			}
			if (context == null)
			{
				// Without a context no intent can be built, so the result is only logged and
				// receivers hear nothing.
				Log.w(TAG, "ParseReady no context for " + methodName);
				return;
			}
			String packageName = context.getPackageName();
			String json = bundle.getString(WEBAPI_RESPKEY_JSONINFO);

			Intent intent = new Intent(packageName + INTENT_RESPONSE_OK);
			// Setting the package limits the success broadcast to receivers inside this app.
			intent.setPackage(packageName);
			intent.putExtra(packageName + INTENT_EXTRA_METHODNAME, methodName);
			// The limit is in characters and is strict: a reply of exactly 100000 characters still
			// travels in the intent, while 100001 goes through the temp file. A null JSON is put
			// into the intent as a null extra.
			if (json != null && json.length() > JSONDATA_MAX_INTENT_LENGTH)
			{
				// Only the file name travels in the intent, so the receiver must read the file
				// itself.
				String fname = FileUtility.SaveStringToTempFile(context, json);
				intent.putExtra(packageName + INTENT_EXTRA_FILENAME, fname);
			}
			else
			{
				intent.putExtra(packageName + INTENT_EXTRA_JSONDATA, json);
			}
			context.sendBroadcast(intent);
		}
		catch (Exception ex)
		{
			Log.e(TAG, "ParseReady " + methodName + "=" + ex.getMessage());
		}
	}

	@Override
	public void SoapOrParseError(String methodName) 
	{
		// WebApi's own error handling runs first; the error broadcast goes out after it.
		super.SoapOrParseError(methodName);
		sendResponseError(methodName);
	}

	private void sendResponseError(String methodName) 
	{
		try
		{
			// With no context the error is only logged, not broadcast.
			if (context != null)
			{
				String packageName = context.getPackageName();
				Intent intent = new Intent(packageName + INTENT_RESPONSE_ERROR);
				// The error intent carries only the method name, never the reply data.
				intent.putExtra(packageName + INTENT_EXTRA_METHODNAME, methodName);
				context.sendBroadcast(intent);
			}
			Log.w(TAG, "Web service error: " + methodName);
		}
		catch (Exception ex)
		{
			Log.e(TAG, "sendResponseError " + methodName + "=" + ex.getMessage());
		}
	}
}
