package com.gw.cleanmaster;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gw.cleanmaster.utils.SystemUtils;

public class AboutActivity extends BaseActivity {

	private ImageView backButton;
	private TextView titleText, versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		backButton = (ImageView) findViewById(R.id.title_iv_back);
		titleText = (TextView) findViewById(R.id.title_tv_title);
		versionText = (TextView) findViewById(R.id.about_tv_version);
		// The label text is built here around the version name supplied by SystemUtils.
		versionText.setText("版本：v" + SystemUtils.getVersionName(this));
		titleText.setText(R.string.settings_about);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back only finishes this screen; no result is returned.
				finish();
			}
		});
	}
}
