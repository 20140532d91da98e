/*
 * Gathers the device's running app processes into lists, kills the ones chosen, and keeps kill
 * totals plus a short-lived "already clean" flag in preferences. Unless a clean happened within
 * the last ten seconds, initProcessContent runs getProcess, getTasks, getService and filterTasks
 * in that order, and each step reads the list the one before built. getProcess fills processList,
 * getTasks merges it into taskList, and the later steps and the kill methods act on taskList.
 * Killed entries collect in killTaskList for the totals, and callItemChange hears of items added
 * during the scan and of most removals.
 */
package com.elvatix.content;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.elvatix.bean.ProcessInformation;
import com.elvatix.interfaces.CallItemChangeInterface;
import com.elvatix.interfaces.CallProgressInterface;
import com.elvatix.util.SortComparatorTasks;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProcessContent {
	
	/**
	 * Name of the private preferences file that holds tasksState and lastDate for
	 * getLastCleanState and setLastCleanState.
	 */
	private static final String PROCESS_NAME = "ProcessLastState";
	/**
	 * One entry per running process that passed the fixed filter and matched an installed app,
	 * sorted by SortComparatorTasks.
	 */
	private ArrayList<ProcessInformation> processList;
	/**
	 * Entries merged from processList by getTasks; this is the list that is filtered, counted and
	 * killed from.
	 */
	private ArrayList<ProcessInformation> taskList;
	/**
	 * Entries killed through the no-argument or single-item killProcesses; nothing in this class
	 * clears it, so the totals grow over the object's life.
	 */
	private ArrayList<ProcessInformation> killTaskList;
	private CallItemChangeInterface callItemChange;
	private CallProgressInterface callProgress;
	private Activity activity;
	/**
	 * getProcess polls this once per process; when it is true the scan ends early and leaves
	 * processList partly filled and unsorted.
	 */
	private boolean isStop;
	
	public ProcessContent(Activity activity, CallItemChangeInterface callItemChange, CallProgressInterface callProgress){
		this.callItemChange = callItemChange;
		this.callProgress = callProgress;
		this.activity = activity;
		this.processList = new ArrayList<ProcessInformation>();
		this.taskList = new ArrayList<ProcessInformation>();
		this.killTaskList = new ArrayList<ProcessInformation>();
	}

	/**
	 * Leaves callProgress null, so getProcess skips its progress calls.
	 */
	public ProcessContent(Activity activity, CallItemChangeInterface callItemChange){
		this.callItemChange = callItemChange;
		this.callProgress = null;
		this.activity = activity;
		this.processList = new ArrayList<ProcessInformation>();
		this.taskList = new ArrayList<ProcessInformation>();
		this.killTaskList = new ArrayList<ProcessInformation>();
	}

	/**
	 * Returns taskList, not processList, so callers get the same instance that the kill methods
	 * change.
	 */
	public ArrayList<ProcessInformation> getProcessList() {
		return taskList;
	}
	
	public ArrayList<ProcessInformation> getKillTaskList() {
		return killTaskList;
	}
	
	/**
	 * Sum of the memory of everything killed so far, in bytes as set by getProcess.
	 */
	public long getKillMemory(){
		long size = 0;
		for(int i = 0; i < killTaskList.size(); i++){
			ProcessInformation processInfo = killTaskList.get(i);
			size += processInfo.getMemory();
		}
		
		return size;
	}
	
	public int getKillCount(){
		return killTaskList.size();
	}
	
	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}
	
	/**
	 * True only when the last save stored tasksState true and lastDate is at most 10000 ms old.
	 * For example, a clean saved 4 s ago returns true, so initProcessContent skips rescanning,
	 * while one saved 11 s ago returns false. A missing preference reads as false.
	 */
	private boolean getLastCleanState()
	{
		SharedPreferences settings = activity.getSharedPreferences(PROCESS_NAME, Context.MODE_PRIVATE);
		boolean isClean = settings.getBoolean("tasksState", false);
		if(isClean){
			long lastDate = settings.getLong("lastDate", 0);
			long currentDate = System.currentTimeMillis();
			if((currentDate - lastDate) > 10000){
				isClean = false;
			}
		}
		
		return isClean;
	}
	
	/**
	 * Marks the device clean only when taskList is empty after a kill, and stamps the time so the
	 * mark expires after ten seconds. commit writes synchronously, so the state is saved before
	 * this method returns.
	 */
	private void setLastCleanState()
	{
		SharedPreferences settings = activity.getSharedPreferences(PROCESS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    if(taskList != null && taskList.size() == 0){
	    	editor.putBoolean("tasksState", true);
	    }else{
	    	editor.putBoolean("tasksState", false);
	    }
	    editor.putLong("lastDate", System.currentTimeMillis());
	    editor.commit();
	}

	/**
	 * Sums memory in bytes over the entries still listed, giving 0 for an empty or null list.
	 */
	public long getOccupied(){
		long size = 0;
		if(taskList != null && taskList.size() > 0){
			for(int i = 0; i < taskList.size(); i++){
				ProcessInformation processInfo = taskList.get(i);
	            size += processInfo.getMemory();
			}
		}
		return size;
	}
	
	public int getSize(){
		return (taskList != null) ? taskList.size() : 0;
	}

	/**
	 * Accepts an entry only when it has a non-empty label, and getProcess sets the label only when
	 * an installed app matches the package.
	 */
	public boolean isGoodProcess(ProcessInformation processInfo){
		boolean flag = false;
		if(processInfo != null){
			String sName = processInfo.getName();
			if(!TextUtils.isEmpty(sName)){
			    flag = true;
			}
		}
		
		return flag;
	}

	/**
	 * Scans the running app processes one by one, neither merged nor filtered by the ignore list.
	 */
	public ArrayList<ProcessInformation> getRunningProcessList(){
		getProcess();
		return processList;
	}

	/**
	 * Rescans only when getLastCleanState is false; otherwise the earlier lists stay as they are.
	 */
	public void initProcessContent(){
		
		if(!getLastCleanState()){
			getProcess();
		    getTasks();
		    getService();
		    filterTasks();
		}
	}
	
	/**
	 * Adopts the given list itself as taskList and reloads each icon; when a package is no longer
	 * installed, its entry keeps its previous icon and the error is only printed.
	 */
	public void initProcessContent(ArrayList<ProcessInformation> taskList){
		this.taskList = taskList;
		for(ProcessInformation processInfo : taskList){
			try {
				PackageManager pm = activity.getPackageManager();
				Drawable drawable = pm.getApplicationIcon(processInfo.getPackageName());
				processInfo.setIcon(drawable);
			}catch (PackageManager.NameNotFoundException e){ 
				e.printStackTrace(); 
			} 
		}
	}
	
	private void filterTasks(){
		if(taskList != null && taskList.size() > 0){
			// The check below is a substring search over this joined text, not an exact match per
			// entry, so a package name found anywhere inside it is removed. This is also how
			// ignore entries stored as name*package*flags still match by their package part.
			String filterProcess = "com.elvatix.glaryutilities|system|android.process.acore|android.process.media|com.android.phone|com.android.mms|com.android.systemui|com.google.process.gapps|com.android.settings|com.android.launcher|com.android.bluetooth|com.gau.go.touchhelperex|com.cootek.smartinputv5";
			SettingsContent settingsContent = new SettingsContent(activity);
			settingsContent.initTasksLgnoreList();
			ArrayList<String> tasksLgnoreList = settingsContent.getTasksLgnoreList();
			if(tasksLgnoreList != null){
				for(String ignoreEntry : tasksLgnoreList){
					filterProcess += "|" + ignoreEntry;
				}
			}
			
			ProcessInformation tasksInfo;
			// Walks backwards so that removing an entry does not shift the entries still to be
			// checked.
			for(int i = taskList.size() - 1; i >= 0; i--){
				tasksInfo = taskList.get(i);
				if(filterProcess.indexOf(tasksInfo.getPackageName()) >= 0){
					taskList.remove(tasksInfo);
				}
			}

		}
	}

	/**
	 * Returns the summed CPU time in microseconds, or 0 when the stat file can't be read, for
	 * example because the process has already exited.
	 */
	private long getAppProcessTime(int pid) {
		java.io.InputStream is = null;
		String result = null;
		try {
			String path = "/proc/" + pid + "/stat";
			is = new FileInputStream(path);
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Reads to end of file in 1024-byte chunks, so the length of the stat line does not
			// matter.
			while (true) {
				int readBytes = is.read(buffer); 
				if (readBytes == -1)
					break;

				baos.write(buffer, 0, readBytes);
			}
			result = baos.toString();
			baos.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

		if (result == null) {
			return 0;
		}
		
		long time = 0;
		
		// Fields 14-17 of /proc/<pid>/stat: utime, stime, cutime, cstime
		String[] datas = result.split(" ");
		if(datas !=null && datas.length >= 17){
			// For example, utime 120, stime 30, cutime 0 and cstime 0 give 150 ticks, which are
			// returned as 1,500,000. A field that is not a number counts as 0.
			time = string2Long(datas[13]) + string2Long(datas[14]) + string2Long(datas[15]) + string2Long(datas[16]);
		}

		// Clock ticks (100 a second) to microseconds, the unit of formatTimer.
		return time * 10000;
	}
	
	/**
	 * Returns 0 for null or non-numeric text instead of throwing.
	 */
	private long string2Long(String str){
		long l = 0;
		try {
            l = Long.parseLong(str);  
        } catch (NumberFormatException e) {  
        }

        return l;  
	}
	
	private void getProcess(){
		if(processList == null){
			processList = new ArrayList<ProcessInformation>();
		}else{
			processList.clear();
		}
		
		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppProcessList = activityManager.getRunningAppProcesses();
		PackageManager packageManager = activity.getPackageManager();
		List<ApplicationInfo> applicationList = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		String filterProcess = "com.elvatix.glaryutilities|system|android.process.acore|android.process.media|com.android.phone|com.android.mms|com.android.systemui|com.google.process.gapps|com.android.settings|com.android.launcher|com.android.bluetooth|com.gau.go.touchhelperex|com.cootek.smartinputv5";
		
		for(ActivityManager.RunningAppProcessInfo runAppInfo : runningAppProcessList){
			
			if(isStop){
				return;
			}
			
			String packageName = runAppInfo.processName;
			// Secondary processes are named package:suffix. Cutting at the colon maps
			// "com.example.app:remote" back to "com.example.app", so both processes share a
			// package name and can merge in getTasks.
			if(packageName.indexOf(":") >= 0){
				packageName = packageName.substring(0, packageName.indexOf(":"));
			}
			
			// Same substring rule as filterTasks: a package is skipped if its name occurs anywhere
			// in the joined text.
			if(filterProcess.indexOf(packageName) >= 0){
				continue;
			}
			
			if(packageName.indexOf("inputmethod") >= 0){
				continue;
			}

			ProcessInformation processInfo = new ProcessInformation();
			processInfo.setPackageName(packageName);
			processInfo.setProcessID(runAppInfo.pid);
			processInfo.setUID(runAppInfo.uid);
			processInfo.setProcessName(runAppInfo.processName);

			// This is a linear search of the installed apps. When none matches, the name, icon,
			// flags and CPU time stay unset, and isGoodProcess then drops the entry.
			for(ApplicationInfo applicationInfo : applicationList){
				if(applicationInfo.packageName.equals(packageName)){
					String name = applicationInfo.loadLabel(packageManager).toString();
					processInfo.setName(name);
					Drawable drawable = packageManager.getApplicationIcon(applicationInfo);
					processInfo.setIcon(drawable);
					// Keeps only the FLAG_SYSTEM bit, so flags is either 0 or that bit's value.
					int flags = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM);
					processInfo.setFlags(flags);
					long userTime = getAppProcessTime(runAppInfo.pid);
				    processInfo.setUserCpuTime(userTime);
				    break;
				}
			}
			    
			// getTotalPrivateDirty reports kilobytes, and multiplying by 1024L gives bytes in long
			// arithmetic; for example, 2048 KB becomes 2,097,152.
			long size = activityManager.getProcessMemoryInfo(new int[] { runAppInfo.pid })[0].getTotalPrivateDirty() * 1024L;
			processInfo.setMemory(size);
			    
			if(isGoodProcess(processInfo)){
				processList.add(processInfo);
				if(callItemChange != null){
				    callItemChange.method(processInfo, CallItemChangeInterface.ITEM_CHANGE_ADD);
				}

				if(callProgress != null){
    				callProgress.method(processInfo.getPackageName(), 100, 50);
				}

			}

		}
		
		// This order decides which entries end up adjacent, and so which ones getTasks merges.
		Collections.sort(processList, new SortComparatorTasks());
		
	}

	private void getTasks() {
		if (processList != null) {
			if (taskList == null) {
				taskList = new ArrayList<ProcessInformation>();
			} else {
				taskList.clear();
			}
			
			ProcessInformation tasksInfo;
			for (ProcessInformation processInfo : processList) {
				// Only the last added entry is compared, so entries sharing a package or UID are
				// merged only when they sit next to each other in processList order. A merged
				// entry keeps the first entry's fields with the summed memory and CPU time.
				if(taskList.size() <= 0){
					taskList.add(processInfo);
					continue;
				}
				tasksInfo = taskList.get(taskList.size() - 1);
				if (tasksInfo.getPackageName().equals(processInfo.getPackageName())
						|| (tasksInfo.getUID() == processInfo.getUID())) {
					tasksInfo.setMemory(tasksInfo.getMemory() + processInfo.getMemory());
					tasksInfo.setUserCpuTime(tasksInfo.getUserCpuTime() + processInfo.getUserCpuTime());
				}else{
					taskList.add(processInfo);
				}
			}

		}
	}
	
	/**
	 * Adds one to serviceCount on each task whose UID or package matches a running service, so one
	 * service can count on several tasks; at most 200 services are examined.
	 */
	private void getService(){
		if (taskList != null && taskList.size() != 0) {
			ActivityManager activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> serivces = activityManager.getRunningServices(200); 
			
			for (ActivityManager.RunningServiceInfo service : serivces){
				String packageName = service.process;
				if(packageName.indexOf(":") >= 0){
					packageName = packageName.substring(0, packageName.indexOf(":"));
				}

				for(ProcessInformation tasksInfo : taskList ){
					if(tasksInfo.getUID() == service.uid || packageName.equals(tasksInfo.getPackageName())){
						tasksInfo.setServiceCount(tasksInfo.getServiceCount() + 1);
					}
				}
			}
			
		}
	}

	/**
	 * Kills every taskList entry whose isState is true, moves it to killTaskList and reports the
	 * delete. It then adds the freed bytes to the saved clean total before refreshing the clean
	 * flag.
	 */
	public void killProcesses() {
		long cleanSize = 0;
		String packageName;
		ActivityManager activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE); 
		ProcessInformation processInfo;
		// Backwards, so that a removal does not skip the next entry.
		for(int i = taskList.size() - 1; i >= 0; i--){
			processInfo = taskList.get(i);
			if(processInfo.isState()){
				packageName = processInfo.getPackageName();
				activityManager.killBackgroundProcesses(packageName);
				activityManager.restartPackage(packageName);
				killTaskList.add(processInfo);
				taskList.remove(processInfo);
				if(callItemChange != null){
				    callItemChange.method(processInfo, CallItemChangeInterface.ITEM_CHANGE_DELETE);
				}
				cleanSize += processInfo.getMemory();
			}
		}

		SettingsContent settingsContent = new SettingsContent(activity);
		settingsContent.initSettingsContent();
		settingsContent.editCleanSize(cleanSize);
		setLastCleanState();
	}
	
	/**
	 * Kills and removes each taskList entry whose package matches one in the given list. Unlike
	 * the other overloads, it does not record into killTaskList, report deletes, or update the
	 * clean size or flag.
	 */
	public void killProcesses(ArrayList<ProcessInformation> killProcessInfoList) {
		ActivityManager activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE); 
		for(int i = taskList.size() - 1; i >= 0; i--){
			ProcessInformation processInfo = taskList.get(i);
			for(ProcessInformation killProcessInfo : killProcessInfoList){
				if(processInfo.getPackageName().equals(killProcessInfo.getPackageName())){
					activityManager.killBackgroundProcesses(processInfo.getPackageName());
					activityManager.restartPackage(processInfo.getPackageName());
					taskList.remove(processInfo);
				}
			}
		}

	}
	
	/**
	 * Kills one package and records it in killTaskList but leaves the entry in taskList, so
	 * setLastCleanState sees the list's size from before the kill. Settings are updated even when
	 * processInfo is null, with a clean size of 0.
	 */
	public void killProcesses(ProcessInformation processInfo) {
		long cleanSize = 0;
		ActivityManager activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE); 
		if(processInfo != null && taskList != null){
		      activityManager.killBackgroundProcesses(processInfo.getPackageName());
		      activityManager.restartPackage(processInfo.getPackageName());
			  killTaskList.add(processInfo);
			  if(callItemChange != null){
			      callItemChange.method(processInfo, CallItemChangeInterface.ITEM_CHANGE_DELETE);
			  }
			  cleanSize += processInfo.getMemory();
		}

		SettingsContent settingsContent = new SettingsContent(activity);
		settingsContent.initSettingsContent();
		settingsContent.editCleanSize(cleanSize);
		setLastCleanState();
	}
	
	/**
	 * The item leaves the list but not for killTaskList: nothing is killed, so getKillMemory and
	 * getKillCount stay as they were.
	 */
	public void addLgnoreItem(ProcessInformation processInfo) {
		if(processInfo != null && taskList != null){
			taskList.remove(processInfo);
			if(callItemChange != null){
			    callItemChange.method(processInfo, CallItemChangeInterface.ITEM_CHANGE_DELETE);
			}
			
			// Saves the package to the stored ignore list, so that later filterTasks runs drop it.
			SettingsContent settingsContent = new SettingsContent(activity);
			settingsContent.initTasksLgnoreList();
			ArrayList<String> tasksLgnoreList = settingsContent.getTasksLgnoreList();
			if(tasksLgnoreList == null){
				tasksLgnoreList = new ArrayList<String>();
			}
			
			Boolean isNew = true;
			// This is a substring test, so an existing entry that merely contains this package
			// name counts as a match and no new entry is added.
			for(String ignoreEntry : tasksLgnoreList){
				if(ignoreEntry.indexOf(processInfo.getPackageName()) >= 0){
					isNew = false;
					break;
				}
			}

			if(isNew){
				// Stored as label*package*flags; filterTasks appends these whole strings, and its
				// substring search still finds the package part.
				String taskLgnore = processInfo.getName() + "*" + processInfo.getPackageName() + "*" + processInfo.getFlags();
				tasksLgnoreList.add(taskLgnore);
				settingsContent.editTasksLgnoreList(tasksLgnoreList);
			}

		}
		
	}

}
