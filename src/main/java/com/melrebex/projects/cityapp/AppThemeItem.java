package com.melrebex.projects.cityapp;

/**
 * One entry of the AppTheme key table: the key in the theme JSON, its default, the class of its
 * value and the AppTheme field that receives it.
 */
public class AppThemeItem {

	public String key;
	/**
	 * Used when the theme JSON has no value for the key. May be null.
	 */
	public Object defultValue;
	/**
	 * Value read from the last parsed theme JSON, null if it had none.
	 */
	public Object value = null;
	private Class<?> classValue;
	private String fieldName;

	public AppThemeItem(String key, Object defultValue, Class<?> classValue, String fieldName) {
		this.key = key;
		this.defultValue = defultValue;
		this.classValue = classValue;
		this.fieldName = fieldName;
	}

	public Class<?> getClassValue() {
		return classValue;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
