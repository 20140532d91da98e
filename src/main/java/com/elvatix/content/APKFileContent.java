/*
 * Scans the top level of mounted external storage and every non-hidden subdirectory for files
 * ending in ".apk", and builds an APKFileInformation for each one. The results are split into
 * installed and not-installed lists, and both lists are then sorted with SortComparatorAPK. Each
 * archive goes through PackageManager twice: first its own manifest gives the name, icon, package
 * and version, then a lookup of the installed package with that name decides the install state.
 * Progress and item-added callbacks fire during the scan, and the isStop flag lets a caller end it
 * early. Later calls report counts and total bytes, toggle selection and delete checked files.
 */
package com.elvatix.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.elvatix.bean.APKFileInformation;
import com.elvatix.interfaces.CallItemChangeInterface;
import com.elvatix.interfaces.CallProgressInterface;
import com.elvatix.util.SortComparatorAPK;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

@SuppressLint("DefaultLocale")
public class APKFileContent {
	private ArrayList<APKFileInformation> inAPKFileList;		//已安装list
	private ArrayList<APKFileInformation> unAPKFileList;		//未安装list
	/**
	 * Checked before each directory entry during a scan. Setting it true makes initAPKFileConent
	 * return at its next top-level entry without sorting, and makes getAllFiles stop walking its
	 * current directory.
	 */
	private boolean isStop = false;
	private CallProgressInterface callProgress;
	private CallItemChangeInterface callItemChange;
	private Activity activity;
	
	public APKFileContent(Activity activity,CallProgressInterface callProgress,CallItemChangeInterface callItemChange){
		this.callProgress = callProgress;
		this.callItemChange = callItemChange;
		this.activity = activity;
		inAPKFileList = new ArrayList<APKFileInformation>();
		unAPKFileList = new ArrayList<APKFileInformation>();
	}
	
	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}
	
	/**
	 * Sums file sizes in bytes over both lists, so two archives of 1,000 and 2,500 bytes give
	 * 3,500; a null list adds nothing.
	 */
	public long getOccupied(){
		long occupied=0;
		if(inAPKFileList!=null){
			for (APKFileInformation apkFileInfo : inAPKFileList) {
				occupied += apkFileInfo.getSize();
			}
		}
		if(unAPKFileList!=null){
			for (APKFileInformation apkFileInfo : unAPKFileList) {
				occupied += apkFileInfo.getSize();
			}
		}
		return occupied;
	}
	
	public int getSize(){
		int size = 0;
		if(inAPKFileList!=null){
			size += inAPKFileList.size();
		}
		if(unAPKFileList!=null){
			size += unAPKFileList.size();
		}
		return size;
	}
	
	/** 返回已安装文件的个数 */
	public int getInstallSize(){
		return inAPKFileList == null ? 0 : inAPKFileList.size();
	}
	
	/** 返回未安装文件的个数 */
	public int getNotInstallSize(){
		return unAPKFileList == null ? 0 : unAPKFileList.size(); 
	}
	
	public ArrayList<APKFileInformation> getInstallList(){
		return inAPKFileList;
	}
	
	public ArrayList<APKFileInformation> getNotInstallList(){
		return unAPKFileList;
	}
	
	/**
	 * True only while external storage reports the mounted state; both the scan and each delete
	 * check this first.
	 */
	public boolean ExistSDCard() {  
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);  
	}  
	
	/**
	 * Marks every archive in both lists checked or unchecked; deleteAPKFile later removes only the
	 * checked ones.
	 */
	public void setSeleteAll(boolean isChecked){
		for (APKFileInformation apkFileInfo : inAPKFileList) {
			apkFileInfo.setCheckState(isChecked);
		}
		for (APKFileInformation apkFileInfo : unAPKFileList) {
			apkFileInfo.setCheckState(isChecked);
		}
	}
	
	private void sortAPK(){
		if(inAPKFileList!=null){
			Collections.sort(inAPKFileList, new SortComparatorAPK());
		}
		if(unAPKFileList!=null){
			Collections.sort(unAPKFileList, new SortComparatorAPK());
		}
	}
	
	/**
	 * Must run before the getters show results. It resets the stop flag, empties both lists in
	 * place and walks the storage root; progress at this level reports the entry name, the root's
	 * entry count and the current index.
	 */
	public void initAPKFileConent(){
		setStop(false);
		
		if(inAPKFileList==null)inAPKFileList = new ArrayList<APKFileInformation>();
		else inAPKFileList.clear();
		if(unAPKFileList==null)unAPKFileList = new ArrayList<APKFileInformation>();
		else unAPKFileList.clear();
		
		File file = null;
		// Without mounted storage, file stays null and the lists are left empty.
		if(ExistSDCard())file = Environment.getExternalStorageDirectory();
		if(file!=null){
			File[] files = file.listFiles();
			if(files!=null){
				for (int i = 0; i < files.length; i++) {
					if(isStop)return;
					file= files[i];
					
					//call back progress
					if(callProgress!=null)callProgress.method(file.getName(), files.length, i);
					
					// Directories whose names start with "." are skipped along with everything
					// beneath them. Every non-directory entry goes to addAPKInfo, which ignores
					// names not ending in ".apk".
					if(file.isDirectory()&&!isStop){
						if (file.getName().indexOf(".") == 0) {
							Log.i("tag", "filename:" + file.getName());
							continue;
						}
						
						getAllFiles(file);
					}else{
						addAPKInfo(file);
					}
				}
			}
			
			// Sorting runs only after the whole root has been walked; the early return on stop
			// leaves the lists in discovery order.
			sortAPK();
		}
	}
	
	/**
	 * Depth-first recursion over one directory. Progress reports each entry name with a total and
	 * index of 0, and hidden subdirectories are skipped as they are at the top level.
	 */
	private void getAllFiles(File file){
		if(file!=null){
			File[] files = file.listFiles();
			if(files!=null){
				for (File f : files) {
					if(isStop)break;
					
					//call back progress
					if(callProgress!=null)callProgress.method(f.getName(), 0, 0);
					
					if(f.isDirectory()&&!isStop){
						
						if (f.getName().indexOf(".") == 0) {
							continue;
						}
						
						getAllFiles(f);
					}else{
						addAPKInfo(f);
					}
				}
			}
		}
	}
	
	/**
	 * The suffix test here is case-sensitive, so "App.APK" is never read. Each accepted archive is
	 * routed by its install state and reported to callItemChange as an addition; once the scan is
	 * stopped, getAPKInfo returns null and nothing is added.
	 */
	private void addAPKInfo(File file){
		if(file.getName().toString().endsWith(".apk")){
			APKFileInformation apkFileInfo = getAPKInfo(file);
			if (apkFileInfo != null) {
				if(apkFileInfo.isInstallStates())inAPKFileList.add(apkFileInfo);
				else unAPKFileList.add(apkFileInfo);
				
				//call back item change
				if (callItemChange != null) {
					callItemChange.method(apkFileInfo, CallItemChangeInterface.ITEM_CHANGE_ADD);
				}
			}
		}
	}
	
	private APKFileInformation getAPKInfo(File file){
		APKFileInformation apkFileInfo = null;
		// The call order matters: getApkFileInfo must set the archive's own package name before
		// getInstallApkFileInfo looks up the installed package under that name.
		if (file.exists() && file.getName().toLowerCase().endsWith(".apk") && !isStop) {  
			apkFileInfo = new APKFileInformation();  	
			apkFileInfo.setPath(file.getAbsolutePath());
			apkFileInfo.setFileName(file.getName());
			apkFileInfo.setFilePath(file.getPath());
			apkFileInfo.setSize(file.length());
			
			Date date = new Date(file.lastModified());
			apkFileInfo.setDateTime(date);
			
			//getAPK Properties in package
			getApkFileInfo(activity, apkFileInfo);
			
			//getAPK Properties in phone
			getInstallApkFileInfo(apkFileInfo);
		}
		
		return apkFileInfo;
	}
	
	/**
	 * Returns null, after printing the stack trace, when no package of that name is installed.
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
	
	//getApkFileInfo in phone
	private void getInstallApkFileInfo(APKFileInformation apkFileInfo){
		// When the package is installed, the label and installed versionCode come from the
		// installed copy and override the archive's label. The installed icon is used only if the
		// archive gave none, and the package name only if none was read. Setting the install state
		// here is what routes the archive to the installed list.
		PackageManager packageManager = activity.getPackageManager();
		PackageInfo packageInfo = getAppPackinfo(apkFileInfo.getPackageName());
		if(packageInfo!=null){
			ApplicationInfo applicationInfo = packageInfo.applicationInfo;
			
			@SuppressWarnings("unused")
			String packName = applicationInfo.loadLabel(packageManager).toString();
			
			//APKName
			String appName = applicationInfo.loadLabel(packageManager).toString();
			apkFileInfo.setApkName(appName);
			
			//PackageName
			if(TextUtils.isEmpty(apkFileInfo.getPackageName())){
				String packageName = applicationInfo.packageName;
				apkFileInfo.setPackageName(packageName);
			}
			
			//InstallversionCode
			apkFileInfo.setInstallversionCode(packageInfo.versionCode);
			
			//get application icon
			if(apkFileInfo.getIcon() == null){
				Drawable icon = packageManager.getApplicationIcon(applicationInfo);
				apkFileInfo.setIcon(icon);
			}
			
			//already installed
			apkFileInfo.setInstallStates(true);
		}
	}
	
	//getApkFileInfo in package
	private void getApkFileInfo(Context ctx,APKFileInformation apkFileInfo) {
		// Reads the archive's manifest with flags 0; if getPackageArchiveInfo returns null, the
		// record keeps only its file data. An icon is loaded only if the manifest names one.
		// Without a label resource, the name falls back to the file name minus its extension, so
		// "backup.apk" becomes "backup". Any exception is printed and swallowed.
		String apkPath = apkFileInfo.getPath();
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);

			if (packageInfo != null) {
				if (packageInfo.applicationInfo != null) {
					ApplicationInfo info = packageInfo.applicationInfo;
					// Label and icon are loaded from the archive itself.
					info.sourceDir = apkPath;
					info.publicSourceDir = apkPath;
					if (info != null) {
						Drawable icon = null;
						String name = null;
						if (info.icon != 0) {
							icon = info.loadIcon(pm);
							apkFileInfo.setIcon(icon);
						}

						if (info.labelRes != 0) {
							name = info.loadLabel(pm).toString();
							apkFileInfo.setApkName(name);
						} else {
							String apkName = apkFileInfo.getFileName();
							apkFileInfo
									.setApkName(apkName.substring(0, apkName.lastIndexOf(".")));
						}

						// 获取apk包的版本信息
						String pkgName = info.packageName;
						apkFileInfo.setPackageName(pkgName);
						
						if (packageInfo != null) {
							apkFileInfo.setVersion(packageInfo.versionName);
							apkFileInfo.setVersionCode(packageInfo.versionCode);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteAPKFile(){
		long cleanSize = 0;
		APKFileInformation apkFileInfo;
		
		// Walks each list from its end, so removing an entry never shifts one still to be visited.
		// An entry leaves its list and is reported as deleted only if it is checked, storage is
		// mounted and the file delete succeeds; files that fail to delete stay listed.
		for (int i = inAPKFileList.size()-1; i >=0; i--) {
			apkFileInfo = inAPKFileList.get(i);
			if(ExistSDCard() && apkFileInfo!=null && apkFileInfo.isCheckState()){
				File file = new File(apkFileInfo.getPath());
				if(file.delete()){
					inAPKFileList.remove(apkFileInfo);
					if(callItemChange!=null)callItemChange.method(apkFileInfo, CallItemChangeInterface.ITEM_CHANGE_DELETE);
					cleanSize += apkFileInfo.getSize();
				}
			}
		}
		for (int i = unAPKFileList.size()-1; i >=0; i--) {
			apkFileInfo = unAPKFileList.get(i);
			if(ExistSDCard() && apkFileInfo!=null && apkFileInfo.isCheckState()){
				File file = new File(apkFileInfo.getPath());
				if(file.delete()){
					unAPKFileList.remove(apkFileInfo);
					if(callItemChange!=null)callItemChange.method(apkFileInfo, CallItemChangeInterface.ITEM_CHANGE_DELETE);
					cleanSize += apkFileInfo.getSize();
				}
			}
		}
		
		// The bytes freed by this call go to editCleanSize after the settings are initialised;
		// deleting archives of 1,000 and 2,500 bytes passes 3,500.
		SettingsContent settingsContent = new SettingsContent(activity);
		settingsContent.initSettingsContent();
		settingsContent.editCleanSize(cleanSize);
	} 
}
