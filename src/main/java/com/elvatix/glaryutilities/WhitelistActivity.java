/*
 * Shows one of three saved ignore lists (tasks, cache or residual files), picked by matching the
 * "name" extra against string resources. onCreate reads the stored rows from SettingsContent and
 * hands each row to the matching init method. That method splits the row on "*" into a bean and
 * appends it to the field list, and onCreate then attaches that list to the matching adapter.
 * showResult writes the item count into the title and switches between the list and the empty
 * message. It runs once after loading and again on every RemoveOnClickListener click. Tapping the
 * title closes the screen.
 */
package com.elvatix.glaryutilities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatix.adapter.WhiteListCacheAdapter;
import com.elvatix.adapter.WhiteListResidualFileAdapter;
import com.elvatix.adapter.WhiteListTaskAdapter;
import com.elvatix.bean.CacheInformation;
import com.elvatix.bean.ProcessInformation;
import com.elvatix.bean.ResidualFileInformation;
import com.elvatix.content.SettingsContent;
import com.elvatix.util.FilesType;

import java.util.ArrayList;

public class WhitelistActivity extends Activity{
	private ListView whiteListView;
	private TextView resultTextView, title_TextView;
	private ArrayList<ProcessInformation> processInfoList;
	private ArrayList<CacheInformation> cacheInfoList;
	private ArrayList<ResidualFileInformation> residualFileInfoList;
	private String titleString;
	private Bundle bundle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whitelist);
		initView();
		// With no extras, the title keeps the generic whitelists text and showResult is never
		// called, so the initial visibility comes from the layout.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			titleString = bundle.getString("name");
			title_TextView.setText(titleString);
			SettingsContent settingsContent = new SettingsContent(WhitelistActivity.this);
			settingsContent.initSettingsContent();
			// The three checks are independent ifs, so only one list gets built when the three
			// resource strings differ.
			if (titleString.equals(getString(R.string.settings_whitelist_task))) {
				resultTextView.setText(getString(R.string.settings_whitelist_no_item));
				// The list must exist before initTasksLgnoreList runs, because that method appends
				// to this field rather than returning a list.
				processInfoList = new ArrayList<ProcessInformation>();
				ArrayList<String> taskList = settingsContent.getTasksLgnoreList();
				initTasksLgnoreList(taskList);
				// With no parsed rows no adapter is set, and showResult below hides the list and
				// shows the empty-list text.
				if (processInfoList!=null && processInfoList.size()>0) {
						WhiteListTaskAdapter whiteListTaskAdapter = new WhiteListTaskAdapter(WhitelistActivity.this, processInfoList, new RemoveOnClickListener());
						whiteListView.setAdapter(whiteListTaskAdapter);
				}
			}
			if (titleString.equals(getString(R.string.settings_whitelist_cache))) {
				resultTextView.setText(getString(R.string.settings_whitelist_no_cache_item));
				cacheInfoList = new ArrayList<CacheInformation>();
				ArrayList<String> cacheList = settingsContent.getCacheLgnoreList();
				initCacheLgnoreList(cacheList);
				if (cacheInfoList!=null && cacheInfoList.size()>0) {
					WhiteListCacheAdapter whiteListCacheAdapter = new WhiteListCacheAdapter(WhitelistActivity.this, cacheInfoList, new RemoveOnClickListener());
					whiteListView.setAdapter(whiteListCacheAdapter);
				}
			}
			if (titleString.equals(getString(R.string.settings_whitelist_ResidualFile))) {
				resultTextView.setText(getString(R.string.settings_whitelist_no_RF_item));
				residualFileInfoList = new ArrayList<ResidualFileInformation>();
				ArrayList<String> residualFileList = settingsContent.getResidualFileLgnoreList();
				initResidualFileLgnoreList(residualFileList);
				if (residualFileInfoList!=null) {
					if (residualFileInfoList.size()>0) {
						WhiteListResidualFileAdapter whiteListResidualFileAdapter = new WhiteListResidualFileAdapter(WhitelistActivity.this, residualFileInfoList, new RemoveOnClickListener());
						whiteListView.setAdapter(whiteListResidualFileAdapter);
					}
				}
			}
			showResult();
		}
	}
	
	/**
	 * Sets a generic title that onCreate replaces when extras are present; the title also works as
	 * a back control through customFinish.
	 */
	private void initView(){
		whiteListView = (ListView)findViewById(R.id.whitelist);
		resultTextView  = (TextView) findViewById(R.id.no_whitelist_item_tv);
		title_TextView = (TextView) findViewById(R.id.title);
		title_TextView.setText(getString(R.string.settings_whitelists));
		title_TextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customFinish();
			}
		});
	}
	
	/**
	 * Each row is "label*package*flags" and rows with any other field count are skipped. For
	 * example "Foo*com.x*1" becomes name Foo, package com.x, flags 1. Because split drops trailing
	 * empty strings, "Foo*com.x*" yields two fields and is skipped.
	 */
	private void initTasksLgnoreList( ArrayList<String> taskList) {
		if (taskList != null) {
			for (String tasksRow :taskList) {
				String[]task = tasksRow.split("\\*");
				if (task.length == 3) {
					ProcessInformation temProcessInformation = new ProcessInformation();
					temProcessInformation.setName(task[0]);
					temProcessInformation.setPackageName(task[1]);
					// A third field that is not an integer makes parseInt throw
					// NumberFormatException, which is not caught here.
					temProcessInformation.setFlags(Integer.parseInt(task[2]));
					PackageManager packageManager = getPackageManager();
					Drawable icon = null;
					try {
						icon = packageManager.getApplicationIcon(temProcessInformation.getPackageName());
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					// An installed package gets its own icon and its current trimmed label in
					// place of the stored name. An uninstalled one keeps the stored name and gets
					// the default whitelist_app icon.
					if (icon != null) {
						temProcessInformation.setIcon(icon);
						ApplicationInfo	applicationInfo = null;
						try {
							applicationInfo = packageManager.getApplicationInfo(temProcessInformation.getPackageName(), 0);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						if (applicationInfo != null) {
							String app_label = packageManager.getApplicationLabel(applicationInfo).toString();
							app_label = app_label.trim();
							temProcessInformation.setName(app_label);
						}
					}else{
						temProcessInformation.setIcon(getResources().getDrawable(R.drawable.whitelist_app));
					}
					processInfoList.add(temProcessInformation);
				}
			}
		}
	}
	
	/**
	 * Each row is "name*package*path*type"; rows without exactly four fields are skipped.
	 */
	private void initCacheLgnoreList(ArrayList<String> cacheList) {
		if (cacheList != null) {
			for (String cacheRow :cacheList ) {
				String [] cache = cacheRow.split("\\*");
				if (cache.length == 4) {
					CacheInformation temCacheInformation = new CacheInformation();
					temCacheInformation.setName(cache[0]);
					temCacheInformation.setPackageName(cache[1]);
					temCacheInformation.setPath(cache[2]);
					temCacheInformation.setType(Integer.parseInt(cache[3]));
					
					// A row whose name equals its package and whose path is the literal text
					// "null" counts as the system cache entry. It gets a fixed icon and the
					// system_cache name without any package lookup.
					if (temCacheInformation.getName().equals(temCacheInformation.getPackageName())
							&& temCacheInformation.getPath().equals("null")) {
						Drawable icon = getResources().getDrawable(R.drawable.system_cache_icon);
						temCacheInformation.setIcon(icon);
						temCacheInformation.setName(getString(R.string.system_cache));
					}else{
						PackageManager packageManager = getPackageManager();
						Drawable icon = null;
						try {
							icon = packageManager.getApplicationIcon(temCacheInformation.getPackageName());
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						if (icon != null) {
							temCacheInformation.setIcon(icon);
							ApplicationInfo	applicationInfo = null;
							try {
								applicationInfo = packageManager.getApplicationInfo(temCacheInformation.getPackageName(), 0);
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							// Only when the package is installed is the display name rebuilt from
							// the current label.
							if (applicationInfo != null) {
								String app_label = packageManager.getApplicationLabel(applicationInfo).toString();
								app_label = app_label.trim();
								String type = temCacheInformation.getName();
								// Keeps the stored suffix from the last "(" and puts the current
								// label before it, e.g. "Old (x)(y)" with label "New" gives "New(y)".
								type = type.substring(type.lastIndexOf("("));
								temCacheInformation.setName(app_label+type);
							}
						}else{
							temCacheInformation.setIcon(getResources().getDrawable(R.drawable.whitelist_app));
						}
					}
					cacheInfoList.add(temCacheInformation);
				}
			}
		}
	}
	
	/**
	 * Each row is "name*path*fileName*filePath". No package lookup happens here, so the icon
	 * depends only on the category that FilesType reports for the path.
	 */
	private void initResidualFileLgnoreList(ArrayList<String> residualFileList)
	{
		if (residualFileList != null) {
			for (String residualFileRow : residualFileList) {
				String[]residualFiles = residualFileRow.split("\\*");
				if (residualFiles.length == 4) {
					ResidualFileInformation temResidualFileInformation = new ResidualFileInformation();
					temResidualFileInformation.setName(residualFiles[0]);
					temResidualFileInformation.setPath(residualFiles[1]);
					temResidualFileInformation.setFileName(residualFiles[2]);
					temResidualFileInformation.setFilePath(residualFiles[3]);
					Drawable icon = null;
					String filesType = new FilesType().getFilesType(temResidualFileInformation.getPath());
			 	  	if ("archive".equals(filesType)) {
			 	  		icon = getResources().getDrawable(R.drawable.big_file_archive);
			 	  	}else if("audio".equals(filesType)){
			 	  		icon = getResources().getDrawable(R.drawable.big_file_audio);
			 	  	}else if("video".equals(filesType)){
			 	  		icon = getResources().getDrawable(R.drawable.big_file_video);
			 	  	}else if("image".equals(filesType)){
			 	  		icon = getResources().getDrawable(R.drawable.big_file_picture);
			 	  	}else if("text".equals(filesType)){
			 	  		icon = getResources().getDrawable(R.drawable.big_file_book);
			 	  	}else if("apk".equals(filesType)){
			 	  		icon = getResources().getDrawable(R.drawable.big_file_apk);
			 	  	}else{
			 	  		icon = getResources().getDrawable(R.drawable.big_file_folder);
			 	  	};
					if (icon != null) {
						temResidualFileInformation.setIcon(icon);
					}
					residualFileInfoList.add(temResidualFileInformation);
				}
			}
		}
	}
	
	/**
	 * Adds up all three lists, but only the one built in onCreate is non-null; the other two add
	 * nothing. For example, three cache rows under the title "Cache" give "Cache(3)". Because it
	 * reads the current sizes, calling it again after a change updates the count.
	 */
	private void showResult() {
		int size = 0;
		
		if (processInfoList != null) {
			size+=processInfoList.size();
		}
		
		if (cacheInfoList != null) {
			size += cacheInfoList.size();
		}
		
		if (residualFileInfoList != null) {
			size += residualFileInfoList.size();
		}
		
		title_TextView.setText(titleString+"("+size+")");
		// A count of zero hides the list and shows the message that onCreate chose for this list
		// type.
		if (size == 0) {
			whiteListView.setVisibility(View.GONE);
			resultTextView.setVisibility(View.VISIBLE);
		}else {
			whiteListView.setVisibility(View.VISIBLE);
			resultTextView.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Passed to each adapter so that a click on an item's control refreshes the count and the
	 * empty-state view.
	 */
	class RemoveOnClickListener implements View.OnClickListener  {
        @Override
        public void onClick(View view) {
        	showResult();
        }
	}
	
	/**
	 * A result is set only when the activity was started with extras. The local bundle shadows the
	 * field, so the intent carries a new, empty bundle.
	 */
	private void customFinish(){
		if (bundle != null) {
			Intent intent = new Intent();
	        Bundle bundle = new Bundle();  
	        intent.putExtras(bundle);  
	        this.setResult(Activity.RESULT_OK, intent); 
		}
		finish();
	}
}
