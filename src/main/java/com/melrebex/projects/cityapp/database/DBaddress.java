package com.melrebex.projects.cityapp.database;

import android.location.Location;
import android.location.LocationManager;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.StringUtility;
import com.melrebex.wds.database.DB;

/**
 * Address of a POI.
 * A POI can have several addresses, linked by idpoi. GPS positions are kept as text.
 *
 */
public class DBaddress extends DB {

	public Integer pk = 1;
	public Integer idaddress = 0;
	/**
	 * Application id is read from the config when the object is constructed.
	 */
	public Integer idapp = CityAppConfig.getApplicationID();
	public Integer version = 0;
	/**
	 * Holds the ordinal of DataHandlerAddress.ADDRESS_STATUS.
	 */
	public Integer status = DataHandlerAddress.ADDRESS_STATUS.STATUS_DEFAULT.ordinal();
	public String adname = "";
	/**
	 * File name of the offline map image of this address, if any.
	 */
	public String adcomment = "";
	public Integer idpoi = 0;
	/**
	 * Default ordering value for new entries.
	 */
	public Integer position = 100;
	public String firstname = "";
	public String middlename = "";
	public String lastname = "";
	public String companyname = "";
	public String street = "";
	public String zip = "";
	public String city = "";
	public String state = "";
	public String country = "";
	public String phone = "";
	public String mobile = "";
	public String web = "";
	public String email = "";
	/**
	 * Latitude and longitude as text, e.g. "47.8049". Empty or "0.0" means unknown.
	 */
	public String gpslat = "";
	public String gpslong = "";
	/**
	 * Cosine and sine of the position, for the distance query of around me.
	 */
	public Double gpscoslat = 0.0;
	public Double gpscoslng = 0.0;
	public Double gpssinlat = 0.0;
	public Double gpssinlng = 0.0;

	public DBaddress() {
		super.init(DBaddress.class);
	}

	public Integer getPk() {
		return pk;
	}
	public void setPk(Integer pk) {
		this.pk = pk;
	}
	public Integer getIdaddress() {
		return idaddress;
	}
	public void setIdaddress(Integer idaddress) {
		this.idaddress = idaddress;
	}
	public Integer getIdapp() {
		return idapp;
	}
	public void setIdapp(Integer idapp) {
		this.idapp = idapp;
	}
	public Integer getVersion() {
		return version;
	}
	public void setVersion(Integer version) {
		this.version = version;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public String getAdname() {
		return adname;
	}
	public void setAdname(String adname) {
		this.adname = adname;
	}
	public String getAdcomment() {
		return adcomment;
	}
	public void setAdcomment(String adcomment) {
		this.adcomment = adcomment;
	}
	public Integer getIdpoi() {
		return idpoi;
	}
	public void setIdpoi(Integer idpoi) {
		this.idpoi = idpoi;
	}
	public Integer getPosition() {
		return position;
	}
	public void setPosition(Integer position) {
		this.position = position;
	}
	public String getFirstname() {
		return firstname;
	}
	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}
	public String getMiddlename() {
		return middlename;
	}
	public void setMiddlename(String middlename) {
		this.middlename = middlename;
	}
	public String getLastname() {
		return lastname;
	}
	public void setLastname(String lastname) {
		this.lastname = lastname;
	}
	public String getCompanyname() {
		return companyname;
	}
	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public String getZip() {
		return zip;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getWeb() {
		return web;
	}
	public void setWeb(String web) {
		this.web = web;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getGpslat() {
		return gpslat;
	}
	public void setGpslat(String gpslat) {
		this.gpslat = gpslat;
	}
	public String getGpslong() {
		return gpslong;
	}
	public void setGpslong(String gpslong) {
		this.gpslong = gpslong;
	}
	public Double getGpscoslat() {
		return gpscoslat;
	}
	public void setGpscoslat(Double gpscoslat) {
		this.gpscoslat = gpscoslat;
	}
	public Double getGpscoslng() {
		return gpscoslng;
	}
	public void setGpscoslng(Double gpscoslng) {
		this.gpscoslng = gpscoslng;
	}
	public Double getGpssinlat() {
		return gpssinlat;
	}
	public void setGpssinlat(Double gpssinlat) {
		this.gpssinlat = gpssinlat;
	}
	public Double getGpssinlng() {
		return gpssinlng;
	}
	public void setGpssinlng(Double gpssinlng) {
		this.gpssinlng = gpssinlng;
	}

	public boolean isPublic() {
		// Same rule as DBpoi and DBphoto: a positive id and a status other than removed. Both
		// fields are unboxed here, so a null idaddress or status throws.
		return idaddress > 0 && status != DataHandlerAddress.ADDRESS_STATUS.STATUS_MISSING_REMOVED.ordinal();
	}

	/**
	 * Check if the address has a GPS position
	 * 
	 * @return true if latitude or longitude is a number other than 0
	 */
	public boolean hasGpsAddress() {
		// Text that does not parse counts as 0, so "" and "0.0" give no position.
		double lat = StringUtility.convertToDouble(gpslat);
		double lng = StringUtility.convertToDouble(gpslong);
		return lat != 0.0 || lng != 0.0;
	}

	/**
	 * GPS position of the address
	 * 
	 * @return the location, or null if the address has no GPS position
	 */
	public Location getLocationInfo() {
		Location location = null;
		if (hasGpsAddress()) {
			location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(StringUtility.convertToDouble(gpslat));
			location.setLongitude(StringUtility.convertToDouble(gpslong));
		}
		return location;
	}

	/**
	 * Address in one line: "street, zip city, state, country". Empty parts are left out.
	 * 
	 * @return the address line, never null
	 */
	public String getAddressLine() {
		StringBuilder line = new StringBuilder();
		String cityline = (readSafeValue(zip) + " " + readSafeValue(city)).trim();
		String[] parts = { readSafeValue(street), cityline, readSafeValue(state), readSafeValue(country) };
		for (String part : parts) {
			if (part.length() > 0) {
				if (line.length() > 0) {
					line.append(", ");
				}
				line.append(part);
			}
		}
		return line.toString();
	}

	/**
	 * Name to show for the address: first, middle and last name, or the company name if there is
	 * no name.
	 * 
	 * @return the name, never null
	 */
	public String getFullName() {
		// Empty parts would leave double spaces; they are collapsed. Less than 2 characters counts
		// as no name, the same limit the address view uses.
		String name = (readSafeValue(firstname) + " " + readSafeValue(middlename) + " " + readSafeValue(lastname)).trim().replaceAll(" +", " ");
		if (name.length() < 2) {
			name = readSafeValue(companyname);
		}
		return name;
	}

	/**
	 * Check if the address can be shown: it must be public and have a GPS position, a street or a
	 * city.
	 * 
	 * @return true if the address is valid
	 */
	public boolean hasValidAddress() {
		return isPublic() && (hasGpsAddress() || readSafeValue(street).length() > 1 || readSafeValue(city).length() > 1);
	}

	/**
	 * Check if adcomment names an offline map image
	 * 
	 * @return true if the name is an image file name
	 */
	public boolean hasOfflineMapImageName() {
		// Five characters minimum, e.g. "a.png", as for the photo file names.
		String fname = readSafeValue(adcomment);
		return fname.length() > 4 && FileUtility.isThisImageFile(fname);
	}

	/**
	 * @return the offline map image file name, or null if there is none
	 */
	public String getOfflineMapImageName() {
		return hasOfflineMapImageName() ? readSafeValue(adcomment) : null;
	}
}
