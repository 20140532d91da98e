/*
 * Merges the results of two scanners, an app-cache scan and a residual-file scan, into one fixed
 * list of categories and reports combined progress and item events to the caller.
 * initJunkFileContent must run first: it builds the categories, then starts each scanner with its
 * own CallProgress and CallItemChange adapter, tagged 0 for cache and 1 for residual. The adapters
 * turn scanner records into JunkFileInformation rows, file them through addItem or deleteItem, and
 * forward the events. A polling timer emits the single end-of-scan event. Deletion and ignore turn
 * rows back into scanner records for the owning scanner and log them in
 * deleteJunkFileInformations.
 */
package com.elvatix.content;

import android.app.Activity;
import android.util.Log;

import com.elvatix.bean.CacheInformation;
import com.elvatix.bean.JunkFileCategoryInformation;
import com.elvatix.bean.JunkFileInformation;
import com.elvatix.bean.ResidualFileInformation;
import com.elvatix.glaryutilities.R;
import com.elvatix.interfaces.CallItemChangeInterface;
import com.elvatix.interfaces.CallProgressInterface;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class JunkFileContent {
	/**
	 * Exists only while polling for the end of the scan; endTimer treats null as "already
	 * finished", so the end event fires at most once per beginTimer.
	 */
	private Timer mTimer;
	/**
	 * Tick counter for the polling timer, reset by beginTimer and capped at 100 in endTimer.
	 */
	private int index = 0;
	private CallProgressInterface callProgress;
	private CallItemChangeInterface callItemChange;
	private Activity activity;
	private ArrayList<JunkFileCategoryInformation> junkFileCategorys;
	/**
	 * Rows deleted or ignored since the last getDeleteJunkFiles call; getDeleteOccupied sums their
	 * sizes.
	 */
	private ArrayList<JunkFileInformation> deleteJunkFileInformations;
	private CacheContent cacheContent;
	private ResidualFileContent residualFileContent;
	/**
	 * Checked by init, by both delete loops and by endTimer; setStop also pushes it into the
	 * scanners.
	 */
	private boolean isStop;
	/**
	 * The "System Cache" row, whose size follows the cache scan's total.
	 */
	private JunkFileInformation systemCacheInfo;

	public JunkFileContent(Activity activity,
			CallProgressInterface callProgress,
			CallItemChangeInterface callItemChange) {
		this.callProgress = callProgress;
		this.callItemChange = callItemChange;
		this.activity = activity;
		junkFileCategorys = new ArrayList<JunkFileCategoryInformation>();
		deleteJunkFileInformations = new ArrayList<JunkFileInformation>();
	}

	public CacheContent getCacheContent() {
		return cacheContent;
	}
	
	public boolean isInitEnd(){
		return cacheContent != null && cacheContent.isInitEnd();
	}

	public ResidualFileContent getResidualFileContent() {
		return residualFileContent;
	}
	
	public boolean isStop() {
		return isStop;
	}

	/**
	 * Sets this object's flag and the child scanners' flags alike.
	 */
	public void setStop(boolean isStop) {
		this.isStop = isStop;
		if(cacheContent != null)
			cacheContent.setStop(isStop);
		if(residualFileContent != null)
			residualFileContent.setStop(isStop);
	}

	/**
	 * Runs on the Timer's background thread, so the end event it may emit reaches the caller from
	 * that thread.
	 */
	class MyTimerTask extends TimerTask {  
	    @Override  
	    public void run() {  
	    	endTimer();  
	    }  
	} 
	
	private void setCallProgress(String name, int totalIndex, int currentIndex) {
		if(callProgress != null)
			callProgress.method(name, totalIndex, currentIndex);
	}

	private void setCallItemChange(Object object, int state) {
		if(callItemChange != null)
			callItemChange.method(object, state);
	}
	
	/**
	 * Adapter handed to one scanner; index 0 means the records are CacheInformation, and any other
	 * index means ResidualFileInformation.
	 */
	private class CallItemChange implements CallItemChangeInterface{
		private int index = 0;
		
		public CallItemChange(int index) {
			this.index = index;
		}

		@Override
		public void method(Object object, int state) {
			// Added records are copied field by field into a new row, so the category lists never
			// hold the scanner's own objects.
			if(state == ITEM_CHANGE_ADD){
				if(index == 0){
					CacheInformation cacheInfo = (CacheInformation)object;
					JunkFileInformation junkFileInformation = new JunkFileInformation();
					junkFileInformation.setIcon(cacheInfo.getIcon());
					junkFileInformation.setName(cacheInfo.getName());
					junkFileInformation.setPackageName(cacheInfo.getPackageName());
					junkFileInformation.setPath(cacheInfo.getPath());
					junkFileInformation.setSize(cacheInfo.getCacheSize());
					junkFileInformation.setFiles(cacheInfo.getFiles());
					junkFileInformation.setType(cacheInfo.getType());
					junkFileInformation.setKeep(cacheInfo.isKeep());
					junkFileInformation.setState(cacheInfo.isState());
					// Only the row with type -1 is kept as the system cache row, so that later
					// ITEM_CHANGE_INFO events can resize it in place.
					if(cacheInfo.getType() == -1)
						systemCacheInfo = junkFileInformation;
					 
					addItem(junkFileInformation);
				}
				else{
					try {
						ResidualFileInformation residualFileInfo = (ResidualFileInformation)object;
						JunkFileInformation junkFileInformation = new JunkFileInformation();
						junkFileInformation.setIcon(residualFileInfo.getIcon());
						junkFileInformation.setName(residualFileInfo.getName());
						junkFileInformation.setPath(residualFileInfo.getPath());
						junkFileInformation.setFileName(residualFileInfo.getFileName());
						junkFileInformation.setFilePath(residualFileInfo.getFilePath());
						junkFileInformation.setSize(residualFileInfo.getSize());
						junkFileInformation.setFiles(residualFileInfo.getFiles());
						junkFileInformation.setFolders(residualFileInfo.getFolders());
						junkFileInformation.setType(residualFileInfo.getType());
						junkFileInformation.setDes(residualFileInfo.getDes());
						junkFileInformation.setKeep(residualFileInfo.isKeep());
						junkFileInformation.setState(residualFileInfo.isState());
						
						addItem(junkFileInformation);
					} catch (Exception e) {
						System.out.println(e.toString());
					}
				}
			}
			
			// A delete event builds a fresh row only to use its type, package name and path as the
			// match key for deleteItem.
			if (state == ITEM_CHANGE_DELETE) {
				if (index == 0) {
					try 
					{
						CacheInformation cacheInfo = (CacheInformation) object;
						JunkFileInformation junkFileInformation = new JunkFileInformation();
						junkFileInformation.setIcon(cacheInfo.getIcon());
						junkFileInformation.setName(cacheInfo.getName());
						junkFileInformation.setPackageName(cacheInfo.getPackageName());
						junkFileInformation.setPath(cacheInfo.getPath());
						junkFileInformation.setSize(cacheInfo.getCacheSize());
						junkFileInformation.setFiles(cacheInfo.getFiles());
						junkFileInformation.setType(cacheInfo.getType());
						junkFileInformation.setKeep(cacheInfo.isKeep());
						junkFileInformation.setState(cacheInfo.isState());

						deleteItem(junkFileInformation);
					} catch (Exception e) {
						System.out.println(e.toString());
					}
				} else {
					try {
						ResidualFileInformation residualFileInfo = (ResidualFileInformation) object;
						JunkFileInformation junkFileInformation = new JunkFileInformation();
						junkFileInformation.setIcon(residualFileInfo.getIcon());
						junkFileInformation.setName(residualFileInfo.getName());
						junkFileInformation.setPath(residualFileInfo.getPath());
						junkFileInformation.setFileName(residualFileInfo.getFileName());
						junkFileInformation.setFilePath(residualFileInfo.getFilePath());
						junkFileInformation.setSize(residualFileInfo.getSize());
						junkFileInformation.setFiles(residualFileInfo.getFiles());
						junkFileInformation.setFolders(residualFileInfo.getFolders());
						junkFileInformation.setType(residualFileInfo.getType());
						junkFileInformation.setDes(residualFileInfo.getDes());
						junkFileInformation.setKeep(residualFileInfo.isKeep());
						junkFileInformation.setState(residualFileInfo.isState());
						
						deleteItem(junkFileInformation);
					} catch (Exception e) {
						System.out.println(e.toString());
					}
				}
			}
			
			// State 3 from the cache scan carries the system cache row with its new total.
			if(state == ITEM_CHANGE_INFO && index == 0 && systemCacheInfo != null)
				systemCacheInfo.setSize(((CacheInformation)object).getCacheSize());
			
			// Scanner end events are swallowed here; the caller only receives the one endTimer
			// emits.
			if(state != ITEM_CHANGE_INIT_END)
				setCallItemChange(object, state);
			// The residual scan finishing triggers an immediate check, instead of waiting for the
			// next timer tick.
			if(state == ITEM_CHANGE_INIT_END && index ==1){
				endTimer();
			}
		}
	}

	/**
	 * Maps a scanner's own progress into a shared 0 to 100 range, with cache in 0 to 50 and
	 * residual in 50 to 100.
	 */
	private class CallProgress implements CallProgressInterface {
		private int index = 0;
		
		public CallProgress(int index) {
			this.index = index;
		}
		
		@Override
		public void method(String name, int totalIndex, int currentIndex) {
			if(callProgress != null){
				int s = 100;
				// A zero or negative total is replaced by 100 so the division below cannot divide
				// by zero.
				if(totalIndex <= 0)
					totalIndex = s;
				// cache scan fills the first half, residual scan the second
				currentIndex = index * s / 2 + currentIndex * s / 2 / totalIndex;
				// Integer steps run left to right, e.g. residual (index 1) at 30 of 60: 1*100/2 =
				// 50, 30*100/2/60 = 25, giving 75; the cache scan at the same point gives 25.
				setCallProgress(name, s, currentIndex);
			}
		}		
	}

	/**
	 * The category types set here (0, 3, 4, 5, 6, 7, 8) are what addItem matches rows against, so
	 * a row whose type is above 2 and not among these is never shown.
	 */
	public void initJunkFileContent() {
		Log.i("JunkFileContent", "initJunkFileContent");
		String sName = activity.getString(R.string.group_name_cache);
		JunkFileCategoryInformation cacheFileCategoryInfo = new JunkFileCategoryInformation(sName);
		cacheFileCategoryInfo.setIcon(activity.getResources().getDrawable(R.drawable.icon_header_cache));
		cacheFileCategoryInfo.setType(0);
		// The cache category is added first, so addItem always meets it before any other category.
		junkFileCategorys.add(cacheFileCategoryInfo);
		
		sName = activity.getString(R.string.RF_GroupItem_AppLeftovers);
		JunkFileCategoryInformation uninstallFileCategoryInfo = new JunkFileCategoryInformation(sName);
		uninstallFileCategoryInfo.setIcon(activity.getResources().getDrawable(R.drawable.icon_header_residual));
		uninstallFileCategoryInfo.setType(3);
		junkFileCategorys.add(uninstallFileCategoryInfo);

		sName = activity.getString(R.string.RF_GroupItem_TempFiles);
		JunkFileCategoryInformation tempFileCategoryInfo = new JunkFileCategoryInformation(sName);
		tempFileCategoryInfo.setIcon(activity.getResources().getDrawable(R.drawable.icon_header_temp_file));
		tempFileCategoryInfo.setType(4);
		junkFileCategorys.add(tempFileCategoryInfo);
			
		sName = activity.getString(R.string.RF_EmptyFolders);
		JunkFileCategoryInformation emptyFolderCategoryInfo = new JunkFileCategoryInformation(sName);
		emptyFolderCategoryInfo.setIcon(activity.getResources().getDrawable(R.drawable.icon_header_empty_folder));
		emptyFolderCategoryInfo.setType(5);
		junkFileCategorys.add(emptyFolderCategoryInfo);
		
		sName = activity.getString(R.string.RF_GroupItem_AdvFolders);
		JunkFileCategoryInformation adsFileCategoryInfo = new JunkFileCategoryInformation(sName);
		adsFileCategoryInfo.setIcon(activity.getResources().getDrawable(R.drawable.icon_header_ads_files));
		adsFileCategoryInfo.setType(6);
		junkFileCategorys.add(adsFileCategoryInfo);
		
		sName = activity.getString(R.string.RF_GroupItem_BigFiles);
		JunkFileCategoryInformation bigFileCategoryInfo = new JunkFileCategoryInformation(sName);
		bigFileCategoryInfo.setIcon(activity.getResources().getDrawable(R.drawable.icon_header_big_file));
		bigFileCategoryInfo.setType(7);
		junkFileCategorys.add(bigFileCategoryInfo);
		
		sName = activity.getString(R.string.group_name_other);
		JunkFileCategoryInformation otherFileCategoryInfo = new JunkFileCategoryInformation(sName);
		otherFileCategoryInfo.setIcon(activity.getResources().getDrawable(R.drawable.icon_header_other));
		otherFileCategoryInfo.setType(8);
		junkFileCategorys.add(otherFileCategoryInfo);		

		// 缓存信息
		initCacheInfo();
		// 残留文件
		initResidualFileInfo();
		
		// The timer starts only after both scanners have been started.
		beginTimer();
	}

	private void beginTimer() {
		mTimer = new Timer();
		// First tick after 20 ms, then every 50 ms; with the cap of 100 ticks in endTimer, polling
		// gives up after about five seconds.
		mTimer.schedule(new MyTimerTask(), 20, 50);
		index = 0;
	}  

	private void endTimer() {
		// The residual scan ends before beginTimer runs; the timer's own ticks then end the scan.
		if(mTimer == null)
			return;
		index ++;
		// Finishes when the cache scanner reports its init end, when the tick cap is passed, or
		// when a stop was requested.
		if(isInitEnd() || index > 100 || isStop){
			setCallItemChange(null, CallItemChangeInterface.ITEM_CHANGE_INIT_END);
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * The stop flag is checked both before and after building the scanner, so a stop set in
	 * between skips its init.
	 */
	private void initCacheInfo(){
		if(!isStop){
			cacheContent = new CacheContent(activity, new CallProgress(0), new CallItemChange(0), false);
			if(!isStop)
				cacheContent.initCacheConent();
		}
	}

	private void initResidualFileInfo(){
		if(!isStop){
			residualFileContent = new ResidualFileContent(activity, new CallProgress(1), new CallItemChange(1), false);
			if(!isStop)
				residualFileContent.initResidualFileContent();
		}
	}

	/**
	 * Rows with type 2 or lower, including -1, go into the type 0 cache category; other rows need
	 * a category of exactly their type, and a row with no such category is dropped without notice.
	 */
	private void addItem(JunkFileInformation junkFileInformation) {
		for (JunkFileCategoryInformation junkFileCategoryInfo : junkFileCategorys) {
			if (junkFileInformation.getType() <= 2 && junkFileCategoryInfo.getType() == 0) {
				if (junkFileCategoryInfo != null){
					junkFileCategoryInfo.addItem(junkFileInformation);
				}
				break;
			}
			else if(junkFileInformation.getType() == junkFileCategoryInfo.getType()) {
				if (junkFileCategoryInfo != null){
					junkFileCategoryInfo.addItem(junkFileInformation);
				}
				break;
			}
		}
	}
	
	/**
	 * Sums each category's own total; the null check only matters for a list that was never
	 * created.
	 */
	public long getOccupied(){
		long occupied = 0;
		if(junkFileCategorys != null){
			for (JunkFileCategoryInformation jfCategoryInfo : junkFileCategorys) {
				occupied += jfCategoryInfo.getOccupied();
			}
			return occupied;
		}
		return 0;
	}
	
	public long getSelected(){
		long selected = 0;
		if(junkFileCategorys != null){
			for (JunkFileCategoryInformation jfCategoryInfo : junkFileCategorys) {
				selected += jfCategoryInfo.getSelected();
			}
			return selected;
		}
		return 0;
	}
	
	public long getKeep(){
		long keep = 0;
		if(junkFileCategorys != null){
			for (JunkFileCategoryInformation jfCategoryInfo : junkFileCategorys) {
				keep += jfCategoryInfo.getKeep();
			}
			return keep;
		}
		return 0;
	}
	
	/**
	 * Sums sizes of rows deleted or ignored since the last reset, e.g. rows of 2 MB and 3 MB give
	 * 5 MB.
	 */
	public long getDeleteOccupied(){
		long occupied = 0;
		if(deleteJunkFileInformations != null){
			for (JunkFileInformation junkFileInformation : deleteJunkFileInformations) {
				occupied += junkFileInformation.getSize();
			}
			return occupied;
		}
		return 0;
	}
	
	public long getCount(){
		long iCount = 0;
		for (JunkFileCategoryInformation jfCategoryInfo : junkFileCategorys) {
			iCount += jfCategoryInfo.getCount();
		}
		return iCount;
	}

	public long getJunkFileCategoryCount() {
		return junkFileCategorys.size();
	}

	public ArrayList<JunkFileCategoryInformation> getJunkFileCategoryList() {
		return junkFileCategorys;
	}

	public JunkFileCategoryInformation getJunkFileCategoryInformation(int index) {
		return junkFileCategorys.get(index);
	}

	/**
	 * Resets the deletion log as a side effect, so getDeleteOccupied restarts at zero after this
	 * call.
	 */
	public ArrayList<JunkFileInformation> getDeleteJunkFiles() {
		initDeleteJunkFiles();

		ArrayList<JunkFileInformation> deleteJunkFiles = new ArrayList<JunkFileInformation>();
		// Returns a new list holding only rows whose state is set, so callers can pass it to
		// deleteJunkFile without iterating a category list that shrinks under them.
		for (JunkFileCategoryInformation junkFileCategoryInfo : junkFileCategorys) {
			ArrayList<JunkFileInformation> junkFileInfoList = junkFileCategoryInfo.getJunkFileInfoList();
			for (JunkFileInformation junkFileInformation : junkFileInfoList) {
				if (junkFileInformation != null && junkFileInformation.isState()) {
					deleteJunkFiles.add(junkFileInformation);
				}
			}
		}
		return deleteJunkFiles;
	}
	
	private void initDeleteJunkFiles(){
		deleteJunkFileInformations = null;
		deleteJunkFileInformations = new ArrayList<JunkFileInformation>();
	}
	
	/**
	 * Deletes checked rows category by category and sends one cleaned event at the end, with no
	 * progress callbacks.
	 */
	public void deleteJunkFile(){
		if(junkFileCategorys != null){
			for (JunkFileCategoryInformation junkFileCategoryInfo : junkFileCategorys) {
				ArrayList<JunkFileInformation> junkFileInfoList = junkFileCategoryInfo.getJunkFileInfoList();
				deleteJunkFileList(junkFileInfoList);
			}
		}
		setCallItemChange(null, CallItemChangeInterface.ITEM_CHANGE_CLEANED);
	}

	public void deleteJunkFile(ArrayList<JunkFileInformation> cleanJunkFileInfoList) {
		if(cleanJunkFileInfoList != null){
			// Runs from the last element down, and progress counts up as size minus i; with 4
			// rows, i = 3 reports 1 and i = 0 reports 4.
			for(int i = cleanJunkFileInfoList.size() -1; i >=0; i--){
				JunkFileInformation junkFileInfo = cleanJunkFileInfoList.get(i);
				// A stop ends the loop early, but the cleaned event below is still sent.
				if(isStop)
					break;
				if(junkFileInfo != null && junkFileInfo.isState()){
					deleteJunkFile(junkFileInfo);
					// One delete event is sent per deleted row, in addition to the one deleteItem
					// sends for the matched stored row.
					setCallItemChange(null, CallItemChangeInterface.ITEM_CHANGE_DELETE);
				}
				setCallProgress(junkFileInfo.getName(), cleanJunkFileInfoList.size(), cleanJunkFileInfoList.size() - i);
			}
		}
		setCallItemChange(null, CallItemChangeInterface.ITEM_CHANGE_CLEANED);
	}
	
	private void deleteJunkFileList(ArrayList<JunkFileInformation> cleanJunkFileInfoList) {
		if(cleanJunkFileInfoList != null){
			// Walks the category's own list backwards because each deletion removes the matched
			// row from this same list, and walking down keeps the remaining indices valid.
			for(int i = cleanJunkFileInfoList.size() -1; i >=0; i--){
				JunkFileInformation junkFileInfo = cleanJunkFileInfoList.get(i);
				if(isStop)
					break;
				if(junkFileInfo != null && junkFileInfo.isState()){
					deleteJunkFile(junkFileInfo);
				}
			}
		}
	}
	
	/**
	 * Row types 2 and lower belong to the cache scanner and higher types to the residual scanner;
	 * the row is then removed from its category and logged whether or not a scanner was present.
	 */
	public void deleteJunkFile(JunkFileInformation junkFileInfo) {
		if(junkFileInfo != null){
			if(junkFileInfo.getType() <= 2){
				CacheInformation cacheInformation = getCacheInformation(junkFileInfo);
				if(cacheContent != null && cacheInformation != null)
					cacheContent.deleteCacheInfo(cacheInformation);
			}
			else{
				ResidualFileInformation residualFileInformation = getResidualFileInformation(junkFileInfo);
				if(residualFileContent != null && residualFileInformation != null)
					residualFileContent.deleteResidualFile(residualFileInformation);
			}
			deleteItem(junkFileInfo);
			deleteJunkFileInformations.add(junkFileInfo);
		}
	}
	
	/**
	 * Rebuilds the scanner's record from the row's fields; returns null only for a null row.
	 */
	private CacheInformation getCacheInformation(JunkFileInformation junkFileInfo){
		CacheInformation cacheInformation = null;
		if(junkFileInfo != null){
			cacheInformation = new CacheInformation();
			cacheInformation.setIcon(junkFileInfo.getIcon());
			cacheInformation.setName(junkFileInfo.getName());
			cacheInformation.setPackageName(junkFileInfo.getPackageName());
			cacheInformation.setPath(junkFileInfo.getPath());
			cacheInformation.setCacheSize(junkFileInfo.getSize());
			cacheInformation.setFiles(junkFileInfo.getFiles());
			cacheInformation.setType(junkFileInfo.getType());
			cacheInformation.setKeep(junkFileInfo.isKeep());
			cacheInformation.setState(junkFileInfo.isState());
		}
		return cacheInformation;
	}
	
	private ResidualFileInformation getResidualFileInformation(JunkFileInformation junkFileInfo){
		ResidualFileInformation residualFileInformation = null;
		if(junkFileInfo != null){
			residualFileInformation = new ResidualFileInformation();
			residualFileInformation.setIcon(junkFileInfo.getIcon());
			residualFileInformation.setName(junkFileInfo.getName());
			residualFileInformation.setPath(junkFileInfo.getPath());
			residualFileInformation.setFileName(junkFileInfo.getFileName());
			residualFileInformation.setFilePath(junkFileInfo.getFilePath());
			residualFileInformation.setSize(junkFileInfo.getSize());
			residualFileInformation.setFiles(junkFileInfo.getFiles());
			residualFileInformation.setFolders(junkFileInfo.getFolders());
			residualFileInformation.setType(junkFileInfo.getType());
			residualFileInformation.setDes(junkFileInfo.getDes());
			residualFileInformation.setKeep(junkFileInfo.isKeep());
			residualFileInformation.setState(junkFileInfo.isState());
		}
		return residualFileInformation;
	}
	
	/**
	 * Matching depends on the argument's type: -1 matches any stored -1 row, 1 needs equal package
	 * name and path, types 0 and 2 match nothing, and types above 2 match on path alone.
	 */
	private void deleteItem(JunkFileInformation junkFileInfo) {
		if(junkFileInfo != null && junkFileCategorys != null){
			for (JunkFileCategoryInformation junkFileCategoryInfo : junkFileCategorys) {
				ArrayList<JunkFileInformation> junkFileInfoList = junkFileCategoryInfo.getJunkFileInfoList();
				if(junkFileInfoList != null){
					for (JunkFileInformation junkFileInformation : junkFileInfoList) {
						if(junkFileInformation != null){
							if(junkFileInfo.getType() <= 2){
								if(junkFileInfo.getType() == -1 && junkFileInformation.getType() == -1){
									// Returning right after the removal ends both loops at once,
									// so the for-each never continues over the changed list; only
									// the first match is removed.
									junkFileInfoList.remove(junkFileInformation);
									// The event carries the stored row, not the argument, so
									// listeners get the same object they were shown.
									setCallItemChange(junkFileInformation, CallItemChangeInterface.ITEM_CHANGE_DELETE);
									return;
								}
								else if(junkFileInfo.getType() == 1 && (junkFileInfo.getPackageName().equals(junkFileInformation.getPackageName()) && junkFileInfo.getPath().equals(junkFileInformation.getPath()))){
									junkFileInfoList.remove(junkFileInformation);
									setCallItemChange(junkFileInformation, CallItemChangeInterface.ITEM_CHANGE_DELETE);
									return;
								}
							}
							else{
								if(junkFileInfo.getPath().equals(junkFileInformation.getPath())){
									junkFileInfoList.remove(junkFileInformation);
									setCallItemChange(junkFileInformation, CallItemChangeInterface.ITEM_CHANGE_DELETE);
									return;
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * The row is handed to the owning scanner's ignore list and logged for getDeleteOccupied, but
	 * stays in its category list.
	 */
	public void addLgnoreItem(JunkFileInformation junkFileInfo){
		if(junkFileInfo != null){
			if(junkFileInfo.getType() <= 2){
				CacheInformation cacheInformation = getCacheInformation(junkFileInfo);
				if(cacheContent != null && cacheInformation != null)
					cacheContent.addLgnoreItem(cacheInformation);
			}
			else{
				ResidualFileInformation residualFileInformation = getResidualFileInformation(junkFileInfo);
				if(residualFileContent != null && residualFileInformation != null)
					residualFileContent.addLgnoreItem(residualFileInformation);
			}
			deleteJunkFileInformations.add(junkFileInfo);
		}
	}
}
