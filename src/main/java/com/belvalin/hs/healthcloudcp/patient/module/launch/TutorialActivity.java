/*
 * Shows a three-page tutorial on top of the shared tutorial base class. setupContentLayout
 * supplies each page's image, colors, title and description, and initContent sets the display
 * options. initViews wires the go button so that a tap closes the screen through shouldWrapContent
 * and shows a toast. A static helper saves the installed version code through DataUtils when it is
 * higher than the saved one.
 */
package com.belvalin.hs.healthcloudcp.patient.module.launch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.belvalin.hs.healthcloud.common.tutorial.TutorialActivity2;
import com.belvalin.hs.healthcloud.common.tutorial.TutorialConfig;
import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.common.util.ToastHelper;
import com.belvalin.hs.healthcloudcp.patient.R;

public class TutorialActivity extends TutorialActivity2 {

	/**
	 * Must equal the length of every per-page array in setupContentLayout, each of which holds
	 * three entries.
	 */
	private final int pageCount = 3;

	/**
	 * Writes the installed version code under key_version_code only when it exceeds the stored
	 * one, so the stored value never goes down; for example, stored 5 and installed 7 writes 7,
	 * while installed 5 writes nothing.
	 */
	public static void recordVersionCode(Activity activity) {
		int versionCode = DataUtils.getInt(activity, "key_version_code");
		int newVersionCode = DeviceUtils2.getVersionCode(activity);

		if (newVersionCode > versionCode) {
			DataUtils.putInt(activity, "key_version_code", newVersionCode);
		}
	}
	@Override
	protected void attachBaseContext(Context context) {
		// Wraps the base context with the Calligraphy wrapper so its font settings apply to the
		// views this activity inflates.
		super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(context));
	}

	@Override
	protected void initContent(Bundle savedInstanceState) {
		setMode(2);
		setCustomBottomRes(R.layout.layout_tutorial_bottom);
		setBottomStyle(2);
		setSkipVisible(false);
	}


	@Override
	protected void onPageCreated(int pageIndex) {
		switch (pageIndex) {
			default:
				break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}


	@Override
	protected void initViews() {
		super.initViews();
		View viewById = findViewById(R.id.btn_go);
		viewById.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes the activity through shouldWrapContent before showing the toast, which
				// still uses this activity as its context.
				shouldWrapContent();
				ToastHelper.showToast(TutorialActivity.this,"JkyGuideImmediatelyExperience");
			}
		});
	}

	@Override
	protected TutorialConfig setupContentLayout() {
		// Every array below has pageCount entries, one per page, in page order.
		TutorialConfig config = new TutorialConfig(pageCount);
		config.setImageResIds(new int[]{R.mipmap.tutorial_01, R.mipmap.tutorial_02, R.mipmap.tutorial_03});
		config.setBackgroundColors(new int[]{R.color.bc1, R.color.bc1, R.color.bc1});
		config.setTitles(new String[]{"预防治疗一步到位", "云端同步贴身呵护", "健康档案全家共享"});
		config.setTitleColors(new int[]{R.color.tc1, R.color.tc1, R.color.tc1});
		config.setDescriptions(new String[]{"控糖助手私人定制", "测量网点全市覆盖", "家人健康时刻掌握"});
		config.setDescriptionColors(new int[]{R.color.tc1, R.color.tc1, R.color.tc1});


		config.setIndicatorColor(R.color.bc_tutorial);
		config.setSelectedIndicatorColor(R.color.tc5);
		return config;
	}

	@Override
	protected void shouldWrapContent() {

		// Overridden so that closing the tutorial just finishes the activity; the go button in
		// initViews goes through here.
		finish();

	}


}
