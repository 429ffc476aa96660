/*
 * Lets the user pick a family member and returns that member to the caller. On start it asks
 * PatientApi for the family list of the id passed in the intent. It copies the adults into the
 * babies list that the adapter shares and shows an empty-state view with an add link when there
 * are none. Tapping an item finishes with RESULT_OK and the chosen BabyInfo under "baby_info". The
 * add links open FamilyRelationActivity, and a BabyChangeEvent triggers a reload.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenuRecyclerView;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.entity.BabyInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.FamilyEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.event.BabyChangeEvent;

import java.util.ArrayList;
import java.util.List;

public class FamilyListForAppointActivity extends BaseActivity implements View.OnClickListener{
    private SwipeMenuRecyclerView adultRecyclerView;
    private LinearLayout addBabyLayout;
    private BabyInfoAdapter familyAdapter;
    private PatientApi familyService;
    private String ownerId;

    /**
     * This is the same list instance handed to BabyInfoAdapter in onInitialize. loadFamilies
     * refills it in place instead of replacing it.
     */
    private List<BabyInfo> babies = new ArrayList<>();

    /**
     * mode goes straight to ViewCallback. It is 0 for the first load and for retries, and 1 for
     * the reload after a BabyChangeEvent.
     */
    private void loadFamilies(final int mode) {
        familyService.getFamilyList(ownerId, new ViewCallback<FamilyEntity>(this, mode) {
            @Override
            public void onSuccess(FamilyEntity familyEntity) {
                super.onSuccess(familyEntity);
                // A null result leaves the previous list and views untouched.
                if (familyEntity != null) {
                    if (babies == null) {
                        babies = new ArrayList<>();
                    }
                    babies.clear();
                    // Only adultList is copied, so the list holds adults alone.
                    babies.addAll(familyEntity.adultList);
                    // A new empty view is inflated on every successful load. It is passed to
                    // showEmptyStateView along with whether the list is empty.
                    View emptyView = View.inflate(FamilyListForAppointActivity.this, R.layout.layout_empty_family, null);
                    TextView addFamilyText = (TextView) emptyView.findViewById(R.id.tv_add_family);
                    addFamilyText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(FamilyListForAppointActivity.this, FamilyRelationActivity.class));
                        }
                    });
                    showEmptyStateView(babies.isEmpty(), emptyView);
                    refreshList();
                }
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // A retry repeats the load in mode 0, whatever mode the failed call used.
                loadFamilies(0);
            }
        });
    }

    private void refreshList() {
        if (babies != null) {
            familyAdapter.setBabies(babies);
            adultRecyclerView.refresh();
        }
    }

    private void reloadFamilies() {
        loadFamilies(1);
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        String type = getIntent().getStringExtra(BabyListActivity.QUERY_TYPE_KEY);
        // The string extra stored under BabyListActivity.QUERY_TYPE_KEY is kept as ownerId and
        // sent as the id for getFamilyList.
        ownerId = type;

        // This needs adultRecyclerView from initViews. itemClickListener is already non-null here
        // because field initializers run when the activity is constructed.
        familyAdapter = new BabyInfoAdapter(this, babies, false);
        adultRecyclerView.setAdapter(familyAdapter);
        familyAdapter.setItemClickListener(itemClickListener);
        familyService = new PatientApi();
        loadFamilies(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add_baby:
                Intent intent = new Intent(this, FamilyRelationActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Handles a BabyChangeEvent, such as a member being added on another screen, by reloading in
     * mode 1.
     */
    public void onEvent(BabyChangeEvent event) {
        reloadFamilies();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_family_list);
        titleBar.setTitle("我的家庭");
        addBabyLayout = (LinearLayout) findViewById(R.id.ll_add_baby);
        addBabyLayout.setOnClickListener(this);
        adultRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view_adult);
        adultRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private BabyInfoAdapter.ItemClickListener itemClickListener = new BabyInfoAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // position indexes babies directly, so it relies on the adapter showing the list in
            // the same order.
            BabyInfo babyInfo = babies.get(position);
            if (babyInfo != null){
                Intent intent = new Intent();
                intent.putExtra("baby_info", babyInfo);
                // The result reaches only a caller that started this screen with
                // startActivityForResult.
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

}
