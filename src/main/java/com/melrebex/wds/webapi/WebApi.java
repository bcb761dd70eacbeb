package com.melrebex.wds.webapi;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.melrebex.wds.WdsConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

// ----------------------------------------------------------
// WebApi
// Support for access to our API webservice calls
// Issue web service calls in background threads
// ----------------------------------------------------------
public class WebApi {

	private static final String TAG = "WebApi";

	// --- WebServiceDefinitions

	public static final String WDS_TOKEN_DEFAULT              = "YOUR_DEFAULT_TOKEN";     // a token to allow development and debugging of service access
	/**
	 * The same key name is read from the login JSON to fill ApiToken.
	 */
	public static final String WDS_TOKEN_KEY                  = "token";                  // key into results
	public static final int    WDS_TOKEN_MIN_LENGTH           = 20;                       // 20 characters in token

	public static final String WDS_SERVICELOGIN_ID            = "YOUR_API_KEY";           // allowed api key
	public static final String WDS_SERVICELOGIN_PW            = "YOUR_API_PASSWORD";      // password used to allow use of api
	public static final int    WDS_SERVICELOGIN_KEYLENGTH_MIN = 20;                       // api key length must be at least 20
	public static final int    WDS_SERVICELOGIN_PWLENGTH_MIN  = 14;                       // api pw length must be at least 14

	// via SOAP
	public static final String WDS_WEBSERVICE_COPYRIGHT       = "Copyright";      // test method to get copyright from webservice provider
	public static final String WDS_WEBSERVICE_SERVICE_LOGIN   = "ServiceLogin";   // login call
	public static final String WDS_WEBSERVICE_SERVICE_LOGOUT  = "ServiceLogout";  // logout call
	public static final String WDS_WEBSERVICE_GETNEWFACTS     = "GetNewFacts";    // get a few specific facts

	// response bundle keys
	public static final String WEBAPI_RESPKEY_DATA       = "retdata";         // key for main ret data
	public static final String WEBAPI_RESPKEY_JSONINFO   = "jsondata";        // key for main JSON ret data : see retdatatype
	public static final String WEBAPI_RESPKEY_DATATYPE   = "retdatatype";     // key for return data type : one of WEBAPI_RESPONSE_DATATYPE
	public static final String WEBAPI_RESPKEY_STATUS     = "status";          // key for status item
	public static final String WEBAPI_RESPKEY_MESSAGE    = "message";         // key for message item
	public static final String WEBAPI_RESPKEY_ARRAYITEMS = "items";           // key for array items
	public static final String WEBAPI_RESPKEY_NUMOFITEMS = "numofitems";      // key for number of array items
	public static final String WEBAPI_RESPKEY_APIKEY     = "apikey";          // key for api key
	public static final String WEBAPI_RESPKEY_APIPSW     = "apipassword";     // key for api password
	public static final String WEBAPI_RESPKEY_TOKEN      = "token";           // key for api token
	public static final String WEBAPI_RESPKEY_URLCONTENT = "urlcontent";      // key for api website url content

	public enum WEBAPI_RESPONSE_DATATYPE { WEBAPI_DATA_XML, WEBAPI_DATA_JSON, WEBAPI_DATA_LIST, WEBAPI_DATA_OTHER };	// possible ret data types

	/**
	 * Static, so it applies to every WebApi instance. The constructor forces it off unless
	 * WdsConfig reports a debug build.
	 */
	public static boolean isWantDebugMessages = false;  // set this globally to enable the data dump of received data

	// . . . . . . . . . . . . . . . . . . . .
	// . . . . . . . .  Variables  . . . . . .
	// . . . . . . . . . . . . . . . . . . . .
	private static String WEBSERVICE_LOGIN_METHOD = WDS_WEBSERVICE_SERVICE_LOGIN;   // method name for 1st service call (see WebApiResponse.WEBAPI_RESPKEY_TOKEN)
	/**
	 * The constructor makes ConfigActive refer to this same object, so changes made through
	 * getConfigPrimary() affect live calls.
	 */
	private WebApiConfig ConfigPrimary = new WebApiConfig (
			                                                "https://wsprimary.example",
			                                                "https://wsprimary.example/wsmobile/ws.asmx",
			                                                "https://wsprimary.example/wsmobile",
			                                                "wsprimary.example/wsmobile/content",
			                                                "http://wsprimary.example/wsmobile/content",
			                                                WebApi.WDS_SERVICELOGIN_ID,
			                                                WebApi.WDS_SERVICELOGIN_PW
	                                                );
	/**
	 * Used only if a caller passes it to setConfigActive(), since nothing in this class switches
	 * to it.
	 */
	private WebApiConfig ConfigBackup = new WebApiConfig (
			                                               "https://wsbackup.example",
			                                               "https://wsbackup.example/wsmobile/ws.asmx",
			                                               "https://wsprimary.example/wsmobile",
			                                               "wsbackup.example/wsmobile/content",
			                                               "http://wsbackup.example/wsmobile/content",
			                                               WebApi.WDS_SERVICELOGIN_ID,
			                                               WebApi.WDS_SERVICELOGIN_PW
	                                               );
	private WebApiConfig ConfigActive = null;           // config for active service in use (may be backup)

	// authorization data for use by WS
	private String ApiKey        = WebApi.WDS_SERVICELOGIN_ID;
	private String ApiPassword   = WebApi.WDS_SERVICELOGIN_PW;
	/**
	 * Empty until a login reply carries a token. ServiceLogout sends whatever value is held, even
	 * an empty one.
	 */
	private String ApiToken      = "";
	private String IpAddress     = "127.0.0.0";
	private String DeviceId      = "Android";
	private String LocationInfo  = "lat:0.0;long:0.0";
	private String VersionInfoToReport = "0";
	private String LoginDataInfo = "udid;etc;";

	private String CopyrightResponse = "";   // response from Server

	// server response times
	private Date pingStartTime = null;
	/**
	 * 0 also means "not measured yet", and soapCall restarts the ping clock only while it is 0
	 * or when checkServerAccessTime has asked for a new measurement.
	 */
	public  long serverPingTimeMilliSec = 0;              // server last ping response time in ms
	private volatile boolean pingRequested = false;       // set by checkServerAccessTime, taken by the next timed call
	public  SERVER_ACCESS_QUALITY serverAccessQuality = SERVER_ACCESS_QUALITY.OFFLINE;

	/**
	 * OFFLINE lasts only until the first time is measured, since calculateServerAccessQuality
	 * always ends on one of the other three values.
	 */
	public enum SERVER_ACCESS_QUALITY { OFFLINE, EXCELLENT, GOOD, POOR };    // the quality of server access

	//  possible filters for message content
	private WebApiResponseError responseErrorMesssages = new WebApiResponseError();

	// . . . . . . . . . . . . . . . . . . . .
	// ...... METHODS  - PUBLIC

	// ----------------------------------------------------------
	// Constructor WebApi
	// ----------------------------------------------------------
	public WebApi() {
		// protect from accidentally leaving debug messages on
		if (WdsConfig.isDebugVersion() == false) {
			isWantDebugMessages = false;
		}
		ConfigActive = ConfigPrimary;
	}

	/**
	 * Check the server responsiveness (in background)
	 * - update pingStartTime and serverPingTimeMilliSec
	 */
	public void checkServerAccessTime(){
		// no notifications, just update data
		pingStartTime = new Date();
		// Resetting to 0 makes soapCall restart pingStartTime just before the request is written,
		// so task start-up and the 1 s pre-call sleep are not counted in the ping.
		serverPingTimeMilliSec = 0;
		serverAccessQuality = SERVER_ACCESS_QUALITY.POOR;
		pingRequested = true;
		soapCallAsync(WDS_WEBSERVICE_COPYRIGHT, null);
	}

	//-----------------------------------------------------------
	// WebService call SOAP: getCopyright
	//-----------------------------------------------------------
	public void getCopyright(){
		soapCallAsync(WDS_WEBSERVICE_COPYRIGHT, null);
	}

	// ----------------------------------------------------------
	// WebService Call SOAP: ServiceLogin
	// ----------------------------------------------------------
	public void ServiceLogin(){
		try {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair( WEBAPI_RESPKEY_APIKEY   , ApiKey ));
			// Each name becomes a child element of the request body, in this order.
			parameters.add(new BasicNameValuePair( "pw"            , ApiPassword ));
			parameters.add(new BasicNameValuePair( "idc"           , DeviceId ));
			parameters.add(new BasicNameValuePair( "datac"         , LoginDataInfo ));
			parameters.add(new BasicNameValuePair( "loc"           , LocationInfo ));
			parameters.add(new BasicNameValuePair( "version"       , VersionInfoToReport ));
			// ApiToken is not set when this returns. It is filled later by
			// ExtractTokenFromResponse when the reply's method matches
			// getWebServiceLoginMethodName().
			soapCallAsync( WDS_WEBSERVICE_SERVICE_LOGIN, parameters);
		} catch (Exception e) {
			WdsConfig.LOG(TAG, e.getMessage());
		}
	}

	// ----------------------------------------------------------
	// WebService Call SOAP: ServiceLogout
	// ----------------------------------------------------------
	public void ServiceLogout(){
		try {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair( WEBAPI_RESPKEY_TOKEN    , ApiToken));
			soapCallAsync( WDS_WEBSERVICE_SERVICE_LOGOUT, parameters);
		} catch (Exception e) {
			WdsConfig.LOG(TAG, e.getMessage());
		}
	}

	// ----------------------------------------------------------
	// WebService Call SOAP :
	// - this call is asynchronous, MUST use ParseReady() result later
	// ----------------------------------------------------------
	public void soapCallAsync(String soapMethodName, List<NameValuePair> parameters){

		// start thread to perform the SoapCall
		SoapTask task = new SoapTask(soapMethodName, parameters);
		// An AsyncTask runs only once, so each call needs a new task. Results come back through
		// ParseReady or SoapOrParseError.
		task.execute();

		// CALLER must handle return in ParseReady();
	}

	private class SoapTask extends AsyncTask<Integer, Integer, Boolean>  {

		private String           soapMethodName = "";
		private List<NameValuePair> parameters = null;

		private Bundle bundleResponse = null;

		SoapTask(String methodName, List<NameValuePair> params) {
			super();
			if (methodName != null)  soapMethodName = methodName;
			if (params != null) parameters = params;
		}
		@Override
		protected Boolean doInBackground(Integer... limit) {
			try {
				// Adds 1 s before every request. While serverPingTimeMilliSec is 0, soapCall
				// restarts the ping clock, so this delay is not timed.
				Thread.sleep(1 * 1000);  // short delay before the call
				bundleResponse = soapCall(soapMethodName, parameters);
				// Reached for any non-empty Bundle, including the single "error" entry that
				// parseResponse returns on failure. So ParseReady also sees failed parses, and
				// both hooks run on this worker thread rather than the UI thread.
				if ((bundleResponse != null) && (bundleResponse.isEmpty() == false)) {
					// pass to parent the responses for processing -> only used in case of success
					ParseReady(soapMethodName, bundleResponse);
				} else {
					// enable special response to fail
					SoapOrParseError(soapMethodName);
				}
			} catch (Exception ex) {
				// Exceptions thrown from ParseReady or SoapOrParseError also end here and are only
				// logged.
				Log.e(TAG, "doInBackground=" + ex.getMessage());
			}
			// True whenever soapCall returned, even with an empty Bundle.
			return (bundleResponse != null);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
		@Override
		protected void onPostExecute(Boolean result) {
			bundleResponse = null;
		}
	}

	// ----------------------------------------------------------
	// WebService Call SOAP: soapCall
	// - blocking call, run in background by SoapTask
	// ----------------------------------------------------------
	public Bundle soapCall(String soapMethodName, List<NameValuePair> parameters) {

		// Stays empty on connection, HTTP or I/O failure, and SoapTask treats empty as failure.
		Bundle resultBundle = new Bundle();  // default = empty
		HttpURLConnection connection = null;
		try {
			// ConfigActive is read when each call runs, not when the task was created.
			URL url = new URL (ConfigActive.getWebServiceURL());

			connection = (HttpURLConnection)url.openConnection();

			// Build XML request with embedded SOAP
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestProperty("SOAPAction", ConfigActive.getWebServiceSoapActionFor(soapMethodName));
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-type", "text/xml; charset=utf-8");

			String xmldata = buildSoapRequestText(soapMethodName, parameters);
			byte[] postData = xmldata.getBytes();
			int postDataLength = postData.length;
			// The header is the length in bytes of the encoded text, not its character count.
			connection.setRequestProperty( "Content-Length", String.format("%d", postDataLength ));
			connection.setReadTimeout(120000);  // 120s read timeout

			// keep track of server response time
			if (((serverPingTimeMilliSec == 0) || pingRequested) && soapMethodName.equalsIgnoreCase(WDS_WEBSERVICE_COPYRIGHT)) {
				pingRequested = false;
				pingStartTime = new Date();
			}

			OutputStream out = connection.getOutputStream();
			Writer wout = new OutputStreamWriter(out);
			wout.write(xmldata);
			wout.flush();
			wout.close();

			// Now read the response
			InputStreamReader inr = null;
			BufferedReader rd = null;
			InputStream response = null;
			try {
				// HttpURLConnection throws here for 4xx and 5xx statuses, which leaves response
				// null and leads to the warning branch.
				response = connection.getInputStream();
			} catch (Exception ex) {
				Log.e(TAG, "soapCall connection exception=" + ex.getMessage() + " Offline? Server not available? WebApi compiled with invalid service name?");
			}
			if ((response != null) && (connection.getResponseCode() == HttpURLConnection.HTTP_OK)) {
				String resultString = "";
				inr = new InputStreamReader(response);
				rd = new BufferedReader(inr, 8192);
				String line;
				while ((line = rd.readLine()) != null) {
					// readLine drops line breaks, so the joined XML has no newlines and text split
					// across lines is joined with no separator.
					resultString += line;
				}
				rd.close();
				inr.close();
				inr = null;
				resultBundle = parseResponse(resultString, soapMethodName);
				if (isWantDebugMessages) {
					utilityDumpBundleToLog(resultBundle);
				}
			}
			else {
				// webservice is in error or received html error page
				Log.w(TAG, "soapCall() is in error or received HTML error page");
			}
		} catch (Exception ex) {
			Log.e(TAG, "soapCall() exception=" + ex.getMessage());
		} finally {
			if (connection != null){
				// Runs on every path, including failures before the request was sent.
				connection.disconnect();
			}
		}
		return resultBundle;
	}

	/**
	 * Builds a SOAP 1.1 envelope with the method as the only body element in ConfigActive's
	 * namespace. For example, ServiceLogout with token=abc gives <ServiceLogout
	 * xmlns="..."><token>abc</token></ServiceLogout>.
	 */
	private String buildSoapRequestText(String soapMethodName, List<NameValuePair> nameValuePairs)
	{
		// build SOAP 1.1 request envelope
		String xmldata =  "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
				"<soap:Body>\n";
		try {
			// put method name & parameters directly in request "<methodname>" tag
			xmldata += "<" + soapMethodName + " xmlns=\""+ConfigActive.getWebServiceNamespace()+"\">\n";

			if ((nameValuePairs != null) && (nameValuePairs.size() > 0 )) {
				Iterator<NameValuePair> itKeys = nameValuePairs.iterator(); // use iterator since typically small # of entries
				while (itKeys.hasNext()) {
					NameValuePair item = itKeys.next();
					String name = item.getName();
					String value = item.getValue();
					// escape the value so it cannot alter the XML structure
					if (value != null) {
						value = TextUtils.htmlEncode(value);
					}
					// Names go in unescaped and must be valid XML element names. A null value is
					// written as the text "null".
					xmldata += "<" + name + ">" + value + "</" + name + ">\n";
				}
			}
			xmldata += "</" + soapMethodName + ">\n" +
					"</soap:Body>\n" +
					"</soap:Envelope>\n";
		} catch (Exception ex) {
			Log.e(TAG, "buildSoapRequestText exception=" + ex.getMessage());
		}
		return xmldata;
	}

	// -------------------------------------------
	// SoapOrParseError(String methodName)
	// handles failed response
	// -------------------------------------------
	public void SoapOrParseError(String soapMethodName){
		// calculate local time from pingStartTime
		if ((soapMethodName != null) && soapMethodName.equalsIgnoreCase(WDS_WEBSERVICE_COPYRIGHT) && (pingStartTime != null)) {
			Date pingEndTime = new Date();
			serverPingTimeMilliSec = pingEndTime.getTime() - pingStartTime.getTime();
			calculateServerAccessQuality();
			// Clearing the start stops a later reply from being timed against the same start.
			pingStartTime = null;
			Log.i(TAG, String.format("WebApi server error response: %d ms", (int) serverPingTimeMilliSec));
		}
	}

	// -------------------------------------------
	// ParseReady(String methodName, Bundle bundle)
	// -------------------------------------------
	public void ParseReady(String methodName, Bundle bundle){
		// override to handle a successful response
	}

	// -------------------------------------------
	// Parse
	// -------------------------------------------
	public Bundle parseResponse(String respString, String soapMethodName) {

		// Simple copy out of response
		Bundle result = new Bundle();
		try {
			// Each START_TAG pass consumes two events, so at most about 5000 to 10000 events are
			// read. Keys after that point are not in the result.
			int maxitem = 5000;  // max 5000 parse events
			boolean isGotFault = false;
			XmlPullParser parser = Xml.newPullParser();
			// Replies of 10,000,000 characters or more are not parsed, and the result holds only
			// "error" = "0".
			if (respString.length() < 10000000) { // size limit

				// The raw reply is kept under "soap-response" next to the parsed keys.
				result.putString("soap-response", respString);
				parser.setInput(new StringReader(respString));
				int eventType = parser.getEventType();
				for (int i = 0; i < maxitem; i++) {
					if (eventType == XmlPullParser.END_DOCUMENT) {
						break;
					}
					// WDS message key value response string handling :
					//  value/text elements fill key - value (with tag name as key for particular text) in result Bundle
					switch (eventType) {
						case XmlPullParser.START_TAG:
							String n1 = parser.getName();
							// If the next event is not text it stays in eventType and is handled
							// in the next pass, so no event is skipped.
							eventType = parser.next();
							if (eventType == XmlPullParser.TEXT) {
								String value = parser.getText();
								if (value == null)  value = "";
								// Flattens the XML into tag name to first text child. A repeated
								// tag name overwrites, so only its last value is kept.
								result.putString(n1, value);
							}
							break;
						case XmlPullParser.END_TAG:
							String n2 = parser.getName();
							// A SOAP fault stops parsing after its faultstring element. Keys
							// gathered so far are kept, and token extraction still runs.
							if (n2.equalsIgnoreCase("faultstring")) {
								isGotFault = true;
							}
							// fall through to advance the parser

						default:
							eventType = parser.next();
							break;
					}
					if (isGotFault) { break; }
				}
				// webapi response json value handling :
				//  look for key "jsondata" or return data type and see if has Token or Message..
				ExtractTokenFromResponse(result, soapMethodName);
			}
			else {
				// This branch runs only for at least 10,000,000 characters, so the first 2048
				// always exist.
				Log.w(TAG, "parseResponse too long reply from: " + soapMethodName + "\n Data: " + respString.substring(0, 2048));
				result = new Bundle();
				// "error" = "0" marks a parse failure. The Bundle is not empty, so SoapTask still
				// passes it to ParseReady.
				result.putString("error", "0");
			}
		} catch (OutOfMemoryError e) {
			// Needs its own catch because OutOfMemoryError is an Error, not an Exception.
			Log.e(TAG, "parseResponse OUT OF MEMORY error !");
			result = new Bundle();
			result.putString("error", "0");
		} catch (Exception ex) {
			Log.e(TAG, "parseResponse=" + ex.getMessage());
			result = new Bundle();
			result.putString("error", "0");
		}
		return result;
	}

	// -------------------------------------------
	// ExtractTokenFromResponse(Bundle bundle, String methodName)
	// -------------------------------------------
	private void ExtractTokenFromResponse(Bundle bundle, String soapMethodName){
		// Token is stored in 'jsondata', as a JSON object
		try {
			if ((bundle != null) && (bundle.isEmpty() == false)) {

				// handle website type errors returned if not in WS or bad request
				responseErrorMesssages.parseFrom(bundle);

				// json response will contain a token value and a status value (ok or error)
				if (soapMethodName != null && soapMethodName.equalsIgnoreCase(WDS_WEBSERVICE_COPYRIGHT)) {
					// Null when this reply was not timed, for example when the start was already
					// cleared by an earlier reply or failure.
					if (pingStartTime != null) {
						Date pingEndTime = new Date();
						serverPingTimeMilliSec = pingEndTime.getTime() - pingStartTime.getTime();
						calculateServerAccessQuality();
						pingStartTime = null;
						Log.i(TAG, String.format("WebApi server response: %d ms", (int) serverPingTimeMilliSec));
					}
					if (bundle.containsKey(WEBAPI_RESPKEY_MESSAGE)) {
						CopyrightResponse = bundle.getString(WEBAPI_RESPKEY_JSONINFO);
					}
				}
				else {
					// Uses WebApiResponse's key, which has the same "jsondata" value as
					// WEBAPI_RESPKEY_JSONINFO here.
					String jsoninfo = bundle.getString(WebApiResponse.WEBAPI_RESPKEY_JSONINFO);
					// Values of 3 characters or fewer are left as they are and no token is read.
					if ((jsoninfo != null) && (jsoninfo.length() > 3)) {
						// strip surrounding single quotes
						if (jsoninfo.startsWith("'")) {
							// Drops the first and last character. For example, '{"token":"x"}'
							// with the outer quotes becomes {"token":"x"}.
							jsoninfo = jsoninfo.substring(1, jsoninfo.length() - 1);
						}
						// The unquoted text replaces the original, so ParseReady receives the
						// stripped JSON.
						bundle.remove(WebApiResponse.WEBAPI_RESPKEY_JSONINFO);
						bundle.putString(WebApiResponse.WEBAPI_RESPKEY_JSONINFO, jsoninfo);

						// Compared with the configurable login method name, not the constant, so
						// setWebServiceLoginMethodName changes which reply sets the token.
						if (soapMethodName != null && soapMethodName.equalsIgnoreCase(getWebServiceLoginMethodName())) {
							JSONObject json = new JSONObject(jsoninfo);
							// Always assume a token for now
							if (json != null) {
								// getString throws if the key is missing. The catch below only
								// logs it, and ApiToken keeps its previous value.
								ApiToken = json.getString(WDS_TOKEN_KEY);
								Log.i(TAG, "Received server token");
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "ExtractTokenFromResponse=" + ex.getMessage());
		}
	}

	/**
	 * Above 7500 ms is POOR, above 2000 ms is GOOD, otherwise EXCELLENT. For example, 2000 is
	 * EXCELLENT, 2001 is GOOD and 7501 is POOR.
	 */
	private void calculateServerAccessQuality() {
		serverAccessQuality = SERVER_ACCESS_QUALITY.OFFLINE;
		if (serverPingTimeMilliSec > 7500L) {
			serverAccessQuality = SERVER_ACCESS_QUALITY.POOR;
		} else
		if (serverPingTimeMilliSec > 2000L) {
			serverAccessQuality = SERVER_ACCESS_QUALITY.GOOD;
		} else {
			serverAccessQuality = SERVER_ACCESS_QUALITY.EXCELLENT;
		}
	}

	// -------------------------------------------
	// Utility for getting Bundle items back
	// -------------------------------------------
	public static void utilityDumpBundleToLog(Bundle bundle){
		// Logs every value, including the token and the raw reply.
		Set <String> keys = bundle.keySet();
		Iterator<String> iterate = keys.iterator();
		while ( iterate.hasNext() )
		{
			String key = iterate.next();
			WdsConfig.LOG("WebApi DATABUMP", key + "=" + bundle.get(key));
		}
	}

	// . . . . . . . . . . . . . . . . . . . .
	// ...... METHODS  - GETTERS AND SETTERS
	public WebApiConfig getConfigPrimary() {
		return ConfigPrimary;
	}
	public void setConfigPrimary(WebApiConfig configPrimary) {
		ConfigPrimary = configPrimary;
	}
	public WebApiConfig getConfigBackup() {
		return ConfigBackup;
	}
	public void setConfigBackup(WebApiConfig configBackup) {
		ConfigBackup = configBackup;
	}
	public WebApiConfig getConfigActive() {
		return ConfigActive;
	}
	public void setConfigActive(WebApiConfig configActive) {
		// Changes which server and namespace soapCall and buildSoapRequestText use, from the next
		// call on.
		ConfigActive = configActive;
	}
	public String getApiKey() {
		return ApiKey;
	}
	public void setApiKey(String apiKey) {
		ApiKey = apiKey;
	}
	public String getApiPassword() {
		return ApiPassword;
	}
	public void setApiPassword(String apiPassword) {
		ApiPassword = apiPassword;
	}
	public String getApiToken() {
		return ApiToken;
	}
	public void setApiToken(String apiToken) {
		ApiToken = apiToken;
	}
	public String getIpAddress() {
		return IpAddress;
	}
	public void setIpAddress(String ipAddress) {
		IpAddress = ipAddress;
	}
	public String getDeviceId() {
		return DeviceId;
	}
	public void setDeviceId(String deviceId) {
		DeviceId = deviceId;
	}
	public String getLocationInfo() {
		return LocationInfo;
	}
	public void setLocationInfo(String locationInfo) {
		LocationInfo = locationInfo;
	}
	public String getVersionInfoToReport() {
		return VersionInfoToReport;
	}
	public void setVersionInfoToReport(String versionInfoToReport) {
		VersionInfoToReport = versionInfoToReport;
	}
	public String getLoginDataInfo() {
		return LoginDataInfo;
	}
	public void setLoginDataInfo(String loginDataInfo) {
		LoginDataInfo = loginDataInfo;
	}
	public void setResponseErrorMesssages(WebApiResponseError responseErrorMesssages) {
		this.responseErrorMesssages = responseErrorMesssages;
	}
	public WebApiResponseError getResponseErrorMesssages() {
		return responseErrorMesssages;
	}
	public void setCopyrightResponse(String copyrightResponse) {
		CopyrightResponse = copyrightResponse;
	}
	public String getCopyrightResponse() {
		return CopyrightResponse;
	}
	public static void setWebServiceLoginMethodName(String wEBSERVICE_LOGIN_METHOD) {
		// Static, so it changes the token-carrying method for every instance.
		WEBSERVICE_LOGIN_METHOD = wEBSERVICE_LOGIN_METHOD;
	}
	public static String getWebServiceLoginMethodName() {
		return WEBSERVICE_LOGIN_METHOD;
	}
	public long getServerPingTimeMilliSec() {
		return serverPingTimeMilliSec;
	}
	public void setServerPingTimeMilliSec(long serverPingTimeMilliSec) {
		this.serverPingTimeMilliSec = serverPingTimeMilliSec;
	}
	public SERVER_ACCESS_QUALITY getServerAccessQuality() {
		return serverAccessQuality;
	}
	public void setServerAccessQuality(SERVER_ACCESS_QUALITY serverAccessQuality) {
		this.serverAccessQuality = serverAccessQuality;
	}
}
