/*
 * Lists the top level of external storage as display entries with icon, size, formatted date and
 * formatted size, keeps running file and folder counts, and sorts the result. At construction it
 * reads a clutterapps table from gu.db and keeps only rows whose path exists on external storage.
 * Each listed entry whose name ends one of those paths is then stamped with that app's name, icon
 * and keep flag. Each added or removed entry is reported through the item-change callback.
 * Deleting marked entries removes them from the list and from disk, and adds the freed bytes to
 * the stored cleaned-size total. The isStop flag, set from outside, cuts a scan or a deletion
 * short between entries.
 */
package com.elvatix.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;

import com.elvatix.bean.ExplorerFileInformation;
import com.elvatix.db.DatabaseManager;
import com.elvatix.glaryutilities.R;
import com.elvatix.interfaces.CallItemChangeInterface;
import com.elvatix.interfaces.CallProgressInterface;
import com.elvatix.util.FilesType;
import com.elvatix.util.SortComparatorExplorer;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class ExplorerFileContent {
	
	private Activity activity;
	private ArrayList<ExplorerFileInformation> explorerFileInformations;
	/**
	 * Clutter apps from the database whose folders existed when this object was built; their paths
	 * are relative to external storage.
	 */
	private ArrayList<ExplorerFileInformation> clutterapps; 
	private CallProgressInterface callProgress;
	private CallItemChangeInterface callItemChange;
	/**
	 * Checked before a scan, before each listed entry and before each deleted entry.
	 */
	private boolean isStop = false;
	/**
	 * Raised for each scanned entry and lowered for each deleted path; nothing here resets them,
	 * so repeated scans add to the earlier totals.
	 */
	private int folders = 0;
	private int files = 0;

	public ExplorerFileContent(Activity activity,CallProgressInterface callProgress,CallItemChangeInterface callItemChange) {
		this.activity = activity;
		this.callProgress = callProgress;
		this.callItemChange = callItemChange;
		explorerFileInformations = new ArrayList<ExplorerFileInformation>();
		clutterapps = new ArrayList<ExplorerFileInformation>();
		initClutterApps();
	}

	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	public int getSize() {
		return explorerFileInformations == null ? 0 : explorerFileInformations.size();
	}
	
	public int getFiles() {
		return files;
	}

	public int getFolders() {
		return folders;
	}

	public ArrayList<ExplorerFileInformation> getExplorerFileList() {
		return explorerFileInformations;
	}
	
	private boolean ExistSDCard() {
		return android.os.Environment.getExternalStorageState().equals( android.os.Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Any exception thrown by the existence check is treated as absent.
	 */
	public boolean fileIsExists(File file) {
		boolean isExist = false;
		try {
			File f = file;
			if (f.exists()) {
				isExist = true;
			}
		} catch (Exception e) {
			isExist = false;
		}
		return isExist;
	}

	
	private void initClutterApps() {
		File SDCardPath = android.os.Environment.getExternalStorageDirectory();
		// The manager must be initialised with the application before getManager() is used.
		DatabaseManager.initManager(activity.getApplication());
		DatabaseManager manager = DatabaseManager.getManager();
		SQLiteDatabase db = null;
		try {
			db = manager.getDatabase("gu.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (db != null) {
			String sql = "SELECT clutterapps.[packageName] AS packageName, "
					+ "clutterapps.[name] AS name, "
					+ "clutterapps.[path] AS path, "
					+ "clutterapps.[wantToKeep] AS wantToKeep FROM clutterapps";
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sql, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			while (cursor.moveToNext()) {
				String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String path = cursor.getString(cursor.getColumnIndex("path"));
				int keep = cursor.getInt(cursor.getColumnIndex("wantToKeep"));
				// Only rows whose folder exists now are kept; e.g. path data/cache is checked as
				// <external storage>/data/cache.
				File file = new File(SDCardPath.getAbsolutePath() + "/" + path);
				if (fileIsExists(file)) {
					ExplorerFileInformation app = new ExplorerFileInformation();
					app.setPackageName(packageName);
					app.setAppName(name);
					app.setPath(path);
					// Any nonzero stored value means keep.
					app.setWantToKeep(keep != 0);
					// When the package is not installed, the entry is still kept, just without an
					// icon.
					try {
						Drawable drawable = activity.getPackageManager().getApplicationIcon(app.getPackageName());
						app.setAppIcon(drawable);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					clutterapps.add(app);
				}
			}
			cursor.close();
			// The database handles are released as soon as the table has been read; the app list
			// lives on in memory.
			db.close();
			DatabaseManager.closeAllDatabase();
		}
	}
	
	/**
	 * Matches by suffix, so an entry named cache matches the stored path data/cache. The first
	 * matching app wins, and its data overwrites the defaults set in addExplorerFileInfo.
	 */
	private void getClutterAppInfo(ExplorerFileInformation fileInformation) {
		for (ExplorerFileInformation app : clutterapps) {
			if (app.getPath().endsWith(fileInformation.getName())) {
				fileInformation.setAppIcon(app.getAppIcon());
				fileInformation.setAppName(app.getAppName());
				fileInformation.setPackageName(app.getPackageName());
				fileInformation.setWantToKeep(app.isWantToKeep());
				break;
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void addExplorerFileInfo(File file) {
		ExplorerFileInformation fileInformation = new ExplorerFileInformation();
		fileInformation.setIcon(activity.getResources().getDrawable(R.drawable.big_file_book));
		fileInformation.setName(file.getName());
		fileInformation.setPath(file.getAbsolutePath());
		fileInformation.setSize(file.length());
		// Defaults for entries that no clutter app claims: kept, generic help icon, and empty app
		// name and package.
		fileInformation.setWantToKeep(true);
		fileInformation.setAppIcon(activity.getResources().getDrawable(R.drawable.big_file_help));
		fileInformation.setAppName("");
		fileInformation.setPackageName("");
		Date date = new Date(file.lastModified());
		fileInformation.setDateTime(date);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String time = sdf.format(date);
		fileInformation.setsDateTime(time);
		if (file.isDirectory()) {
			folders++;
			fileInformation.setIcon(activity.getResources().getDrawable(R.drawable.big_file_folder));
			fileInformation.setFolder(1);
			fileInformation.setSize(0);
			// listFiles() returns null for an unreadable folder, which leaves its size at 0;
			// otherwise size holds the number of direct children, e.g. 12.
			if (file.listFiles() != null)
				fileInformation.setSize(file.listFiles().length);
		} else {
			files++;
			fileInformation.setFolder(0);
			// FilesType picks the icon; any type other than the six handled here falls back to the
			// help icon.
			String type = new FilesType().getFilesType(file);
			if ("text".equals(type)) {
				fileInformation.setIcon(activity.getResources().getDrawable(R.drawable.big_file_book));
			} else if ("archive".equals(type)) {
				fileInformation.setIcon(activity.getResources().getDrawable(R.drawable.big_file_archive));
			} else if ("audio".equals(type)) {
				fileInformation.setIcon(activity.getResources().getDrawable(R.drawable.big_file_audio));
			} else if ("video".equals(type)) {
				fileInformation.setIcon(activity.getResources().getDrawable(R.drawable.big_file_video));
			} else if ("image".equals(type)) {
				fileInformation.setIcon(activity.getResources().getDrawable(R.drawable.big_file_picture));
			} else if ("apk".equals(type)) {
				fileInformation.setIcon(activity.getResources().getDrawable(R.drawable.big_file_apk));
			}else{
				fileInformation.setIcon(activity.getResources().getDrawable(R.drawable.big_file_help));
			}
		}
		String sSize = Formatter.formatFileSize(activity, fileInformation.getSize());
		fileInformation.setsSize(sSize);
		getClutterAppInfo(fileInformation);
		explorerFileInformations.add(fileInformation);
		// Listeners hear about each entry as it is added, before the list is sorted.
		if (callItemChange != null) {
			callItemChange.method(fileInformation, CallItemChangeInterface.ITEM_CHANGE_ADD);
		}
	}
	
    private void getFiles(File file) {
    	// When storage is not mounted, progress is reported as finished (1 of 1) and nothing is
    	// listed; this also keeps the null path from initExplorerFileContent away from
    	// listFiles().
    	if (!ExistSDCard()) {
    		if (callProgress != null) {
				callProgress.method("...", 1, 1);
			}
    		return;
    	}
    	// Only direct children are listed; subfolders are not entered.
    	File files[] = file.listFiles();
    	if (files == null) {
			return ;
		}
		for (File f : files) {
			// Stopping reports completion with the name of the first entry not listed and keeps
			// the entries added so far.
			if (isStop) {
				if (callProgress != null) {
					callProgress.method(f.getName(), 1, 1);
				}
				break;
			}
			addExplorerFileInfo(f);
		}
	}
		
	public void sortExplorerFile(){
		Collections.sort(explorerFileInformations, new SortComparatorExplorer());
	}
	
	/**
	 * Clears the previous listing but not the file and folder counters; a stop request made before
	 * this call skips both the scan and the sort.
	 */
	public void initExplorerFileContent(){
		if (explorerFileInformations == null) {
			explorerFileInformations = new ArrayList<ExplorerFileInformation>();
		} else {
			explorerFileInformations.clear();
		}
		File sDCardPath = null;
		if (ExistSDCard()) {
			sDCardPath = android.os.Environment.getExternalStorageDirectory();
		}
		if (!isStop) {
			getFiles(sDCardPath);
			sortExplorerFile();
		}
	}
	
	private long deleteFile(String path){
		File file = new File(path);
		// The counter is chosen before deletion, because afterwards the path no longer reports as
		// a directory.
		if(file.isDirectory()){
			folders--;
		}else{
			files--;
		}
    	return RecursionDeleteFile(file);
	}
	 /**
	  * Deletes depth-first, because a directory can only be deleted once it is empty, and returns
	  * the bytes of the files in it. The results of delete() are not checked.
	  */
	 public static long RecursionDeleteFile(File file) { 
        // Example: a folder holding files of 10 and 20 bytes plus an empty subfolder returns 30.
        long size = file.isFile() ? file.length() : 0;
        if (file.isFile()){
            file.delete();
        }
        if (file.isDirectory()){ 
            File[] childFile = file.listFiles(); 
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return size;
            }
            for (File f : childFile) {
                size += RecursionDeleteFile(f);            
            }
            file.delete();
        }
        return size;
	}
	
	public void deleteExplorerFile(){
		// Walks from the end because matching entries are removed from the list during the loop; a
		// forward index would skip the entry after each removal.
		for (int i = explorerFileInformations.size()-1;i >=0; i--) {
			ExplorerFileInformation explorerFileInfo = explorerFileInformations.get(i);
			if(isStop){
				break;
			}
			// Only entries whose state flag is set are deleted.
			if(explorerFileInfo.isState()){
				deleteExplorerFile(explorerFileInfo);
			}
		}
	}
	
	public void deleteExplorerFile(ExplorerFileInformation explorerFileInfo){
		// The entry leaves the list, and listeners are told, before anything is removed from disk.
		explorerFileInformations.remove(explorerFileInfo);
		if(callItemChange != null){
			callItemChange.method(explorerFileInfo, CallItemChangeInterface.ITEM_CHANGE_DELETE);
		}
		long size = deleteFile(explorerFileInfo.getPath());
		// Adds the deleted bytes to the stored cleaned-size total (a folder's size field is its
		// entry count).
		SettingsContent settingsContent = new SettingsContent(activity);
		settingsContent.initSettingsContent();
		settingsContent.editCleanSize(size);
	}

}
