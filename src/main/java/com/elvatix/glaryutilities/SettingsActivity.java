/*
 * Drives the settings screen: cache-reminder, task-reminder, auto-kill and agreement switches, the
 * cache frequency, cache size and memory-percentage choices, three ignore-list counts and the app
 * language. SettingsContent holds the values shown; each click handler writes one value through it
 * and then calls setSettingData, which reads the store again and repaints every switch image, row
 * visibility, option label and count. Fixed choices open a single-choice dialog here, while the
 * ignore lists, the language and the agreement open other activities, and onActivityResult stores
 * a returned language or memory percentage. On every resume the stored language name is mapped to
 * a Locale and applied before the screen is refreshed.
 */
package com.elvatix.glaryutilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatix.content.SettingsContent;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsActivity extends Activity {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they only
     * need to differ from one another.
     */
    private static final int REQUEST_TASK_MEMORY_USED = 1;
    private static final int REQUEST_LANGUAGE = 2;
    /**
     * One code serves all three ignore-list launches and onActivityResult has no branch for it;
     * their counts are refreshed by onResume when this screen returns.
     */
    private static final int REQUEST_WHITELIST = 3;

    private TextView title_TextView;

    private TextView cache_clean;// 缓存清理标题
    private TextView cache_reminder;// 缓存清理提醒
    private TextView cache_reminder_desc;// 缓存清理提醒描述
    private ImageView cacheCheckStateImageView;// 缓存清理提醒是否选中
    private TextView cacheFrequencyTextView;// 缓存清理频率
    private TextView cacheFrequencyOptionTextView;// 缓存清理频率选中
    private TextView cacheSizeTextView;// 缓存清理大小
    private TextView cacheSizeOptionTextView;// 缓存清理大小选中
    private RelativeLayout frequencyLayout;// 缓存清理频率布局
    private RelativeLayout sizeLayout;// 缓存清理大小布局

    private TextView task_killer;// 任务管理标题
    private TextView task_reminder_title;// 任务管理提醒标题
    private TextView task_reminder_title_desc;// 任务管理提醒标题描述
    private ImageView taskCheckStateImageView;// 任务管理提醒是否选中
    private TextView memory_used_title;// 内存使用类型
    private TextView taskMemoryUsedTextView;// 任务管理内存容量使用选中
    private RelativeLayout memoryUsedLayout;// 内存容量使用布局
    private TextView task_auto_kill_title;// 后台自动杀手标题
    private TextView task_auto_kill_title_desc;// 后台自动杀手标题描述
    private ImageView autoKillCheckStateImageView;// 后台自动杀手是否选中

    private TextView whitelist;// 忽略列表标题
    private TextView whitelist_cache;// 清理忽略文件标题
    private TextView whiteListCacheCountTextView;// 清理忽略文件内容
    private TextView whitelist_ResidualFile;// 残留文件忽略文件标题
    private TextView whiteListResidualFileCountTextView;// 残留文件忽略文件内容
    private TextView whitelist_task;// 任务忽略文件标题
    private TextView whiteListTaskCountTextView;// 任务忽略文件内容

    private RelativeLayout cacheLayout;// 清理忽略文件
    private RelativeLayout residualFileLayout;// 残留文件忽略文件
    private RelativeLayout taskLayout;// 任务忽略文件

    private TextView settings_general;// 通用
    private TextView setting_language;// 应用语言标题
    private TextView currentLanguageTextView;// 应用语言内容
    private RelativeLayout languageLayout;// 应用语言

    private TextView agreementTextView;// 协议
    private ImageView agreementImageView;// 协议选择

    /**
     * Store behind every switch, option label, ignore-list count and language name shown; created
     * in onCreate before any listener is attached, and each handler below skips its work while it
     * is null.
     */
    private SettingsContent settingsContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The store must exist and be initialised before initView attaches handlers that read it.
        settingsContent = new SettingsContent(this);
        settingsContent.initSettingsContent();

        initView();
        // Only fixed labels are set here; stored values are drawn in onResume, which always
        // follows onCreate.
        initLanguage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so counts, labels and the locale are rebuilt after
        // any activity launched from here closes.
        initSettingData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up every view and attaches the handlers. setLocale calls it again after a language
     * change, which rebinds each field and replaces each listener with a new one of the same
     * index.
     */
    private void initView() {
        title_TextView = (TextView) findViewById(R.id.junk_files_title_tv);
        // Tapping the title closes the screen; each change has already been written through the
        // store when it was made, so nothing is saved on exit.
        title_TextView.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                finish();
            }
        });

        cache_clean = (TextView) findViewById(R.id.cache_clean_tv);
        cache_reminder = (TextView) findViewById(R.id.cache_reminder);
        cache_reminder_desc = (TextView) findViewById(R.id.cache_reminder_desc);

        cacheCheckStateImageView = (ImageView) findViewById(R.id.settings_iv_cache_reminder);
        // The integer passed to CheckStateOnClickListener picks the flag it flips: 0 cache
        // reminder, 1 task reminder, 2 auto kill, 3 agreement join state.
        cacheCheckStateImageView.setOnClickListener(new CheckStateOnClickListener(0));

        cacheFrequencyTextView = (TextView) findViewById(R.id.setting_cache_clean_time_content);
        cacheFrequencyOptionTextView = (TextView) findViewById(R.id.setting_cache_clean_time_option);

        cacheSizeTextView = (TextView) findViewById(R.id.setting_cache_clean_size_content);
        cacheSizeOptionTextView = (TextView) findViewById(R.id.setting_cache_clean_size_option);

        frequencyLayout = (RelativeLayout) findViewById(R.id.setting_cache_clean_time);
        sizeLayout = (RelativeLayout) findViewById(R.id.setting_cache_clean_size);

        task_killer = (TextView) findViewById(R.id.task_killer_tv);
        task_reminder_title = (TextView) findViewById(R.id.task_reminder_title);
        task_reminder_title_desc = (TextView) findViewById(R.id.task_reminder_title_desc);

        taskCheckStateImageView = (ImageView) findViewById(R.id.task_reminder);
        taskCheckStateImageView.setOnClickListener(new CheckStateOnClickListener(1));

        memory_used_title = (TextView) findViewById(R.id.memory_used_title);
        taskMemoryUsedTextView = (TextView) findViewById(R.id.memory_used_pecentage_select);

        memoryUsedLayout = (RelativeLayout) findViewById(R.id.setting_memory_used_percent);

        task_auto_kill_title = (TextView) findViewById(R.id.task_auto_kill_title);
        task_auto_kill_title_desc = (TextView) findViewById(R.id.task_auto_kill_title_desc);

        autoKillCheckStateImageView = (ImageView) findViewById(R.id.task_auto_kill);
        autoKillCheckStateImageView.setOnClickListener(new CheckStateOnClickListener(2));

        whitelist = (TextView) findViewById(R.id.whitelist_tv);
        whitelist_cache = (TextView) findViewById(R.id.whitelist_cache_tv);
        whiteListCacheCountTextView = (TextView) findViewById(R.id.whitelist_cache_count_tv);

        whitelist_ResidualFile = (TextView) findViewById(R.id.whitelist_ResidualFile_tv);
        whiteListResidualFileCountTextView = (TextView) findViewById(R.id.whitelist_ResidualFile_count_tv);

        whitelist_task = (TextView) findViewById(R.id.whitelist_task_tv);
        whiteListTaskCountTextView = (TextView) findViewById(R.id.whitelist_task_count_tv);

        cacheLayout = (RelativeLayout) findViewById(R.id.whitelist_cache_layout);
        residualFileLayout = (RelativeLayout) findViewById(R.id.whitelist_ResidualFile_layout);
        taskLayout = (RelativeLayout) findViewById(R.id.whitelist_task_layout);

        settings_general = (TextView) findViewById(R.id.settings_general);
        setting_language = (TextView) findViewById(R.id.setting_language);
        currentLanguageTextView = (TextView) findViewById(R.id.setting_language_selected);
        languageLayout = (RelativeLayout) findViewById(R.id.setting_language_layout);

        // The integer passed to CheckListOnClickListener picks the action: 0 to 2 open choice
        // dialogs, 3 to 5 open WhitelistActivity with different titles, 6 opens
        // SetLanguageActivity, 7 opens AgreementActivity.
        frequencyLayout.setOnClickListener(new CheckListOnClickListener(0));
        sizeLayout.setOnClickListener(new CheckListOnClickListener(1));
        memoryUsedLayout.setOnClickListener(new CheckListOnClickListener(2));
        cacheLayout.setOnClickListener(new CheckListOnClickListener(3));
        residualFileLayout.setOnClickListener(new CheckListOnClickListener(4));
        taskLayout.setOnClickListener(new CheckListOnClickListener(5));
        languageLayout.setOnClickListener(new CheckListOnClickListener(6));

        agreementTextView = (TextView) findViewById(R.id.agreement_tv);
        // setFlags replaces all paint flags with the underline flag alone, so anti-aliasing has to
        // be switched back on afterwards.
        agreementTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
        agreementTextView.getPaint().setAntiAlias(true);// 抗锯齿
        agreementTextView.setOnClickListener(new CheckListOnClickListener(7));

        agreementImageView = (ImageView) findViewById(R.id.agreement_report);
        agreementImageView.setOnClickListener(new CheckStateOnClickListener(3));
    }

    /**
     * Sets every fixed label from string resources; it must run again after the locale changes,
     * because text already set on a view does not follow a new configuration.
     */
    private void initLanguage() {
        title_TextView.setText(R.string.settings_title);// 设置

        agreementTextView.setText(R.string.settings_privacy);// 隐私协议

        cache_clean.setText(R.string.settings_cache_title);// 缓存清理标题
        cache_reminder.setText(R.string.settings_cache_reminder);// 缓存清理提醒
        cache_reminder_desc.setText(R.string.settings_cache_reminder_desc);// 缓存清理提醒描述
        cacheFrequencyTextView.setText(R.string.settings_cache_clean_time_title);// 缓存清理频率
        cacheSizeTextView.setText(R.string.settings_cache_clean_size_title);// 缓存清理大小

        task_killer.setText(R.string.settings_task_title);// 任务管理标题
        task_reminder_title.setText(R.string.settings_task_reminder_title);// 任务管理提醒标题
        task_reminder_title_desc.setText(R.string.settings_task_reminder_title_desc);// 任务管理提醒标题描述
        memory_used_title.setText(R.string.settings_memory_used);// 任务管理内存容量使用
        task_auto_kill_title.setText(R.string.settings_task_auto_kill_title);// 后台自动杀手标题
        task_auto_kill_title_desc.setText(R.string.settings_task_auto_kill_title_desc);// 后台自动杀手标题描述

        whitelist.setText(R.string.settings_whitelists);// 忽略列表标题
        whitelist_cache.setText(R.string.settings_whitelist_cache);// 清理忽略文件标题
        whitelist_ResidualFile.setText(R.string.settings_whitelist_ResidualFile);// 残留文件忽略文件标题
        whitelist_task.setText(R.string.settings_whitelist_task);// 任务忽略文件标题

        settings_general.setText(R.string.settings_general);// 通用
        setting_language.setText(R.string.settings_language);// 应用语言标题
    }

    /**
     * Rebuilds every stored-value view from settingsContent. Every click handler and result path
     * ends by calling it, so a change shows at once.
     */
    private void setSettingData() {
        if (settingsContent != null) {
            // The store is initialised again on each refresh before any getter, rather than
            // relying on what was read in onCreate.
            settingsContent.initSettingsContent();

            // Turning the cache reminder off disables and hides both the frequency and size rows,
            // so neither dialog can be opened until it is switched back on.
            if (settingsContent.isCacheCheckState()) {
                cacheCheckStateImageView.setImageResource(R.drawable.setting_on);
                cacheFrequencyTextView.setEnabled(true);
                cacheFrequencyOptionTextView.setEnabled(true);
                cacheSizeTextView.setEnabled(true);
                cacheSizeOptionTextView.setEnabled(true);
                frequencyLayout.setVisibility(View.VISIBLE);
                sizeLayout.setVisibility(View.VISIBLE);
            } else {
                cacheCheckStateImageView.setImageResource(R.drawable.setting_off);
                cacheFrequencyTextView.setEnabled(false);
                cacheFrequencyOptionTextView.setEnabled(false);
                cacheSizeTextView.setEnabled(false);
                cacheSizeOptionTextView.setEnabled(false);
                frequencyLayout.setVisibility(View.GONE);
                sizeLayout.setVisibility(View.GONE);
            }
            // Stored frequency is in days; only 1, 3, 7 and 15 have labels, and any other value,
            // such as 0, is shown as 3 days.
            switch (settingsContent.getCacheFrequency()) {
                case 1:
                    cacheFrequencyOptionTextView.setText(R.string.settings_cache_reminder_every_day);
                    break;
                case 3:
                    cacheFrequencyOptionTextView.setText(R.string.settings_cache_reminder_3days);
                    break;
                case 7:
                    cacheFrequencyOptionTextView.setText(R.string.settings_cache_reminder_7days);
                    break;
                case 15:
                    cacheFrequencyOptionTextView.setText(R.string.settings_cache_reminder_15days);
                    break;
                default:
                    cacheFrequencyOptionTextView.setText(R.string.settings_cache_reminder_3days);
                    break;
            }

            // Stored size is matched against 50, 100, 300 and 500 for the M labels; any other
            // value shows as 300M, the same row the size dialog preselects for it.
            switch (settingsContent.getCacheSize()) {
                case 50:
                    cacheSizeOptionTextView.setText(R.string.settings_cache_reminder_50M);
                    break;
                case 100:
                    cacheSizeOptionTextView.setText(R.string.settings_cache_reminder_100M);
                    break;
                case 300:
                    cacheSizeOptionTextView.setText(R.string.settings_cache_reminder_300M);
                    break;
                case 500:
                    cacheSizeOptionTextView.setText(R.string.settings_cache_reminder_500M);
                    break;
                default:
                    cacheSizeOptionTextView.setText(R.string.settings_cache_reminder_300M);
                    break;
            }

            // Hides the memory-percentage row while the task reminder is off, the same way the
            // cache rows follow the cache reminder.
            if (settingsContent.isTaskCheckState()) {
                taskCheckStateImageView.setImageResource(R.drawable.setting_on);
                taskMemoryUsedTextView.setEnabled(true);
                memoryUsedLayout.setVisibility(View.VISIBLE);
            } else {
                taskCheckStateImageView.setImageResource(R.drawable.setting_off);
                taskMemoryUsedTextView.setEnabled(false);
                memoryUsedLayout.setVisibility(View.GONE);
            }

            // The resource is a format pattern that receives the percentage text as its argument;
            // a stored 95 becomes String.format(pattern, "95%"). Values other than 80, 90 and 95
            // display as 90%.
            String memoryUsed = getString(R.string.settings_mem_pecentage_value);
            switch (settingsContent.getTaskMemoryUsed()) {
                case 80:
                    memoryUsed = String.format(memoryUsed, "80%");
                    taskMemoryUsedTextView.setText(memoryUsed);
                    break;
                case 90:
                    memoryUsed = String.format(memoryUsed, "90%");
                    taskMemoryUsedTextView.setText(memoryUsed);
                    break;
                case 95:
                    memoryUsed = String.format(memoryUsed, "95%");
                    taskMemoryUsedTextView.setText(memoryUsed);
                    break;
                default:
                    memoryUsed = String.format(memoryUsed, "90%");
                    taskMemoryUsedTextView.setText(memoryUsed);
                    break;
            }

            if (settingsContent.isAutoKillCheckState()) {
                autoKillCheckStateImageView.setImageResource(R.drawable.setting_on);
            } else {
                autoKillCheckStateImageView.setImageResource(R.drawable.setting_off);
            }

            // Only the sizes of the three ignore lists are shown, as plain numbers; an empty list
            // shows 0.
            int cacheCount = settingsContent.getCacheLgnoreList().size();
            whiteListCacheCountTextView.setText(cacheCount + "");

            int residualFileCount = settingsContent.getResidualFileLgnoreList().size();
            whiteListResidualFileCountTextView.setText(residualFileCount + "");

            int taskCount = settingsContent.getTasksLgnoreList().size();
            whiteListTaskCountTextView.setText(taskCount + "");

            // The stored language name is shown as is; switchLanguage compares this same string
            // against the language labels.
            String currentLanguage = settingsContent.getCurrentLanguage();
            currentLanguageTextView.setText(currentLanguage);

            // Reflects the stored join state, which CheckStateOnClickListener index 3 flips.
            if (settingsContent.isJoinState()) {
                agreementImageView.setImageResource(R.drawable.setting_on);
            } else {
                agreementImageView.setImageResource(R.drawable.setting_off);
            }
        }
    }

    /**
     * Pushes the locale into the shared Resources configuration, so getString and later lookups
     * resolve in that language, then rebinds views and rewrites all labels and values, since text
     * already on screen does not change by itself.
     */
    private void setLocale(Locale locale) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.locale = locale;
        resources.updateConfiguration(config, dm);

        // Rebinding runs first so initLanguage and setSettingData write into the current view
        // fields.
        initView();
        initLanguage();
        setSettingData();
    }

    /**
     * Maps a stored language name to a Locale by comparing it in turn with each language label
     * read from the current resources; the first equal label wins, and a name that matches none
     * leaves the locale unchanged. The match therefore needs the stored name to equal the label
     * text as currently resolved.
     */
    private void switchLanguage(String currentLanguage) {
        // currentLanguage must not be null here, because equals is called on it.
        if (currentLanguage.equals(getString(R.string.settings_language_en))) {
            setLocale(Locale.ENGLISH);
        } else if (currentLanguage.equals(getString(R.string.settings_language_zh_cn))) {
            setLocale(Locale.SIMPLIFIED_CHINESE);
        } else if (currentLanguage.equals(getString(R.string.settings_language_fr))) {
            // Locale.FRANCE carries the country FR as well as the language fr.
            setLocale(Locale.FRANCE);
        } else if (currentLanguage.equals(getString(R.string.settings_language_ru))) {
            setLocale(new Locale("ru"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_de))) {
            setLocale(new Locale("de"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_es))) {
            setLocale(new Locale("es"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_es_us))) {
            // Regional variants get a country too: es with US here and pt with BR below, while the
            // two Chinese labels use the simplified and traditional Chinese constants, which carry
            // CN and TW.
            setLocale(new Locale("es", "US"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_id))) {
            setLocale(new Locale("id"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_it))) {
            setLocale(new Locale("it"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_hu))) {
            setLocale(new Locale("hu"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_pt))) {
            setLocale(new Locale("pt"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_pt_br))) {
            setLocale(new Locale("pt", "BR"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_ro))) {
            setLocale(new Locale("ro"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_sk))) {
            setLocale(new Locale("sk"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_th))) {
            setLocale(new Locale("th"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_vi))) {
            setLocale(new Locale("vi"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_tr))) {
            setLocale(new Locale("tr"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_el))) {
            setLocale(new Locale("el"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_uk))) {
            setLocale(new Locale("uk"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_he))) {
            setLocale(new Locale("he"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_ko))) {
            setLocale(new Locale("ko"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_zh_tw))) {
            setLocale(Locale.TRADITIONAL_CHINESE);
        } else if (currentLanguage.equals(getString(R.string.settings_language_ja))) {
            setLocale(new Locale("ja"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_ar))) {
            setLocale(new Locale("ar"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_nl))) {
            setLocale(new Locale("nl"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_nb))) {
            setLocale(new Locale("nb"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_pl))) {
            setLocale(new Locale("pl"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_hr))) {
            setLocale(new Locale("hr"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_cs))) {
            setLocale(new Locale("cs"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_hi))) {
            setLocale(new Locale("hi"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_ms))) {
            setLocale(new Locale("ms"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_sr))) {
            setLocale(new Locale("sr"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_bg))) {
            setLocale(new Locale("bg"));
        } else if (currentLanguage.equals(getString(R.string.settings_language_da))) {
            setLocale(new Locale("da"));
        }
    }

    /**
     * Applies the stored language first, which through setLocale already repaints the values, then
     * calls setSettingData once more; when the name matches no label only this second call does
     * the repaint.
     */
    private void initSettingData() {
        if (settingsContent != null) {
            switchLanguage(settingsContent.getCurrentLanguage());
        }
        setSettingData();
    }

    /**
     * Handles two request codes: a memory percentage, stored through editTaskMemoryUsed, and a
     * language name, stored, applied and redrawn. Results that are not RESULT_OK and results for
     * REQUEST_WHITELIST are not read here; onResume repaints the screen afterwards in any case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TASK_MEMORY_USED) {
            if (resultCode == RESULT_OK) {
                // The ignore lists reply under REQUEST_WHITELIST, so their empty extras never
                // reach this store.
                int taskMemoryUsed = data.getExtras().getInt("taskMemoryUsed");
                // The value is stored and drawn at once; getInt returns 0 when the key is absent,
                // and setSettingData shows such a value as 90%.
                if (settingsContent != null) {
                    settingsContent.editTaskMemoryUsed(taskMemoryUsed);
                    setSettingData();
                }
            }
        } else if (requestCode == REQUEST_LANGUAGE) {
            if (resultCode == RESULT_OK) {
                String currentLanguage = data.getExtras().getString("currentLanguage");
                // An empty or missing name is dropped and the stored language stays as it was.
                if (settingsContent != null && !TextUtils.isEmpty(currentLanguage)) {
                    settingsContent.editCurrentLanguage(currentLanguage);
                    // When the name matches a label, switchLanguage already runs initLanguage and
                    // setSettingData through setLocale; the two calls below also cover a name that
                    // matches none.
                    switchLanguage(currentLanguage);
                    initLanguage();
                    setSettingData();
                }
            }
        }
    }

    /**
     * Click handler for the rows that open a choice, with index picking one of eight actions set
     * in initView. Dialog cases preselect the position of the stored value and, on a tap, store
     * the mapped value, repaint and dismiss; activity cases pass their data in a Bundle.
     */
    public class CheckListOnClickListener implements View.OnClickListener {
        private int index = 0;

        public CheckListOnClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            if (settingsContent != null) {
                // Intent, bundle and builder are created on every click, but each case uses only
                // those it needs; the agreement case builds its own Intent.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                switch (index) {
                    case 0:
                        final String[] frequencies = {
                                getString(R.string.settings_cache_reminder_every_day),
                                getString(R.string.settings_cache_reminder_3days),
                                getString(R.string.settings_cache_reminder_7days),
                                getString(R.string.settings_cache_reminder_15days)
                        };
                        // Position preselected in the dialog; it starts at 1 (3 days), so an
                        // unmatched stored frequency marks the same 3-day row that setSettingData
                        // shows. For example, a stored 7 gives position 2.
                        Integer id = 1;
                        int frequency = settingsContent.getCacheFrequency();
                        switch (frequency) {
                            case 1:
                                id = 0;
                                break;
                            case 3:
                                id = 1;
                                break;
                            case 7:
                                id = 2;
                                break;
                            case 15:
                                id = 3;
                                break;
                        }
                        // A tap stores the value and closes the dialog at once; there are no OK or
                        // Cancel buttons, and closing the dialog without a tap keeps the stored
                        // value.
                        builder.setSingleChoiceItems(frequencies, id, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dialog positions go back to days in the same order as frequencies:
                                // 0→1, 1→3, 2→7, 3→15.
                                int selectCacheFrequency = 3;
                                switch (which) {
                                    case 0:
                                        selectCacheFrequency = 1;
                                        break;
                                    case 1:
                                        selectCacheFrequency = 3;
                                        break;
                                    case 2:
                                        selectCacheFrequency = 7;
                                        break;
                                    case 3:
                                        selectCacheFrequency = 15;
                                        break;
                                }
                                if (settingsContent != null) {
                                    settingsContent.editCacheFrequency(selectCacheFrequency);
                                    setSettingData();
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                        break;
                    case 1:
                        final String[] sizes = {
                                getString(R.string.settings_cache_reminder_50M),
                                getString(R.string.settings_cache_reminder_100M),
                                getString(R.string.settings_cache_reminder_300M),
                                getString(R.string.settings_cache_reminder_500M)
                        };
                        // Maps the stored size to a position: 50→0, 100→1, 300→2, 500→3, and any other size to
                        // 2, the 300M that its row shows.
                        Integer sizeId = 2;
                        int size = settingsContent.getCacheSize();
                        switch (size) {
                            case 50:
                                sizeId = 0;
                                break;
                            case 100:
                                sizeId = 1;
                                break;
                            case 300:
                                sizeId = 2;
                                break;
                            case 500:
                                sizeId = 3;
                                break;
                        }
                        builder.setSingleChoiceItems(sizes, sizeId, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Positions map back in list order: 0→50, 1→100, 2→300, 3→500.
                                int selectCacheSize = 3;
                                switch (which) {
                                    case 0:
                                        selectCacheSize = 50;
                                        break;
                                    case 1:
                                        selectCacheSize = 100;
                                        break;
                                    case 2:
                                        selectCacheSize = 300;
                                        break;
                                    case 3:
                                        selectCacheSize = 500;
                                        break;
                                }
                                if (settingsContent != null) {
                                    settingsContent.editCacheSize(selectCacheSize);
                                    setSettingData();
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                        break;
                    case 2:
                        // Listed from highest to lowest, so positions run opposite to the numbers:
                        // 95 is position 0 and 80 is position 2.
                        final String[] memoryUsed = {
                                "95%",
                                "90%",
                                "80%"
                        };
                        // Starts at 1 (90%), so an unmatched stored value selects the 90% row,
                        // matching the default label in setSettingData.
                        Integer usedId = 1;
                        int taskMemoryUsed = settingsContent.getTaskMemoryUsed();
                        switch (taskMemoryUsed) {
                            case 80:
                                usedId = 2;
                                break;
                            case 90:
                                usedId = 1;
                                break;
                            case 95:
                                usedId = 0;
                                break;
                        }
                        builder.setSingleChoiceItems(memoryUsed, usedId, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Maps a position back to its percentage: 0→95, 1→90, 2→80.
                                int selectTaskMemoryUsed = 3;
                                switch (which) {
                                    case 0:
                                        selectTaskMemoryUsed = 95;
                                        break;
                                    case 1:
                                        selectTaskMemoryUsed = 90;
                                        break;
                                    case 2:
                                        selectTaskMemoryUsed = 80;
                                        break;
                                }
                                if (settingsContent != null) {
                                    settingsContent.editTaskMemoryUsed(selectTaskMemoryUsed);
                                    setSettingData();
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                        break;
                    // Cases 3 to 5 open the same WhitelistActivity and differ only in the
                    // localized title passed under "name"; all three use REQUEST_WHITELIST.
                    case 3:
                        intent.setClass(SettingsActivity.this, WhitelistActivity.class);
                        bundle.putString("name", getString(R.string.settings_whitelist_cache));
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUEST_WHITELIST);
                        break;
                    case 4:
                        intent.setClass(SettingsActivity.this, WhitelistActivity.class);
                        bundle.putString("name", getString(R.string.settings_whitelist_ResidualFile));
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUEST_WHITELIST);
                        break;
                    case 5:
                        intent.setClass(SettingsActivity.this, WhitelistActivity.class);
                        bundle.putString("name", getString(R.string.settings_whitelist_task));
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUEST_WHITELIST);
                        break;
                    case 6:
                        intent.setClass(SettingsActivity.this, SetLanguageActivity.class);
                        // SetLanguageActivity receives the stored name and the store's list of
                        // language names; onActivityResult reads a "currentLanguage" extra from
                        // its result.
                        bundle.putString("currentLanguage", settingsContent.getCurrentLanguage());
                        ArrayList<String> list = settingsContent.getLangugageList();
                        bundle.putStringArrayList("languageList", list);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, REQUEST_LANGUAGE);
                        break;
                    // Started without a request code, so nothing is read back when it closes;
                    // onResume still repaints the screen.
                    case 7:
                        Intent agreementIntent = new Intent();
                        agreementIntent.setClass(SettingsActivity.this, AgreementActivity.class);
                        startActivity(agreementIntent);
                        break;
                }

            }
        }
    }

    /**
     * Each tap reads the current flag and writes its negation, so two taps restore the original
     * value; an index outside 0 to 3 changes nothing but still repaints.
     */
    public class CheckStateOnClickListener implements View.OnClickListener {
        private int index;

        public CheckStateOnClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            if (settingsContent != null) {
                switch (index) {
                    case 0:
                        boolean cacheCheckState = settingsContent.isCacheCheckState();
                        settingsContent.editCacheCheckState(!cacheCheckState);
                        break;
                    case 1:
                        boolean taskCheckState = settingsContent.isTaskCheckState();
                        settingsContent.editTaskCheckState(!taskCheckState);
                        break;
                    case 2:
                        boolean autoKillCheckState = settingsContent.isAutoKillCheckState();
                        settingsContent.editAutoKillCheckState(!autoKillCheckState);
                        break;
                    case 3:
                        boolean joinState = settingsContent.isJoinState();
                        settingsContent.editJoinState(!joinState);
                        break;
                }
                // Repainting after the write also shows or hides the dependent cache and memory
                // rows for the two reminder switches.
                setSettingData();
            }
        }
    }
}
