/*
 * Maps the declared fields of a target class onto outside data: database cursor rows, JSON objects
 * and single name/value pairs, the first of these applied through the object's public setters by
 * reflection. init records the target class and its non-static fields. The isThisField checks
 * classify a field by substring tests on the text of its type, and the setters use that result to
 * pick a wrapper type, convert the value, build the accessor name with getPrefixFor and invoke it
 * on this object. A second group reads and rewrites keys in a JSON text that subclasses store
 * through getJson and setJson, parsing it afresh on each access. The rest are lenient converters
 * for colors, integers, dates and strings that fall back to defaults instead of throwing, and init
 * must run before any name can be matched.
 */
package com.melrebex.wds.database;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;

import com.melrebex.wds.FileUtility;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DB{
	   private static final String TAG = "DB";
	    /**
	     * The class whose declared fields are matched against column and key names, and whose
	     * public methods setValueFor searches; stays null until init runs.
	     */
	    protected Class<?> classTable = null;
	    /**
	     * Starts as an empty array, not null, so GetFields and GetFieldNames can run before init;
	     * it is refilled by each init call in getDeclaredFields order.
	     */
	    protected Field[] fieldlist = new Field[0];
	    /**
	     * Every GetFieldNames call rebuilds this from scratch and returns the same list object, so
	     * a list a caller got earlier is not refreshed by later calls.
	     */
	    protected ArrayList<String> fieldNames = new ArrayList<>();

	    /**
	     * Leaves classTable null, so a subclass must call init before the field checks or
	     * setValueFor can match any name; GetFieldNames returns an empty list until then.
	     */
	    public DB() {} 
	    
	    public DB(Class<?> className){
	    	init(className, false);
	    }
	    
	    public DB(Class<?> className, boolean skipPrivate){
	    	init(className, skipPrivate);
	    }
	    
	    public void init(Class<?> className){
	    	init(className, false);
	    }
	    
	    /**
	     * getDeclaredFields gives only the fields declared by className itself, not inherited
	     * ones, so a base class's fields are never listed. Static fields are always dropped, and
	     * private ones are dropped too when skipPrivate is true. classTable is assigned before the
	     * scan, so if the scan throws, classTable holds the new class while fieldlist keeps its
	     * previous contents.
	     */
	    public void init(Class<?> className, boolean skipPrivate){ 
	        try {
	            classTable = className;
	            Field[]fl = classTable.getDeclaredFields();
	            ArrayList<Field> fs = new ArrayList<Field>();
	            for (Field field : fl) {
                    if (!Modifier.isStatic(field.getModifiers())){
                        if(!(skipPrivate && Modifier.isPrivate(field.getModifiers()))){
                        	fs.add(field);
                        }
                    }
                }
	            fieldlist = fs.toArray( new Field[fs.size()]);
	        } catch (Exception e) {
	            Log.v("setClass exception", e.getMessage());
	        } 
	    }

	    @Override
	    public String toString() {
	        return "DB [class=" + classTable + "]";
	    }

	    /**
	     * getDeclaredField does an exact, case-sensitive lookup and throws when the name is
	     * absent, which the empty catch turns into false; the equalsIgnoreCase test is then true
	     * for any field that was found. The lookup covers every declared field, including static
	     * and private ones that init left out of fieldlist, so a name can pass here without being
	     * listed by GetFieldNames.
	     */
	    public boolean isThisFieldExists(String fieldname) {
	        boolean retc = false;
	        try  {
	            if( classTable!=null) {
	                Field fld = classTable.getDeclaredField(fieldname);
	                retc = fieldname.equalsIgnoreCase(fld.getName());
	            }
	        } catch (Exception e) {
	        }
	        return retc;
	    }

	    /**
	     * Classifies by the text of the field type: a class type prints as, for example, "class
	     * java.lang.String", and the test is a plain substring search, so any type whose name
	     * contains "String" or "string" counts.
	     */
	    public boolean isThisFieldString(String fieldname) {
	        boolean retc = false;
	        try{
	            if(classTable==null){
	                Log.e(TAG, "classTable==null class name is not set !");
	                return false;
	            }
	            Field fld = classTable.getDeclaredField(fieldname);
	            String type = fld.getType().toString();
	            retc = ((type.indexOf("String")>=0)||(type.indexOf("string")>=0));
	        } catch (Exception e) {
	            Log.v(TAG, e.getMessage());
	        }
	        return retc;
	    }
	    
	    /**
	     * A primitive type prints as its bare keyword, so a field declared int gives "int" and
	     * matches at position 0, while an Integer field gives "class java.lang.Integer" and
	     * matches the second test. Both setters check int first, so this decides whether a value
	     * is bound as Integer.
	     */
	    public boolean isThisFieldInt(String fieldname){
	        boolean retc = false;
	        try {
	            Field fld = classTable.getDeclaredField(fieldname);
	            String type = fld.getType().toString();
	            retc = (type.indexOf("int") == 0) || (type.indexOf("Integer") >= 0);
	        }catch (Exception ex) {
	            Log.v(TAG, "isThisFieldInt=" + ex.getMessage());
	        }
	        return retc;
	    }

	    /**
	     * Same scheme as isThisFieldInt: "long" must start the type text, which is how a primitive
	     * long prints, while "Long" may appear anywhere, as in "class java.lang.Long".
	     */
	    public boolean isThisFieldLong(String fieldname){
	        boolean retc = false;
	        try {
	            Field fld = classTable.getDeclaredField(fieldname);
	            String type = fld.getType().toString();
	            retc = (type.indexOf("long") == 0) || (type.indexOf("Long") >= 0);
	        } catch (Exception e) {
	            Log.v(TAG, e.getMessage());
	        }
	        return retc;
	    }
	    
	    /**
	     * float and Float fields also count, so the reflective setters look for a method taking
	     * Double for them, not Float.
	     */
	    public boolean isThisFieldDouble(String fieldname){
	        boolean retc = false;
	        try {
	            Field fld = classTable.getDeclaredField(fieldname);
	            String type = fld.getType().toString();
	            retc = (type.indexOf("double") == 0) || (type.indexOf("Double") >= 0) || (type.indexOf("float") == 0) || (type.indexOf("Float") >= 0);
	        } catch (Exception e) {
	            Log.v("isThisFieldDouble exception", e.getMessage());
	        }
	        return retc;
	    }

	    /**
	     * "bool" and "Bool" already cover the two longer spellings, so the result comes down to
	     * whether the type text contains either of them.
	     */
	    public boolean isThisFieldBoolean(String fieldname){
	        boolean retc = false;
	        try {
	            Field fld = classTable.getDeclaredField(fieldname);
	            String type = fld.getType().toString();
	            retc = (type.indexOf("boolean") >= 0) || (type.indexOf("Boolean") >= 0) || (type.indexOf("bool") >= 0)  || (type.indexOf("Bool") >= 0) ;
	        } catch (Exception e) {
	            Log.v("isThisFieldDouble exception", e.getMessage());
	        }
	        return retc;
	    }
	    
	    /**
	     * java.util.Date prints as "class java.util.Date" and matches, as does any other type
	     * whose name contains Date, date, Time or time. setValuesFrom(Cursor) never asks this
	     * check, so date fields read from a cursor take the String setter path.
	     */
	    public boolean isThisFieldDatetime(String fieldname){
	        boolean retc = false;
	        try {
	            Field fld = classTable.getDeclaredField(fieldname);
	            String type = fld.getType().toString();
	            retc = (type.indexOf("Date") >= 0) || (type.indexOf("date") >= 0) || (type.indexOf("Time") >= 0) || (type.indexOf("time") >= 0) ;
	        } catch (Exception e) {
	            Log.v("isThisFieldDatetime exception", e.getMessage());
	        }
	        return retc;
	    }

	    /**
	     * Names come from fieldlist, so they follow init's filtering and order; with no class set
	     * or no fields, the result is an empty list.
	     */
	    public ArrayList<String> GetFieldNames() {
	        fieldNames = new ArrayList<>();
	        if( classTable!=null && fieldlist.length>0 ){
	            for( int i=0; i< fieldlist.length; i++) {
	                Field fld = fieldlist[i];
	                fieldNames.add(fld.getName());
	            }
	        }
	        return fieldNames;
	    }

	    /**
	     * Returns the internal array itself, so a caller that changes its elements changes what
	     * this object sees.
	     */
	    public Field[] GetFields(){
	        return fieldlist;
	    }

	    /**
	     * Builds the bean-style accessor name for a field. "name" gives "getName" or "setName";
	     * "isActive", whose third character is an uppercase letter, keeps "isActive" as the getter
	     * and gives "setActive" as the setter; "island" has a lowercase third character and so
	     * gives "getIsland" or "setIsland". An empty name makes substring throw, which is logged,
	     * and the name comes back unchanged; null also comes back as null.
	     */
	    private String getPrefixFor(String cname, boolean get){
	        String mname = cname;
	        if(cname!=null){
	            try {
	                // The plain get/set form applies when the name is shorter than three
	                // characters, lacks the "is" prefix, or has "is" followed by something other
	                // than A to Z.
	                if((cname.length()<3)||(!cname.startsWith("is"))||(cname.startsWith("is")&&(cname.charAt(2)<'A'||cname.charAt(2)>'Z'))){
	                    mname = (get ? "get" : "set") + cname.substring(0,1).toUpperCase();
	                    if(cname.length()>1){
	                        mname = mname + cname.substring(1);
	                    }
	                }else{
	                    if(get){
	                        mname = cname;  // getters keep the "is" name
	                    }else{
	                        // Drops the "is" prefix for the setter, so "isActive" becomes "set" +
	                        // 'A' + "ctive".
	                        char kar = cname.charAt(2);
	                        mname = "set";
	                        if(kar>='A' && kar<='Z'){
	                            mname = mname + kar;
	                        }else{
	                            mname = mname + Character.toUpperCase(kar);
	                        }
	                        if(cname.length()>3){ mname = mname + cname.substring(3); }
	                    }
	                }
	            }catch (Exception ex) {
	                Log.w(TAG, "getPrefixFor() cname=" + cname + " Exception: " + ex.getMessage() );
	            }
	        }
	        return mname;
	    }

	    @SuppressLint("DefaultLocale")
		public boolean setValuesFrom(Cursor cursor){
	        boolean retc = false;
	        String mname = "";
	        try{
	        	Class<?> me = this.getClass();
	            for(int i = 0; i < cursor.getColumnCount(); i ++) {
	                String cname = cursor.getColumnName(i);
	                // Empty column names are skipped before any reflection is tried.
	                if(cname.length()>0){
	                    if(isThisFieldExists(cname)) {
	                        mname = getPrefixFor(cname, false);
	                        // The tests run in the order int, long, double, boolean, and anything
	                        // else goes to a String setter, so a type matching several checks
	                        // takes the first one.
	                        if (isThisFieldInt(cname)){
	                            Class<?>[] parameters = { Integer.class };
	                            try {
	                                Integer value = cursor.getInt(i);
	                                Method idMethod = me.getMethod(mname, parameters);
	                                idMethod.invoke(this, value);
	                            } catch (Exception ex) { }
	                        } else if (isThisFieldLong(cname)){
	                            Class<?>[] parameters = { Long.class };
	                            try {
	                                Long value = cursor.getLong(i);
	                                Method idMethod = me.getMethod(mname, parameters);
	                                idMethod.invoke(this, value);
	                            } catch (Exception ex) { }
	                        }else if (isThisFieldDouble(cname)){
	                            Class<?>[] parameters = { Double.class };
	                            try {
	                                Double valueDouble = cursor.getDouble(i);
	                                Method idMethod = me.getMethod(mname, parameters);
	                                idMethod.invoke(this, valueDouble);
	                            } catch (Exception ex) { }
	                        } else if (isThisFieldBoolean(cname)){
	                            Class<?>[] parameters = { Boolean.class };
	                            try {
	                                // Booleans are read as integers, so any non-zero column value
	                                // gives true and 0 gives false.
	                                Boolean valueBoolean = cursor.getInt(i)!=0 ;
	                                Method idMethod = me.getMethod(mname, parameters);
	                                idMethod.invoke(this, valueBoolean);
	                            } catch (Exception ex) {}
	                        }else {
	                            Class<?>[] parameters = { String.class };
	                            try {
	                                String value = cursor.getString(i);
	                                // A null from getString reaches the setter as an empty string
	                                // instead of null.
	                                if (value == null){
	                                	value = "";
	                                }
	                                Method idMethod = me.getMethod(mname, parameters);
	                                idMethod.invoke(this, value);
	                            } catch (Exception ex) { }
	                        }
	                    }
	                }
	            }
	        }catch (Exception ex) {
	            Log.w(TAG, ex.getMessage() + ", setValuesFrom method=" + mname + "()");
	        }
	        return retc;
	    }

	    @SuppressLint("DefaultLocale")
		public boolean setValueFor( String cname, Object cvalue ){
	        boolean retc = false;
	        String mname = "[empty]";
	        try{
	            Class<?> me = classTable;
	            // Null, empty and unknown names all fall through to the warning below without
	            // calling anything.
	            if( (cname!=null) && (!cname.isEmpty()) &&  isThisFieldExists(cname) ){
	                mname = getPrefixFor(cname, false);
	                if (isThisFieldInt(cname)){
	                    Class<?>[] parameters = { Integer.class };
	                    Integer value = 0;
	                    try {
	                        if (cvalue==null){
	                            value = 0;
	                        }else{
	                            // Value types not listed here, such as Long or Double, leave value
	                            // at 0, and the setter is still called with 0.
	                            if(cvalue instanceof Integer){
	                                value = (Integer)cvalue;
	                            }else if( cvalue instanceof Boolean){
	                                value =(Boolean)cvalue? 1:0;
	                            }else if( cvalue instanceof String){
	                                String svalue;
	                                svalue = (String)cvalue;
	                                // Integer.decode accepts a sign and hex or octal prefixes, so
	                                // "0x1F" gives 31 and "010" gives 8; text it cannot decode
	                                // throws, which is logged with value 0, and the setter is not
	                                // called.
	                                value = Integer.decode(svalue);
	                            }
	                        }
	                        Method idMethod = me.getMethod(mname, parameters);
	                        idMethod.invoke(this, value);
	                    } catch (Exception ex) {
	                        Log.w(TAG,"setValueFor Integer method="+mname+"() Value: " + value + " Exception: "+ex.getMessage());
	                    }
	                }else if (isThisFieldLong(cname)){
	                    Class<?>[] parameters = { Long.class };
	                    Long value = 0L;
	                    try {
	                        if (cvalue==null){
	                            value = 0L;
	                        }else{
	                            // A Double, Float or other unlisted type leaves value at 0L, which
	                            // is still passed on; strings go through Long.decode with the same
	                            // prefix rules as Integer.decode.
	                            if(cvalue instanceof Long){
	                                value = (Long)cvalue;
	                            }else if( cvalue instanceof Integer){
	                                value = Long.valueOf((Integer)cvalue);
	                            }else if( cvalue instanceof Boolean){
	                                value =(Boolean)cvalue? 1L:0L;
	                            }else if( cvalue instanceof String){
	                                value = Long.decode((String)cvalue);;
	                            }
	                        }
	                        Method idMethod = me.getMethod(mname, parameters);
	                        idMethod.invoke(this, value);
	                    } catch (Exception ex) { }
	                }else if (isThisFieldDouble(cname)){
	                    Class<?>[] parameters = { Double.class };
	                    Double value = 0.0;
	                    try {
	                        if (cvalue==null){
	                            value = 0.0;
	                        }else{
	                            // An Integer is turned into text with "%d" and parsed back, so 5
	                            // becomes "5" and then 5.0; a Long or Float input leaves value at
	                            // 0.0.
	                            if(cvalue instanceof Double){
	                                value = (Double)cvalue;
	                            }else if( cvalue instanceof String){
	                                value = Double.valueOf((String)cvalue);
	                            }else if( cvalue instanceof Integer){
	                            	value =  Double.valueOf(String.format("%d", (Integer)cvalue));
	                            }
	                        }
	                        Method idMethod = me.getMethod(mname, parameters);
	                        idMethod.invoke(this, value);
	                    } catch (Exception ex) { }
	                }else if (isThisFieldBoolean(cname)){
	                    Class<?>[] parameters = { Boolean.class };
	                    Boolean value = false;
	                    try {
	                        if (cvalue==null){
	                            value = false;
	                        }else{
	                            if(cvalue instanceof Boolean){
	                                value = (Boolean)cvalue;
	                            }else if( cvalue instanceof Integer){
	                                value =(Integer)cvalue!=0;
	                            }else if( cvalue instanceof String){
	                                String svalue;
	                                svalue = ((String) cvalue);
	                                // Only "0", "false" and "no", in any case, give false; every
	                                // other string, including "" and "off", gives true.
	                                value = !svalue.equalsIgnoreCase("0") && !svalue.equalsIgnoreCase("false") && !svalue.equalsIgnoreCase("no");
	                            }
	                        }
	                        // When no public setter takes a Boolean, findMethodFor searches by
	                        // name instead, so a setter taking primitive boolean can still be
	                        // found, and invoke unboxes the value for it.
	                        Method idMethod = null;
	                        try{
	                        	idMethod = me.getMethod(mname, parameters);
	                        }catch (NoSuchMethodException ex){
	                        	idMethod  = findMethodFor(mname, false);
	                        }
	                        if (idMethod!=null){
	                        	idMethod.invoke(this, value);
	                        	retc = true;
	                        }else{
	                        	Log.w(TAG,"setValueFor method error. Boolean method="+mname+"() Value: " + value);
	                        }
	                    } catch (Exception ex) {
	                        Log.w(TAG,String.format("setValueFor Boolean method="+mname+"() Value: " + value+ " Exception: "+ex.getMessage()));
	                    }
	                }else if (isThisFieldDatetime(cname)){
	                    Class<?>[] parameters = { Date.class };
	                    Date value = new Date();
	                    try {
	                        if (cvalue==null){
	                            value = new Date();
	                        }else{
	                        	if(cvalue instanceof Date){
	                        		value = (Date)cvalue;
		                        }else if( cvalue instanceof Integer){
	                                value = new Date( (Integer)cvalue );
	                            }else if( cvalue instanceof Long){
	                                value = new Date( (Long)cvalue );
	                            }else if( cvalue instanceof String){
	                                // Only text containing the "/Date(" marker is converted; any
	                                // other string leaves value at the current time.
	                                // convertMySqlDate can return null, and that null is then
	                                // passed to the setter.
	                                String c = (String)cvalue;
	                                if (c.contains("/Date(")){
	                                    value = convertMySqlDate(c);
	                                }
	                            }
	                        }
	                        Method idMethod = null;
	                        try{
	                        	idMethod = me.getMethod(mname, parameters);
	                        }catch (NoSuchMethodException ex){
	                        	idMethod  = findMethodFor(mname, false);
	                        }
	                        if (idMethod!=null){
	                        	idMethod.invoke(this, value);
	                        	retc = true;
	                        }else{
	                        	Log.w(TAG,"setValueFor method error. Boolean method="+mname+"() Value: " + value);
	                        }
	                    } catch (Exception ex) { 
	                    	 Log.w(TAG,String.format("setValueFor Boolean method="+mname+"() Value: " + value+ " Exception: "+ex.getMessage()));
	                    }
	                }else {
	                    Class<?>[] parameters = { String.class };
	                    String value = "";
	                    try {
	                        if (cvalue == null){
	                            value = "";
	                        }else{
	                        	if(cvalue instanceof String){
		                        	value = (String)cvalue;
	                            }else if(cvalue instanceof Color){
	                            	int color = ((Color) cvalue).toArgb();
                                    value = String.format("#%02X%02X%02X%02X", Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
	                            }else{
	                            	// Every other object, for example an Integer or a Date, is
	                            	// stored as its toString text.
	                            	value = cvalue.toString();
	                            }
	                        }
	                        Method idMethod = me.getMethod(mname, parameters);
	                        idMethod.invoke(this, value);
	                    } catch (Exception ex) {
	                        Log.w(TAG,"setValueFor String method="+mname+"() Value: " + value+ " Exception: "+ex.getMessage());
	                    }
	                }
	            }else{
	                Log.w(TAG, "setValueFor method=" + mname + "() Invalid call. Check params.");
	            }
	        } catch (Exception ex) {
	            Log.w(TAG,"setValueFor method="+mname+"() cname="+cname+"() cvalue="+cvalue+" Exception: "+ex.getMessage());
	        }
	        return retc;
	    }

	    /**
	     * Fallback search over classTable's public methods, inherited ones included. It returns
	     * the first method whose name contains membername and either equals it or starts with the
	     * get/is or set prefix. getMethods has no fixed order, so when several overloads match,
	     * which one comes back is not predictable. Parameter types are not checked, so invoking
	     * the result can still fail. Returns null, after a warning, when nothing matches or
	     * membername is null.
	     */
	    private Method findMethodFor(String membername, boolean getter){
			Method foundMethod = null;
			try{
				if(membername!=null){
					for (Method method : classTable.getMethods()) {
						if(method.getName().contains(membername)){
							if(getter){
								if(method.getName().contentEquals(membername) || method.getName().startsWith("get") || method.getName().startsWith("is")){
									foundMethod = method;
									break;
								}
							}else{
								if(method.getName().contentEquals(membername) || method.getName().startsWith("set") ){
									foundMethod = method;
									break;
								}
							}
						}
					}
				}
				if(foundMethod==null){
					Log.w(TAG, "findMethodFor method not found=" + membername  );
				}
			} catch (Exception ex) {
	            Log.w(TAG,"findMethodFor method for="+membername+" Exception: "+ex.getMessage());
	        }
			return foundMethod;
		}

	    @SuppressLint("DefaultLocale")
		public Object getValueFor(String cname){
	        Object retc = null;
	        String mname = "";
	        try{
	        	Class<?> me = this.getClass();
	            if( cname.length()>0) {
	                if(isThisFieldExists(cname)) {
	                    mname = getPrefixFor(cname, true);
	                    Method idMethod = me.getMethod(mname);
	                    retc = idMethod.invoke(this);
	                }
	            }
	        }catch (IllegalAccessException ex) {
	            Log.w(TAG, "IllegalAccessException " + ex.getMessage() + ", getValueFor method=" + mname + "()");
	        } catch (IllegalArgumentException ex) {
	            Log.w(TAG, "IllegalArgumentException " + ex.getMessage() + ", getValueFor method=" + mname + "()");
	        }catch (InvocationTargetException ex) {
	            Log.w(TAG, "InvocationTargetException " + ex.getMessage() + ", getValueFor method=" + mname + "()");
	        }catch (Exception ex) {
	            Log.w(TAG, ex.getMessage() + ", getValueFor method=" + mname + "()");
	        }
	        return retc;
	    }

	    @SuppressLint("DefaultLocale")
		public boolean setValuesFrom(JSONObject jsonObject){
	        boolean retc = false;
	        try{
	            Iterator<?> iter = jsonObject.keys();
	            while(iter.hasNext()){
	                String key = (String)iter.next();
	                String value = jsonObject.isNull(key) ? null : jsonObject.getString(key);
	                if( (key!=null)  && isThisFieldExists(key)  ){
	                    if (value!=null){
	                    	setValueFor(key,value);
	                    }
	                }
	            }
	        }catch (Exception ex) {
	            Log.w(TAG, "setValuesFrom(JSONObject) exception=" + ex.getMessage());
	        }
	        return retc;
	    }

	    /**
	     * Returns the decimal text of the int, so -7 gives "-7".
	     */
	    public String readSafeIntValue(int field) {
	        String retc = "0";
	        try {
	            retc = Integer.toString(field);
	        } catch (Exception e) {
	        }
	        return retc;
	    }

	    /**
	     * Null, empty or non-numeric text gives 0, and so does text with surrounding spaces, since
	     * parseInt does not trim: " 5" gives 0.
	     */
	    public int getSafeIntValue(String field) {
	        int retc = 0;
	        if (field!=null){
	            try {
	                retc = Integer.parseInt(field);
	            } catch (Exception e) {
	            }
	        }
	        return retc;
	    }

	    /**
	     * Null gives "", and any other text comes back with leading and trailing whitespace
	     * removed.
	     */
	    public String readSafeValue(String field) {
	        String retc = "";
	        if(field!=null){
	            try {
	                retc = field.trim();
	                if (retc instanceof CharSequence) {
	                    retc = retc.toString();
	                }
	            } catch (Exception e) {
	            }
	        }
	        return retc;
	    }

	    /**
	     * Trace: "/Date(123456789+0200)/" loses its first six characters and its last two, leaving
	     * "123456789+0200". That is cut at the "+", giving the Date for 123456789 ms; the offset
	     * is discarded, not applied. The "-" cut applies only after the first character, so
	     * "/Date(-1000)/" keeps "-1000" as a negative time. Text shorter than ten characters or
	     * without the marker gives null, and so do unparsable digits, after a logged warning.
	     */
	    public Date convertMySqlDate(String dvalue){
	        Date retc = null;
	        try{
	            if (dvalue != null && (dvalue.length() >= 10) ){
	                if (dvalue.indexOf("/Date(") >= 0){
	                    String sdata = dvalue.substring(6);
	                    String edata = sdata.substring(0, sdata.length() - 2);
	                    String dateString = edata;
	                    if (edata.indexOf("+") > 0) {
	                        dateString = edata.substring(0, edata.indexOf("+"));
	                    } else if (edata.indexOf("-") > 0) {
	                        dateString = edata.substring(0, edata.indexOf("-"));
	                    }
	                    Long dateValue = 0L;
	                    if (dateString.length() >= 1) {
	                        dateValue = Long.valueOf(dateString);
	                    }
	                    retc = new Date(dateValue);
	                }
	            }
	        }catch (Exception ex){
	            Log.w(TAG,"convertMySqlDate: "+ex.getMessage());
	        }
	        return retc;
	    }
	    
	    /**
	     * A date column read back from the database: DataHandler stores dates as local-time text
	     * yyyy-MM-dd HH:mm:ss. Empty or unreadable text keeps oldValue.
	     */
	    protected Date dateFromText(String text, Date oldValue){
	        if (text != null && text.trim().isEmpty() == false) {
	            try {
	                // parse reads from the start and ignores any text after the pattern, and the
	                // formatter's default lenient mode rolls out-of-range fields over instead of
	                // failing.
	                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(text.trim());
	            } catch (ParseException ex) {
	                Log.w(TAG, "dateFromText: invalid date=" + text);
	            }
	        }
	        return oldValue;
	    }

	    /**
	     * Takes the text from the first "{" up to, but not including, the first "}" and closes it
	     * again, so only a flat object survives. In x{"a":"b"}y the parsed text is {"a":"b"},
	     * while a nested object is cut at the inner "}" and fails to parse, giving null. Input of
	     * six characters or fewer, or with fewer than five characters between the braces, also
	     * gives null.
	     */
	    protected JSONObject getJSONFrom(String jsontext){
	    	JSONObject retc = null;
	    	String json;
	    	if(jsontext!=null){
	    		try{
	    			if(jsontext.length()>6){
	    				String s = jsontext.trim();
	    				int startindex = s.indexOf("{");
	    				int endindex = s.indexOf("}");
	    				if(startindex>=0&&(endindex>(startindex+5))){
	    					json = s.substring(startindex, endindex) + "}";
		    				retc = new JSONObject(json);
	    				}
	    			}
	    		}catch (JSONException e) {
	    			System.out.println("DB"+ "getJSONFrom exception=" + e.getMessage());
	    		}
	    	}
	    	return retc;
	    }
	    
	    /**
	     * Picks this platform's address out of text that is either a JSON map of platform names or
	     * plain text starting with http. In the JSON form, the "android" key's string is returned.
	     * In the text form, the first token before any space, "<br" or "<!--" is returned if it is
	     * longer than eight characters and FileUtility.isThisURL accepts it. In every other case,
	     * including a failed lookup, the input comes back unchanged and untrimmed.
	     */
	    protected String getURLForAndroidPlatform(String url){
	    	String retc = url;
	    	if(url!=null){
	    		try{
	    			if(url.length()>6){
	    				String s = url.trim();
	    				if(s.contains("{")&&s.contains("\"android\":") ){	
	    					JSONObject obj = getJSONFrom(s);  	
	    					if((obj!=null)&&obj.has("android")){
	    						retc =  obj.getString("android");
	    					}
	    			    }else if( s.contains("http") && s.startsWith("http") ){
	    			    	String t = s.replace("<br", "\n").replace("<!--", "\n").replace(" ", "\n") + "\n"; // add 1 line
	    			    	String[] lines = t.split("\n");
	    			    	if(lines!=null&&lines.length>=1){
	    			    		String fline = lines[0].trim();						// use only the 1. line
	    			    		if((fline.length()>8)&&fline.startsWith("http")&&(FileUtility.isThisURL(fline))){
	    			    			retc = fline;
	    			    		}
	    			    	}
	    				}
	    			}
	    		}catch (JSONException e) {
	    			System.out.println("DB"+ "getURLForAndroidPlatform exception=" + e.getMessage());
	    		}
	    	}
	    	return retc;
	    }
	    
	    // json virtual methods

	    public String getJson(){
	    	return null;
	    }

	    /**
	     * Receives the whole rewritten JSON text from setJSONValueObject; does nothing here.
	     */
	    public void setJson(String json){
	    }

		public boolean hasJsonData(){		//for virtual call
	    	return hasJSON();
	    }

	    /**
	     * The length test runs before trimming, and the text counts only if, once trimmed, it
	     * starts with "{" and ends with "}"; a short object such as {"a":1} passes, while {} and
	     * arrays do not.
	     */
	    public boolean hasJSON(){
	    	boolean retc = false;
	    	String json = getJson();
	    	if (json != null && json.length() > 6) {
	    		json = json.trim();
	    		if(json.startsWith("{") && json.endsWith("}")){
	    			retc = true;
	    		}
	    	}
	    	return retc;
	    }

	    /**
	     * Parses getJson afresh on every call, so changes made to the returned object are lost
	     * unless they are written back through setJson; malformed text gives null.
	     */
	    protected JSONObject getJSONAsJSONObject(){
	    	JSONObject retc = null;
	    	try{
		    	if(hasJSON()){
		    		retc = new JSONObject(getJson());
		    	}
	    	} catch (JSONException e){
	    		System.out.println(TAG+ "getJSONAsJSONObject exception=" + e.getMessage());
	    	}
	    	return retc;
	    }

	    /**
	     * org.json's get never returns Java null, so the stored value replaces the default
	     * whenever the key is present.
	     */
	    protected Object getJSONValueObject(String key, Object defaultValue){
	    	try{
	    		JSONObject json = getJSONAsJSONObject();
	    		if(json!=null&&key!=null){
	    			if(json.has(key)&&(json.get(key)!=null)){
	    				defaultValue = json.get(key);
	    			}
	    		}
	    	}catch (JSONException ex){
	    		System.out.println(TAG+ "getJSONValueObject exception: " + ex.getMessage());
	    	}
	    	return defaultValue;
	    }

	    /**
	     * Only String, Integer and Boolean values are converted, through optString, so true gives
	     * "true" and 7 gives "7"; Long and Double numbers, arrays and nested objects keep the
	     * default.
	     */
	    protected String getJSONValueString(String key, String defaultValue){
	    	try{
	    		JSONObject json = getJSONAsJSONObject();
	    		if(json!=null&&key!=null){
	    			if(json.has(key)){
	    				Object value = json.get(key);
	    				if(value!=null&&(value instanceof String || value instanceof Integer||value instanceof Boolean)){
		    				defaultValue = json.optString(key, defaultValue); 
		    			}
	    			}
	    		}
	    	}catch (JSONException ex){
	    		System.out.println(TAG+ "getJSONValueString exception: " + ex.getMessage());
	    	}
	    	return defaultValue;
	    }

	    protected Integer getJSONValueInteger(String key, Integer defaultValue){
	    	try{
	    		JSONObject json = getJSONAsJSONObject();
	    		if(json!=null&&key!=null){
	    			if(json.has(key)){
	    				Object value = json.get(key);
	    				// A String value is parsed with parseInt, and non-numeric text gives the
	    				// default. Other numbers, such as Long or Double, go through optInt.
	    				if(value!=null&&(value instanceof String || value instanceof Integer)){
	    					if(value instanceof String){	
	    						return Integer.parseInt((String)value);
	    					} else{
	    						return (Integer)value;
	    					}
	    				}
	    				// For other numeric values, optInt truncates, so 2.9 gives 2; a
	    				// non-numeric value gives the default.
	    				return json.optInt(key, defaultValue);
	    			}
	    		}
	    	}catch (JSONException | NumberFormatException ex){
	    		System.out.println(TAG+ "getJSONValueInteger exception: " + ex.getMessage());
	    	}
	    	return defaultValue;
	    }

	    /**
	     * Strings are matched by substring after lowercasing: empty text, or text containing "0",
	     * "false" or "no", gives false, so "none" and "10" are false while "yes" and "1" are true.
	     * Integer values are true when non-zero, and any other type keeps the default.
	     */
	    protected Boolean getJSONValueBoolean(String key, Boolean defaultValue){
	    	try{
	    		JSONObject json = getJSONAsJSONObject();
	    		if(json!=null&&key!=null){
	    			if(json.has(key)){
	    				Object value = json.get(key);
	    				if(value!=null&&(value instanceof String || value instanceof Integer||value instanceof Boolean)){
	    					if(value instanceof String){
	    						String data = ((String)value).toLowerCase();	
	    						defaultValue = !(data.isEmpty()||data.contains("0")||data.contains("false")||data.contains("no"));
	    					}else{
	    						if(value instanceof Boolean){
		    						defaultValue = (Boolean)value;
	    						}else{
		    						int i = (Integer)value;
		    						defaultValue = (i != 0);
	    						}
	    					}
		    			}
	    			}
	    		}
	    	}catch (JSONException ex){
	    		System.out.println(TAG+ "getJSONBoolean exception: " + ex.getMessage());
	    	}
	    	return defaultValue;
	    }

	    /**
	     * Rewrites one key in the stored JSON and writes the whole text back through setJson. When
	     * there is no valid stored JSON, a new object holding just this key replaces the stored
	     * text; a null key with valid stored JSON changes nothing.
	     */
	    protected void setJSONValueObject(String key, Object value){
				JSONObject json = getJSONAsJSONObject();
				if(key != null && json!=null){
					replaceJSONValue(json, key, value);
					setJson(json.toString());
				}else{
					if(json==null){
						try{	
							json = new JSONObject();
							json.put(key, value);
							setJson(json.toString());
						}catch (JSONException ex){
							System.out.println(TAG+ "setJSONValueObject exception: " + ex.getMessage());
						}
					}
				}
	    }

	    protected void setJSONValueBoolean(String key, Boolean value){
				setJSONValueObject(key,value);
	    }

	    protected void setJSONValueString(String key, String value){
			setJSONValueObject(key,value);
	    }

	    /**
	     * Edits the given object in place and does not write it back; in org.json, a null value
	     * passed to put removes the key instead of storing it.
	     */
	    protected void replaceJSONValue(JSONObject json,String key,Object value){
	    	if(json!=null&&key!=null){
	    		try{
	    			if(json.has(key)){
	    				json.remove(key);
	    			}
					json.put(key, value);
	    		}catch (JSONException ex){
		    		System.out.println(TAG+ "replaceJSONValue exception: " + ex.getMessage());
		    	}
	    	}
	    }

	    /**
	     * Accepts "#" forms of four to nine characters through Color.parseColor, and "rgb(r,g,b)"
	     * or "rgba(r,g,b,a)" with each part an integer from 0 to 255. For example,
	     * "rgba(16,32,48,255)" has "rgb", the brackets, spaces and the "a" stripped, leaving
	     * "16,32,48,255", which gives alpha 255 and the three channels; this is the form
	     * stringFromColor writes. Null input, a part outside 0 to 255, a fractional alpha such as
	     * 0.5, or text that parseColor rejects all return defaultColor.
	     */
	    public Integer colorIntFromString(String data, Integer defaultColor){
	        try {
	            String s = data.trim();
	            int r, g, b, a=255;
	            if (((s.length() >= 4) && s.startsWith("#")) && (s.length() < 10)  ) {
	                defaultColor = Color.parseColor(s);
	            } else if (((s.length()>9) && s.startsWith("rgb")) && s.contains("(") && s.endsWith(")")) {
	                s = s.replaceAll("rgb","");
	                s = s.replaceAll("\\(","");
	                s = s.replaceAll("\\)","");
	                s = s.replaceAll(" ","");
	                // Removing every "a" takes out the one in "rgba"; the digits and commas left
	                // are unaffected.
	                s = s.replaceAll("a","");
	                String[] split = s.split(",");
	                if(split.length==3||split.length==4){
	                    r = intColorFromString(split[0]);
	                    g = intColorFromString(split[1]);
	                    b = intColorFromString(split[2]);
	                    if(split.length==4){
	                        a = intColorFromString(split[3]);
	                    }
	                    // intColorFromString returns -1 for a bad part, so a single bad part
	                    // leaves defaultColor untouched.
	                    if((a>=0)&&(r>=0)&&(g>=0)&&(b>=0)){
	                        defaultColor = Color.argb(a, r, g, b);
	                    }
	                }
	            }
	        }catch (Exception ex){
	            Log.e(TAG, "colorIntFromString exception: " + ex.getMessage());
	        }
	        return defaultColor;
	    }
	   
	    /**
	     * Returns an Integer as it is and parses a non-empty String; null, empty text, text that
	     * parseInt rejects and every other type, such as Long, give defaultValue.
	     */
	    public Integer intFromString(Object item, int defaultValue){
	        try{
	            if ((item!=null)&&((item instanceof String)||(item instanceof Integer))){
	                if(item instanceof String){
	                    String data = (String)item;
	                    if(!data.isEmpty()){
	                        return Integer.parseInt(data);
	                    }
	                }else{
	                    return (Integer)item;
	                }
	            }
	        } catch (NumberFormatException e) {
	            System.out.println(TAG+ "intFromString exception: " + e.getMessage());
	        }
	        return defaultValue;
	    }

	    /**
	     * Returns the channel value from 0 to 255, or -1 for null, empty, non-numeric or
	     * out-of-range text, so callers can test for a negative result.
	     */
	    public int intColorFromString(String item){
	        try{
	            if (item!=null && !item.isEmpty() ){
	                int value = Integer.parseInt(item);
	                if(!(value<0||value>255)){
	                    return value;
	                }
	            }
	        } catch (NumberFormatException e) {
	            System.out.println(TAG+ "intColorFromString exception: " + e.getMessage());
	        }
	        return -1;
	    }

	    /**
	     * Alpha is listed last, so 0xFF102030 gives "rgba(16,32,48,255)". Strings are returned as
	     * given.
	     */
	    public String stringFromColor(Object color){
	        String scolor = "";
	        if(color!=null){
	            try{
	                // intValue cuts a Long to its low 32 bits, which hold the packed ARGB value.
	                if ((color instanceof Integer||color instanceof Long)){
	                    int c = ((Number)color).intValue();
	                    scolor = String.format("rgba(%d,%d,%d,%d)", Color.red(c), Color.green(c), Color.blue(c), Color.alpha(c));
	                } else if ((color instanceof String)){
	                    scolor =(String)color;
	                }
	            } catch (Exception e) {
	                System.out.println(TAG+ "stringFromColor exception: " + e.getMessage());
	            }
	        }
	        return scolor;
	    }

	    /**
	     * Each listed character becomes one space, so the length is unchanged: "a-b:c" becomes "a
	     * b c". Null and empty text come back as given.
	     */
	    protected String replaceAllSpecialCharsFrom(String target){
	        // characters blanked out: , ; : " ' = + - _ [ ] { }
	        if ((target != null) && (!target.isEmpty())){
	            char[] olds = {'\'', ',', ';', ':', '"', '=', '+', '-', '_', '[', ']', '{', '}'};
	            for (char old : olds){
	    			target = target.replace(old, ' '); // replace with a space
	    		}
	        }
	        return target;
	    }

	}
