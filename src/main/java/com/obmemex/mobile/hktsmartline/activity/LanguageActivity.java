package com.obmemex.mobile.hktsmartline.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.RadioButton;

import com.obmemex.mobile.hktsmartline.CustomActivity;
import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.api.DataManipulate;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.Locale;

/**
 * Picks the app language ("en" or "zh", stored as LANGUAGE through DataManipulate and applied by
 * every CustomActivity on resume). A new choice is applied at once and the settings screen is
 * reloaded in it.
 */
public class LanguageActivity extends CustomActivity {
	private DataManipulate dm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);
		dm = new DataManipulate(this);

		RadioButton english = (RadioButton) findViewById(R.id.language_english_btn);
		RadioButton chinese = (RadioButton) findViewById(R.id.language_chinese_btn);
		// Anything but "zh" is shown in English, as in the settings preview.
		boolean isChinese = dm.getLanguage().equals("zh");
		english.setChecked(!isChinese);
		chinese.setChecked(isChinese);
		english.setOnClickListener(v -> choose("en"));
		chinese.setOnClickListener(v -> choose("zh"));
	}

	private void choose(String language) {
		if (!Constants.release) Log.d("On-the-go", "LanguageActivity - language: " + language);
		if (!language.equals(dm.getLanguage())) {
			dm.setLanguage(language);
			Locale locale = new Locale(language);
			Locale.setDefault(locale);
			for (Resources res : new Resources[] {getBaseContext().getResources(), getApplicationContext().getResources()}) {
				Configuration config = res.getConfiguration();
				config.setLocale(locale);
				res.updateConfiguration(config, res.getDisplayMetrics());
			}
			// CLEAR_TOP closes the open settings screen and makes a new one in the new language.
			startActivity(new Intent(this, SettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		finish();
	}
}
