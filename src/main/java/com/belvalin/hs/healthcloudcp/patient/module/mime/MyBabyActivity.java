/*
 * Sets up a pull-to-refresh list screen for family members and wires its load triggers to
 * loadBabies: mode 0 on initialization, 1 on a header pull and 2 on a footer pull. initViews
 * assigns the list and refresh views that these loads work with.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.os.Bundle;

import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;

public class MyBabyActivity extends BaseActivity {
	private BaseRecyclerView recyclerView;
	private PullToRefreshView refreshView;

	/**
	 * The mode follows the callers below: 0 for the first load, 1 for a header refresh and 2 for
	 * the next page.
	 */
	private void loadBabies(final int mode) {

	}
	@Override
	protected void onInitialize(Bundle savedInstanceState) {
		loadBabies(0);
	}

	@Override
	protected void initViews() {
		titleBar.setTitle("我的家人");
		setContentView(R.layout.activity_pull_to_reflash_list);
		refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
		recyclerView = (BaseRecyclerView) findViewById(R.id.brv_list);
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.HeaderRefreshListener() {
			@Override public void onHeaderRefresh(PullToRefreshView v) {
				loadBabies(1);
			}
		});
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.FooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView v) {
				loadBabies(2);
			}
		});
	}
}
