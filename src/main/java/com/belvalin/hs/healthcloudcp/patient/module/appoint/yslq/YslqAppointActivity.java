/*
 * Runs a five-step appointment wizard whose steps are choose hospital, choose time, fill
 * applicant, confirm consent and review. Each step lives in its own page of a pager that does not
 * scroll, and showStep is the single place that sets the progress bar, the title actions and the
 * page. Step fragments report back through the AppointStepListener and YslqAppointListener
 * callbacks, which fill the shared submitInfo. Finished steps request the next one through
 * onStepRequested. The adapter records each page's fragment tag in fragmentTags, and that map is
 * saved with the state. showStep and the callbacks use it to reach the live fragment, so a page
 * must be instantiated before its tag can be looked up.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint.yslq;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.belvalin.hs.healthcloudcp.patient.entity.VerifyResultEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.YslqReappointEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.YslqSubmitInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.event.StopScrollEvent;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.AppointFragment;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.AppointStepFragment;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.AppointStepListener;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.AppointTimeFragment;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.HospitalListFragment;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.YslqAppointListener;
import com.belvalin.hs.healthcloudcp.patient.module.auth.AuthChooseActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.ServiceFragment;
import com.belvalin.hs.healthcloudcp.patient.module.search.HospitalSearchActivity;
import com.belvalin.hs.healthcloudcp.patient.view.StepProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YslqAppointActivity extends BaseActivity implements AppointStepListener, YslqAppointListener {
    /**
     * Returns the fragment the manager already holds for a position when a tag has been recorded
     * for it. Otherwise it builds the fragment for that index and passes it the number of the step
     * it should request next.
     */
    private class YslqStepPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        private FragmentManager fragmentManager;

        public YslqStepPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public int getCount() {
            // This count must match the five cases in showStep and the total of 5 passed to
            // setStepInfo in showStep.
            return 5;
        }

        @Override
        public Fragment getItem(int index) {
            Fragment fragment = null;

            // Tags come from instantiateItem or from saved state. On recreation the re-added
            // fragments are found here instead of duplicates being built.
            String id = YslqAppointActivity.this.fragmentTags.get(index);

            fragment = fragmentManager.findFragmentByTag(id);

            if (fragment == null) {
                switch (index) {
                    case 0:
                        fragment = HospitalListFragment.newInstance(YslqAppointActivity.this, 1);
                        break;
                    case 1:
                        fragment = AppointTimeFragment.newInstance(YslqAppointActivity.this, 2, "2", false, "");
                        break;
                    case 2:
                        // verifyResult and the card type are read when this fragment is first
                        // built, so onInitialize must set them before the adapter is attached.
                        fragment = AppointProposerFragment.newInstance(YslqAppointActivity.this, 3, verifyResult, submitInfo.proposerDto.cardTypeNo);
                        break;
                    case 3:
                        fragment = ConfirmNoticeFragment.newInstance(YslqAppointActivity.this, 4);
                        break;
                    case 4:
                        fragment = AppointFragment.newInstance("yslq_appoint", "", "", false);
                        break;
                }
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass reuses or adds the fragment under its own generated tag. Recording
            // that tag lets showStep, onHospitalSelected and onNewIntent find the live instance by
            // position.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // record the fragment tag here.
            YslqAppointActivity.this.fragmentTags.put(position, fragment.getTag());

            return fragment;
        }
    }

    /**
     * Index of the visible page, from 0 to 4, kept in step with the pager by selectPage and also
     * set on restore and in onNewIntent.
     */
    private int currentStep = 0;
    private NoScrollViewPager viewPager;
    private StepProgressView stepProgressView;

    private YslqStepPagerAdapter pagerAdapter;
    public YslqSubmitInfo submitInfo = new YslqSubmitInfo();
    /**
     * Maps each pager position to the tag of the fragment added for it. A position has no entry
     * until it has been instantiated.
     */
    private HashMap<Integer, String> fragmentTags;
    private YslqReappointEntity reappointInfo;
    private VerifyResultEntity verifyResult;
    private MyAppointDetailEntity appointDetail;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_vaccine_appointment);
        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        stepProgressView = (StepProgressView) findViewById(R.id.step_progress_view);
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        // If verify_result is absent but a reappointment carries personnelInformationDto, that
        // record is used instead.
        reappointInfo = (YslqReappointEntity) getIntent().getSerializableExtra("reappoint_info");
        // The identity step hands over the verified record, a reappointment supplies the verified
        // personnel info. Without either, informationSources falls back to "1".
        verifyResult = (VerifyResultEntity) getIntent().getSerializableExtra("verify_result");
        if (verifyResult == null && reappointInfo != null) {
            verifyResult = reappointInfo.personnelInformationDto;
        }
        // For example, a verifyResult with informationSources 2 stores "2", and no record at all
        // stores "1".
        submitInfo.proposerDto.informationSources = verifyResult != null ? String.valueOf(verifyResult.informationSources) : "1";
        appointDetail = (MyAppointDetailEntity) getIntent().getSerializableExtra("detail");
        // A passed detail record provides reservationId and the card fields. Without one, the card
        // type and number come from the certify_type and certify_number extras.
        if (appointDetail != null) {
            submitInfo.reservationId = appointDetail.id;
            submitInfo.proposerDto.cardTypeNo = appointDetail.cardNo;
            submitInfo.proposerDto.cardNo = appointDetail.documentNumber;
        } else {
            String cardTypeNo = getIntent().getStringExtra("certify_type");
            String cardNo = getIntent().getStringExtra("certify_number");
            submitInfo.proposerDto.cardTypeNo = cardTypeNo;
            submitInfo.proposerDto.cardNo = cardNo;
        }
        titleBar.setTitle("叶酸领取预约");
        // The title's back arrow mirrors onBackPressed: it closes the screen on the first step and
        // otherwise goes back one step.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentStep == 0) {
                    finish();
                } else {
                    showStep(currentStep - 1);
                }
            }
        });

        // After recreation the saved tags and step are restored so the adapter reaches the
        // fragments the manager re-adds. A fresh start begins at the "pos" extra, which defaults
        // to 0.
        if (savedInstanceState != null) {
            fragmentTags = (HashMap<Integer, String>) savedInstanceState.getSerializable("tag");
            currentStep = savedInstanceState.getInt("pos");
        } else {
            fragmentTags = new HashMap<>(4);
            currentStep = getIntent().getIntExtra("pos", 0);
        }

        pagerAdapter = new YslqStepPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // getItem resolves the recorded tag to the fragment already in the pager, so
                // onPageShown reaches the visible instance.
                Fragment item = pagerAdapter.getItem(position);
                if (item instanceof AppointStepFragment) {
                    ((AppointStepFragment) item).onPageShown();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        showStep(currentStep);
    }

    @Override
    public void onStepRequested(int nextStep, String certNo, boolean missCheck, boolean hasVerified) {
        // Scans the cached service icons for the first sub-item whose hopLink contains
        // "appointFolic" and takes its isRealName value. The nested loops stop at that first
        // match. If there is no match, the flag stays "1".
        ArrayList<HomeEntity.FunctionIconsEntity> cachedFunctions = (ArrayList<HomeEntity.FunctionIconsEntity>) DataUtils.loadList(this, ServiceFragment.cacheKey, HomeEntity.FunctionIconsEntity.class);
        String realNameFlag = "1";
        for (HomeEntity.FunctionIconsEntity functionIconsEntity : cachedFunctions) {
            boolean found = false;
            for (HomeEntity.FunctionIconsEntity entity : (ArrayList<HomeEntity.FunctionIconsEntity>) functionIconsEntity.listItem) {
                if (!TextUtils.isEmpty(entity.hopLink) && entity.hopLink.contains("appointFolic")) {
                    realNameFlag = entity.isRealName;
                    String isLogin = entity.isLogin;
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
        }
        // The real-name check only gates the move to step 2. If the user is unidentified and the
        // flag is "0", a dialog offers identification and neither button advances the step. If the
        // flag is "1" or the user is identified, step 2 is shown directly.
        if (nextStep == 2 && !UserManager.getInstance().isIdentified() && "0".equals(realNameFlag)) {
            ViewUtils.showConfirmDialog(this, null, "实名认证以后，继续进行预约", "去实名", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(YslqAppointActivity.this, AuthChooseActivity.class));
                }
            }, "放弃预约", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            showStep(nextStep);
        }
    }

    /**
     * Each case shows progress stepTo + 1 of 5, clears the title actions and selects the page. For
     * example, step 3 shows "4 of 5" with the consent title. Any value outside 0 to 4 changes
     * nothing.
     */
    private void showStep(int stepTo) {
        switch (stepTo) {
            case 0:
                stepProgressView.setStepInfo(stepTo + 1, "选择预约医院", "", 5);
                titleBar.removeAllActions();

                // Only the hospital step gets the search action. The search screen receives source
                // "2" and the applicant's present address, and it is expected to come back through
                // onNewIntent.
                titleBar.addAction(new TitleBar.Action(R.mipmap.ic_search_white) {
                    @Override
                    public void performAction(View v) {
                        startActivity(new Intent(YslqAppointActivity.this, HospitalSearchActivity.class)
                                .putExtra("from", "2")
                                .putExtra("presentStreet", submitInfo.proposerDto.presentAddr));
                    }
                });
                // Posts a StopScrollEvent on the default EventBus each time the hospital step is
                // shown.
                EventBus.getDefault().post(new StopScrollEvent());
                selectPage(0);
                break;
            case 1:
                stepProgressView.setStepInfo(stepTo + 1, "选择预约时间", "", 5);
                titleBar.removeAllActions();
                selectPage(1);
                break;
            case 2:
                stepProgressView.setStepInfo(stepTo + 1, "填写申请人信息", "(带有*的为必须填写的内容)", 5);
                titleBar.removeAllActions();
                selectPage(2);
                // selectPage runs first so the pager has instantiated page 2 and recorded its tag.
                // The applicant fragment is then handed the shared submitInfo to edit.
                String tagStep2 = fragmentTags.get(2);
                ((AppointProposerFragment) getSupportFragmentManager().findFragmentByTag(tagStep2)).setSubmitInfo(submitInfo);
                break;
            case 3:
                stepProgressView.setStepInfo(stepTo + 1, "确认知情同意书", "", 5);
                titleBar.removeAllActions();
                selectPage(3);
                break;
            case 4:
                stepProgressView.setStepInfo(stepTo + 1, "预约信息确认", "", 5);
                titleBar.removeAllActions();
                selectPage(4);
                // As with step 2, the page is selected before the lookup, and the review fragment
                // is given the accumulated submitInfo to display.
                String tagStep4 = fragmentTags.get(4);
                ((AppointFragment) getSupportFragmentManager().findFragmentByTag(tagStep4)).showYslqInfo(submitInfo);
                break;
        }
    }

    /**
     * Stores the chosen day, its weekday and the time-slot code in submitInfo for the review step.
     */
    @Override
    public void onDateSelected(AppointDateEntity appointDateEntity, String code) {
        submitInfo.folicReservationDto.reservationDate = appointDateEntity.year_day_time;
        submitInfo.reservationWeek = appointDateEntity.week;
        submitInfo.folicReservationDto.reservationTime = code;
    }

    /**
     * Copies the applicant fields one by one into the existing proposerDto instead of replacing
     * it. Any proposerDto field not listed here keeps its earlier value.
     */
    @Override
    public void onProposerSubmitted(YslqSubmitInfo.ProposerDto dto) {
        this.submitInfo.proposerDto.cardTypeNo = dto.cardTypeNo;
        this.submitInfo.proposerDto.cardNo = dto.cardNo;
        this.submitInfo.proposerDto.name = dto.name;
        this.submitInfo.proposerDto.sex = dto.sex;
        this.submitInfo.proposerDto.birth = dto.birth;
        this.submitInfo.proposerDto.nationality = dto.nationality;
        this.submitInfo.proposerDto.nation = dto.nation;
        this.submitInfo.proposerDto.culture = dto.culture;
        this.submitInfo.proposerDto.profession = dto.profession;
        this.submitInfo.proposerDto.tel = dto.tel;
        this.submitInfo.proposerDto.householdAddr = dto.householdAddr;
        this.submitInfo.proposerDto.presentAddr = dto.presentAddr;
        this.submitInfo.proposerDto.permanetStreetCode = dto.permanetStreetCode;
        this.submitInfo.proposerDto.presentStreetCode = dto.presentStreetCode;
        this.submitInfo.proposerDto.anPermanentDistrictCode = dto.anPermanentDistrictCode;
        this.submitInfo.proposerDto.anPermanentAddressCode = dto.anPermanentAddressCode;
        this.submitInfo.proposerDto.anPresentDistrictCode = dto.anPresentDistrictCode;
        this.submitInfo.proposerDto.anPresentAddressCode = dto.anPresentAddressCode;
        this.submitInfo.proposerDto.informationSources = dto.informationSources;
    }

    /**
     * Besides recording the hospital, this passes its menuId to the time step, which is found
     * through the tag recorded for position 1.
     */
    @Override
    public void onHospitalSelected(HospitalEntity hosp, List<String> hospitalStreet) {
        submitInfo.hospitalId = hosp.menuId;
        submitInfo.hopitalName = hosp.name;
        submitInfo.checkedHospitalStreetCode = hospitalStreet;
        String tag = fragmentTags.get(1);
        ((AppointTimeFragment) getSupportFragmentManager().findFragmentByTag(tag)).setOrgCode(hosp.menuId);
    }

    @Override
    public void onStepChanged(int toStep) {
        showStep(toStep);
    }

    /**
     * Switches pages without animation and records the new position, which back navigation and
     * onSaveInstanceState rely on.
     */
    public void selectPage(int position) {
        viewPager.setCurrentItem(position, false);
        currentStep = position;
    }

    /**
     * Back moves one step at a time and closes the screen only from the first step. For example,
     * from step 3 it shows step 2.
     */
    @Override
    public void onBackPressed() {
        if (currentStep == 0) {
            finish();
        } else {
            showStep(currentStep - 1);
        }
    }

    /**
     * Handles a return from hospital search carrying "pos" as a string and a "hospital". The
     * hospital's menuId goes to the fragment at currentStep, which is cast as the time step. Any
     * exception, such as a non-numeric pos, is caught with nothing done, and fields set before the
     * failure stay set.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            String posStr = intent.getStringExtra("pos");
            if (!TextUtils.isEmpty(posStr)) {
                currentStep = Integer.parseInt(posStr);
            }
            HospitalEntity hosp = (HospitalEntity) intent.getSerializableExtra("hospital");
            if (hosp != null) {
                submitInfo.hospitalId = hosp.menuId;
                submitInfo.hopitalName = hosp.name;
                submitInfo.checkedHospitalStreetCode = hosp.streetCode;
                String tag = fragmentTags.get(currentStep);
                ((AppointTimeFragment) getSupportFragmentManager().findFragmentByTag(tag)).setOrgCode(hosp.menuId);
            }
            showStep(currentStep);
        } catch (Exception e) {

        }
    }

    /**
     * Saves the tag map and the step under "tag" and "pos", the keys onInitialize reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("tag", fragmentTags);
        outState.putInt("pos", currentStep);
    }

    @Override
    protected boolean shouldWrapContent() {
        return false;
    }

}
