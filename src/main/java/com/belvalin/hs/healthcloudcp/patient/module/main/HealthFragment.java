/*
 * Shows the health tab for the logged-in user. On each resume and on pull-to-refresh,
 * loadHealthData requests the tab data, and bindPatientInfo fills the patient header, the avatar
 * strip and an expandable list of project types. initData and initView must both have run before
 * the first load, because loadHealthData and bindPatientInfo use the members list, the API object
 * and the looked-up views. No request is made while no user is logged in.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.HealthTabApi;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.FamilyMemberHeadResponse;
import com.belvalin.hs.healthcloudcp.patient.entity.HealthProjectTypeEntity;
import com.belvalin.hs.healthcloudcp.patient.module.main.health.HealthProjectAdapter;
import com.belvalin.hs.healthcloudcp.patient.view.AnimatedExpandableListView;
import com.belvalin.hs.healthcloudcp.patient.view.PagerSlidingTabImageStrip;

import java.util.ArrayList;
import java.util.List;

public class HealthFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Entries for the avatar strip; bindPatientInfo clears this list and adds one entry, so it
	 * holds exactly one member after each bind.
	 */
	public ArrayList<FamilyMemberHeadResponse.FamilyMemberHeadEntity> members;

	private PullToRefreshView refreshView;

	private PagerSlidingTabImageStrip familyTabs;

	private TextView nameView;
	private TextView relationView;
	private TextView ageView;
	private TextView attestView;
	private ImageView addIcon;

	private AnimatedExpandableListView projectList;
	/**
	 * Backing list handed to the adapter; it is cleared and refilled with data.menu.children on
	 * each bind.
	 */
	private List<HealthProjectTypeEntity.Childrens> projectTypes = new ArrayList<HealthProjectTypeEntity.Childrens>();

	private HealthTabApi healthService;

	@Override
	protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_health, null);
	}

	/**
	 * Expects data.personInfo and data.menu to be non-null; loadHealthData calls it only with
	 * non-null data.
	 */
	private void bindPatientInfo(HealthProjectTypeEntity data) {
		FamilyMemberHeadResponse.FamilyMemberHeadEntity header;
		members.clear();

		HealthProjectTypeEntity.PersonInfo personInfo = data.personInfo;
		String age = personInfo.age;
		String cetified = personInfo.cetified;
		String familyRelationShip = personInfo.familyRelationShip;
		String infoName = personInfo.infoName;
		String infoIco = personInfo.infoIco;
		nameView.setText(infoName);
		relationView.setText(familyRelationShip);
		// Age arrives as text, and a suffix is appended to it, so "35" is shown as 35岁.
		ageView.setText(age + "岁");
		// Only the string "1" counts as certified; any other value, including null, shows the
		// uncertified label and disables the view.
		if ("1".equals(cetified)) {
			attestView.setText("已认证");
			attestView.setTextColor(getResources().getColor(R.color.bc6));
			attestView.setEnabled(true);
		} else {
			attestView.setText("未认证");
			attestView.setTextColor(getResources().getColor(R.color.tc3));
			attestView.setEnabled(false);
		}
		//头像
		header = new FamilyMemberHeadResponse.FamilyMemberHeadEntity(UserManager.getInstance().getUser().avatar);

		// The entry is built from the account user's avatar, and its avatar is then replaced with
		// the bound person's infoIco.
		header.isStandalone = true;
		header.avatar = infoIco;
		members.add(header);

		// The strip receives the rebuilt list only after the single entry has been added.
		familyTabs.setViewPager(members);
		projectTypes.clear();
		projectTypes.addAll(data.menu.children);
		HealthProjectAdapter adapter = new HealthProjectAdapter(activity);
		adapter.setGroups(projectTypes);
		projectList.setAdapter(adapter);
		// Returning true consumes the click, so only the animated expand or collapse below runs
		// instead of the list's own toggle.
		projectList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if (projectList.isGroupExpanded(groupPosition)) {
					projectList.collapseGroupWithAnimation(groupPosition);
				} else {
					projectList.expandGroupWithAnimation(groupPosition);
				}

				return true;
			}
		});

		// Removes the default group arrow.
		projectList.setGroupIndicator(null);
		// Every group starts expanded; the click listener then toggles groups one at a time.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			projectList.expandGroup(i);
		}
	}

	@Override
	protected void initView() {
		refreshView = (PullToRefreshView) findViewById2(R.id.pull_view);
		initViews();

		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.HeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				loadHealthData();
			}
		});

		// Only pull-down refresh is offered; footer load-more is turned off.
		refreshView.setLoadMoreEnable(false);

	}

	private void initViews() {
		familyTabs = (PagerSlidingTabImageStrip) findViewById2(R.id.family_tabs);
		nameView = (TextView) findViewById2(R.id.tv_patient_name);
		relationView = (TextView) findViewById2(R.id.tv_patient_relation);
		ageView = (TextView) findViewById2(R.id.tv_patient_age);
		attestView = (TextView) findViewById2(R.id.tv_attest);
		addIcon = (ImageView) findViewById2(R.id.iv_add_icon);
		projectList = (AnimatedExpandableListView) findViewById2(R.id.elv_project_type);

		// The add icon is hidden, and the tab listener below has an empty body, so selecting a tab
		// changes no content.
		addIcon.setVisibility(View.GONE);

		//点击tab
		familyTabs.setOnItemClickLinstener(new PagerSlidingTabImageStrip.TabClickListener() {
			@Override
			public void onTabSelected(int position) {

			}
		});

	}

    /**
     * Requests only while a user is logged in; onFinish ends the pull-to-refresh animation.
     */
    private void loadHealthData() {
		if (UserManager.getInstance().isLoggedIn()) {
			healthService.getHealthTab(new ViewCallback<HealthProjectTypeEntity>(HealthFragment.this) {
				@Override
				public void onSuccess(HealthProjectTypeEntity data) {
					super.onSuccess(data);
					if (data != null) {
						bindPatientInfo(data);
					} else {
						// A null body is treated as empty and shows the empty state instead of
						// binding.
						showEmptyState(true);
					}
				}

				@Override
				public boolean shouldShowToast() {
					// Turns off the callback's toast for this request.
					return false;
				}

				@Override
				public void onFinish() {
					super.onFinish();
					refreshView.finishRefresh();
				}
			});
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		members = new ArrayList<FamilyMemberHeadResponse.FamilyMemberHeadEntity>();
		healthService = new HealthTabApi();
	}


	@Override
	public void onClick(View v) {

	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads every time the fragment resumes, so returning to it refreshes the data.
		loadHealthData();
	}
}
