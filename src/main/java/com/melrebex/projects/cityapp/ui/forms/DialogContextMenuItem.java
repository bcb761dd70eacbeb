/*
 * Holds one row of a DialogContextMenu list: a title string resource and an icon resource (0 means
 * none), the id reported to listeners on a tap, and whether the row can be tapped.
 */
package com.melrebex.projects.cityapp.ui.forms;

public class DialogContextMenuItem {
	public String title = null;
	public int ridTitleString = 0;
	public int ridIcon = 0;
	public int idButton = 0;
	/**
	 * Disabled rows cannot be tapped and show a half-transparent icon.
	 */
	public boolean isEnabled = true;

	public DialogContextMenuItem() {
		
	}
	
	/**
	 * Leaves title null and the row enabled; the adapter displays ridTitleString, not title.
	 */
	public DialogContextMenuItem(int ridTitleString, int ridIcon, int idButton) {
		this.ridTitleString = ridTitleString;
		this.ridIcon = ridIcon;
		this.idButton = idButton;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getRidTitleString() {
		return ridTitleString;
	}

	public void setRidTitleString(int ridTitleString) {
		this.ridTitleString = ridTitleString;
	}

	public int getRidIcon() {
		return ridIcon;
	}

	public void setRidIcon(int ridIcon) {
		this.ridIcon = ridIcon;
	}

	public int getIdButton() {
		return idButton;
	}

	public void setIdButton(int idButton) {
		this.idButton = idButton;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}
}
