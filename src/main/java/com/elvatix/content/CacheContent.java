/*
 * Finds removable caches: it lists launcher apps and asks the platform for each app's cache, data
 * and code sizes through a hidden PackageManager method called by reflection, then matches rows of
 * the gu.db database to folders on external storage. The scan runs on the caller's thread, while
 * size answers come back later through PkgSizeObserver. Both paths therefore change cacheList
 * under the CacheContent lock, and the end is reported only once initState is set and initCount
 * equals appCount. Rows and progress reach the screen through callItemChange and callProgress.
 * Deleting removes folders or asks the platform to free storage, and ignoring writes a star-joined
 * key that later scans check.
 */
package com.elvatix.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.elvatix.bean.CacheInformation;
import com.elvatix.db.DatabaseManager;
import com.elvatix.glaryutilities.R;
import com.elvatix.interfaces.CallItemChangeInterface;
import com.elvatix.interfaces.CallProgressInterface;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Scans app caches listed in the gu.db database and per-app system caches, and reports changes
 * through callItemChange: 1 = entry added, 2 = entry removed, 3 = system cache total changed (with
 * the system cache row), 0 = size queries finished.
 */
@SuppressLint("NewApi") public class CacheContent {
	
	/**
	 * Source of the package manager, resources, strings and SettingsContent for every step; all
	 * scan and delete paths read it.
	 */
	private Activity activity = null;
	
	/**
	 * 用于存储缓存对象的ArrayList
	 */
	private ArrayList<CacheInformation> cacheList = null;
	
	/**
	 * 用于存储系统缓存对象的ArrayList
	 */
	private ArrayList<CacheInformation> sysCacheList = null;
	
	/**
	 * 用于存储已安装应用对象的ArrayList
	 */
	private ArrayList<CacheInformation> appList = null;
	
	/**
	 * 系统全部缓存信息
	 */
	private CacheInformation sysCacheInfo = null;
	
	/**
	 * 用于存储已经清理过的对象的ArrayList
	 */
	private ArrayList<CacheInformation> deleteCacheList = null;
	
	/**
	 * 用于存储已经清理过的系统缓存对象的ArrayList
	 */
	private ArrayList<CacheInformation> deleteSysCacheList = null;
	
	/**
	 * 接口类
	 */
	private CallProgressInterface callProgress =  null;
	
	/**
	 * 接口类
	 */
	private CallItemChangeInterface callItemChange = null;
	
	/**
	 * 判读是否停止
	 */
	private boolean isStop = false;
	
	/**
	 * When true, database rows marked as kept are sized and listed too; otherwise only rows whose
	 * state column is "0" are scanned.
	 */
	private boolean advanced = false;
	
	/**
	 * Set once the synchronous part of the scan has finished; without it a size answer arriving
	 * early could end the scan while database rows are still being added.
	 */
	private boolean initState = false;
	
	/**
	 * Number of size answers received so far; each PkgSizeObserver callback adds one.
	 */
	private int initCount;
	
	/**
	 * Number of launcher entries queried for sizes; the scan ends when initCount reaches it.
	 */
	private int appCount;
	
	/**
	 * Only the lists and counters are set here; nothing is scanned until one of the
	 * initCacheConent methods is called.
	 */
	public CacheContent(Activity activity, CallProgressInterface callProgressInterface, CallItemChangeInterface callItemChangeInterface, boolean advanced){
		this.callProgress = callProgressInterface;
		this.callItemChange = callItemChangeInterface;
		this.activity = activity;
		this.advanced = advanced;
		cacheList = new ArrayList<CacheInformation>();
		sysCacheList = new ArrayList<CacheInformation>();
		appList = new ArrayList<CacheInformation>();
		deleteCacheList = new ArrayList<CacheInformation>();
		deleteSysCacheList = new ArrayList<CacheInformation>();
		initCount = 0;
		initState = false;
	}

	public boolean isAdvanced() {
		return advanced;
	}

	public void setAdvanced(boolean advanced) {
		this.advanced = advanced;
	}
	
	public boolean isInitState() {
		return initState;
	}

	public void setInitState(boolean initState) {
		this.initState = initState;
	}
	
	public ArrayList<CacheInformation> getCacheList() {
		return cacheList;
	}
	
	public ArrayList<CacheInformation> getSysCacheList() {
		return sysCacheList;
	}

	public ArrayList<CacheInformation> getDeleteCacheList() {
		return deleteCacheList;
	}
	
	public ArrayList<CacheInformation> getDeleteSysCacheList() {
		return deleteSysCacheList;
	}
	
	/**
	 * Sums cacheList, which holds the system cache row and each app folder row. For example, a
	 * system row of 3000 bytes plus folders of 500 and 700 gives 4200.
	 */
	public long getOccupied(){
		long Occupied = 0;
		Iterator<CacheInformation> iterator = cacheList.iterator();
		while (iterator.hasNext()) {
			CacheInformation cacheInformation = iterator.next();
			Occupied += cacheInformation.getCacheSize();
		}
		return Occupied;
	}

	/**
	 * Counts the system cache entries plus all cacheList rows, minus one so the aggregate row is
	 * not counted twice. For example, 3 system entries and 5 rows give 2 + 5 = 7; an empty
	 * sysCacheList adds nothing.
	 */
	public int getSize(){
		int size = 0;
		if(sysCacheList != null && sysCacheList.size() > 0){
			size += sysCacheList.size() - 1;
		}
		if(cacheList != null){
			size += cacheList.size();
		}
		return size;
	}
	
	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}
	
	public int getInitCount() {
		return initCount;
	}

	public void setInitCount(int initCount) {
		this.initCount = initCount;
	}
	
	/**
	 * Progress reports are dropped when no listener was given.
	 */
	private void setCallProgress(String ProgressText, int total, int progress){
		if(callProgress != null){
			callProgress.method(ProgressText, total, progress);
		}
	}
	
	/**
	 * Change codes go to the listener here; with no listener, changes are silent.
	 */
	private void setCallItemChange(Object object, int code){
		if(callItemChange != null){
			callItemChange.method(object, code);
		}
	}
	
	/**
	 * 初始化函数
	 */
	public void initCacheConent(){
		// The order matters: apps must be listed first, because database rows are matched against
		// appList by package name.
		setCallProgress("...", 100, 10);
		initApplications();
		initDBCache();
		// Size answers that all came before this point saw initState false, so the end is checked
		// here too; under the lock only one of the two reports it.
		synchronized (this) {
			initState = true;
			if(isInitEnd()){
				setCallItemChange(null, CallItemChangeInterface.ITEM_CHANGE_INIT_END);
			}
		}
	}
	
	/**
	 * Adopts lists from an earlier scan instead of scanning again. Icons are loaded fresh, and an
	 * entry whose package is no longer installed keeps its old icon. initState is set, but the end
	 * code is not reported from here.
	 */
	public void initCacheConent(ArrayList<CacheInformation> cacheList, ArrayList<CacheInformation> sysCacheList){
		this.cacheList = cacheList;
		this.sysCacheList = sysCacheList;
		Iterator<CacheInformation> iterator1 = this.cacheList.iterator();
		while (iterator1.hasNext()) {
			CacheInformation cacheInfo = iterator1.next();
			Drawable icon = null;
			try {
				// Type -1 marks the aggregate system cache row, which has no package and takes the
				// bundled icon.
				if(cacheInfo.getType() == -1){
					icon = activity.getResources().getDrawable(R.drawable.system_cache_icon);
				} else {
					icon = activity.getPackageManager().getApplicationIcon(cacheInfo.getPackageName());
				}
				cacheInfo.setIcon(icon);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		iterator1 = this.sysCacheList.iterator();
		while (iterator1.hasNext()) {
			CacheInformation cacheInfo = iterator1.next();
			Drawable icon = null;
			try {
				icon = activity.getPackageManager().getApplicationIcon(cacheInfo.getPackageName());
				cacheInfo.setIcon(icon);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		initState = true;
	}
	
	/**
	 * 根据手机选择的语言获得语言标识
	 * @return
	 */
	private String getLanguage(){
		// Only Chinese keeps the country, so a zh locale in China gives "zh_CN" while English
		// gives just "en"; the value must match the language column of cachetypelanguage.
		Resources resources = activity.getResources();
		Configuration configuration = resources.getConfiguration();
		String language = configuration.locale.getLanguage();
		// Every other language is reduced to its bare code.
		if("zh".equals(language)){
			language = language + "_" + configuration.locale.getCountry();
		}
		return language;
	}

	/**
	 * 获取缓存信息
	 */
	private void initDBCache(){
		// Nothing is read unless external storage is mounted, because every database path is
		// relative to its root.
		setCallProgress("DB Cache...", 100, 50);
		if (ExistSDCard()) {
			File srcFile1;
			srcFile1 = Environment.getExternalStorageDirectory();
			
			// The database is opened through DatabaseManager, and a failure to open it leaves db
			// null so the whole database pass is skipped.
			DatabaseManager.initManager(activity.getApplication());  
	        DatabaseManager manager = DatabaseManager.getManager();
	        SQLiteDatabase db = null;
	        
	        try {
	        	db = manager.getDatabase("gu.db");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(db != null){
				Cursor cursor = null;
				// Joins each app with its cache paths, the cache type and that type's localized
				// label, ordered by app name and then label.
				String sql =  "select software.[id] as id, software.[name] as name, software.[englishname] as ename, cachetype.[name] as cachename, software.[apkname] as apkname, cache.[cachepath] as path, cache.[state] as states, cachetypelanguage.[value] as clname from software, cache, cachetype, cachetypelanguage where software.[id]=cache.[softid] and cache.[type] = cachetype.[id] and cachetype.[id] = cachetypelanguage.[cachetypeid] ";
				String language = getLanguage();
				if(!TextUtils.isEmpty(language)){
					// The locale string is placed inside the quoted literal, so the filter matches
					// only rows in the phone's language.
					sql += "and cachetypelanguage." + "[" + "language" + "]" + " = \"" + language + "\" ";
				} else {
					sql += "and cachetypelanguage.[language] = \"en\" ";
				}
				sql += "order by name, cachename";
				try {
					cursor = db.rawQuery(sql, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// When the phone's language has no labels, the query is run again with English
				// labels so the list is not empty.
				if(cursor.getCount() <= 0){
					cursor.close();
					sql = "select software.[id] as id, software.[name] as name, software.[englishname] as ename, cachetype.[name] as cachename, software.[apkname] as apkname, cache.[cachepath] as path, cache.[state] as states, cachetypelanguage.[value] as clname from software, cache, cachetype, cachetypelanguage where software.[id]=cache.[softid] and cache.[type] = cachetype.[id] and cachetype.[id] = cachetypelanguage.[cachetypeid] ";
					sql += "and cachetypelanguage.[language] = \"en\" ";
					sql += "order by name, cachename";
					try {
						cursor = db.rawQuery(sql, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Each row is one cache folder; isStop is checked between steps so a stop request
				// ends the loop quickly.
				while(cursor.moveToNext()){
					String apkname = cursor.getString(cursor.getColumnIndex("apkname"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					name += "(" + cursor.getString(cursor.getColumnIndex("clname")) + ")";
					String path = cursor.getString(cursor.getColumnIndex("path"));
					String states = cursor.getString(cursor.getColumnIndex("states"));
					
					if(isStop){
						break;
					}
					
					// The stored path is appended to the storage root, so a root of
					// /storage/emulated/0 and a path of /app/cache give
					// /storage/emulated/0/app/cache.
					String pathFullPath = srcFile1.getAbsolutePath() + path;
					
					File detFile = new File(pathFullPath);
					
					if(isStop){
						break;
					}
					
					if(fileIsExists(detFile)){
						CacheInformation cacheInfo = new CacheInformation();
						
						cacheInfo.setName(name);
						cacheInfo.setPackageName(apkname);
						cacheInfo.setPath(path);
						// A state of "0" means the folder can be cleaned and starts selected; any
						// other value marks it as kept and starts it unselected.
						if(!"0".equals(states)){
							cacheInfo.setKeep(true);
							cacheInfo.setState(false);
						} else {
							cacheInfo.setKeep(false);
							cacheInfo.setState(true);
						}
						
						if(isStop){
							break;
						}
						
						// Kept rows are sized only in advanced mode, so in normal mode they never
						// reach cacheList.
						if(isAdvanced() || (!cacheInfo.isKeep())) {
							getSotfwareCache(cacheInfo);
						}
					}
					// Progress stays at 50 and only the text changes, giving the current path for
					// each row.
					setCallProgress(path, 100, 50);
				}
				// All database handles are released after the pass; a later scan reopens them
				// through initManager.
				cursor.close();
				db.close();
				DatabaseManager.closeAllDatabase();
			}
		}
	}
	
	/**
	 * Resets the counters before any size query starts, so answers from an earlier scan cannot be
	 * counted against this one.
	 */
	private void initApplications(){
		if(appList == null){
			appList = new ArrayList<CacheInformation>();
		} else {
			appList.clear();
		}
		
		// Both counters restart at zero.
		appCount = 0;
		initCount = 0;
		
		PackageManager packageManger = activity.getPackageManager();  
		final Intent intent = new Intent(Intent.ACTION_MAIN, null);  
		intent.addCategory(Intent.CATEGORY_LAUNCHER); 
		
		// Only activities that show in the launcher are listed, sorted by their display label.
		List<ResolveInfo> listInfo = packageManger.queryIntentActivities(intent, 0);
		Collections.sort(listInfo, new ResolveInfo.DisplayNameComparator(packageManger));
		setCallProgress("Applications ...", 100, 15);
		// The target count is fixed before the loop, from the full list size.
		appCount = listInfo.size();
		for(ResolveInfo resolveInfo : listInfo){
			if(isStop){
				break;
			}
			CacheInformation cacheInfo = new CacheInformation();
    		String packageName = resolveInfo.activityInfo.packageName;
    		// The label is trimmed because it becomes the row name and the prefix of ignore keys.
    		String displayName = (String) resolveInfo.loadLabel(activity.getPackageManager());
    		displayName = displayName.trim();
    		Drawable icon = null;
    		if(!TextUtils.isEmpty(packageName)){
    			icon = resolveInfo.loadIcon(activity.getPackageManager());
    		}
    		cacheInfo.setIcon(icon);
    		cacheInfo.setName(displayName);
    		cacheInfo.setPackageName(packageName);
    		if(isStop){
    			break;
    		}
    		
    		// Each app goes into appList before its size query is started. The query answers
    		// later, through PkgSizeObserver.
    		appList.add(cacheInfo);
    		getSystemCache(cacheInfo);
    		setCallProgress(displayName, 100, 45);
		}
	}

	/**
	 * 判斷文件的存在
	 * @param file 
	 * @return
	 */
	public boolean fileIsExists(File file){
		// Any exception while checking, such as a denied access, counts as the file being absent.
		try{
			if(file.exists()){
				return true;
			}
		}catch (Exception e){
			return false;
		}
		return false;
	}

	/**
	 * 获得文件夹的大小
	 * @param file
	 * @return
	 */
	private long getFolderSize(File file){
		// Adds file lengths recursively. An unreadable folder or a path that is not a directory
		// lists as null, so it adds 0.
		long size = 0;
		if(file != null){
			File[] fileList= file.listFiles();
			if(fileList != null && fileList.length > 0)
			{
				for (int i = 0; i < fileList.length; i++)  
				{  
					// Subfolders are walked depth-first, and only regular files add bytes.
					if (fileList[i].isDirectory()){
						size = size + getFolderSize(fileList[i]);
					} else {
						size = size + fileList[i].length();  
					}  
				} 
			}
		}
		return size ;  
	}
	
	/**
	 * 获得文件夹中的文件数
	 * @param file
	 * @return
	 */
	private long getFilesCount(File file){
		// Counts files only, not folders. A folder holding two files and a subfolder with three
		// files gives 5.
		long size = 0;
		if(file != null){
			File[] fileList= file.listFiles();
			if(fileList != null && fileList.length > 0)
			{
				for (int i = 0; i < fileList.length; i++)  
				{  
					// Subfolders add their own file counts rather than counting as one.
					if (fileList[i].isDirectory()){
						size = size + getFilesCount(fileList[i]);
					} else {
						size++;  
					}  
				} 
			}
		}
		return size ;  
	}

	/**
	 * 判断是否装入SD卡
	 * @return
	 */
	private boolean ExistSDCard(){
		// Only the fully mounted state counts; read-only or unmounted storage returns false.
		if(android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 根据已安装应用匹配软件缓存并计算其大小
	 * @param cacheInformation
	 */
	private void getSotfwareCache(CacheInformation cacheInformation){
		// Finds the first installed app whose package name is contained in the row's apkname,
		// takes its label, icon and package, and sizes the row's folder. A row with no match is
		// never added.
		File srcFile;
		srcFile= Environment.getExternalStorageDirectory();
		long folderSize = 0;
		
		Iterator<CacheInformation> iterator = appList.iterator();
		while (iterator.hasNext()) {
			if(isStop){
				break;
			}
			CacheInformation appinfo = iterator.next();
			// A substring test, so a stored name containing an installed package name also
			// matches; appList is in label order, so the first such app wins.
			if(cacheInformation.getPackageName().indexOf(appinfo.getPackageName()) >= 0){
				cacheInformation.setPackageName(appinfo.getPackageName());
				// Keeps the "(label)" suffix built in initDBCache, so "Browser" plus "(Image
				// cache)" gives "Browser(Image cache)".
				cacheInformation.setName(appinfo.getName() + cacheInformation.getName().substring(cacheInformation.getName().indexOf("(")));
				cacheInformation.setIcon(appinfo.getIcon());
				cacheInformation.setType(1);
				// A row with an empty path is matched and renamed but never sized or listed.
				if(cacheInformation.getPath().isEmpty()){
					break;
				}
				
				if(srcFile != null){
					// Settings are read again for each matched row, so ignore entries added during
					// the scan take effect.
					SettingsContent settingsContent = new SettingsContent(activity);
					settingsContent.initSettingsContent();
					ArrayList<String> cacheLgnoreList = settingsContent.getCacheLgnoreList();
					// Ignore keys are "name*package*path*type", so searching the list's string
					// form for "package*path" finds any key for this folder.
					if(cacheLgnoreList.toString().indexOf(cacheInformation.getPackageName() + "*" + cacheInformation.getPath()) < 0){
						String srcFileFullPath = srcFile.getAbsolutePath() + cacheInformation.getPath();
						File Files = new File(srcFileFullPath);

						folderSize = getFolderSize(Files);
						
						cacheInformation.setCacheSize(folderSize);
						cacheInformation.setFiles(getFilesCount(Files));
						// Only folders holding at least one byte are listed. The add and its
						// report share the lock with the size callbacks, which also write
						// cacheList.
						if(folderSize > 0 && Files != null){
							synchronized (this) {
								cacheList.add(cacheInformation);
								setCallItemChange(cacheInformation, CallItemChangeInterface.ITEM_CHANGE_ADD);
							}
						}
					}
				}
				break;
			}
		}
	}
	
	/**
	 * A failed reflective query is only logged here. That app's answer never arrives, so initCount
	 * falls one short of appCount for it.
	 */
	private void getSystemCache(CacheInformation cacheInformation){
		try {
			queryPacakgeSize(cacheInformation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Required by the storage-freeing call, which takes a completion observer; its result is not
	 * used.
	 */
	public class PackageDataObserver extends IPackageDataObserver.Stub {  
	    public void onRemoveCompleted(final String packageName, final boolean succeeded) {  
	          
	    }  
	}  
	
	/**
	 * Runs on a binder thread, once for each queried package, holding the CacheContent lock while
	 * the scan thread may add rows. Each callback raises initCount, and the last one reports code 0
	 * once initState is set.
	 */
	public class PkgSizeObserver extends IPackageStatsObserver.Stub{
		
		/**
		 * The app row this answer fills in, and the scan whose counter it advances.
		 */
		private CacheInformation cacheInfo = null;
		private CacheContent cacheContent = null;
		
		public PkgSizeObserver(CacheInformation cacheInfo, CacheContent cacheContent){
			this.cacheInfo = cacheInfo;
			this.cacheContent = cacheContent;
		}

    	@Override  
	    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
	    	synchronized (CacheContent.this) {
    		if(pStats != null){
    			if(cacheInfo != null){
    				SettingsContent settingsContent = new SettingsContent(activity);
    				settingsContent.initCacheLgnoreList();
    				ArrayList<String> cacheLgnoreList = settingsContent.getCacheLgnoreList();
    				// An ignore entry ending in "*-1" (the aggregate's type) hides the whole
    				// system cache group, so no per-app sizes are listed; the answer still counts.
    				boolean ignored = cacheLgnoreList.toString().indexOf("*-1") >= 0;
    				
    				long cacheSize = pStats.cacheSize;
    		        long dataSize = pStats.dataSize;
    		        long codeSize = pStats.codeSize;
    		        // Example: cacheSize 2048, dataSize 4096 and codeSize 8192 give a totalSize of
    		        // 14336 bytes.
    		        long totalSize = cacheSize + dataSize + codeSize;
    		        cacheInfo.setCacheSize(cacheSize);
    		        cacheInfo.setDataSize(dataSize);
    		        cacheInfo.setCodeSize(codeSize);
    		        cacheInfo.setTotalSize(totalSize);
    		        cacheInfo.setType(0);
    		        cacheInfo.setState(true);
    		        if(cacheInfo.getCacheSize() > 0 && !ignored){
    		        	// The aggregate row is created on the first app with a non-zero cache and
    		        	// put at the head of cacheList.
    		        	if(sysCacheInfo == null){
    		        		sysCacheInfo = new CacheInformation();
    		        		sysCacheInfo.setName(activity.getString(R.string.system_cache));
    		        		sysCacheInfo.setPackageName(sysCacheInfo.getName());
    		        		Drawable icon = activity.getResources().getDrawable(R.drawable.system_cache_icon);
    		        		sysCacheInfo.setIcon(icon);
    		        		sysCacheInfo.setType(-1);
    		        		cacheList.add(0, sysCacheInfo);
    		        	}
    		        	
    		        	sysCacheInfo.setCacheSize(sysCacheInfo.getCacheSize() + cacheSize);
    		        	
    		        	sysCacheList.add(cacheInfo);
    		        	// The first size announces the row with it, whether the scan's init has
    		        	// ended or not; each later one reports the row's new total.
    		        	setCallItemChange(sysCacheInfo, sysCacheList.size() == 1 ? CallItemChangeInterface.ITEM_CHANGE_ADD : CallItemChangeInterface.ITEM_CHANGE_INFO);
    		        }
    			}
    		}
    		// Counted even for null stats or an ignored group, so every answer moves the scan
    		// toward its end.
    		if(cacheContent != null){
				cacheContent.setInitCount(cacheContent.getInitCount() + 1);
				if(cacheContent.isInitEnd()){
					setCallItemChange(null, CallItemChangeInterface.ITEM_CHANGE_INIT_END);
				}
			}
	    	}
    	}
    }
	
	/**
	 * Locked so initState and the counter are read together with the updates made under the same
	 * lock.
	 */
	public synchronized boolean isInitEnd(){
		if(initState && getInitCount() == appCount){
			return true;
		}
		return false;
	}
	
	/**
	 * 通过反射查询应用程序的缓存、数据与代码大小
	 * @param cacheInfo
	 */
	public void queryPacakgeSize(CacheInformation cacheInfo) throws Exception
	{
		// The call only starts the query; sizes arrive later through the PkgSizeObserver built for
		// this row.
		if(cacheInfo != null){
			PackageManager pm = activity.getPackageManager();
			Method getPackageSizeInfo = null;
			try {
				// The method is looked up on the runtime class of the manager because it is not
				// part of the public PackageManager API; a missing method throws and is rethrown
				// to getSystemCache.
				getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", new Class[] { String.class, IPackageStatsObserver.class });
				getPackageSizeInfo.invoke(pm, new Object[] { cacheInfo.getPackageName(), new PkgSizeObserver(cacheInfo, this) });
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * 获取手机内部存储(data分区)的总大小
	 */
	private static long getEnvironmentSize() {
		// Measures the internal data partition rather than external storage, since app caches live
		// there.
		File root = Environment.getDataDirectory();
		String path = root.getPath();
		StatFs sf = new StatFs(path);  
		long blockSize = sf.getBlockSize();
		
		long blockCount = sf.getBlockCount(); 
		// Total bytes of the partition. For example, 1,000,000 blocks of 4096 bytes give
		// 4,096,000,000.
		return blockCount * blockSize;
	}
	
	private void clearSystemCacheData(){
		Method freeStorageAndNotify = null;
		PackageManager pm = activity.getPackageManager();
		try {
			// Also looked up by reflection on the runtime class; the long parameter matches the
			// boxed Long passed when it is invoked.
			freeStorageAndNotify = pm.getClass().getMethod("freeStorageAndNotify", new Class[] { long.class, IPackageDataObserver.class });
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}  
		// Without the method (missing or inaccessible on this device) nothing can be freed.
		if(freeStorageAndNotify == null){
			return;
		}
		// The request is one byte less than the partition's whole size, which no partition can
		// have free, so the platform is asked to free as much as it can.
		Long totalSystemCacheSize = getEnvironmentSize() - 1L;
		try {
			freeStorageAndNotify.invoke(pm, new Object[] { totalSystemCacheSize, new PackageDataObserver() });
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 递归删除数据
	 * @param file
	 */
	private static void RecursionDeleteFile(File file) {
		// Children are deleted before their folder because File.delete fails on a directory that
		// is not empty.
		if (file != null) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File[] fileList = file.listFiles();
				if (fileList != null && fileList.length != 0) {
					for (File file1 : fileList) {
						RecursionDeleteFile(file1);
					}
					// An emptied folder, and likewise an already empty one, is removed last.
					file.delete();
				} else {
					file.delete();
				}
			}
		}
	}
	
	/**
	 * 删除每个缓存对象
	 * @param cacheInformation
	 */
	private void deleteCache(CacheInformation cacheInformation){
		// Records the row and notifies before the files go, so the screen updates at once.
		if(cacheList != null){
			deleteCacheList.add(cacheInformation);
			setCallItemChange(cacheInformation, CallItemChangeInterface.ITEM_CHANGE_DELETE);
			cacheList.remove(cacheInformation);
			if(ExistSDCard()){
				SettingsContent settingsContent = new SettingsContent(activity);
				settingsContent.initSettingsContent();
				// The cleaned size comes from the scan, not from what deletion actually removed.
				settingsContent.editCleanSize(cacheInformation.getCacheSize());
				File srcFile;
	            srcFile= Environment.getExternalStorageDirectory();
	            String srcFileFullPath = srcFile.getAbsolutePath() + cacheInformation.getPath();
	            File Files = new File(srcFileFullPath);
	            RecursionDeleteFile(Files);
			}
		}
	}
	
	/**
	 * 根据选中状态删除全部选中的缓存对象
	 */
	public synchronized void deleteCacheInfo(){
		if(cacheList != null){
			// Walks backwards so removing a row does not shift the rows still to be visited.
			for(int i = cacheList.size() - 1; i >= 0; i--){
				CacheInformation cacheInformation = cacheList.get(i);
				if(cacheInformation.isState()){
					// The aggregate row stands for every per-app system cache, so all of them move
					// to deleteSysCacheList and one storage-freeing request clears them together.
					if(cacheInformation.getType() == -1) {
						deleteCacheList.add(0, cacheInformation);
						setCallItemChange(cacheInformation, CallItemChangeInterface.ITEM_CHANGE_DELETE);
						cacheList.remove(cacheInformation);
						// Copies each entry before sysCacheList is cleared.
						Iterator<CacheInformation> iterator = sysCacheList.iterator();
						while (iterator.hasNext()) {
							CacheInformation systemCache = iterator.next();
							deleteSysCacheList.add(systemCache);
						}
						sysCacheList.clear();
						SettingsContent settingsContent = new SettingsContent(activity);
						settingsContent.initSettingsContent();
						settingsContent.editCleanSize(cacheInformation.getCacheSize());
						// Runs while the lock is held, so size callbacks wait until the request
						// returns.
						clearSystemCacheData();
					}
					// Only database folder rows are deleted file by file; unselected rows are
					// kept.
					if(cacheInformation.getType() == 1){
						deleteCache(cacheInformation);
					}
				}
			}
		}
	}
	
	public void deleteCacheInfo(ArrayList<CacheInformation> deleteCacheList, ArrayList<CacheInformation> deleteSysCacheList){
		// Any deleted system entry clears all of sysCacheList, matching the way the aggregate row
		// is deleted as one.
		if(sysCacheList != null && deleteSysCacheList != null && deleteSysCacheList.size() > 0){
			sysCacheList.clear();
		}
		
		if(cacheList != null && deleteCacheList != null){
			// Rows go when their package name equals a name in the given list. No files are
			// deleted and no cleaned size is recorded; only the list and its listener change.
			for(int i = cacheList.size() - 1; i >= 0; i--){
				CacheInformation cacheInformation = cacheList.get(i);
				boolean state = false;
				Iterator<CacheInformation> iterator = deleteCacheList.iterator();
	    		while (iterator.hasNext()) {
	    			CacheInformation cacheInformation2 = iterator.next();
					// The aggregate row's package name is the system cache label, so it matches a
					// deleted aggregate entry by that text.
					if(cacheInformation.getPackageName().toString().equals(cacheInformation2.getPackageName())){
						state = true;
						break;
					}
				}
	    		if(state){
	    			setCallItemChange(cacheInformation, CallItemChangeInterface.ITEM_CHANGE_DELETE);
					cacheList.remove(cacheInformation);
	    		}
			}
		}
	}
	
	/**
	 * 根据选中的每个对象删除
	 * @param cacheInformation
	 */
	public synchronized void deleteCacheInfo(CacheInformation cacheInformation){
		Log.i("deletejunkfile", "deleteCacheInfo");
		// Rows of any type other than 1 or -1 are left untouched.
		if(cacheInformation.getType() == 1){
			deleteCache(cacheInformation);
		}
		// Same handling as for the selected aggregate row in the batch delete: all system entries
		// are moved, their size is recorded and storage is freed.
		if(cacheInformation.getType() == -1){
			deleteCacheList.add(0, cacheInformation);
			setCallItemChange(cacheInformation, CallItemChangeInterface.ITEM_CHANGE_DELETE);
			cacheList.remove(cacheInformation);
			
			Iterator<CacheInformation> iterator = sysCacheList.iterator();
			while (iterator.hasNext()) {
				CacheInformation cacheInformation2 = iterator.next();
				deleteSysCacheList.add(cacheInformation2);
			}
			
			sysCacheList.clear();
			SettingsContent settingsContent = new SettingsContent(activity);
			settingsContent.initSettingsContent();
			settingsContent.editCleanSize(cacheInformation.getCacheSize());
			clearSystemCacheData();
		}
	}
	/**
	 * 添加到忽略列表
	 * @param cacheInformation
	 */
	public synchronized void addLgnoreItem(CacheInformation cacheInformation){
		// Ignoring removes the row like a delete but leaves its files in place, and stores a key
		// so later scans skip it.
		if(cacheInformation != null && cacheList != null){
			if(cacheInformation.getType() == -1) {
				Iterator<CacheInformation> iterator = sysCacheList.iterator();
				while (iterator.hasNext()) {
					CacheInformation cacheInformation2 = iterator.next();
					deleteSysCacheList.add(cacheInformation2);
				}
				sysCacheList.clear();
			}
			// Each ignored row is recorded in deleteCacheList as well.
			deleteCacheList.add(cacheInformation);
			setCallItemChange(cacheInformation, CallItemChangeInterface.ITEM_CHANGE_DELETE);
			cacheList.remove(cacheInformation);
			
			SettingsContent settingsContent = new SettingsContent(activity);
			settingsContent.initSettingsContent();
			ArrayList<String> cacheLgnoreList = settingsContent.getCacheLgnoreList();
			
			if(cacheLgnoreList == null){
				cacheLgnoreList = new ArrayList<String>();
			}
			// A key already present is not written again; the check leaves out the type, so
			// "name*package*path" alone decides.
			boolean isNew = true;
			Iterator<String> iterator2 = cacheLgnoreList.iterator();
            while (iterator2.hasNext()) {
                String name = iterator2.next();
                // indexOf also matches a longer key that contains this prefix.
                if(name.indexOf(cacheInformation.getName() + "*" + cacheInformation.getPackageName()
                		+ "*" + cacheInformation.getPath()) >= 0){
                	isNew = false;
                	break;
                }
            }
            
            if(isNew){
            	// For the aggregate row the key ends in "*-1", which is what PkgSizeObserver
            	// checks; for a folder row its "package*path" part is what getSotfwareCache
            	// checks.
            	String cacheLgnore = cacheInformation.getName() + "*" + cacheInformation.getPackageName() 
    					+ "*" + cacheInformation.getPath() + "*" + cacheInformation.getType();
            	cacheLgnoreList.add(cacheLgnore);
            	settingsContent.editCacheLgnoreList(cacheLgnoreList);
            }
		}
	}
}
