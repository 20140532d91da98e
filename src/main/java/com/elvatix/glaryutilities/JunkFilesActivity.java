/*
 * Scans for junk files on one background thread, lists them by category, and deletes the selected
 * ones on a second thread. Work done off the main thread reports back through CallProgress and
 * CallItemChange, which post messages to handler. handler then sets status and calls initData,
 * which redraws the screen from status and the counts in junkFileContent. The status moves from no
 * analysis to analyzing, analyzed, cleaning and cleaned, and the clean button's text, set along
 * the way, decides what a press does. While a scan or clean runs, a Timer posts to timerhandler to
 * cycle a loading animation.
 */
package com.elvatix.glaryutilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvatix.adapter.JunkFileCategoryListAdapter;
import com.elvatix.adapter.JunkFileListAdapter;
import com.elvatix.bean.HandlerMessage;
import com.elvatix.bean.JunkFileCategoryInformation;
import com.elvatix.bean.JunkFileInformation;
import com.elvatix.content.JunkFileContent;
import com.elvatix.interfaces.CallItemChangeInterface;
import com.elvatix.interfaces.CallProgressInterface;
import com.elvatix.ui.LongclickWindow;
import com.elvatix.ui.widget.FormatSizeView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: JunkFilesActivity
 * @Description: 垃圾，残留文件清理
 */
@SuppressLint("HandlerLeak")
public class JunkFilesActivity extends Activity {
    /**
     * Message codes for handler. The callbacks and worker threads send them so that every view
     * change runs on the main thread.
     */
    private final static int HANDLER_ANALYSIS = 0;
    private final static int HANDLER_ANALYZED = 1;
    private final static int HANDLER_CLEAN = 2;
    private final static int HANDLER_CLEANED = 3;
    private final static int HANDLER_ADD = 4;
    private final static int HANDLER_DELETE = 5;
    private final static int HANDLER_INFO_CHANGE = 6;
    private final static int HANDLER_PROGRESS = 7;
    private final static int HANDLER_SELECTALL = 8;
    private final static int HANDLER_STOP = 9;
    /**
     * Values for status. initData chooses its layout from them, and onResume only starts a scan
     * while status is still STATUS_NO_ANALYSIS.
     */
    private final static int STATUS_NO_ANALYSIS = 0;
    private final static int STATUS_ANALYZING = 1;
    private final static int STATUS_ANALYZED = 2;
    private final static int STATUS_CLEANING = 3;
    private final static int STATUS_CLEANED = 4;
    /**
     * A thread field is non-null only while that job is active, which keeps a second scan or
     * delete from starting. handler clears it on HANDLER_ANALYZED or HANDLER_CLEANED.
     */
    private InitAnalysisThread initAnalysisThread;
    private InitDeleteThread initDeleteThread;
    /**
     * Snapshot taken by initDelete of the files to remove. InitDeleteThread deletes these and the
     * delete list shows them.
     */
    private ArrayList<JunkFileInformation> deleteJunkFiles;
    /**
     * Built on the analysis thread and read on the main thread. Every count and size that initData
     * shows comes from here, so each use is null-checked until the scan has created it.
     */
    private JunkFileContent junkFileContent;
    private JunkFileCategoryListAdapter junkFileCategoryListAdapter;
    /**
     * Animation frame counter, advanced only by timerhandler. It cycles 1 to 8 after the first
     * tick and starts at 0.
     */
    private int index;
    private LinearLayout finish_layout,
                        data_layout,
                        bottom_LinearLayout;
    private Timer mProgressTimer;
    private Button cleanButton;
    private ListView junkFileView,
                     deleteJunkFileView;
    private FormatSizeView formatSize;
    private TextView scanInfo_TextView,
                     title_TextView,           	 //标题
                     header_name_TextView,  	 //标题内容
                     header_progress_TextView,   //标题进度
                     header_count_TextView,		 //项目个数
                     show_result_TextView;       //结果


    /**
     * Starts as STATUS_NO_ANALYSIS so that the first onResume starts exactly one scan.
     */
    private int status = STATUS_NO_ANALYSIS;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_files);
        initView();
        initLanguage();
    }

    protected void onResume() {
        super.onResume();
        // Later resumes, such as returning from the detail popup or another screen, do not rescan
        // once analysis has begun.
        if (getStatus() == STATUS_NO_ANALYSIS)
            initAnalysis();
    }
    
    /**
     * @Title: initView
     * @Description:初始化界面
     * @return: void
     */
    private void initView() {
        junkFileView = (ListView) findViewById(R.id.rf_data_list);
        junkFileView.setOnItemClickListener(new RFOnItemClickListener());
        // Long press offers to ignore a single file entry. Category rows and entries without a
        // path fall through to normal click handling.
        junkFileView.setOnItemLongClickListener(new OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                JunkFileInformation junkFileInfo = null;
                if (junkFileCategoryListAdapter != null) {
                    junkFileInfo = (JunkFileInformation) junkFileCategoryListAdapter
                                   .getItem(position);
                }
                // Only entries with a non-empty path get the ignore window, and then the long press
                // is consumed so no click follows. Anything else, or a missing adapter, does nothing.
                if (null != junkFileInfo && null != junkFileInfo.getPath()
                        && !junkFileInfo.getPath().equals("")) {
                    // The window gets the file name, the ignore label and a listener that sends
                    // this entry to junkFileContent.addLgnoreItem. Any list change then arrives
                    // through the content callbacks.
                    new LongclickWindow(
                                JunkFilesActivity.this, junkFileInfo.getName(),
                                getString(R.string.pm_longclick_ignore),
                                new AddLgnoreOnClickLinstener(junkFileInfo), null, null);
                    return true;
                }
                return false;
            }
        });
        // Hidden list that initDelete shows in place of the category list while files are being
        // deleted.
        deleteJunkFileView = (ListView) findViewById(R.id.delete_data_list);
        cleanButton = (Button) findViewById(R.id.delete_btn);
        // A single button serves as Stop, Clean and Done. MyButtonOnClickListener decides which by
        // reading its current text.
        cleanButton.setOnClickListener(new MyButtonOnClickListener());
        title_TextView = (TextView) findViewById(R.id.junk_files_title_tv);
        // Tapping the title leaves the screen the same way Back does, returning RESULT_OK.
        title_TextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                customFinish();
            }
        });
        header_count_TextView = (TextView) findViewById(R.id.header_count_tv);
        header_name_TextView = (TextView) findViewById(R.id.header_name_tv);
        header_progress_TextView = (TextView) findViewById(R.id.header_progress_tv);
        formatSize = (FormatSizeView) findViewById(R.id.gradeProgressBar);
        // The size label has no description until a scan finishes and initData sets the suggested
        // or total label.
        formatSize.setDec("");
        scanInfo_TextView = (TextView) findViewById(R.id.already_cleaned_txt);
        finish_layout = (LinearLayout) findViewById(R.id.cache_finish_linearlayout);
        data_layout = (LinearLayout) findViewById(R.id.cache_data_linearlayout);
        show_result_TextView = (TextView) findViewById(R.id.show_result_tv);
        bottom_LinearLayout = (LinearLayout) findViewById(R.id.data_bottom_bar_linear);
    }

    /**
     * @Title: initLanguage
     * @Description: 初始化语言
     * @return: void
     */
    private void initLanguage() {
        title_TextView.setText(R.string.junk_files_title);//标题
        header_name_TextView.setText(getString(R.string.junk_files_title));
    }
    
    /**
     * @Title: initData
     * @Description: 初始化数据
     * @return: void
     */
    private void initData() {
        // Called after every handler message, so it redraws the whole header from status alone and
        // must be safe to repeat. While a job runs, the count is swapped for the animated progress
        // view.
        if (getStatus() == STATUS_ANALYZING || getStatus() == STATUS_CLEANING) {
            header_progress_TextView.setText("0");
            header_progress_TextView.setVisibility(View.VISIBLE);
            header_count_TextView.setVisibility(View.GONE);
            // The null check keeps repeated calls during a scan from stacking timers. The first
            // tick comes after 20 ms, then one every 50 ms, so the eight frames take 400 ms per
            // loop.
            if (null == mProgressTimer) {
                mProgressTimer = new Timer();
                mProgressTimer.schedule(new MyProgressTimerTask(), 20, 50);
            }
            if (null != junkFileContent) {
                // Written while the count view is hidden; the ANALYZED/CLEANED branch writes it
                // again, so it follows the list after a popup Clean or an Ignore.
                header_count_TextView.setText(String.valueOf(junkFileContent
                                              .getCount()));
                //初始化大小显示
                formatSize.startCartoom(5, junkFileContent.getOccupied());
            }
            formatSize.setDec("");
        }
        if (getStatus() == STATUS_ANALYZED || getStatus() == STATUS_CLEANED) {
            header_progress_TextView.setVisibility(View.GONE);
            header_count_TextView.setVisibility(View.VISIBLE);
            // A cancelled Timer cannot be scheduled again, so the field is cleared. A later
            // cleaning phase then builds a new one.
            if (null != mProgressTimer) {
                mProgressTimer.cancel();
                mProgressTimer = null;
            }
            bottom_LinearLayout.setBackgroundResource(R.drawable.bottom_btn_fog);
            if (null != junkFileContent) {
                header_count_TextView.setText(String.valueOf(junkFileContent.getCount()));
                //格式化输出
                //提示文字
                formatSize.stopCartoom();
                formatSize.setDec(getString(R.string.junk_tag_junk_suggest_size));
                // Shows the getKeep size under the suggested label by default. If getKeep is zero
                // or less, the lines below switch to the total label and the occupied size. For
                // example, keep 0 and occupied 12 MB shows the total label with 12 MB.
                formatSize.setSize(junkFileContent.getKeep());
                String junkDes = getString(R.string.junk_tag_junk_dec);
                // The description string takes two sizes in order: the occupied total, then the
                // selected total.
                junkDes = String.format(junkDes,
                        Formatter.formatFileSize(this, junkFileContent.getOccupied()),Formatter.formatFileSize(this, junkFileContent.getSelected()));
                scanInfo_TextView.setText(junkDes);
                if (junkFileContent.getKeep() <= 0) {
                    formatSize.setDec(getString(R.string.junk_tag_junk_total_size));
                    formatSize.setSize(junkFileContent.getOccupied());
                }
                // A scan that found nothing jumps straight to the finished panel. handler has just
                // set the button to Clean, and this overwrites it with Done, so a press closes the
                // screen.
                if (getStatus() == STATUS_ANALYZED
                        && junkFileContent.getCount() == 0) {
                    finish_layout.setVisibility(View.VISIBLE);
                    data_layout.setVisibility(View.GONE);
                    String sResult = getString(R.string.no_rubbish_tips);
                    show_result_TextView.setText(sResult);
                    bottom_LinearLayout.setBackgroundResource(0);
                    cleanButton.setText(getString(R.string.btn_done));
                }
                // After cleaning, the finished panel reports getDeleteOccupied, the size that was
                // removed. It also sets Done, because handler does not change the button text on
                // HANDLER_CLEANED.
                if (getStatus() == STATUS_CLEANED) {
                    finish_layout.setVisibility(View.VISIBLE);
                    data_layout.setVisibility(View.GONE);
                    String sResult = getString(R.string.result_junk_bubble);
                    sResult = String.format(sResult,
                    Formatter.formatFileSize(this, junkFileContent.getDeleteOccupied()));
                    show_result_TextView.setText(sResult);
                    bottom_LinearLayout.setBackgroundResource(0);
                    cleanButton.setText(getString(R.string.btn_done));
                }
            }
        }
    }
    
    /**
     * @Title: initAnalysis
     * @Description:开始分析 
     * @return: void
     */
    private void initAnalysis() {
        // Guard against starting a second scan while one is still held in initAnalysisThread.
        if (null == initAnalysisThread) {
            initAnalysisThread = new InitAnalysisThread();
            initAnalysisThread.start();
        }
    }
    
    /**
     * @Title: analysisJunkFiles
     * @Description: 初始化所有垃圾文件
     * @return: void
     */
    private void analysisJunkFiles() {
        // Runs on InitAnalysisThread. The ANALYSIS message is only queued here, so the switch to
        // the analyzing view happens on the main thread while the scan below is already running.
        handler.obtainMessage(HANDLER_ANALYSIS).sendToTarget();
        // Both objects get their own CallItemChange, so changes reported by either one reach
        // handler the same way.
        junkFileContent = new JunkFileContent(this,new CallProgress(),new CallItemChange());
        junkFileCategoryListAdapter = new JunkFileCategoryListAdapter(JunkFilesActivity.this,
                                            junkFileContent.getJunkFileCategoryList(),new CallItemChange());
        // The list gets its adapter on the UI thread with the first progress message, which comes
        // after the categories are built and before any item.
        junkFileContent.initJunkFileContent();
    }
    
    /**
     * @Title: initDelete
     * @Description: 初始化删除垃圾
     * @return: void
     */
    private void initDelete() {
        // Runs on the main thread from the Clean button. The toast path starts nothing when the
        // selected size is zero.
        if (null == initDeleteThread) {
            if (junkFileContent.getSelected() <= 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.junk_unlock_the_items_to_be_cleaned), Toast.LENGTH_SHORT).show();
            } else {
                junkFileView.setVisibility(View.GONE);
                deleteJunkFileView.setVisibility(View.VISIBLE);
                // The list of files to delete is fixed here, before the thread starts, and the
                // same list feeds both the visible delete list and deleteJunkFiles.
                deleteJunkFiles = junkFileContent.getDeleteJunkFiles();
                JunkFileListAdapter junkFileListAdapter = new JunkFileListAdapter(
                    JunkFilesActivity.this, deleteJunkFiles);
                deleteJunkFileView.setAdapter(junkFileListAdapter);
                initDeleteThread = new InitDeleteThread();
                initDeleteThread.start();
            }
        }
    }
    
    /**
     * @Title: deleteJunkFiles
     * @Description: 删除垃圾
     * @return: void
     */
    private void deleteJunkFiles() {
        // Posting HANDLER_CLEAN first switches status to cleaning, so progress names arriving
        // during deletion use the cleaning text instead of the scanning text.
        handler.obtainMessage(HANDLER_CLEAN).sendToTarget();
        // Clears any stop flag left by a Stop press during the scan. Without this, deletion would
        // begin already told to stop.
        junkFileContent.setStop(false);
        junkFileContent.deleteJunkFile(deleteJunkFiles);
    }
    
    /**
     * @Title: initStop
     * @Description: 停止清理
     * @return: void
     */
    private void initStop() {
        // Only raises the flag. The running job in junkFileContent decides when to end, and its
        // end arrives as a normal INIT_END or CLEANED callback.
        if (junkFileContent!=null) {
            junkFileContent.setStop(true);
        }
    }

    @Override 
    public void onBackPressed() {
        // customFinish already calls finish with the result set, and the super call then runs the
        // default Back handling.
        customFinish();
        super.onBackPressed();
    }
    
    /** 
     * @Title: customFinish 
     * @return void   
     */
    private void customFinish(){
        // Always returns RESULT_OK with empty extras, whether or not anything was cleaned.
        Intent backIntent = new Intent();
        Bundle bundle = new Bundle();
        backIntent.putExtras(bundle);
        setResult(Activity.RESULT_OK, backIntent);
        finish();
    }
    
    public int getStatus() {
        return status;
    }
    
    public void setStatus(int status) {
        this.status = status;
    }
    
    /**
     * @Title: showDialog
     * @Description: 显示详细对话框
     * @return: void
     */
    private void showDialog(JunkFileInformation junkFileInfo) {
        // Builds a full-screen detail popup for one file, with Clean and Cancel. A null entry
        // shows nothing.
        if (null != junkFileInfo) {
            //加载布局对话框界面 
            View pView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                .inflate(R.layout.junk_file_dialog, null);  
            //构造对话框
            // 创建PopupWindow对象  
            final PopupWindow popupWindow = new PopupWindow(pView, LayoutParams.MATCH_PARENT,  
                   LayoutParams.MATCH_PARENT); 
	        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);  
	        popupWindow.setTouchable(true); 
	        // The background drawable and focus settings let the popup receive outside touches and
	        // the Back key, which the listeners below use to dismiss it.
	        popupWindow.setBackgroundDrawable(new BitmapDrawable());
	        popupWindow.setOutsideTouchable(true);
	        popupWindow.setFocusable(true);
	        pView.setFocusableInTouchMode(true);
	        // Touches that reach the root view itself close the popup. Returning false leaves the
	        // event unconsumed.
	        pView.setOnTouchListener(new OnTouchListener() { 
	            @Override 
	            public boolean onTouch(View v, MotionEvent event) {
	            	// 点击,关闭窗口
	                if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
	                return false;
	            } 
	        });
	        // Back closes the popup and is consumed, so the activity's onBackPressed does not also
	        // run.
	        pView.setOnKeyListener(new OnKeyListener() { 
	            @Override 
	            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
	                boolean handle = false;
	                //点击back键,关闭窗口
	                if (KeyEvent.KEYCODE_BACK == keyCode) {
	                    handle = true;
	                    if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
	                }
	                return handle;
	            } 
	        }); 
	        // Drops focus on dismiss, so key handling leaves the closed popup.
	        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
                @Override
                public void onDismiss() {
                	popupWindow.setFocusable(false);
                }
	        });

            //得到标题
            TextView title_TextView = (TextView) pView.findViewById(R.id.longclick_title);  
            TextView name_TextView = (TextView) pView.findViewById(R.id.name);
            TextView size_TextView = (TextView) pView.findViewById(R.id.size);
            TextView contains_TextView = (TextView) pView.findViewById(R.id.contains);
            TextView filePath_TextView = (TextView) pView.findViewById(R.id.filePath);
            //得到按钮
            Button button_clean = (Button) pView.findViewById(R.id.button1);
            Button button_cancel = (Button) pView.findViewById(R.id.button2);
            //添加标题语言
            title_TextView.setText(getString(R.string.file_info_title));
            String name = junkFileInfo.getName();
            String size = Formatter.formatFileSize(this, junkFileInfo.getSize());
            String path = junkFileInfo.getPath();
            // Number of files inside the entry, turned into text for the contains line.
            String contains = (junkFileInfo.getFiles()+"");
            // Each detail string is a format that Html.fromHtml renders, with the name, size,
            // count or path inserted as is.
            name_TextView.setText(Html.fromHtml(String.format(getString(R.string.detail_name),name)));
            size_TextView.setText(Html.fromHtml(String.format(getString(R.string.detail_size),size)));
            contains_TextView.setText(Html.fromHtml(String.format(getString(R.string.detail_contains),contains)));
            filePath_TextView.setText(Html.fromHtml(String.format(getString(R.string.detail_position),path)));
            //添加按钮的语言
            button_clean.setText(getString(R.string.btn_clean));
            button_cancel.setText(getString(R.string.btn_cancel));
            //添加按钮的事件监听 
            button_clean.setTag(junkFileInfo);
            button_clean.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    JunkFileInformation junkFileInformation = (JunkFileInformation) v.getTag();
                    if (junkFileContent != null) {
                        // Deletes one entry through the single-item overload, on the main thread.
                        // No status change or delete thread is involved, and list updates come
                        // back through the content callbacks.
                        junkFileContent.deleteJunkFile(junkFileInformation);
                    }
                }
            });
            button_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
            // Centred, and sized by the popup's own match-parent layout.
            popupWindow.showAtLocation(pView, Gravity.CENTER, 0, 0);
        }
    }
    
    /**
     * @ClassName: MyButtonOnClickListener
     * @Description: 按钮操作
     */
    public class MyButtonOnClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The text is set by handler and initData: Stop while scanning or cleaning, Clean
            // after a scan, Done on the finished panel. Any other text does nothing.
            if (cleanButton.getText().equals(getString(R.string.btn_done))) {//完成
                customFinish();
            } else if (cleanButton.getText().equals(getString(R.string.btn_clean))) {//清理
                initDelete();
            } else if (cleanButton.getText().equals(getString(R.string.btn_stop))) {//停止
                initStop();
            }
        }
    }
    
    /**
     * @ClassName: CallProgress
     * @Description: 回调执行进度
     */
    public class CallProgress implements CallProgressInterface {
        /**
         * Called from the worker thread. Only the name is forwarded, wrapped with a fixed 1, so
         * the scan line can update on the main thread.
         */
        public void method(String pName, int pCount, int pNow) {
            HandlerMessage handlerMessage = new HandlerMessage(
                                    pName, 1);
            handler.obtainMessage(HANDLER_PROGRESS, handlerMessage).sendToTarget();
        }
    }
    
    /**
     * @ClassName: CallItemChange
     * @Description: 回调状态改变后事件通知
     */
    private class CallItemChange implements CallItemChangeInterface {
        @Override
        public void method(Object pObject, int pStatus) {
            if (pStatus == ITEM_CHANGE_INIT_END) {
                handler.obtainMessage(HANDLER_ANALYZED, pObject).sendToTarget();
            } else if (pStatus == ITEM_CHANGE_ADD) {
                handler.obtainMessage(HANDLER_ADD, pObject).sendToTarget();
            } else if (pStatus == ITEM_CHANGE_DELETE) {
                handler.obtainMessage(HANDLER_DELETE).sendToTarget();
            } else if (pStatus == ITEM_CHANGE_INFO) {
                handler.obtainMessage(HANDLER_INFO_CHANGE).sendToTarget();
            } else if (pStatus == ITEM_CHANGE_CLEANED) {
                handler.obtainMessage(HANDLER_CLEANED).sendToTarget();
            }
        }
    }
    
    /**
     * @ClassName: InitAnalysisThread
     * @Description: 初始化分析线程
     */
    public class InitAnalysisThread extends Thread {
        @Override
        public void run() {
            // The whole scan runs on this thread. initAnalysisThread stays set until handler
            // receives HANDLER_ANALYZED.
            try {
                analysisJunkFiles();
            } catch (Exception ex) {
                ex.printStackTrace();
                // A failed analysis ends as a stopped one does, with what it has found so far.
                handler.obtainMessage(HANDLER_ANALYZED).sendToTarget();
            }
        }
    }
    
    /**
     * @ClassName: AddLgnoreOnClickLinstener
     * @Description: 添加不需要描的文件
     */
    public class AddLgnoreOnClickLinstener implements OnClickListener{
        private JunkFileInformation junkFileInformation = null;
        /**
         * Holds the entry chosen by the long press until the ignore option is clicked.
         */
        public AddLgnoreOnClickLinstener(JunkFileInformation junkFileInfo) {
            junkFileInformation = junkFileInfo;
        }
        public void onClick(View v) {
            // Skips the call if the entry or the content is missing.
            if (null != junkFileInformation && null != junkFileContent) {
                junkFileContent.addLgnoreItem(junkFileInformation);
            }
        }
    }
    
    /**
     * @ClassName: InitDeleteThread
     * @Description: 初始化删除线程
     */
    public class InitDeleteThread extends Thread {
        @Override
        public void run() {
            // Deletion of the snapshot taken in initDelete runs here, off the main thread.
            // initDeleteThread is cleared only by HANDLER_CLEANED.
            try {
                deleteJunkFiles();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * @ClassName: MyProgressTimerTask
     * @Description: 实现计时器运行
     */
    class MyProgressTimerTask extends TimerTask {
        /**
         * Runs on the Timer's own thread and only posts, leaving the view change to timerhandler
         * on the main thread. The message code it sends is not read: timerhandler switches on the
         * field.
         */
        public void run() {
            timerhandler.obtainMessage(index).sendToTarget();
        }
    }

    /**
     * Created with the default constructor, so it runs on the thread that builds the activity.
     * That is the thread that owns the views.
     */
    private Handler handler = new Handler() {
        @Override 
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case HANDLER_ANALYSIS :
                    // Button becomes Stop, so a press during the scan sets the stop flag.
                    setStatus(STATUS_ANALYZING);
                    cleanButton.setText(getString(R.string.btn_stop));
                    initData();
                    break;
                case HANDLER_ANALYZED :
                    setStatus(STATUS_ANALYZED);
                    cleanButton.setText(getString(R.string.btn_clean));
                    // Clearing the reference ends the guard in initAnalysis.
                    initAnalysisThread = null;
                    initData();
                    break;
                case HANDLER_CLEAN :
                    setStatus(STATUS_CLEANING);
                     cleanButton.setText(getString(R.string.btn_stop));
                    initData();
                    break;
                case HANDLER_CLEANED :
                    setStatus(STATUS_CLEANED);
                    // Clearing the reference lets initDelete start a new delete thread.
                    initDeleteThread = null;
                    initData();
                    break;
                case HANDLER_ADD :
                    // Add, delete and info changes all make the adapter refresh its items, and
                    // then the header counts and sizes are redrawn.
                    if (junkFileCategoryListAdapter != null) {
                        junkFileCategoryListAdapter.changeItemsInfo();
                    }
                    initData();
                    break;
                case HANDLER_DELETE :
                    if (junkFileCategoryListAdapter != null) {
                        junkFileCategoryListAdapter.changeItemsInfo();
                    }
                    initData();
                    break;
                case HANDLER_INFO_CHANGE :
                    if (junkFileCategoryListAdapter != null) {
                        junkFileCategoryListAdapter.changeItemsInfo();//更新文件信息
                    }
                    initData();
                    break;
                case HANDLER_PROGRESS :
                    // The adapter was built on the analysis thread, but it is attached here on the
                    // main thread, only once.
                    if (junkFileView.getAdapter() == null)
                        junkFileView.setAdapter(junkFileCategoryListAdapter);
                    HandlerMessage handlerMessage = (HandlerMessage) msg.obj;
                    // An empty name leaves the last scan line in place.
                    if (!handlerMessage.getName().equals("")) {
                        String sName = getString(R.string.is_scanning);
                        if (getStatus() == STATUS_CLEANING) {
                            sName = getString(R.string.is_cleaning);
                        }
                        sName = String.format(sName, handlerMessage.getName());
                        scanInfo_TextView.setText(sName);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Handler timerhandler = new Handler() {
        // Shows the frame for the current index, then advances it. Starting from 0, the default
        // branch shows frame 08 and sets 1. Then 1 shows 01 and sets 2, and so on to 8, which
        // shows 08 and wraps to 1.
        synchronized public void handleMessage(Message msg){
            switch (index){
                case 1:
                    index = 2;
                    header_progress_TextView.setBackgroundResource(R.drawable.loading_01_image_white);
                    break;
                case 2:
                    index = 3;
                    header_progress_TextView.setBackgroundResource(R.drawable.loading_02_image_white);
                    break;
                case 3:
                    index = 4;
                    header_progress_TextView.setBackgroundResource(R.drawable.loading_03_image_white);
                    break;
                case 4:
                    index = 5;
                    header_progress_TextView.setBackgroundResource(R.drawable.loading_04_image_white);
                    break;
                case 5:
                    index = 6;
                    header_progress_TextView.setBackgroundResource(R.drawable.loading_05_image_white);
                    break;
                case 6:
                    index = 7;
                    header_progress_TextView.setBackgroundResource(R.drawable.loading_06_image_white);
                    break;
                case 7:
                    index = 8;
                    header_progress_TextView.setBackgroundResource(R.drawable.loading_07_image_white);
                    break;
                case 8:
                    index = 1;
                    header_progress_TextView.setBackgroundResource(R.drawable.loading_08_image_white);
                    break;
                default:
                	index = 1;
                    header_progress_TextView.setBackgroundResource(R.drawable.loading_08_image_white);
                    break;
            }
        }
    };
    
    
    /**
     * Row clicks either expand or collapse a category, or open the detail popup for a file.
     * getCategoryItem returning null marks the row as a file.
     */
    private class RFOnItemClickListener implements OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long rowid) {
            JunkFileCategoryInformation junkFileCategoryInfo = (JunkFileCategoryInformation)
                                junkFileCategoryListAdapter.getCategoryItem(position);
            if (junkFileCategoryInfo != null) {
                boolean isShow = junkFileCategoryInfo.isShow();
                // Flipping isShow and notifying the adapter shows or hides that category's files.
                if (isShow) {
                    junkFileCategoryInfo.setShow(false);
                } else {
                    junkFileCategoryInfo.setShow(true);
                }
                junkFileCategoryListAdapter.notifyDataSetChanged();
            } else {
                JunkFileInformation junkFileInfo = null;
                if (junkFileCategoryListAdapter != null) {
                    junkFileInfo = (JunkFileInformation) junkFileCategoryListAdapter
                                    .getItem(position);
                }
                // Only file entries with a non-empty path open the detail popup. Other rows do
                // nothing.
                if (junkFileInfo != null && junkFileInfo.getPath() != null
                        && !junkFileInfo.getPath().equals("")) {
                    showDialog(junkFileInfo);
                }
            }
        }
    }
}
