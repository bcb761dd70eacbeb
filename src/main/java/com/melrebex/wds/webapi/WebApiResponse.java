/*
 * Declares bundle key names and a date-format enum; its five key constants repeat values also
 * defined in WebApi, and WebApi.ExtractTokenFromResponse reads and rewrites the jsondata entry
 * through WEBAPI_RESPKEY_JSONINFO from here.
 */
package com.melrebex.wds.webapi;

// ----------------------------------------------------
// WebApiResponse
// - response bundle keys and date string formats
// ---------------------------------------------------
public class WebApiResponse {

	public static final String WEBAPI_RESPKEY_DATA       = "retdata";
	public static final String WEBAPI_RESPKEY_DATATYPE   = "retdatatype";
	public static final String WEBAPI_RESPKEY_ARRAYITEMS = "items";
	public static final String WEBAPI_RESPKEY_NUMOFITEMS = "numofitems";
	public static final String WEBAPI_RESPKEY_JSONINFO   = "jsondata";

	// Constructors
	public WebApiResponse(){
	}

	public enum STRING_DATE_FORMAT { DateStringIPHONE, DateStringMYSQL, DateStringWindowsSystem, DateStringOSX }

}
