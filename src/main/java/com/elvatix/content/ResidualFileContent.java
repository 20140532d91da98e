/*
 * Scans external storage for removable items, sorts them into categories and deletes or ignores
 * them on request. initResidualFileContent fills five categories in a fixed order. App leftovers
 * and ad folders come from path lists in the gu.db database, while DCIM thumbnail folders, files
 * over 10 MB and empty folders come from walking the storage tree. Each accepted item is added to
 * its category and reported through the item-change callback, with progress reported in 20-point
 * bands from 0 to 100. Another thread can end a scan through setStop. The delete and ignore
 * methods remove items from the same lists and update stored settings.
 */
package com.elvatix.content;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.elvatix.bean.ResidualFileCategoryInformation;
import com.elvatix.bean.ResidualFileInformation;
import com.elvatix.db.DatabaseManager;
import com.elvatix.glaryutilities.R;
import com.elvatix.interfaces.CallItemChangeInterface;
import com.elvatix.interfaces.CallProgressInterface;
import com.elvatix.util.FilesType;

import java.io.File;
import java.util.ArrayList;

/**
 * 残留文件
 * 
 */
public class ResidualFileContent {

	private Activity activity;
	/**
	 * Written by another thread through setStop and read between items by the scan loops; volatile
	 * makes the change visible to the scanning thread without locking.
	 */
	private volatile boolean isStop = false;
	/**
	 * When true, the leftover and advertising scans also list items marked keep; the other scans
	 * do not read this flag.
	 */
	private boolean advanced = false;
	/**
	 * Stored ignore entries, each prefixed with "|": entries A and B give "|A|B". isGood searches
	 * this text for an item's path.
	 */
	private String filter = "";

	private ArrayList<ResidualFileCategoryInformation> residualFileCategorys; // 残留文件分类信息列表
	/**
	 * Collects items taken out of the categories by deletion or by ignoring; the shown code only
	 * appends to it.
	 */
	private ArrayList<ResidualFileInformation> deleteResidualFileInformations; // 删除残留文件信息列表

	private CallProgressInterface callProgress; // 回调进度接口
	private CallItemChangeInterface callItemChange; // 回调信息变化接口

	/**
	 * 构造方法初始化残留文件内容
	 * 
	 * @param activity
	 * @param callProgress
	 * @param callItemChange
	 * @param advanced
	 */
	public ResidualFileContent(Activity activity,
			CallProgressInterface callProgress,
			CallItemChangeInterface callItemChange, boolean advanced) {
		this.callProgress = callProgress;
		this.callItemChange = callItemChange;
		this.activity = activity;
		setAdvanced(advanced);

		// 使用ArrayList<>来保存残留文件数据
		residualFileCategorys = new ArrayList<ResidualFileCategoryInformation>();
		deleteResidualFileInformations = new ArrayList<ResidualFileInformation>();

		// The ignore list is read only here, so entries that addLgnoreItem adds later do not
		// change filter for this instance.
		SettingsContent settingsContent = new SettingsContent(activity);
		settingsContent.initSettingsContent();
		ArrayList<String> residualFileLgnoreList = settingsContent
				.getResidualFileLgnoreList();
		if (residualFileLgnoreList != null) {
			for (String ignoreItem : residualFileLgnoreList) {
				filter += "|" + ignoreItem;
			}
		}
	}

	/**
	 * 进度设置
	 * 
	 * @param name
	 * @param total
	 * @param progress
	 */
	private void setCallProgress(String name, int total, int progress) {
		// Scan steps pass total 100 with a position inside their band, while the recursive helpers
		// pass 0 and 0 as a name-only update.
		if (callProgress != null)
			callProgress.method(name, total, progress);
	}

	/**
	 * 信息变化设置
	 * 
	 * @param object
	 * @param type
	 */
	private void setCallItemChange(Object object, int type) {
		if (callItemChange != null)
			callItemChange.method(object, type);
	}

	/**
	 * Thread Yield
	 */
	private void sleep() {
		// Gives other runnable threads a chance to run between items; it does not pause for a
		// fixed time.
		Thread.yield();
	}

	/**
	 * whether it stops thread
	 * 
	 * @return
	 */
	public boolean isStop() {
		return isStop;
	}

	/**
	 * set whether the thread stops
	 * 
	 * @param isStop
	 */
	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	/**
	 * get occupied
	 * 
	 * @return
	 */
	public long getOccupied() {
		// Sums each category's occupied total and returns zero when there is no category list.
		long occupied = 0;
		if (residualFileCategorys != null) {
			for (ResidualFileCategoryInformation residualFileCategoryInfo : residualFileCategorys) {
				occupied += residualFileCategoryInfo.getOccupied();
			}
		}
		return occupied;
	}

	/**
	 * get count
	 * 
	 * @return
	 */
	public long getCount() {
		long iCount = 0;
		// Unlike getOccupied there is no null check here; the constructor creates the list and the
		// init methods only clear it.
		for (ResidualFileCategoryInformation rfCategoryInfo : residualFileCategorys) {
			iCount = iCount + rfCategoryInfo.getCount();
		}
		return iCount;
	}

	public boolean isAdvanced() {
		return advanced;
	}

	public void setAdvanced(boolean advanced) {
		this.advanced = advanced;
	}

	/**
	 * 已删除的残留文件列表
	 * 
	 * @return
	 */
	public ArrayList<ResidualFileInformation> getDeleteResidualFileInfos() {
		// Returns the live list, so callers see items added to it later.
		return deleteResidualFileInformations;
	}

	/**
	 * get residual file category information count
	 * 
	 * @return
	 */
	public long getRFCategoryCount() {
		return residualFileCategorys.size();
	}

	/**
	 * get residual file category information list
	 * 
	 * @return
	 */
	public ArrayList<ResidualFileCategoryInformation> getRFCategoryList() {
		return residualFileCategorys;
	}

	/**
	 * get a residual file category information from category list with id
	 * 
	 * @param id
	 *            a file category list id
	 * @return
	 */
	public ResidualFileCategoryInformation getRFCategory(int id) {
		// The index follows the add order of the last init call: after initResidualFileContent, 0
		// is leftovers, 1 temp files, 2 empty folders, 3 ads and 4 big files. After the
		// optimization variant only 0 to 2 exist, and 2 is ads.
		return residualFileCategorys.get(id);
	}

	private boolean isGood(ResidualFileInformation residualFileInfo) {
		// A path matches when it occurs anywhere in the joined text, so a path that is part of a
		// longer stored path, such as /a/b inside /a/bc, is also treated as ignored.
		if (filter.indexOf(residualFileInfo.getPath()) >= 0) {
			return false;
		} else {
			return true;
		}
	}

	private String getLanguage() {
		// 获取当前的语言
		Resources resources = activity.getResources();
		Configuration config = resources.getConfiguration();
		String language = config.locale.getLanguage();
		// Only Chinese gets the country appended, giving values such as zh_CN; other locales give
		// only the language code, such as en.
		if ("zh".equals(language)) {
			language += "_" + config.locale.getCountry();
		}
		return language;
	}

	/**
	 * 判断SD是否存在
	 * 
	 * @return
	 */
	private boolean ExistSDCard() {
		// Only MEDIA_MOUNTED counts; a read-only mount or any other state is treated as no card.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 取文件夹大小
	 * 
	 * @param file
	 * @return
	 */
	private long getFolderSize(File file) {
		long size = 0;
		if (file != null) {
			File[] fileList = file.listFiles();
			if (fileList != null && fileList.length > 0) {
				for (int i = 0; i < fileList.length; i++) {
					if (fileList[i].isDirectory()) {
						// Dot-prefixed subfolders are left out of the size, although getFilesCount
						// still counts their files.
						if (fileList[i].getName().indexOf(".") == 0) {
							continue;
						}
						size = size + getFolderSize(fileList[i]);
					} else {
						// Adds the file length in bytes; an unreadable folder, where listFiles
						// returns null, contributes 0.
						size = size + fileList[i].length();
					}
				}
			}
			return size;
		} else {
			return size;
		}
	}

	/**
	 * 取文件夹内的文件数
	 * 
	 * @param file
	 * @return
	 */
	private long getFilesCount(File file) {
		long count = 0;
		if (file != null) {
			File[] fileList = file.listFiles();
			if (fileList != null && fileList.length > 0) {
				for (int i = 0; i < fileList.length; i++) {
					if (fileList[i].isDirectory()) {
						// Counts files only, so folders add nothing themselves, and dot-prefixed
						// folders are not skipped here.
						count = count + getFilesCount(fileList[i]);
					} else {
						count = count + 1;
					}
				}
			}
			return count;
		} else {
			return count;
		}
	}

	/**
	 * 初始化应用程序残留
	 * 
	 * @param root
	 * @param rfCategoryInfo
	 */
	private void initAppLeftovers(File root,
			ResidualFileCategoryInformation rfCategoryInfo) {
		// Without a card, progress jumps straight to the end of this scan's 0–20 band.
		if (!ExistSDCard()) {
			setCallProgress("...", 100, 20);
		} else {
			File extRoot = Environment.getExternalStorageDirectory();
			DatabaseManager.initManager(activity.getApplication());
			DatabaseManager dbManager = DatabaseManager.getManager();
			SQLiteDatabase database = null;
			try {
				// If opening gu.db throws, database stays null and the whole scan is skipped.
				database = dbManager.getDatabase("gu.db");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (database != null) {
				// The LEFT JOINs keep rows that have no type or no translation. Only the translation
				// in the current language is joined; without one the row keeps a NULL value.
				String querySql = "SELECT software.[name] AS name, software.[englishname] AS ename, appleftovers.[filepath] AS filepath, leftovertype.[name] AS leftname, leftovertypelanguage.[value] AS leftnamelanguage "
						+ "FROM software, appleftovers LEFT JOIN leftovertype ON appleftovers.[type] = leftovertype.[id] LEFT JOIN leftovertypelanguage ON leftovertype.[id] = leftovertypelanguage.[_id] ";
				// getLanguage is called again to get the value, so a zh_CN locale adds AND
				// leftovertypelanguage.[language] = "zh_CN".
				if (!TextUtils.isEmpty(getLanguage())) {
					querySql += "AND leftovertypelanguage.[language] = \""
							+ getLanguage() + "\" ";
				} else {
					querySql += "AND leftovertypelanguage.[language] = \""
							+ "en" + "\" ";
				}
				// Pairs each leftover path with its software row; ordering by English name and
				// then by local name sets the order in which items are added.
				querySql = querySql + "WHERE software.[id] = appleftovers.[softid] order by ename, name;";

				Cursor cursor = null;
				try {
					cursor = database.rawQuery(querySql, null);
				} catch (Exception e) {
					e.printStackTrace();
				}

				File file;
				int i = 0;
				while (cursor.moveToNext()) {
					String filePath = cursor.getString(cursor
							.getColumnIndex("filepath"));
					// The stored path is appended to the storage root with no separator added, so
					// root /sdcard and /Foo give /sdcard/Foo.
					filePath = extRoot.getAbsolutePath() + filePath;

					i++;
					// Integer division keeps the value inside 0 to 20: with 7 rows, the 3rd row
					// reports 60/7 = 8 and the last row reports 20.
					setCallProgress(filePath, 100, 0 + i * 20
							/ cursor.getCount());
					file = new File(filePath);
					if (file != null) {
						String name = cursor.getString(cursor
								.getColumnIndex("name"));
						String ename = cursor
								.getString(cursor.getColumnIndex("ename"));
						String des = cursor.getString(cursor
								.getColumnIndex("leftnamelanguage"));
						// Falls back to the untranslated type name when no translation was joined.
						if (TextUtils.isEmpty(des)) {
							des = cursor.getString(cursor
									.getColumnIndex("leftname"));
						}

						ResidualFileInformation residualFileInfo = new ResidualFileInformation();
						residualFileInfo.setFileName(file.getName());
						residualFileInfo.setFilePath(file.getPath());
						residualFileInfo.setFiles(0L);
						residualFileInfo.setFolders(1L);
						residualFileInfo.setIcon(activity.getResources()
								.getDrawable(R.drawable.big_file_folder));
						residualFileInfo.setName(ename);
						// The English name is the default; only a zh_CN locale shows the local
						// name instead.
						String language = getLanguage();
						if (!TextUtils.isEmpty(language)) {
							if ("zh_CN".equals(language)) {
								residualFileInfo.setName(name);
							}
						}
						residualFileInfo.setPath(file.getAbsolutePath());
						// Size and count come from disk. A missing path, or a path that is a plain
						// file, gives 0 for both, and the size check below then drops the item.
						residualFileInfo.setSize(getFolderSize(file));
						residualFileInfo.setFiles(getFilesCount(file));
						residualFileInfo.setDes(des);

						residualFileInfo.setType(3);
						// An entry that has a type description is marked keep and left unselected;
						// an entry without one is preselected for deletion.
						if (TextUtils.isEmpty(des)) {
							residualFileInfo.setState(true);
							residualFileInfo.setKeep(false);
						} else {
							residualFileInfo.setState(false);
							residualFileInfo.setKeep(true);
						}

						// A stop request ends the loop, and the cursor and database are still
						// closed below.
						if (!isStop) {
							sleep();
							// Keep items are listed only in advanced mode: a 5 MB folder with a
							// description appears only when advanced is true.
							if (residualFileInfo.getSize() > 0
									&& (isAdvanced() || !residualFileInfo
											.isKeep())
									&& isGood(residualFileInfo)) {
								rfCategoryInfo.addItem(residualFileInfo);
								setCallItemChange(residualFileInfo, CallItemChangeInterface.ITEM_CHANGE_ADD);
							}
							sleep();
						} else {
							break;
						}
					}
				}
				// Closes this scan's cursor and database, then every database the manager holds,
				// so each scan opens gu.db again through initManager.
				cursor.close();
				database.close();
				DatabaseManager.closeAllDatabase();
			}
		}
	}

	/**
	 * 初始化广告文件夹
	 * 
	 * @param root
	 * @param rfCategoryInfo
	 */
	private void initAdvertising(File root,
			ResidualFileCategoryInformation rfCategoryInfo) {
		if (!ExistSDCard()) {
			setCallProgress("...", 100, 80);
		} else {
			File extRoot = Environment.getExternalStorageDirectory();
			DatabaseManager.initManager(activity.getApplication());
			DatabaseManager dbManager = DatabaseManager.getManager();
			SQLiteDatabase database = null;
			try {
				database = dbManager.getDatabase("gu.db");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (database != null) {
				// Here the translated value is selected as name and advertising.name as ename, the
				// reverse of the naming in the leftover query.
				String querySql = "SELECT advertising.[name] AS ename, advfolder.[filepath] AS filepath, advfolder.[state] AS state, advlanguage.[value] AS name "
						+ "FROM advfolder, advertising LEFT JOIN advlanguage ON advertising.[id] = advlanguage.[_id] ";
				if (!TextUtils.isEmpty(getLanguage())) {
					querySql += "AND advlanguage.[language] = \""
							+ getLanguage() + "\" ";
				} else {
					querySql += "AND advlanguage.[language] = \""
							+ "en" + "\" ";
				}
				// Each folder row is linked to its ad entry by id, and the ordering sets the order
				// in which items are added.
				querySql = querySql + "WHERE advertising.[id] = advfolder.[_id] order by ename, name;";

				Cursor cursor = null;
				try {
					cursor = database.rawQuery(querySql, null);
				} catch (Exception e) {
					e.printStackTrace();
				}

				File file;
				int i = 0;
				while (cursor.moveToNext()) {
					String filePath = cursor.getString(cursor
							.getColumnIndex("filepath"));
					filePath = extRoot.getAbsolutePath() + filePath;

					i++;
					// Uses the same integer arithmetic as the leftover scan, shifted to the 60–80
					// band: the 3rd of 7 rows reports 60 + 8 = 68.
					setCallProgress(filePath, 100, 60 + i * 20
							/ cursor.getCount());
					file = new File(filePath);
					if (file != null) {
						String name = cursor.getString(cursor
								.getColumnIndex("name"));
						String ename = cursor
								.getString(cursor.getColumnIndex("ename"));
						int state = cursor.getInt(cursor
								.getColumnIndex("state"));

						ResidualFileInformation residualFileInfo = new ResidualFileInformation();
						residualFileInfo.setFileName(file.getName());
						residualFileInfo.setFilePath(file.getPath());
						residualFileInfo.setFiles(0L);
						residualFileInfo.setFolders(1L);
						residualFileInfo.setIcon(activity.getResources()
								.getDrawable(R.drawable.big_file_folder));
						residualFileInfo.setName(name);
						residualFileInfo.setType(6);
						getLanguage();
						// Shows the joined translation when there is one, and otherwise the ad's
						// own name; unlike the leftover scan, the choice does not test for zh_CN.
						if (TextUtils.isEmpty(residualFileInfo.getName())) {
							residualFileInfo.setName(ename);
						}
						residualFileInfo.setPath(file.getAbsolutePath());
						residualFileInfo.setSize(getFolderSize(file));
						residualFileInfo.setFiles(getFilesCount(file));

						// The stored state sets the default: 0 means preselected and not kept, and
						// any other value means kept, so the item is hidden unless advanced is
						// true.
						if (state == 0) {
							residualFileInfo.setState(true);
							residualFileInfo.setKeep(false);
						} else {
							residualFileInfo.setState(false);
							residualFileInfo.setKeep(true);
						}

						if (!isStop) {
							sleep();
							if (residualFileInfo.getSize() > 0
									&& (isAdvanced() || !residualFileInfo
											.isKeep())
									&& isGood(residualFileInfo)) {
								rfCategoryInfo.addItem(residualFileInfo);
								setCallItemChange(residualFileInfo, CallItemChangeInterface.ITEM_CHANGE_ADD);
							}
							sleep();
						} else {
							break;
						}
					}
				}
				cursor.close();
				database.close();
				DatabaseManager.closeAllDatabase();
			}
		}
	}

	/**
	 * 取所有空文件夹列表（递归）
	 * 
	 * @param root
	 * @param rfCategoryInfo
	 */
	private synchronized void getEmptyFolders(File root,
			ResidualFileCategoryInformation rfCategoryInfo) {
		// Synchronized on this object, like getBigFiles, so the two walks on one instance do not
		// run at the same time; recursive calls re-enter the lock the thread already holds.
		File[] files = null;
		if (root != null) {
			files = root.listFiles();
			setCallProgress(root.getName(), 0, 0);
		}
		if (files != null) {
			File file = null;
			for (File f : files) {
				file = f;
				if (isStop)
					return;
				if (file.isDirectory()) {
					// Dot-prefixed folders are neither reported nor walked.
					if (file.getName().indexOf(".") == 0) {
						continue;
					}
					File[] children = file.listFiles();
					// 无法读取的文件夹跳过
					if (children == null) {
						continue;
					}
					int iCount = children.length;
					// Only folders with no entries at all are reported. A folder that holds
					// nothing but an empty folder is not itself reported; only its innermost empty
					// child is.
					if (iCount > 0) {
						if (isStop)
							return;
						getEmptyFolders(file, rfCategoryInfo);
					} else {
						if (isStop)
							return;
						ResidualFileInformation residualFileInfo = new ResidualFileInformation();
						residualFileInfo.setName(file.getName());
						residualFileInfo.setFileName(file.getName());
						residualFileInfo.setFilePath(file.getPath());
						residualFileInfo.setPath(file.getAbsolutePath());

						residualFileInfo.setFolders(1L);
						residualFileInfo.setFiles(0L);
						residualFileInfo.setSize(0L);
						residualFileInfo.setIcon(activity.getResources()
								.getDrawable(R.drawable.big_file_folder));
						residualFileInfo.setType(5);

						// Empty folders are kept and unselected by default. Unlike leftover and ad
						// items, they are listed regardless of advanced mode and have no size
						// check.
						residualFileInfo.setKeep(true);
						residualFileInfo.setState(false);
						sleep();

						if (isGood(residualFileInfo)) {
							rfCategoryInfo.addItem(residualFileInfo);
							setCallItemChange(residualFileInfo, CallItemChangeInterface.ITEM_CHANGE_ADD);
						}
						sleep();
					}
				}
			}
		}
	}

	/**
	 * 初始化空文件夹
	 * 
	 * @param root
	 * @param rfCategoryInfo
	 */
	private void initEmptyFolders(File root,
			ResidualFileCategoryInformation rfCategoryInfo) {
		if (!ExistSDCard()) {
			setCallProgress("...", 100, 100);
		} else {
			File[] files = root.listFiles();
			if (files != null) {
				File file;
				int i = 0;
				for (File f : files) {
					if (isStop)
						return;
					file = f;
					i++;
					// Uses the 80–100 band, by position among all root entries including files:
					// with 40 entries, the 10th reports 80 + 200/40 = 85.
					setCallProgress(file.getName(), 100, 80 + i * 20
							/ files.length);
					if (file.isDirectory()) {
						if (isStop)
							return;
						// getEmptyFolders lists the children of the folder it is given, so a
						// top-level folder is never reported itself, even when it is empty.
						if (file.getName().indexOf(".") == 0) {
							continue;
						}
						getEmptyFolders(file, rfCategoryInfo);
					}
				}
			}
		}
	}

	/**
	 * 取大文件列表（递归）
	 * 
	 * @param root
	 * @param rfCategoryInfo
	 */
	private synchronized void getBigFiles(File root,
			ResidualFileCategoryInformation rfCategoryInfo) {
		if (root != null) {
			if (root.isDirectory()) {
				// Progress is sent before the dot check, so a dot-prefixed folder is reported by
				// name but not walked.
				setCallProgress(root.getName(), 0, 0);
				if (root.getName().indexOf(".") == 0) {
					return;
				}
				File[] files = root.listFiles();
				if (files != null) {
					File file;
					for (File f : files) {
						file = f;
						if (isStop)
							return;
						getBigFiles(file, rfCategoryInfo);
					}
				}
			} else {
				// 10MB
				if (root.length() > 10 * 1024 * 1024) {
					ResidualFileInformation residualFileInfo = new ResidualFileInformation();
					residualFileInfo.setName(root.getName());
					residualFileInfo.setFileName(root.getName());
					residualFileInfo.setFilePath(root.getPath());
					residualFileInfo.setPath(root.getAbsolutePath());

					residualFileInfo.setFolders(0L);
					residualFileInfo.setFiles(1L);
					residualFileInfo.setSize(root.length());

					residualFileInfo.setType(7);

					residualFileInfo.setKeep(true);
					// FilesType classifies the file, and any label other than the six tested here
					// gets the generic file icon.
					String type = new FilesType().getFilesType(root);
					if ("archive".equals(type)) {
						residualFileInfo.setIcon(activity.getResources()
								.getDrawable(R.drawable.big_file_archive));
					} else if ("audio".equals(type)) {
						residualFileInfo.setIcon(activity.getResources()
								.getDrawable(R.drawable.big_file_audio));
					} else if ("video".equals(type)) {
						residualFileInfo.setIcon(activity.getResources()
								.getDrawable(R.drawable.big_file_video));
					} else if ("image".equals(type)) {
						residualFileInfo.setIcon(activity.getResources()
								.getDrawable(R.drawable.big_file_picture));
					} else if ("text".equals(type)) {
						residualFileInfo.setIcon(activity.getResources()
								.getDrawable(R.drawable.big_file_book));
					} else if ("apk".equals(type)) {
						residualFileInfo.setIcon(activity.getResources()
								.getDrawable(R.drawable.big_file_apk));
					} else {
						residualFileInfo.setIcon(activity.getResources()
								.getDrawable(R.drawable.big_file_file));
					}

					// Big files are listed regardless of advanced mode; state is not set here, so
					// selection keeps the default of the item object.
					sleep();
					if (isGood(residualFileInfo)) {
						rfCategoryInfo.addItem(residualFileInfo);
						setCallItemChange(residualFileInfo, CallItemChangeInterface.ITEM_CHANGE_ADD);
					}
					sleep();
				}
			}
		}
	}

	/**
	 * 初始化大文件
	 * 
	 * @param root
	 * @param rfCategoryInfo
	 */
	private void initBigFiles(File root,
			ResidualFileCategoryInformation rfCategoryInfo) {
		if (!ExistSDCard()) {
			setCallProgress("...", 100, 60);
		} else {
			File[] files = root.listFiles();
			if (files != null) {
				File file;
				int i = 0;
				for (File f : files) {
					if (isStop)
						return;
					file = f;
					i++;
					// Uses the 40–60 band. Each root entry, file or folder, goes to getBigFiles,
					// so files placed directly under the root are checked too.
					setCallProgress(file.getName(), 100, 40 + i * 20
							/ files.length);
					getBigFiles(file, rfCategoryInfo);
				}
			}
		}
	}

	/**
	 * 初始化临时文件夹
	 * 
	 * @param root
	 * @param rfCategoryInfo
	 */
	private void initTempFiles(File root,
			ResidualFileCategoryInformation rfCategoryInfo) {
		if (ExistSDCard()) {
			// Only direct children of DCIM are examined, with no recursion below them.
			File file = new File(root.getAbsolutePath() + "/DCIM");
			File[] files = file.listFiles();
			if (files != null) {
				int i = 0;
				for (File f : files) {
					i++;
					// Progress in the 20–40 band is reported for every child, including children
					// skipped below.
					setCallProgress(f.getAbsolutePath(), 100, 20 + i * 20
							/ files.length);
					if (isStop)
						return;
					// Only dot-prefixed folders qualify, and each is named with the thumbnails
					// label plus its folder name in parentheses.
					if (f.isDirectory() && f.getName().startsWith(".")) {
						ResidualFileInformation residualFileInfo = new ResidualFileInformation();
						String sName = activity
								.getString(R.string.RF_ImageThumbnails);
						sName += " (" + f.getName() + ")";
						residualFileInfo.setName(sName);
						residualFileInfo.setFileName(f.getName());
						residualFileInfo.setFilePath(f.getPath());

						residualFileInfo.setPath(f.getAbsolutePath());
						residualFileInfo.setFolders(0L);
						residualFileInfo.setSize(getFolderSize(f));
						residualFileInfo.setFiles(getFilesCount(f));
						residualFileInfo.setState(true);

						residualFileInfo.setType(4);
						residualFileInfo.setKeep(false);
						sleep();
						// These items are preselected and listed regardless of advanced mode, but
						// an empty or unreadable folder, whose size is 0, is dropped.
						if (residualFileInfo.getSize() > 0
								&& isGood(residualFileInfo)) {
							rfCategoryInfo.addItem(residualFileInfo);
							setCallItemChange(residualFileInfo, CallItemChangeInterface.ITEM_CHANGE_ADD);
						}
						sleep();
					}
				}
			}
		} else {
			setCallProgress("...", 100, 40);
		}
	}

	/**
	 * 初始化残留文件内容
	 */
	public void initResidualFileContent() {
		// Clearing keeps the same list object, so a list obtained earlier from getRFCategoryList
		// sees the new categories.
		if (residualFileCategorys == null) {
			residualFileCategorys = new ArrayList<ResidualFileCategoryInformation>();
		} else {
			residualFileCategorys.clear();
		}

		// 卸载残留
		String sName = activity.getString(R.string.RF_GroupItem_AppLeftovers);
		ResidualFileCategoryInformation uninstallFileCategoryInfo = new ResidualFileCategoryInformation(
				sName);
		uninstallFileCategoryInfo.setIcon(activity.getResources().getDrawable(
				R.drawable.icon_header_app));
		// Categories are added in this order, which fixes the indexes that getRFCategory uses; the
		// scans below run in a different order.
		residualFileCategorys.add(uninstallFileCategoryInfo);

		// 临时文件
		sName = activity.getString(R.string.RF_GroupItem_TempFiles);
		ResidualFileCategoryInformation tempFileCategoryInfo = new ResidualFileCategoryInformation(
				sName);
		tempFileCategoryInfo.setIcon(activity.getResources().getDrawable(
				R.drawable.icon_header_temp_file));
		residualFileCategorys.add(tempFileCategoryInfo);

		// 空文件夹
		sName = activity.getString(R.string.RF_EmptyFolders);
		ResidualFileCategoryInformation emptyFolderCategoryInfo = new ResidualFileCategoryInformation(
				sName);
		emptyFolderCategoryInfo.setIcon(activity.getResources().getDrawable(
				R.drawable.icon_header_empty_folder));
		residualFileCategorys.add(emptyFolderCategoryInfo);

		// 广告文件
		sName = activity.getString(R.string.RF_GroupItem_AdvFolders);
		ResidualFileCategoryInformation adsFileCategoryInfo = new ResidualFileCategoryInformation(
				sName);
		adsFileCategoryInfo.setIcon(activity.getResources().getDrawable(
				R.drawable.icon_header_ads_files));
		residualFileCategorys.add(adsFileCategoryInfo);

		// 大文件
		sName = activity.getString(R.string.RF_GroupItem_BigFiles);
		ResidualFileCategoryInformation bigFileCategoryInfo = new ResidualFileCategoryInformation(
				sName);
		bigFileCategoryInfo.setIcon(activity.getResources().getDrawable(
				R.drawable.icon_header_big_file));
		residualFileCategorys.add(bigFileCategoryInfo);

		// A single add event is sent, carrying the last category, after all five categories are in
		// the list.
		setCallItemChange(bigFileCategoryInfo, CallItemChangeInterface.ITEM_CHANGE_ADD);

		// root stays null without a card; each scan that uses root checks for the card itself
		// first.
		File root = null;
		// 取SD根路径
		if (ExistSDCard()) {
			root = Environment.getExternalStorageDirectory();
		}

		// Each scan runs only if no stop was requested before it, and this order yields the
		// progress bands 0–20, 20–40, 40–60, 60–80 and 80–100.
		if (!isStop) {
			initAppLeftovers(root, uninstallFileCategoryInfo);
			if (!isStop) {
				initTempFiles(root, tempFileCategoryInfo);
				if (!isStop) {
					initBigFiles(root, bigFileCategoryInfo);
					if (!isStop) {
						initAdvertising(root, adsFileCategoryInfo);
						if (!isStop) {
							initEmptyFolders(root, emptyFolderCategoryInfo);
							// The end event is sent once the last scan returns, even when that
							// scan returned early because of a stop.
							setCallItemChange(null, CallItemChangeInterface.ITEM_CHANGE_INIT_END);
						}
					}
				}
			}
		}
	}

	/**
	 * 初始化残留文件内容(卸载残留、临时文件、广告文件)
	 */
	public void initResidualFileContentToOptimization() {
		if (residualFileCategorys == null) {
			residualFileCategorys = new ArrayList<ResidualFileCategoryInformation>();
		} else {
			residualFileCategorys.clear();
		}

		// 卸载残留
		String sName = activity.getString(R.string.RF_GroupItem_AppLeftovers);
		ResidualFileCategoryInformation uninstallFileCategoryInfo = new ResidualFileCategoryInformation(
				sName);
		uninstallFileCategoryInfo.setIcon(activity.getResources().getDrawable(
				R.drawable.icon_header_app));
		residualFileCategorys.add(uninstallFileCategoryInfo);

		// 临时文件
		sName = activity.getString(R.string.RF_GroupItem_TempFiles);
		ResidualFileCategoryInformation tempFileCategoryInfo = new ResidualFileCategoryInformation(
				sName);
		tempFileCategoryInfo.setIcon(activity.getResources().getDrawable(
				R.drawable.icon_header_temp_file));
		residualFileCategorys.add(tempFileCategoryInfo);

		// 广告文件
		sName = activity.getString(R.string.RF_GroupItem_AdvFolders);
		ResidualFileCategoryInformation adsFileCategoryInfo = new ResidualFileCategoryInformation(
				sName);
		adsFileCategoryInfo.setIcon(activity.getResources().getDrawable(
				R.drawable.icon_header_ads_files));
		residualFileCategorys.add(adsFileCategoryInfo);

		// Only one add event is sent, and no end event follows in this variant; progress skips
		// from 40 to 60 and ends at 80.
		setCallItemChange(adsFileCategoryInfo, CallItemChangeInterface.ITEM_CHANGE_ADD);

		File root = null;
		// 取SD根路径
		if (ExistSDCard()) {
			root = Environment.getExternalStorageDirectory();
		}
		if (!isStop) {
			initAppLeftovers(root, uninstallFileCategoryInfo);
			if (!isStop) {
				initTempFiles(root, tempFileCategoryInfo);
				if (!isStop) {
					initAdvertising(root, adsFileCategoryInfo);
				}
			}
		}
	}

	/**
	 * 删除文件或文件夹
	 * 
	 * @param path
	 */
	private void deleteFile(String path) {
		File file = new File(path);
		RecursionDeleteFile(file);
	}

	/**
	 * 删除文件或文件夹
	 * 
	 * @param file
	 */
	public static void RecursionDeleteFile(File file) {
		if (file.isFile()) {
			file.delete();
		}
		// Children are deleted before their folder because File.delete does not remove a non-empty
		// directory; a path that is neither a file nor a folder is left alone.
		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			// A folder whose listing is null is still passed to delete.
			if (childFile == null || childFile.length == 0) {
				file.delete();
				return;
			}
			for (File f : childFile) {
				RecursionDeleteFile(f);
			}
			file.delete();
			return;
		}
	}

	/**
	 * 删除已选中的残留文件
	 */
	public void deleteResidualFile() {
		for (ResidualFileCategoryInformation rfCategoryInfo : residualFileCategorys) {
			ArrayList<ResidualFileInformation> residualFileInfoList = rfCategoryInfo
					.getRFInfoList();
			// Walking backwards keeps the indexes of unvisited items valid while items are
			// removed.
			for (int i = residualFileInfoList.size() - 1; i >= 0; i--) {
				ResidualFileInformation residualFileInfo = residualFileInfoList
						.get(i);
				// Only items with state true are removed, recorded, deleted from disk and counted.
				if (residualFileInfo.isState()) {
					residualFileInfoList.remove(residualFileInfo);
					setCallItemChange(residualFileInfo, CallItemChangeInterface.ITEM_CHANGE_DELETE);

					deleteResidualFileInformations.add(residualFileInfo);

					// 删除残留文件
					deleteFile(residualFileInfo.getPath());

					// A fresh SettingsContent is loaded for each item, and that item's size is
					// passed to editCleanSize.
					SettingsContent settingsContent = new SettingsContent(
							activity);
					settingsContent.initSettingsContent();
					settingsContent.editCleanSize(residualFileInfo.getSize());
				}
			}
		}
	}

	/**
	 * 从列表中移除已清理的残留文件
	 */
	public void deleteResidualFile(
			ArrayList<ResidualFileInformation> cleanResidualFileInfoList) {
		// Removes items by path only; nothing is deleted from disk and no event is sent.
		for (ResidualFileCategoryInformation rfCategoryInfo : residualFileCategorys) {
			ArrayList<ResidualFileInformation> residualFileInfoList = rfCategoryInfo
					.getRFInfoList();
			for (int i = residualFileInfoList.size() - 1; i >= 0; i--) {
				ResidualFileInformation residualFileInfo = residualFileInfoList
						.get(i);

				// 路径与已清理文件相同的项从列表中移除
				for (ResidualFileInformation cleanResidualFileInfo : cleanResidualFileInfoList) {
					if (residualFileInfo.getPath().toString()
							.equals(cleanResidualFileInfo.getPath())) {
						// Stops comparing after the first matching path, since the item is already
						// removed.
						residualFileInfoList.remove(residualFileInfo);
						break;
					}
				}
			}
		}
	}

	/**
	 * 删除单个残留文件
	 * 
	 * @param residualFileInfo
	 */
	public void deleteResidualFile(ResidualFileInformation residualFileInfo) {
		Log.i("deletejunkfile", "deleteResidualFile");
		for (ResidualFileCategoryInformation rfCategoryInfo : residualFileCategorys) {
			ArrayList<ResidualFileInformation> residualFileInfoList = rfCategoryInfo
					.getRFInfoList();
			if (residualFileInfoList != null) {
				// Runs once, on the first category list: the item is deleted and its size
				// saved a single time.
				residualFileInfoList.remove(residualFileInfo);
				setCallItemChange(residualFileInfo, CallItemChangeInterface.ITEM_CHANGE_DELETE);
				deleteResidualFileInformations.add(residualFileInfo);

				// 删除残留文件
				deleteFile(residualFileInfo.getPath());

				SettingsContent settingsContent = new SettingsContent(activity);
				settingsContent.initSettingsContent();
				settingsContent.editCleanSize(residualFileInfo.getSize());
				break;
			}
		}
	}

	/**
	 * 加入忽略列表
	 * 
	 * @param residualFileInfo
	 */
	public void addLgnoreItem(ResidualFileInformation residualFileInfo) {
		// Does nothing when either the item or the category list is null.
		if (residualFileInfo != null && residualFileCategorys != null) {
			for (ResidualFileCategoryInformation rfCategoryInfo : residualFileCategorys) {
				ArrayList<ResidualFileInformation> residualFileInfoList = rfCategoryInfo
						.getRFInfoList();
				// The item is removed from every category list, not only the first one.
				residualFileInfoList.remove(residualFileInfo);
			}

			deleteResidualFileInformations.add(residualFileInfo);
			setCallItemChange(residualFileInfo, CallItemChangeInterface.ITEM_CHANGE_DELETE);

			SettingsContent settingsContent = new SettingsContent(activity);
			settingsContent.initSettingsContent();
			ArrayList<String> residualFileLgnoreList = settingsContent
					.getResidualFileLgnoreList();
			if (residualFileLgnoreList == null) {
				residualFileLgnoreList = new ArrayList<String>();
			}

			Boolean isNew = true;
			for (String ignoreItem : residualFileLgnoreList) {
				// The path counts as already ignored when it appears anywhere inside a stored
				// entry.
				if (ignoreItem.indexOf(residualFileInfo.getPath()) >= 0) {
					isNew = false;
					break;
				}
			}
			if (isNew) {
				String residualFileLgnore = residualFileInfo.getName() + "*"
						+ residualFileInfo.getPath() + "*"
						+ residualFileInfo.getFileName() + "*"
						+ residualFileInfo.getFilePath();
				residualFileLgnoreList.add(residualFileLgnore);
				// The list is saved only when a new entry was added; the filter of this instance
				// stays unchanged until a new instance is built.
				settingsContent.editResidualFileLgnoreList(residualFileLgnoreList);
			}
		}
	}
}
