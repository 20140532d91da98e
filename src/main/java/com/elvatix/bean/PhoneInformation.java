/*
 * A holder for one contact in which every field, including the ID and the type, is a String stored
 * as given. type has a setter but no getter, so it cannot be read back through this class.
 */
package com.elvatix.bean;

/**
 * One contact: type "1" is the phone book and "2" the SIM card.
 */
public class PhoneInformation {
	private String	contactID;
	private String	displayName;
	private String	number;
	private String	type;

	public String getContactID() {
		return contactID;
	}

	public void setContactID(String contactID) {
		this.contactID = contactID;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setType(String type) {
		this.type = type;
	}
}
