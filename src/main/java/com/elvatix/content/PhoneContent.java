/*
 * Collects phone-book and SIM contacts that have a non-empty number into one list of
 * PhoneInformation records, and answers name lookups against that list. The constructor leaves the
 * list empty, so a caller must run initPhoneInfoList before either getDisplayName lookup returns a
 * name. Each run clears the list and refills it from the phone book first, then from the SIM,
 * marking records type "1" and "2". Both readers query the same three columns, so one set of index
 * constants serves them both.
 */
package com.elvatix.content;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.elvatix.bean.PhoneInformation;

import java.util.ArrayList;

public class PhoneContent {
	private Activity activity;
	private ArrayList<PhoneInformation> phoneInfoList;
	/**
	 * The three index constants are positions in PHONES_PROJECTION (name 0, number 1, contact id
	 * 2), so reordering the projection means changing them too.
	 */
	public static final int PHONES_CONTACT_ID_INDEX = 2;
	public static final int PHONES_DISPLAY_NAME_INDEX = 0;
	public static final int PHONES_NUMBER_INDEX = 1;
	// 查询电话号码必须的字段
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID };
	
	public PhoneContent(Activity activity){
		this.activity=activity;
		phoneInfoList=new ArrayList<PhoneInformation>();
	}
	
	/**
	 * 获取通许录和SIM卡联系人
	 */
	public void initPhoneInfoList(){
		if(phoneInfoList==null){
			phoneInfoList=new ArrayList<PhoneInformation>();
		}else{
			phoneInfoList.clear();
		}
		// Phone-book rows go in before SIM rows, so a lookup that matches both returns the
		// phone-book entry.
		getPhoneContacts();
		getSIMContacts();
	}
	
	public ArrayList<PhoneInformation> getPhoneInfoList(){
		return phoneInfoList;
	}
	
	/**
	 * 得到手机通讯录联系人信息
	 */
	private void getPhoneContacts() {
		ContentResolver resolver = activity.getContentResolver();

		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);
				// 得到联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
				// Rows with a null or empty number are skipped, and a contact with several numbers
				// yields one record per number, all sharing the same contact id.
				if (!TextUtils.isEmpty(phoneNumber)) {
					PhoneInformation information = new PhoneInformation();
					// String concatenation turns the id into text, e.g. 42 becomes "42", which is
					// the form getDisplayName(int) compares against.
					information.setContactID(contactid + "");
					information.setDisplayName(contactName);
					information.setNumber(phoneNumber);
					information.setType("1");
					phoneInfoList.add(information);
				}

			}
			phoneCursor.close();
		}
	}
	
	/**
	 * 得到SIM联系人信息
	 */
	private void getSIMContacts() {
			ContentResolver resolver = activity.getContentResolver();
			// 获取sims卡联系人
			Uri uri = Uri.parse("content://icc/adn");
			Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null,
					null, null);
			if (phoneCursor != null) {
				while (phoneCursor.moveToNext()) {

					// 得到手机号码
					String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
					// 得到联系人名称
					String contactName = phoneCursor
							.getString(PHONES_DISPLAY_NAME_INDEX);
					// 得到联系人ID
					Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
					if (!TextUtils.isEmpty(phoneNumber)) {
						PhoneInformation information = new PhoneInformation();
						information.setContactID(contactid + "");
						information.setDisplayName(contactName);
						information.setNumber(phoneNumber);
						// SIM rows reuse the phone-book projection and index constants, and only
						// their type marker differs.
						information.setType("2");
						phoneInfoList.add(information);
					}
				}
				phoneCursor.close();
			}
	}
	
	/**
	 * 获取电话联系人名称
	 * 
	 * @param contactid
	 *            联系人id
	 */
	public String getDisplayName(int contactid) {
		// The linear scan returns the name of the first record whose id text equals the
		// argument's. It returns "" when nothing matches, including before initPhoneInfoList has
		// run.
		for(PhoneInformation item:phoneInfoList){
			if(item.getContactID().equals(contactid+"")){
				return item.getDisplayName();
			}
		}
		return "";
	}
	
	/**
	 * 通过电话获取联系人名称
	 * @param number 电话号码
	 */
	public String getDisplayName(String number) {
		// The number must match a stored number exactly as text, so "+1 555" and "1555" do not
		// match. With no match, the number itself is returned, so the caller always has something
		// to show.
		for(PhoneInformation item:phoneInfoList){
			if(item.getNumber().equals(number)){
				number=item.getDisplayName();
				break;
			}
		}
		return number;
	}
	
}
