/*
 * Holds one SMS row or one thread summary and travels between components as a Parcel. All ten
 * fields are parceled, eight strings, then count, then state, and CREATOR reads them back through
 * the setters in that same order, so a new field must go in at the same position on both sides.
 */
package com.elvatix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message of the SMS store, or one conversation (thread) with its message count. Type "1"
 * is received and "2" sent; date is epoch milliseconds as text.
 */
public class SMSInformation implements Parcelable {
	private String	id;
	private String	threadID;
	private String	name;
	/**
	 * Kept as text; Long.parseLong on it fails with an exception on null or non-numeric text.
	 */
	private String	date;
	private String	phoneNumber;
	private String	smsbody;
	/**
	 * A String, so compare it with "1".equals(type) rather than ==; it is null until set.
	 */
	private String	type;
	private String	displayName;
	/**
	 * For a thread this is its message count; for a single message it stays 0 unless set.
	 */
	private int	count;
	private boolean	state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getThreadID() {
		return threadID;
	}

	public void setThreadID(String threadID) {
		this.threadID = threadID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getSmsbody() {
		return smsbody;
	}

	public void setSmsbody(String smsbody) {
		this.smsbody = smsbody;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	@Override
	public int describeContents() {
		// Returns 0 because none of the parceled fields is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(threadID);
		dest.writeString(name);
		dest.writeString(date);
		dest.writeString(phoneNumber);
		dest.writeString(smsbody);
		dest.writeString(type);
		dest.writeString(displayName);
		dest.writeInt(count);
		// The boolean travels as 1 or 0, and createFromParcel treats only 1 as true.
		dest.writeInt(state ? 1 : 0);
	}

	public static final Parcelable.Creator<SMSInformation> CREATOR = new Parcelable.Creator<SMSInformation>() {
		@Override
		public SMSInformation createFromParcel(Parcel source) {
			SMSInformation info = new SMSInformation();
			info.setId(source.readString());
			info.setThreadID(source.readString());
			info.setName(source.readString());
			info.setDate(source.readString());
			info.setPhoneNumber(source.readString());
			info.setSmsbody(source.readString());
			info.setType(source.readString());
			info.setDisplayName(source.readString());
			info.setCount(source.readInt());
			info.setState(source.readInt() == 1);
			return info;
		}

		@Override
		public SMSInformation[] newArray(int size) {
			return new SMSInformation[size];
		}
	};
}
