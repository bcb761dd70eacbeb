package com.melrebex.projects.cityapp.database;

import android.util.Log;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.wds.FileUtility;
import com.melrebex.wds.database.DB;

import java.util.Date;

/**
 * Marketing offer, e.g. linked with a POI.
 * status holds a MARKETING.CAMPAIGN_STATUS ordinal and type a MARKETING.ACTION_TYPE ordinal.
 *
 */
public class DBmarketing extends DB {

	public Integer pk = 1;
	public Integer idmarketing = 0;
	/**
	 * Application id is read from the config when the object is constructed.
	 */
	public Integer idapp = CityAppConfig.getApplicationID();
	public Integer version = 0;
	public Integer status = MARKETING.CAMPAIGN_STATUS.SHOW_ALL_TIME.ordinal();
	public Integer type = MARKETING.ACTION_TYPE.POI_MARKETING.ordinal();
	public String title = "";
	public String subtitle = "";
	/**
	 * Short text, shown as the title of the marketing tab of the POI.
	 */
	public String mrdescription = "";
	/**
	 * Body of the offer: HTML text or a URL.
	 */
	public String html = "";
	public Integer idpoi = 0;
	/**
	 * Both bounds default to construction time; they are only used by a TIMED_CAMPAIGN.
	 */
	public Date timestart = new Date();
	public Date timeend = new Date();

	public DBmarketing() {
		super.init(DBmarketing.class);
	}

	public Integer getPk() {
		return pk;
	}
	public void setPk(Integer pk) {
		this.pk = pk;
	}
	public Integer getIdmarketing() {
		return idmarketing;
	}
	public void setIdmarketing(Integer idmarketing) {
		this.idmarketing = idmarketing;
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
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getMrdescription() {
		return mrdescription;
	}
	public void setMrdescription(String mrdescription) {
		this.mrdescription = mrdescription;
	}
	public String getHtml() {
		return html;
	}
	public void setHtml(String html) {
		this.html = html;
	}
	public Integer getIdpoi() {
		return idpoi;
	}
	public void setIdpoi(Integer idpoi) {
		this.idpoi = idpoi;
	}
	public Date getTimestart() {
		return timestart;
	}
	public void setTimestart(Date timestart) {
		this.timestart = timestart;
	}
	/**
	 * Used when the row is read from the database, where the date is kept as text.
	 */
	public void setTimestart(String timestart) {
		this.timestart = dateFromText(timestart, this.timestart);
	}
	public Date getTimeend() {
		return timeend;
	}
	public void setTimeend(Date timeend) {
		this.timeend = timeend;
	}
	/**
	 * Used when the row is read from the database, where the date is kept as text.
	 */
	public void setTimeend(String timeend) {
		this.timeend = dateFromText(timeend, this.timeend);
	}

	/**
	 * Same rule as DataHandlerMarketing.isActiveMarketingItem: the offer must belong to this
	 * application, must not be suspended or removed, and a TIMED_CAMPAIGN shows only strictly
	 * between its start and end.
	 * 
	 * @return true if the offer is to be shown now
	 */
	public boolean hasActiveContentToShow() {
		boolean show = idmarketing > 0 && idapp == CityAppConfig.getApplicationID()
				&& status != MARKETING.CAMPAIGN_STATUS.SUSPENDED.ordinal()
				&& type != MARKETING.ACTION_TYPE.REMOVED.ordinal();
		if (show && status == MARKETING.CAMPAIGN_STATUS.TIMED_CAMPAIGN.ordinal()) {
			Date now = new Date();
			show = timestart != null && timeend != null && now.after(timestart) && now.before(timeend);
		}
		return show;
	}

	/**
	 * True only for a non-empty body that is not a URL. A body holding a link is served through
	 * getBodyURL instead.
	 */
	public boolean hasHTMLBody() {
		return html != null && html.trim().isEmpty() == false && hasBodyURL() == false;
	}

	public boolean hasBodyURL() {
		return getBodyURL() != null;
	}

	/**
	 * Returns the body only when it is a URL, taking the Android one of a platform JSON.
	 */
	public String getBodyURL() {
		if (html != null) {
			String url = getURLForAndroidPlatform(html);
			if (FileUtility.isThisURL(url)) {
				return url;
			}
		}
		return null;
	}

}
