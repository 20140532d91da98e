/*
 * Lists installed non-system applications with their label, icon, package name, version, size and
 * install date, sorted by SortComparatorApp. A caller can select entries and launch the system
 * uninstall screen for each. initApplicationContent drives the scan: it clears the list, walks
 * PackageManager's installed applications, reports progress and an item-added callback for each
 * kept entry, then sorts. The isStop flag ends the walk early, and the entries gathered so far are
 * still sorted.
 */
package com.elvatix.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.format.Formatter;

import com.elvatix.bean.ApplicationInformation;
import com.elvatix.interfaces.CallItemChangeInterface;
import com.elvatix.interfaces.CallProgressInterface;
import com.elvatix.util.SortComparatorApp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class ApplicationContent {
	private ArrayList<ApplicationInformation> applicationList;
	/**
	 * Read once per application in getAppList; setting it true breaks the loop before the next
	 * application.
	 */
	private boolean isStop = false;
	private CallProgressInterface callProgress;
	private CallItemChangeInterface callItemChange;
	private Activity activity;
	
	public ApplicationContent(Activity activity,CallProgressInterface callProgress,CallItemChangeInterface callItemChange){
		this.callProgress = callProgress;
		this.callItemChange = callItemChange;
		this.activity = activity;
		applicationList = new ArrayList<ApplicationInformation>();
	}
	
	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}
	
	/**
	 * Total of getSize over the list; getAppList sets each size from the byte length of the
	 * application's public source file.
	 */
	public long getOccupied(){
		long occupied=0;
		ApplicationInformation applicationInfo;
		for (int i = 0; i < applicationList.size(); i++) {
			applicationInfo = applicationList.get(i);
			occupied+=applicationInfo.getSize();
		}
		return occupied;
	}
	
	public int getSize(){
		return applicationList==null?0:applicationList.size();
	}
	
	public ArrayList<ApplicationInformation> getApplicationList(){
		return applicationList;
	}
	
	//call back progress
	private void callProgress(String name,int totalIndex,int currentIndex){
		if(callProgress!=null){
			callProgress.method(name, totalIndex, currentIndex);
		}
	}
		
	//get Application Size
	private long getApplicationSize(String dir){
		// An empty path, which is left in place when the package info lookup fails, gives 0
		// instead of reading a file.
		return dir.equals("") ? 0 : new File(dir).length(); 
	}
	
	//get Date
	private Date getDateTime(String dir){
		// An empty path gives the current time; otherwise the source file's last-modified time is
		// used as the install date.
		return dir.equals("") ? new Date() : new Date(new File(dir).lastModified()); 
	}
	
	/**
	 * Returns null, after printing the stack trace, when the package name is not found.
	 */
	private PackageInfo getAppPackinfo(String packName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = activity.getPackageManager().getPackageInfo(packName,
					PackageManager.GET_ACTIVITIES | PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo;
	}
	
	/**
	 * Clears the existing list in place, so callers that already hold the reference from
	 * getApplicationList see the new contents.
	 */
	public void initApplicationContent(){
		setStop(false);
		if(applicationList==null)applicationList = new ArrayList<ApplicationInformation>();
		else applicationList.clear();
		
		getAppList();
		sortApplication();
	}
	
	public void sortApplication(){
		Collections.sort(applicationList, new SortComparatorApp());
	}
	
	//get Application list
	private void getAppList(){
		PackageManager packageManager = activity.getPackageManager(); 
		// GET_UNINSTALLED_PACKAGES also asks for packages whose data was kept after an uninstall.
		@SuppressWarnings("deprecation")
		List<ApplicationInfo> applications = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES); 
		String packageName;
		String filterProcess = "com.elvatix.glaryutilities";
		for (int i = 0; i < applications.size(); i++) {
			if(isStop){
				break;
			}
			ApplicationInfo applicationInfo = applications.get(i);
			String publicSourceDir = "";
			String SourceDir = "";
			
			packageName = applicationInfo.packageName;
			// Tests whether this package name occurs inside filterProcess. The named package
			// itself and any name that is a substring of it are skipped before any progress
			// callback.
			if(filterProcess.indexOf(packageName)>=0){
				continue;
			}
			
			ApplicationInformation application = new ApplicationInformation();
			
			//Application name
			application.setName(applicationInfo.loadLabel(packageManager).toString());
			
			//Application icon
			Drawable drawable = packageManager.getApplicationIcon(applicationInfo);
			application.setIcon(drawable);
			
			//Application packageName
			application.setPackageName(packageName);
			
			//get Package Information
			PackageInfo packageInfo = getAppPackinfo(packageName);
			if(packageInfo!=null){
				//Application version
				String version = packageInfo.versionName;
				application.setVersion(version);
				
				SourceDir = packageInfo.applicationInfo.sourceDir;
				publicSourceDir = packageInfo.applicationInfo.publicSourceDir;
			}
			
			//Application size
			application.setSize(getApplicationSize(publicSourceDir));
			// Turns the byte count into readable size text in units such as kilobytes or
			// megabytes.
			String sSize = Formatter.formatFileSize(activity, application.getSize());
			application.setsSize(sSize);
			
			//Application InstallDate
			application.setDateTime(getDateTime(SourceDir));
			// The date is stored both as a Date and as year-month-day text for display.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
			Date date = application.getDateTime();
			String sDateTime = sdf.format(date);
			application.setsDateTime(sDateTime);
			
			//unselect,default all unselect
			application.setCheckState(false);
			
			//Filter system Application
			int flags = applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM; 
			
			// Progress counts system applications too and uses the full list size as the total, so
			// the index reaches the last entry even though system applications are dropped.
			callProgress(application.getName(), applications.size(), i);
			// Only entries without FLAG_SYSTEM are reported to callItemChange and then added;
			// system applications are built but discarded.
			if (flags == 0){
				if(callItemChange!=null)callItemChange.method(application, CallItemChangeInterface.ITEM_CHANGE_ADD);
				applicationList.add(application);	
			}
		}
	}
	
	//Select All
	public void setSeleteAll(boolean isChecked){
		// Sets the check state on every entry; uninstallApplication acts only on checked ones.
		for (ApplicationInformation applicationInfo : applicationList) {
			applicationInfo.setCheckState(isChecked);
		}
	}
	
	public void remove(ApplicationInformation applicationInfo){
		// Drops one entry for use after an uninstall, because the uninstall methods never change
		// the list themselves.
		applicationList.remove(applicationInfo);
	}

	//Uninstall application
	public void uninstallApplication(){
		ApplicationInformation applicationInfo;
		// Walks from last to first and starts a separate ACTION_DELETE activity on a "package:"
		// URI for each checked entry. The list and check marks are left unchanged, so the caller
		// must remove entries itself.
		for (int i = applicationList.size()-1; i >= 0; i--) {
			applicationInfo = applicationList.get(i);
			if (applicationInfo.isCheckState()) {
				String packageName = applicationInfo.getPackageName();
				Uri packageURI = Uri.parse("package:"+ packageName); 
			    Intent deleteIntent = new Intent(Intent.ACTION_DELETE, packageURI);
			    activity.startActivity(deleteIntent);
			}
		}
	}
	
	//Uninstall application
	public void uninstallApplication(ApplicationInformation applicationInfo){
		// Sends the same uninstall request for a single application; a null argument does nothing.
		if (applicationInfo != null) {
			String packageName = applicationInfo.getPackageName();
			Uri packageURI = Uri.parse("package:"+ packageName); 
		    Intent deleteIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		    activity.startActivity(deleteIntent);
		}
	}
}
