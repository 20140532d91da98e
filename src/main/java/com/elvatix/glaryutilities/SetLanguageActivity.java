/*
 * Shows a list of language names passed in by the calling screen and hands back the one the user
 * taps. onCreate reads the current language and the list from the launching intent's extras, wires
 * the views, sets the title, then gives both values to the list adapter. Tapping a row puts that
 * entry in the result intent under the same key it arrived with and closes the screen.
 */
package com.elvatix.glaryutilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatix.adapter.LanguageInfoListAdapter;

import java.util.ArrayList;

/**
 * 语言设置类，此类包含有设置当前语，选取想要设置的语言。
 * 
 */
public class SetLanguageActivity extends Activity
{

	private TextView title_TextView = null;// 语言栏标题

	private ListView languageListView = null;// 语言列表

	private String currentLanguage = null;// 当前语言

	private ArrayList<String> languageList = null;// 语言列表

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);

		// 获取上个页面传下来的参数
		Bundle bundle = this.getIntent().getExtras();
		// Requires the launching intent to carry extras holding both keys.
		currentLanguage = bundle.getString("currentLanguage");
		languageList = bundle.getStringArrayList("languageList");
		
		initView();
		initLanguage();
		initDate();
	}

	private void initView()
	{
		title_TextView = (TextView) findViewById(R.id.title);
		// Overwritten by initLanguage, which onCreate calls right after initView.
		title_TextView.setText(getString(R.string.settings_whitelists));
		title_TextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		languageListView = (ListView) findViewById(R.id.setting_language_list);
		languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Relies on the row position matching the index in languageList, the same list
				// given to the adapter in initDate.
				currentLanguage = languageList.get(position);

				Intent backIntent = new Intent();
				Bundle bundle = new Bundle();// 创建Bundle对象
				bundle.putString("currentLanguage", currentLanguage);
				backIntent.putExtras(bundle);
				SetLanguageActivity.this.setResult(Activity.RESULT_OK,
						backIntent);
				SetLanguageActivity.this.finish();
			}
		});
	}

	private void initLanguage()
	{
		title_TextView.setText(getString(R.string.settings_language));
	}

	private void initDate()
	{
		LanguageInfoListAdapter languageInfoListAdapter = new LanguageInfoListAdapter(this, languageList, currentLanguage);
		languageListView.setAdapter(languageInfoListAdapter);
	}

}
