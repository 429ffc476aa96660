/*
 * Shows a patient's past medical history in six fixed sections (allergies, past illnesses,
 * surgeries, injuries, transfusions and family history), each a LinearLayout of text rows paired
 * with a "none" label. initData creates the HealthRecordApi client and an empty
 * MedicalHistoryResponse, then calls loadHistory(0), and pulling the header calls loadHistory(0)
 * again. Each successful reply is merged into historyResponse. showHistory then walks its entries,
 * picks a section by medicalHistoryType, and rebuilds it with one TextView per non-empty string
 * through addHistoryItem. loadHistory uses both historyService and historyResponse, so it must not
 * run before initData has set them.
 */
package com.belvalin.hs.healthcloudcp.patient.module.record;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseFragment;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.HealthRecordApi;
import com.belvalin.hs.healthcloudcp.patient.entity.MedicalHistoryResponse;

import java.util.List;

public class MedicalHistoryFragment extends BaseFragment {

    /**
     * Created in initData; loadHistory calls it without a null check.
     */
    private HealthRecordApi historyService;
    /**
     * Each reply is merged into this object with refresh(page, ...). Its list, not the raw reply,
     * is what gets checked and drawn.
     */
    private MedicalHistoryResponse historyResponse;//既往史数据

    //下拉刷新
    private PullToRefreshView refreshView;

    //过敏史
    private LinearLayout allergyLayout;
    /**
     * Each "none" label ends up visible only while its section's layout has no child rows.
     */
    private TextView allergyNoneView;

    //既往疾病
    private LinearLayout medicalLayout;
    private TextView medicalNoneView;

    //手术史
    private LinearLayout surgeryLayout;
    private TextView surgeryNoneView;

    //外伤史
    private LinearLayout injuryLayout;
    private TextView injuryNoneView;

    //输血史
    private LinearLayout bloodTransfusionLayout;
    private TextView bloodTransfusionNoneView;

    //家族史
    private LinearLayout familyHistoryLayout;
    private TextView familyHistoryNoneView;

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated with no parent, so the root view comes back unattached and its XML layout
        // params are not resolved against a parent.
        return inflater.inflate(R.layout.fragment_hoistroy, null);
    }

    @Override
    protected void initView() {
        refreshView = (PullToRefreshView) findViewById(R.id.ll_parent);
        allergyLayout = (LinearLayout) findViewById(R.id.ll_allergy_history);
        allergyNoneView = (TextView) findViewById(R.id.tv_allergy_history_none);
        medicalLayout = (LinearLayout) findViewById(R.id.ll_medical_history);
        medicalNoneView = (TextView) findViewById(R.id.tv_medical_history_none);
        surgeryLayout = (LinearLayout) findViewById(R.id.ll_surgery_history);
        surgeryNoneView = (TextView) findViewById(R.id.tv_surgery_history_none);
        injuryLayout = (LinearLayout) findViewById(R.id.ll_injury_history);
        injuryNoneView = (TextView) findViewById(R.id.tv_injury_history_none);
        bloodTransfusionLayout = (LinearLayout) findViewById(R.id.ll_blood_transfusion);
        bloodTransfusionNoneView = (TextView) findViewById(R.id.tv_blood_transfusion_none);
        familyHistoryLayout = (LinearLayout) findViewById(R.id.ll_family_history);
        familyHistoryNoneView = (TextView) findViewById(R.id.tv_family_history_none);

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.HeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Only page 0 is ever requested, so a pull reloads the whole history instead of
                // appending to it.
                loadHistory(0);
            }
        });
        // Load-more stays off, since nothing in this class asks for a page other than 0.
        refreshView.setLoadMoreEnable(false);
    }

    /**
     * 动态添加TextView
     *
     * @param layout 父布局
     * @param str 内容
     */
    private void addHistoryItem(ViewGroup layout, String str) {
        // Uses the host activity held by the base fragment as the Context. Rows are plain
        // TextViews with no click handling.
        TextView textView = new TextView(activity);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // setTextSize(float) takes scaled pixels, so this gives 14sp text.
        textView.setTextSize(14);
        textView.setTextColor(activity.getResources().getColor(R.color.tc2));
        textView.setText(str);
        // The 15dp bottom padding is converted to pixels for the device density and spaces the
        // rows apart.
        textView.setPadding(0, 0, 0, ViewUtils.dpToPx(15));
        layout.addView(textView);
    }

    /**
     * A null response leaves every section as it was. Sections whose type has no entry in the list
     * are not cleared, and types outside 1 to 6 are ignored. If two entries share a type, the
     * later one wins, because each case empties its layout first.
     */
    private void showHistory(MedicalHistoryResponse response) {
        List<MedicalHistoryResponse.MedicalHistoryEntity> list;
        if (response != null) {
            list = response.getList();
            for (MedicalHistoryResponse.MedicalHistoryEntity entity : list) {
                switch (entity.medicalHistoryType) {
                    case 1: //过敏史
                        // The container is emptied before refilling, so repeated refreshes don't
                        // stack duplicate items. The "none" text is shown again whenever the
                        // section ends up with no items.
                        allergyLayout.removeAllViews();
                        // A list that holds only blank strings adds no items, so the "none" text
                        // is shown.
                        if (!entity.value.isEmpty()) {
                            allergyNoneView.setVisibility(View.GONE);
                            for (String str : entity.value) {
                                // TextUtils.isEmpty skips only null and zero-length strings. A
                                // value of ["penicillin", "", null] yields one row, while a string
                                // of spaces would still become a row.
                                if (!TextUtils.isEmpty(str))
                                    addHistoryItem(allergyLayout, str);
                            }
                        }
                        allergyNoneView.setVisibility(allergyLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
                        break;
                    case 2: //既往疾病
                        // Same rebuild as the allergy case: clear the layout, add one row per
                        // non-empty string, then set the label from the resulting child count.
                        medicalLayout.removeAllViews();
                        if (!entity.value.isEmpty()) {
                            medicalNoneView.setVisibility(View.GONE);
                            for (String str : entity.value) {
                                if (!TextUtils.isEmpty(str))
                                    addHistoryItem(medicalLayout, str);
                            }
                        }
                        medicalNoneView.setVisibility(medicalLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
                        break;
                    case 3://手术史
                        surgeryLayout.removeAllViews();
                        if (!entity.value.isEmpty()) {
                            surgeryNoneView.setVisibility(View.GONE);
                            for (String str : entity.value) {
                                if (!TextUtils.isEmpty(str))
                                    addHistoryItem(surgeryLayout, str);
                            }
                        }
                        surgeryNoneView.setVisibility(surgeryLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
                        break;
                    case 4://外伤史
                        injuryLayout.removeAllViews();
                        if (!entity.value.isEmpty()) {
                            injuryNoneView.setVisibility(View.GONE);
                            for (String str : entity.value) {
                                if (!TextUtils.isEmpty(str))
                                    addHistoryItem(injuryLayout, str);
                            }
                        }
                        injuryNoneView.setVisibility(injuryLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
                        break;
                    case 5://输血史
                        bloodTransfusionLayout.removeAllViews();
                        if (!entity.value.isEmpty()) {
                            bloodTransfusionNoneView.setVisibility(View.GONE);
                            for (String str : entity.value) {
                                if (!TextUtils.isEmpty(str))
                                    addHistoryItem(bloodTransfusionLayout, str);
                            }
                        }
                        bloodTransfusionNoneView.setVisibility(bloodTransfusionLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
                        break;
                    case 6://家族史
                        familyHistoryLayout.removeAllViews();
                        if (!entity.value.isEmpty()) {
                            familyHistoryNoneView.setVisibility(View.GONE);
                            for (String str : entity.value) {
                                if (!TextUtils.isEmpty(str))
                                    addHistoryItem(familyHistoryLayout, str);
                            }
                        }
                        familyHistoryNoneView.setVisibility(familyHistoryLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
                        break;
                }
            }
        }


    }

    private void loadHistory(final int page) {

        // The callback gets this fragment and the page number. super.onSuccess and super.onFinish
        // run first, so the base callback's handling comes before the screen-specific steps.
        historyService.getMedicalHistory(new ViewCallback<MedicalHistoryResponse>(this, page) {
            @Override
            public void onSuccess(MedicalHistoryResponse response) {
                super.onSuccess(response);
                // Merging before the size check means the choice between the empty state and the
                // sections is made on the accumulated data.
                historyResponse.refresh(page, response);
                if (historyResponse.getList().size() == 0) {
                    // An empty result only turns on the empty state. The six sections are not
                    // touched and keep any rows from an earlier load.
                    showEmptyState(true);
                } else {
                    showHistory(historyResponse);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Both the first load and pulled refreshes come through here, and this is the only
                // place the header refresh is ended.
                refreshView.finishRefresh();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Both objects must exist before the first loadHistory call on the next line.
        historyService = new HealthRecordApi();
        historyResponse = new MedicalHistoryResponse();
        loadHistory(0);
    }
}
