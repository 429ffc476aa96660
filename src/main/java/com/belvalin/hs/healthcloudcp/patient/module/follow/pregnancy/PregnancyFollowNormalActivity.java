/*
 * Shows and submits the questionnaire for a normal pregnancy follow-up. The follow-up id and
 * period come from the launching intent. The question list is fetched for them and shown in a
 * recycler view. A separately fetched abnormal-notice list is handed to the question adapter as
 * its choices. The footer button checks that every checked option's required sub-answer is filled
 * in, then posts the data through saveTerminate. On success a PregnancyFollowFinishEvent is
 * posted, so screens that handle it, such as PregnancyStatusActivity, close along with this one.
 * Blood-pressure answers come back from InputBloodPressureActivity through onActivityResult.
 */
package com.belvalin.hs.healthcloudcp.patient.module.follow.pregnancy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Space;

import de.greenrobot.event.EventBus;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PregnancyFollowApi;
import com.belvalin.hs.healthcloudcp.patient.entity.OptionCheck;
import com.belvalin.hs.healthcloudcp.patient.entity.PregnancyFollowNormalData;
import com.belvalin.hs.healthcloudcp.patient.entity.PregnancyFollowQuestionEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.event.PregnancyFollowFinishEvent;

import java.util.ArrayList;
import java.util.List;

public class PregnancyFollowNormalActivity extends BaseActivity {
    private BaseRecyclerView recyclerView;
    private PregnancyFollowQuestionAdapter questionAdapter;
    private Button nextButton;
    /**
     * Holds the latest question data returned by loadQuestions. The submit button edits and sends
     * this same object.
     */
    private PregnancyFollowNormalData normalData;
    private int period;
    private String followId;
    /**
     * This list object is passed to the adapter through setChoices, and loadNotices later appends
     * into it. Notices therefore land in the list the adapter was given, whichever request
     * finishes first.
     */
    private ArrayList<String> noticeList = new ArrayList<>();

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        // nextButton is used here, so initViews must already have assigned it before onInitialize
        // runs.
        period = getIntent().getIntExtra("period", 1);
        followId = getIntent().getStringExtra("followDuringPregnancyId");
        String title = getIntent().getStringExtra("title");
        titleBar.setTitle(title);
        nextButton.setEnabled(true);
        nextButton.setText("提交");

        loadQuestions(0);
        loadNotices();

    }

    /**
     * Remembers which question row asked for a blood-pressure value, so the result can be
     * delivered back to it.
     */
    private PregnancyFollowQuestionAdapter.ContentListener pendingItem;

    /**
     * Request code 1000 links this launch to the branch in onActivityResult. Calling this again
     * before a result arrives replaces the pending row.
     */
    public void openBloodPressureInput(PregnancyFollowQuestionAdapter.ContentListener targetView) {
        pendingItem = targetView;
        startActivityForResult(new Intent(this, InputBloodPressureActivity.class), 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results are ignored, and the pending row keeps its old
        // content.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            String name = data.getStringExtra("result");
            if (pendingItem != null) {
                pendingItem.onContentChanged(name);
            }
        }
    }

    /**
     * The loading dialog spans the whole request. On success the finish event is passed to
     * EventBus and this screen closes. On failure the screen stays open with the entered
     * answers.
     */
    private void submit(PregnancyFollowNormalData data) {
        new PregnancyFollowApi().saveTerminate(data, new ToastCallback() {
            @Override
            public void onStart() {
                super.onStart();
                ViewUtils.showLoadingDialog(PregnancyFollowNormalActivity.this);
            }

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                EventBus.getDefault().post(new PregnancyFollowFinishEvent());
                PregnancyFollowNormalActivity.this.finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ViewUtils.dismissLoadingDialog(PregnancyFollowNormalActivity.this);
            }
        });
    }

    /**
     * mode is passed to ViewCallback. The first load uses 0 and retries use 1. The first success
     * creates the adapter and attaches the notice choices. Later successes only swap the adapter's
     * question list.
     */
    private void loadQuestions(final int mode) {
        new PregnancyFollowApi().getQuestionList(followId, period, new ViewCallback<PregnancyFollowNormalData>(this, mode) {
            @Override
            public void onSuccess(PregnancyFollowNormalData data) {
                super.onSuccess(data);
                if (data != null) {
                    normalData = data;
                    if (questionAdapter == null) {
                        questionAdapter = new PregnancyFollowQuestionAdapter(PregnancyFollowNormalActivity.this, data.questionDtoList);
                        recyclerView.setAdapter(questionAdapter);
                        questionAdapter.setChoices(noticeList);
                    } else {
                        questionAdapter.setData(data.questionDtoList);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
            }

            @Override
            public void onRetry() {
                // A retry repeats the same request with mode 1. Its success path is the same as
                // the first load's.
                loadQuestions(1);
            }
        });
    }

    private void loadNotices() {
        new PregnancyFollowApi().getAbnormalList(new ToastCallback<String>() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
            }

            @Override
            public void onListSuccess(List list) {
                super.onListSuccess(list);
                // The raw list is appended without a type check, on the assumption that the
                // callback's String type matches its items.
                noticeList.addAll(list);
            }
        });
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_pregnancy_follow_normal);
        recyclerView = (BaseRecyclerView) findViewById(R.id.recycler_view);

        // The submit button lives in a footer view added to the recycler view, so it scrolls with
        // the questions instead of staying pinned.
        View footerView = View.inflate(this, R.layout.layout_pregnancy_follow_footer, null);
        nextButton = (Button) footerView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The follow-up id is copied onto the data just before validation, so the
                // submitted object always carries the id from the intent.
                if (normalData != null) {
                    normalData.followDuringPregnancyId = followId;
                }
                // There is one filled flag and note per question type (3, 4 and 5), plus a list
                // for type 2. Each note holds the name of the last question of that type found
                // incomplete, so at most one toast appears per type.
                boolean bpfilled = true, cklhfilled = true, rbfilled = true;
                String bpnote = "", cklnote = "", rbnote = "";
                ArrayList<OptionCheck> ckfNote = new ArrayList<>();
                // 校验已勾选选项对应的必填项，记录未填写的题目名称
                for (PregnancyFollowQuestionEntity que : normalData.questionDtoList) {
                    // Only options with bind other than "0" and checkBox other than "0" trigger
                    // the required-answer checks. The break statements below stop scanning that
                    // question's remaining options once a gap is found.
                    for (PregnancyFollowQuestionEntity.OptionBean op : que.option) {
                        if (!op.bind.equals("0")) {
                            if (!op.checkBox.equals("0")) {
                                // A type 2 question needs at least one child option with checkBox
                                // "1". Each qualifying option that finds none adds its own
                                // OptionCheck, so one question can produce several identical
                                // toasts.
                                if (que.type.equals("2")) {// 子选项至少勾选一项
                                    boolean ckf = false;
                                    for (PregnancyFollowQuestionEntity.OptionBean ckfit : que.child.option) {
                                        if (ckfit.checkBox.equals("1")) {
                                            ckf = true;
                                            break;
                                        }
                                    }
                                    if (!ckf) {
                                        ckfNote.add(new OptionCheck(false, que.name));
                                    }

                                } else if (que.type.equals("3")) {
                                    if (TextUtils.isEmpty(que.child.content)) {
                                        bpnote = que.name;
                                        bpfilled = false;
                                        break;
                                    }
                                } else if (que.type.equals("4")) {
                                    if (TextUtils.isEmpty(que.content)) {
                                        cklnote = que.name;
                                        cklhfilled = false;
                                        break;
                                    }

                                } else if (que.type.equals("5")) {
                                    if (TextUtils.isEmpty(que.child.content)) {
                                        rbnote = que.name;
                                        rbfilled = false;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                for (OptionCheck bif : ckfNote) {
                    ViewUtils.showToast(PregnancyFollowNormalActivity.this, "请完善" + bif.showNotice + "！");
                }
                if (!bpfilled) {
                    ViewUtils.showToast(PregnancyFollowNormalActivity.this, "请完善"+bpnote+"！");
                }
                if (!cklhfilled) {
                    ViewUtils.showToast(PregnancyFollowNormalActivity.this, "请完善"+cklnote+"！");
                }
                if (!rbfilled) {
                    ViewUtils.showToast(PregnancyFollowNormalActivity.this, "请完善"+rbnote+"！");

                }
                // Submission happens only when every check passed. Otherwise only the toasts above
                // are shown and the entered answers stay on screen.
                if (ckfNote.size() == 0 && bpfilled && cklhfilled &&rbfilled) {
                    submit(normalData);
                }


            }
        });


        // The 15dp blank Space header adds a top gap above the first question.
        Space space = new Space(this);
        space.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(15)));
        recyclerView.addHeaderView(space);
        recyclerView.addFooterView(footerView);

    }
}
