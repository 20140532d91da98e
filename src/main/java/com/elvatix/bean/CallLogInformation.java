/*
 * Holds one call-log row and can cross component boundaries as a Parcel. writeToParcel and CREATOR
 * must write and read the same fields in the same order, so a new field has to be added at the
 * same position in both.
 */
package com.elvatix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One call of the call log, or one number with its call count. Date is epoch milliseconds as
 * text.
 */
public class CallLogInformation implements Parcelable {
	private String	number;
	private String	name;
	private String	type;
	private String	date;
	private int	count;
	private boolean	state;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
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
		dest.writeString(number);
		dest.writeString(name);
		dest.writeString(type);
		dest.writeString(date);
		dest.writeInt(count);
		// The boolean travels as an int, 1 for true and 0 for false.
		dest.writeInt(state ? 1 : 0);
	}

	/**
	 * Rebuilds a record through the setters in write order; state comes back true only when the
	 * int read is exactly 1.
	 */
	public static final Parcelable.Creator<CallLogInformation> CREATOR = new Parcelable.Creator<CallLogInformation>() {
		@Override
		public CallLogInformation createFromParcel(Parcel source) {
			CallLogInformation info = new CallLogInformation();
			info.setNumber(source.readString());
			info.setName(source.readString());
			info.setType(source.readString());
			info.setDate(source.readString());
			info.setCount(source.readInt());
			info.setState(source.readInt() == 1);
			return info;
		}

		@Override
		public CallLogInformation[] newArray(int size) {
			return new CallLogInformation[size];
		}
	};
}
