/*
 * Runs a five-step maternal archive booking in a view pager: a hospital list, a time page, a
 * maternity archive page, a father info page and a confirm page. Step pages call back through the
 * two listener interfaces, and the activity collects their choices into one shared MzjdSubmitInfo
 * that the mother page and the confirm page read. Each move goes through goToStep, which sets the
 * progress view and title actions, shows the page and pushes data into the pages that need it.
 * Pages are found by the fragment tags recorded in pageTags. Verification results and an existing
 * appointment from the intent seed the card numbers and the mother and father pages.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint.mzjd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.NoScrollViewPager;
import com.belvalin.hs.healthcloud.common.view.TitleBar;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.AppointDateEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.HomeEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.HospitalEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.MyAppointDetailEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.MzjdSubmitInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.VerifyIDCardsData;
import com.belvalin.hs.healthcloudcp.patient.entity.VerifyResultEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.event.StopScrollEvent;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.AppointFragment;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.AppointStepFragment;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.AppointStepListener;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.AppointTimeFragment;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.HospitalListFragment;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.MzjdAppointListener;
import com.belvalin.hs.healthcloudcp.patient.module.auth.AuthChooseActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.ServiceFragment;
import com.belvalin.hs.healthcloudcp.patient.module.search.HospitalSearchActivity;
import com.belvalin.hs.healthcloudcp.patient.view.StepProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MzjdAppointActivity extends BaseActivity implements MzjdAppointListener, AppointStepListener {
    /**
     * Intent keys; the activity also reads "verify_result", "pos" and "hospital" as literals.
     */
    public static String DETAIL_EXTRA = "detail";
    public static String REAPPOINT_EXTRA = "reappoint";

    /**
     * Verification list from the intent: entry 0 feeds the mother's data and patient card, and
     * entry 1 feeds the father's.
     */
    private VerifyIDCardsData verifyIdCards;
    private boolean reappoint = false;
    private NoScrollViewPager viewPager;
    private StepProgressView stepProgressView;
    private AppointPagerAdapter pagerAdapter;
    /**
     * Fragment tag for each page position, filled by instantiateItem and saved with the instance
     * state so that restored fragments can be found again.
     */
    private HashMap<Integer, String> pageTags;
    /**
     * Index of the shown step, 0 to 4. The back button and the title bar use it to step back one
     * page, or to finish at 0.
     */
    private int currentPage = 0;
    private MyAppointDetailEntity appointDetail;
    /**
     * Single booking record that the step callbacks write into and that pages 2 and 4 receive.
     */
    private MzjdSubmitInfo submitInfo = new MzjdSubmitInfo();
    private VerifyResultEntity motherResult;
    private VerifyResultEntity fatherResult;

    private String patientCardNo; // 母亲身份证
    private String patientDocumentNo;
    private String fatherCardNo;

    @Override
    protected boolean shouldWrapContent() {
        return false;
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        appointDetail = (MyAppointDetailEntity) getIntent().getSerializableExtra(DETAIL_EXTRA);
        verifyIdCards = (VerifyIDCardsData) getIntent().getSerializableExtra("verify_result");
        reappoint = getIntent().getBooleanExtra(REAPPOINT_EXTRA, false);
        // Indexes 0 and 1 are read without a size check, so a non-null verification result is
        // expected to hold at least two entries.
        if (verifyIdCards != null) {
            motherResult = verifyIdCards.verificationList.get(0).personnelInformationDto;
            fatherResult = verifyIdCards.verificationList.get(1).personnelInformationDto;
            fatherCardNo = verifyIdCards.verificationList.get(1).cardNo;
        }
        // An existing appointment supplies the id and the patient card numbers; without one, entry
        // 0 of the verification list supplies the card numbers.
        if (appointDetail != null) {
            submitInfo.id = appointDetail.id;
            patientCardNo = appointDetail.cardNo;
            patientDocumentNo = appointDetail.documentNumber;
        } else if (verifyIdCards != null) {
            patientCardNo = verifyIdCards.verificationList.get(0).cardNo;
            patientDocumentNo = verifyIdCards.verificationList.get(0).num;
        }
        titleBar.setTitle("母子建档预约");
        // Same back rule as onBackPressed: finish on the first page, otherwise go one step back.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPage == 0) {
                    finish();
                } else {
                    goToStep(currentPage - 1);
                }
            }
        });

        // On recreation the saved tags and page come back, so getItem reuses the fragments the
        // manager restored instead of making new ones. A fresh start takes the page from the int
        // extra pos, default 0.
        if (savedInstanceState != null) {
            pageTags = (HashMap<Integer, String>) savedInstanceState.getSerializable("tag");
            currentPage = savedInstanceState.getInt("pos");
        } else {
            pageTags = new HashMap<>(4);
            currentPage = getIntent().getIntExtra("pos", 0);
        }

        pagerAdapter = new AppointPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            // getItem returns the fragment found under the recorded tag, or a new one if none is
            // recorded, before onPageShown runs.
            @Override
            public void onPageSelected(int position) {
                Fragment currentFragment = pagerAdapter.getItem(position);
                if (currentFragment instanceof AppointStepFragment) {
                    ((AppointStepFragment) currentFragment).onPageShown();
                }
            }
        });
        // Sets the progress view, title actions and page for the starting step.
        goToStep(currentPage);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles a relaunch such as a return from the hospital search. Here pos comes as a
        // string, unlike the int extra read in onInitialize, and it replaces the current page.
        try {
            String pageNo = intent.getStringExtra("pos");
            if (!TextUtils.isEmpty(pageNo)) {
                currentPage = Integer.parseInt(pageNo);
            }

            HospitalEntity hospitalEntity = (HospitalEntity) intent.getSerializableExtra("hospital");
            // A picked hospital fills the submit record. The fragment under the current page's tag
            // is then cast to AppointTimeFragment, so pos is expected to name the time page, 1.
            if (hospitalEntity != null) {
                submitInfo.hospitalId = hospitalEntity.menuId;
                submitInfo.hospitalName = hospitalEntity.name;
                submitInfo.checkedHospitalStreetCode = hospitalEntity.streetCode;
                String tag = pageTags.get(currentPage);
                AppointTimeFragment appointTimeFragment = (AppointTimeFragment) getSupportFragmentManager().findFragmentByTag(tag);
                appointTimeFragment.setOrgCode(hospitalEntity.menuId);
            }
            // Reached only if nothing above threw; a non-numeric pos or a failed cast skips this
            // call.
            goToStep(currentPage);
        } catch (Exception e) {
        }

    }

    @Override
    public void onDateSelected(AppointDateEntity date, String period) {
        // Only the date, weekday and period change here; the hospital fields stay as they were.
        submitInfo.reservationDate = date.year_day_time;
        submitInfo.reservationWeek = date.week;
        submitInfo.reservationTimePeriod = period;
    }

    @Override
    public void onHospitalSelected(HospitalEntity hospitalEntity, List<String> streetCodeList) {
        submitInfo.hospitalId = hospitalEntity.menuId;
        submitInfo.hospitalName = hospitalEntity.name;
        submitInfo.checkedHospitalStreetCode = streetCodeList;
        // Hands the hospital's menuId to the time page, position 1, as its org code. That page
        // must already be instantiated for its tag to be in pageTags.
        String selectedTag = pageTags.get(1);
        AppointTimeFragment appointTimeFragment = (AppointTimeFragment) getSupportFragmentManager().findFragmentByTag(selectedTag);
        appointTimeFragment.setOrgCode(hospitalEntity.menuId);
    }

    @Override
    public void onFatherInfoSubmitted(MzjdSubmitInfo.FatherInfo fatherInfo) {
        submitInfo.fatherInfo = fatherInfo;
        // When the list has at least two entries, the card and document numbers from verification
        // entry 1 overwrite whatever the father page sent.
        if (verifyIdCards != null && verifyIdCards.verificationList.size() > 1) {
            submitInfo.fatherInfo.cardNo = verifyIdCards.verificationList.get(1).cardNo;
            submitInfo.fatherInfo.documentNumber = verifyIdCards.verificationList.get(1).num;
        }
    }

    @Override
    public void onMotherInfoSubmitted(MzjdSubmitInfo.MotherInfo motherInfo) {
        submitInfo.motherInfo = motherInfo;
    }

    @Override
    public void onStepRequested(int step, String data, boolean filterStreet, boolean filterPayInfo) {
        // 实名认证检测
        ArrayList<HomeEntity.FunctionIconsEntity> list = (ArrayList<HomeEntity.FunctionIconsEntity>) DataUtils.loadList(this, ServiceFragment.cacheKey, HomeEntity.FunctionIconsEntity.class);
        // Finds the first service item whose hopLink contains "appointArchives" and takes its
        // flags. With no match, isRealName stays "1" and no check blocks the move.
        boolean isFound = false;
        String isRealName = "1", isLogin = "0";
        for (HomeEntity.FunctionIconsEntity function : list) {
            for (HomeEntity.FunctionIconsEntity item : function.listItem) {
                if (!TextUtils.isEmpty(item.hopLink) && item.hopLink.contains("appointArchives")) {
                    isFound = true;
                    isRealName = item.isRealName;
                    isLogin = item.isLogin;
                    break;
                }
            }
            if (isFound) {
                break;
            }
        }

        // Only a move to step 2 is gated: an unidentified user whose matched item has isRealName
        // "0" gets a dialog instead of the step. For example, step 2, not identified and flag "0"
        // shows the dialog, while flag "1" calls goToStep(2).
        if (step == 2 && !UserManager.getInstance().isIdentified() && "0".equals(isRealName)) {
            // The first button opens AuthChooseActivity and the second has an empty handler;
            // neither changes the page.
            ViewUtils.showConfirmDialog(this, null, "实名认证以后，继续进行预约", "去实名", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MzjdAppointActivity.this, AuthChooseActivity.class));
                }
            }, "放弃预约", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            goToStep(step);
        }
    }

    /**
     * The progress view shows step + 1 of 5, so step 2 displays as 3 of 5. Each case clears the
     * title actions, so only step 0 keeps the search action.
     */
    private void goToStep(int step) {
        switch (step) {
            case 0:
                stepProgressView.setStepInfo(step + 1, "选择预约医院", "", 5);
                titleBar.removeAllActions();
                titleBar.addAction(new TitleBar.Action(R.mipmap.ic_search_white) {
                    @Override
                    public void performAction(View view) {
                        // Reads the mother's present address code when tapped, from whatever
                        // mother info was last submitted.
                        startActivity(new Intent(MzjdAppointActivity.this, HospitalSearchActivity.class)
                                .putExtra("from", "3")
                                .putExtra("presentStreet", submitInfo.motherInfo.presentAddressCode));
                    }
                });
                EventBus.getDefault().post(new StopScrollEvent());
                showPage(0);
                break;

            case 1:
                stepProgressView.setStepInfo(step + 1, "选择预约时间", "", 5);
                titleBar.removeAllActions();
                showPage(1);
                break;
            case 2:
                stepProgressView.setStepInfo(step + 1, "填写孕妇信息", "(带有*的为必须填写的内容)", 5);
                titleBar.removeAllActions();
                showPage(2);

                // showPage runs before this lookup so that the pager has had the chance to add
                // page 2 and record its tag. The mother page then gets the shared submitInfo.
                MaternityArchiveFragment motherInfoFragment = (MaternityArchiveFragment) getSupportFragmentManager().findFragmentByTag(pageTags.get(2));
                motherInfoFragment.setSubmitInfo(submitInfo);
                break;

            case 3:
                stepProgressView.setStepInfo(step + 1, "填写丈夫信息", "(带有*的为必须填写的内容)", 5);
                titleBar.removeAllActions();
                showPage(3);
                break;
            case 4:
                stepProgressView.setStepInfo(step + 1, "预约信息确认", "", 5);
                titleBar.removeAllActions();
                showPage(4);
                // The confirm page renders the collected submitInfo each time step 4 is entered.
                String tag = pageTags.get(4);
                AppointFragment appointFragment = (AppointFragment) getSupportFragmentManager().findFragmentByTag(tag);
                appointFragment.showMzjdInfo(submitInfo);
                break;
        }
    }

    @Override
    public void onStepChanged(int step) {
        // Goes straight to the step, without the real-name check in onStepRequested.
        goToStep(step);
    }

    public void showPage(int currentPage) {
        // Jumps without animation; updating currentPage afterwards keeps back navigation in step
        // with the pager.
        viewPager.setCurrentItem(currentPage, false);
        this.currentPage = currentPage;
    }

    @Override
    public void onBackPressed() {
        if (currentPage == 0) {
            finish();
        } else {
            goToStep(currentPage - 1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The saved keys match what onInitialize reads back on recreation.
        super.onSaveInstanceState(outState);
        outState.putSerializable("tag", pageTags);
        outState.putInt("pos", currentPage);
    }

    @Override
    protected void initViews() {
        // onInitialize and goToStep use both of these views.
        setContentView(R.layout.activity_vaccine_appointment);
        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        stepProgressView = (StepProgressView) findViewById(R.id.step_progress_view);
    }

    private class AppointPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;

        public AppointPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        /**
         * Looks up an existing fragment by its recorded tag first, so a page is built only when no
         * tag is recorded or the manager holds no fragment under that tag. The int passed to each
         * of the first four factories is one more than the page index.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            String tag = pageTags.get(position);
            fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                switch (position) {
                    case 0:
                        fragment = HospitalListFragment.newInstance(MzjdAppointActivity.this, 1);
                        break;
                    case 1:
                        fragment = AppointTimeFragment.newInstance(MzjdAppointActivity.this, 2, "3", false, "");
                        break;
                    case 2:

                        // Card and document numbers come from an existing appointment, or are
                        // empty strings for a new booking.
                        fragment = MaternityArchiveFragment.newInstance(MzjdAppointActivity.this,
                                3,
                                motherResult,
                                appointDetail == null ? "" : appointDetail.cardNo,
                                appointDetail == null ? "" : appointDetail.documentNumber,
                                reappoint);
                        break;
                    case 3:
                        fragment = FatherInfoFragment.newInstance(MzjdAppointActivity.this,
                                4,
                                fatherResult,
                                fatherCardNo);

                        break;
                    case 4:
                        // The confirm page gets the patient card numbers chosen in onInitialize.
                        fragment = AppointFragment.newInstance("mzjd_appoint", patientCardNo, patientDocumentNo, reappoint);
                        break;
                }
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Recording the tag here lets goToStep and the callbacks find each page later.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            pageTags.put(position, fragment.getTag());
            return fragment;
        }

        @Override
        public int getCount() {
            // Matches the five cases, 0 to 4, of goToStep and getItem.
            return 5;
        }
    }
}
