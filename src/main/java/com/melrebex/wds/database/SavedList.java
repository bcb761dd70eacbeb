/*
 * An ArrayList that saves its contents to a private file in the app's internal storage using Java
 * object serialization. load clears the list and refills it from the file named by listname. save
 * replaces that file with the elements written as an Object[]. Both need a non-null context and do
 * nothing without one. The inner ObjectSerializer separately turns one Serializable into a string
 * of letters and back.
 */
package com.melrebex.wds.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.melrebex.wds.FileUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class SavedList extends ArrayList<Object> implements Serializable {
     /**
	 * Simple class to make a saved list of objects
	 */
	private static final transient String TAG       = "SavedList";
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so neither the context nor the file name is written when the list object itself
	 * is serialized; save writes only toArray().
	 */
	private transient Context   context             = null;
	private transient String    listname            = "wdslist";
	
	public SavedList(Context context, String listfname) { 
			  this.context    =   context;
			  this.listname   =   listfname; 
	}

   /**
	 * load data from a file
	 */
	  public void load(){
       try{
		   if (this.context != null){
		        // The list is emptied before the file check, so a missing file or a failed read
		        // leaves it empty rather than holding the old items.
		        clear();
			    File fileList = FileUtility.getFileInInternalFolder(this.context, this.listname);
                if(fileList != null && fileList.exists() ){
					FileInputStream fis         =   context.openFileInput(this.listname);
					try {
						ObjectInputStream  in       =   new ObjectInputStream( fis );
						ArrayList<?extends Object> listItem = null;
						Object data = in.readObject();
						// save writes an Object[], which takes this branch. A file holding an
						// ArrayList is read by the cast below, and any other type throws
						// ClassCastException, which the outer catch logs.
						if (data instanceof Object[]) {
							listItem = new ArrayList<Object>(Arrays.asList((Object[]) data));
						} else {
							listItem = ( ArrayList<?extends Object> )data;
						}
				        in.close();
				        if(listItem != null && (listItem instanceof ArrayList)){
							addAll(listItem);
						}
					} finally {
						fis.close();
					}
				}
		   }
       }catch(Exception ex ){
	         Log.e(TAG, "load exception="+ex.getMessage());
    	     ex.printStackTrace();
       }
     }
	 
	/**
	 * save data to a file
	 */
	@SuppressLint("WorldReadableFiles")
	public void save(){
		try{
			if (this.context != null) {
				// The old file is deleted first. If writing then fails, for example on an element
				// that is not Serializable, the earlier contents are lost and the next load yields
				// an empty list.
				FileUtility.deleteFileFromInternalFolder(this.context, this.listname);
				FileOutputStream fos        =   this.context.openFileOutput(this.listname, Context.MODE_PRIVATE);
				try {
			        ObjectOutputStream out      =   new ObjectOutputStream(fos);
					out.writeObject(toArray());
			 		out.close();
				} finally {
					fos.close();
				}
			}
		}catch(Exception ex){
				Log.w(TAG, "save() exception="+ex.getMessage()+" Probably OK.");
		}
	}

	public Context getContext(){
		return context;
	}

	public void setContext(Context ctx){
		this.context    =   ctx;
	}

	public String getListname(){
		return listname;
	}

	public void setListname(String listName){
		this.listname   =   listName;
	}

    /**
     * An inner, non-static class, so it is created from a SavedList instance, as list.new
     * ObjectSerializer(); it uses none of the list's state.
     */
    public class ObjectSerializer { 
	   /**
	    * Returns "" both for null and for any failure, and deserialize maps "" back to null.
	    */
	   public String serialize(Serializable obj) { 
	      if (obj == null) {
			  return "";
		  }
	      try { 
	         ByteArrayOutputStream serialObj = new ByteArrayOutputStream(); 
	         ObjectOutputStream objStream = new ObjectOutputStream(serialObj); 
	         objStream.writeObject(obj); 
	         objStream.close(); 
	         return encodeBytes(serialObj.toByteArray()); 
	      } catch (NotSerializableException e) { 
	    	  Log.e(TAG, "serialize() NotSerializableException: " + e.getMessage(), e);
	      } catch (Exception e) { 
	    	  Log.e(TAG, "Serialization error: " + e.getMessage(), e); 
	      } 
	      return ""; 
	   }
	   
	   public Object deserialize(String str) { 
	      if (str == null || str.length() == 0) {
			  return null; 
		  }
	      Object o = null; 
	      try { 
	         ByteArrayInputStream serialObj = new ByteArrayInputStream(decodeBytes(str)); 
	         ObjectInputStream objStream = new ObjectInputStream(serialObj);
	         o = objStream.readObject(); 
	      } catch (Exception e) { 
	    	  Log.e(TAG, "Deserialization error: " + e.getMessage(), e); 
	      } 
	      return o; 
	   }
	   
	   /**
	    * Each byte becomes two letters from 'a' to 'p', high nibble first. 0x3C gives "dm", and -1
	    * (0xFF) gives "pp" because & 0xF drops the sign bits.
	    */
	   public String encodeBytes(byte[] bytes) { 
	      StringBuffer strBuf = new StringBuffer(); 
	      for (int i = 0; i < bytes.length; i++) { 
	         strBuf.append((char) (((bytes[i] >> 4) & 0xF) + ((int) 'a'))); 
	         strBuf.append((char) (((bytes[i]) & 0xF) + ((int) 'a'))); 
	      } 
	      return strBuf.toString(); 
	   }
	   
	   public byte[] decodeBytes(String str) { 
	      byte[] bytes = new byte[str.length() / 2]; 
	      for (int i = 0; i < str.length(); i+=2) { 
	         char c = str.charAt(i); 
	         // The first letter is shifted into the top four bits and the second is added. For
	         // "pp", 15<<4 is 240, which casts to byte -16, and adding 15 gives -1, the byte
	         // encodeBytes started from. The string must have even length.
	         bytes[i/2] = (byte) ((c - 'a') << 4); 
	         c = str.charAt(i+1); 
	         bytes[i/2] += (c - 'a'); 
	      } 
	      return bytes; 
	   } 
	} 
}
