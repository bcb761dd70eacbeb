/*
 * Holds the endpoints and login pair of one web service and builds per-method request targets from
 * them. WebApi creates a primary and a backup instance with the seven-argument constructor and
 * reads the active one on each call. It uses the URL as the POST target, and the namespace both as
 * the xmlns of the method element and, through getWebServiceSoapActionFor, as the SOAPAction
 * header. The fields are plain mutable strings, so a setter used on the active instance changes
 * the next call.
 */
package com.melrebex.wds.webapi;

import android.util.Log;

// -----------------------------------------------
// WebApiConfig class
// ------------------------------------------------
public class WebApiConfig {

	// these describe WebService communications

	// ------------------------------------------------
	// - local values held here for a specific api config
	// ------------------------------------------------
	
	// WebService info
	private String WebServiceDomain = "https://wsprimary.example";
	/**
	 * These defaults hold only for the no-argument constructor; the other constructor and copy
	 * replace every field.
	 */
	private String WebServiceURL = "https://wsmobile.wsprimary.example/ws.asmx";
	private String WebServiceNamespace    =   "https://wsmobile.wsprimary.example";
	/**
	 * Host and path with no scheme, unlike the other address fields.
	 */
	private String WebServiceDataFTP = "wsmobile.wsprimary.example/content";
	private String WebServiceDataURL = "http://wsmobile.wsprimary.example/content/1";
	// Logon information
	private String WebServiceApiKey = WebApi.WDS_SERVICELOGIN_ID;
	private String WebServiceApiPassword = WebApi.WDS_SERVICELOGIN_PW;

	/**
	 * Keeps the field defaults above.
	 */
	public WebApiConfig() {
	}

	public WebApiConfig(String WebServiceDomain,
			  			String WebServiceURL,
			  			String WebServiceNamespace,
			  			String WebServiceDataFTP,
			  			String WebServiceDataURL,
			  			String WebServiceApiKey,
			  			String WebServiceApiPassword ) {
			this.WebServiceDomain = WebServiceDomain;
			this.WebServiceURL = WebServiceURL;
			this.WebServiceNamespace = WebServiceNamespace;
			this.WebServiceDataFTP = WebServiceDataFTP;
			this.WebServiceDataURL = WebServiceDataURL;
			this.WebServiceApiKey = WebServiceApiKey;
			this.WebServiceApiPassword = WebServiceApiPassword;
	}
	
	/**
	 * Copies the settings from the given configuration.
	 *
	 * @param source source config
	 */
	public void copy(WebApiConfig source) {
			// Overwrites all seven fields and keeps no reference to source; the key and password
			// are read from its fields directly, the rest through its getters.
			WebServiceDomain = source.getWebServiceDomain();
			WebServiceURL = source.getWebServiceURL();
			WebServiceNamespace = source.getWebServiceNamespace();
			WebServiceDataFTP = source.getWebServiceDataFTP();
			WebServiceDataURL = source.getWebServiceDataURL();
			WebServiceApiKey = source.WebServiceApiKey;
			WebServiceApiPassword = source.WebServiceApiPassword;
	}

	public String getWebServiceRestFor(String methodname){
		String action = "";
		try {
			action = WebServiceURL+ "?op=" +methodname;
		} catch (Exception e) {
			Log.v("WebApiConfig:getWebServiceRestFor", e.getMessage());
		}
		return action;
	}
	
	public String getWebServiceSoapActionFor(String methodname){
		String action = "";
		try {
			if (WebServiceNamespace.endsWith("/")) {
				// namespace ends with a slash :
				action = WebServiceNamespace + methodname;
			} else {
				// namespace without a trailing slash, add the separator :
				action = WebServiceNamespace + "/" + methodname;
			}
		} catch (Exception e) {
			Log.v("WebApiConfig:getWebServiceSoapActionFor", e.getMessage());
		}
		return action;
	}
	
	public String getWebServiceDomain() {
		return WebServiceDomain;
	}

	public void setWebServiceDomain(String webServiceDomain) {
		WebServiceDomain = webServiceDomain;
	}
	
	public String getWebServiceURL() {
		return WebServiceURL;
	}
	
	public void setWebServiceURL(String webServiceURL) {
		WebServiceURL = webServiceURL;
	}
	
	public String getWebServiceNamespace() {
		return WebServiceNamespace;
	}

	public void setWebServiceNamespace(String webServiceNamespace) {
		WebServiceNamespace = webServiceNamespace;
	}

	public String getWebServiceDataFTP() {
		return WebServiceDataFTP;
	}

	public void setWebServiceDataFTP(String webServiceDataFTP) {
		WebServiceDataFTP = webServiceDataFTP;
	}

	public void setWebServiceDataURL(String webServiceDataURL) {
		WebServiceDataURL = webServiceDataURL;
	}

	public String getWebServiceDataURL() {
		return WebServiceDataURL;
	}

	public String getWebServiceApiKey() {
		return WebServiceApiKey;
	}

	public void setWebServiceApiKey(String webServiceApiKey) {
		WebServiceApiKey = webServiceApiKey;
	}

	public String getWebServiceApiPassword() {
		return WebServiceApiPassword;
	}

	public void setWebServiceApiPassword(String webServiceApiPassword) {
		WebServiceApiPassword = webServiceApiPassword;
	}
	
}
