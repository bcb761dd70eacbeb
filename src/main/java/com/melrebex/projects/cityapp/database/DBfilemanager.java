/*
 * Holds one row describing a managed file: ids, a version, name, description and comment texts,
 * file name, URL, size, type codes, a status and an update time, each in a public field with a
 * plain getter and setter. The constructor gives every field a non-null default, takes the
 * application id from CityAppConfig, and calls the inherited init with this class as its last
 * step. Coded values such as status are kept as enum ordinals rather than enum objects.
 */
package com.melrebex.projects.cityapp.database;

import com.melrebex.projects.cityapp.CityAppConfig;
import com.melrebex.wds.database.DB;

/**
 * Database with all files.
 */
public class DBfilemanager extends DB {

  /**
   * Starts at 1 in the constructor, while idfm and the other ids start at 0.
   */
  public Integer pk;
  public Integer idfm;
  public Integer idapp;
  public Integer version;

  public String fmname;
  public String fmdescription;
  public String fmcomment;
  public String filename;
  public String url;

  public Integer filesize;
  public Integer type;
  public Integer typedata;
  public Integer status;

  public Double updated;
  public Integer reserved;

  /**
   * Every field is filled before super.init(DBfilemanager.class) runs as the final statement, so
   * no field is still null when that call is made.
   */
  public DBfilemanager() {
    pk = 1;
    idfm = 0;
    // The owning application comes from CityAppConfig, so each new row starts tied to the running
    // app.
    idapp = CityAppConfig.getApplicationID();
    version = 0;
    fmname = "";
    fmdescription ="";
    fmcomment ="";
    filename = "";
    url = "";
    filesize = 0;
    type = 0;
    typedata = 0;
    // Status is stored as the ordinal of FM_STATUS.STATUS_DEFAULT, so reordering that enum would
    // change what saved numbers mean.
    status = DataHandlerFilemanager.FM_STATUS.STATUS_DEFAULT.ordinal();
    // Update time is a Double that starts at 0 until a caller sets it.
    updated = 0.D;
    reserved = 0;
    super.init(DBfilemanager.class);
  }

  public Integer getPk() {
    return pk;
  }

  public void setPk(Integer pk) {
    this.pk = pk;
  }

  public Integer getIdfm() {
    return idfm;
  }

  public void setIdfm(Integer idfm) {
    this.idfm = idfm;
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

  public String getFmname() {
    return fmname;
  }

  public void setFmname(String fmname) {
    this.fmname = fmname;
  }

  public String getFmdescription() {
    return fmdescription;
  }

  public void setFmdescription(String fmdescription) {
    this.fmdescription = fmdescription;
  }

  public String getFmcomment() {
    return fmcomment;
  }

  public void setFmcomment(String fmcomment) {
    this.fmcomment = fmcomment;
  }

  public String getFilename() {
    return filename;
  }

  public void setFilename(String filename) {
    this.filename = filename;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public Integer getFilesize() {
    return filesize;
  }

  public void setFilesize(Integer filesize) {
    this.filesize = filesize;
  }

  public Integer getType() {
    return type;
  }

  public void setType(Integer type) {
    this.type = type;
  }

  public Integer getTypedata() {
    return typedata;
  }

  public void setTypedata(Integer typedata) {
    this.typedata = typedata;
  }

  public Integer getStatus() {
    return status;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

  public Double getUpdated() {
    return updated;
  }

  public void setUpdated(Double time) {
    this.updated = time;
  }

  public Integer getReserved() {
    return reserved;
  }

  public void setReserved(Integer reserved) {
    this.reserved = reserved;
  }

}
