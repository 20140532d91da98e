/*
 * Holds one running task and travels between components as a Parcel. The private Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so the two must
 * change together. A new instance has state true, unlike the other holders, whose flags start
 * false.
 */
package com.elvatix.bean;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A running task. Every field but the icon is parceled, so the icon is null after unparceling.
 */
public class ProcessInformation implements Parcelable {
	private String		name;
	private String		packageName;
	private String		processName;
	private int			processID;
	private int			uid;
	private int			flags;
	private long		userCpuTime;
	private long		memory;
	private int			serviceCount;
	/**
	 * Starts true, unlike the false default of a plain boolean field.
	 */
	private boolean		state	= true;
	private Drawable	icon	= null;

	/**
	 * Builds an empty record that is then filled through the setters; CREATOR uses the Parcel
	 * constructor instead.
	 */
	public ProcessInformation() {
	}

	private ProcessInformation(Parcel in) {
		name = in.readString();
		packageName = in.readString();
		processName = in.readString();
		processID = in.readInt();
		uid = in.readInt();
		flags = in.readInt();
		userCpuTime = in.readLong();
		memory = in.readLong();
		serviceCount = in.readInt();
		// Any non-zero int reads as true, while writeToParcel writes only 1 or 0.
		state = in.readInt() != 0;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public void setProcessID(int processID) {
		this.processID = processID;
	}

	public int getUID() {
		return uid;
	}

	public void setUID(int uid) {
		this.uid = uid;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public long getUserCpuTime() {
		return userCpuTime;
	}

	public void setUserCpuTime(long userCpuTime) {
		this.userCpuTime = userCpuTime;
	}

	public long getMemory() {
		return memory;
	}

	public void setMemory(long memory) {
		this.memory = memory;
	}

	public int getServiceCount() {
		return serviceCount;
	}

	public void setServiceCount(int serviceCount) {
		this.serviceCount = serviceCount;
	}

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	@Override
	public int describeContents() {
		// Returns 0 because none of the parceled fields is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(packageName);
		dest.writeString(processName);
		dest.writeInt(processID);
		dest.writeInt(uid);
		// this.flags is needed because the parameter flags, the Parcel write flags, hides the
		// field of the same name; the bare name would write the parcel flags instead.
		dest.writeInt(this.flags);
		dest.writeLong(userCpuTime);
		dest.writeLong(memory);
		dest.writeInt(serviceCount);
		dest.writeInt(state ? 1 : 0);
	}

	/**
	 * createFromParcel hands off to the private constructor; newArray returns an array of the
	 * given size filled with nulls.
	 */
	public static final Parcelable.Creator<ProcessInformation>	CREATOR	= new Parcelable.Creator<ProcessInformation>() {
		@Override
		public ProcessInformation createFromParcel(Parcel in) {
			return new ProcessInformation(in);
		}

		@Override
		public ProcessInformation[] newArray(int size) {
			return new ProcessInformation[size];
		}
	};

}
