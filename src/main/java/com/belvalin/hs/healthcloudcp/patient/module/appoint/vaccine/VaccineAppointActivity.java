/*
 * Runs a five-step appointment wizard, for vaccination (type 0) or child health check (type 1), as
 * fixed pages in a ViewPager: hospital, time, baby, parents and confirmation. The page fragments
 * report back through the listener callbacks, which copy their data into the shared submitInfo.
 * showStep updates the progress bar and title-bar actions, pushes data into the fragment for the
 * target page and moves the pager. Fragments are looked up by the tags that instantiateItem
 * records per position. Those tags and currentStep are saved with the instance state, so the same
 * fragments can be found after the activity is recreated.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint.vaccine;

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
import com.belvalin.hs.healthcloudcp.patient.cache.VaccineSubmitCache;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.AppointDateEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.BabyEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.FatherInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.HomeEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.HospitalEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.MotherInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.VaccineSubmitInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.event.StopScrollEvent;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.AppointFragment;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.AppointStepFragment;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.AppointStepListener;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.AppointTimeFragment;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.BabyAppointListener;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.HospitalListFragment;
import com.belvalin.hs.healthcloudcp.patient.module.auth.AuthChooseActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.ServiceFragment;
import com.belvalin.hs.healthcloudcp.patient.module.search.HospitalSearchActivity;
import com.belvalin.hs.healthcloudcp.patient.view.StepProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VaccineAppointActivity extends BaseActivity implements AppointStepListener, BabyAppointListener {

    /**
     * Maps page position to the FragmentManager tag of the fragment at that position. It is filled
     * in by instantiateItem, and every lookup by position in this activity depends on it.
     */
    private HashMap<Integer, String> fragmentTags;

    private NoScrollViewPager viewPager;
    private StepProgressView stepProgressView;

    private VaccinePagerAdapter pagerAdapter;

    /**
     * Index of the visible page, 0 to 4. It decides where back navigation goes and which page
     * onNewIntent reopens.
     */
    private int currentStep = 0;

    //预约信息
    public VaccineSubmitInfo submitInfo = new VaccineSubmitInfo();
    /**
     * Street codes of the last submitted baby, passed as extras to the hospital search opened from
     * step 0.
     */
    private String presentStreet;
    private String permanentStreet;

    private int appointType = 0;//0:预防接种，1：儿童体检

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_vaccine_appointment);
        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        stepProgressView = (StepProgressView) findViewById(R.id.step_progress_view);
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        // The type extra picks both the title and, later, the variants of the time and
        // confirmation fragments; a missing extra gives 0.
        appointType = getIntent().getIntExtra("type", 0);
        if (appointType == 0) {
            titleBar.setTitle("预防接种预约");
        } else if (appointType == 1) {
            titleBar.setTitle("儿童体检预约");
        }
        // The title-bar back arrow closes the activity on the first page and otherwise goes one
        // step back. Leaving step 1 also hides the soft keyboard first.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentStep == 0) {
                    finish();
                    return;
                } else if (currentStep == 1) {
                    ViewUtils.hideSoftInput(VaccineAppointActivity.this);
                }
                showStep(currentStep - 1);
            }
        });

        int step;
        // After recreation the tag map and step come from the bundle, so the fragments the
        // FragmentManager restores can be found again. On a fresh start the step comes from the
        // launching intent's int extra pos.
        if (savedInstanceState != null) {
            fragmentTags = (HashMap<Integer, String>) savedInstanceState.getSerializable("tag");
            step = savedInstanceState.getInt("pos");
        } else {
            fragmentTags = new HashMap<Integer, String>(5);
            step = getIntent().getIntExtra("pos", 0);
        }
        currentStep = step;
        pagerAdapter = new VaccinePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // getItem returns the fragment registered under the recorded tag, or a new one if
                // none is registered, and only AppointStepFragment pages get the onPageShown
                // notice.
                Fragment f = pagerAdapter.getItem(i);
                if (f instanceof AppointStepFragment) ((AppointStepFragment) f).onPageShown();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        showStep(step);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any exception here, such as a non-numeric pos string or a missing time fragment, is
        // caught and ignored, and then showStep is not reached.
        try {
            String stepString = intent.getStringExtra("pos");
            if (!TextUtils.isEmpty(stepString)) currentStep = Integer.parseInt(stepString);

            // A hospital picked in the search screen overwrites the hospital in submitInfo. The
            // fragment at the current step is then treated as the time fragment and given the new
            // organisation code.
            HospitalEntity newHospital = (HospitalEntity) getIntent().getSerializableExtra("hospital");
            if (newHospital != null) {

                submitInfo.hospitalId = newHospital.menuId;
                submitInfo.hospitalName = newHospital.name;
                submitInfo.checkedHospitalStreetCode = newHospital.streetCode;

                String tag = fragmentTags.get(currentStep);
                AppointTimeFragment fragment = (AppointTimeFragment) getSupportFragmentManager().findFragmentByTag(tag);
                fragment.setOrgCode(newHospital.menuId);

            }
            showStep(currentStep);

        } catch (Exception ignored) {
        }
    }

    /**
     * The tag map is saved as well as the step, because the recreated adapter finds existing
     * fragments only through these tags.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("tag", fragmentTags);
        outState.putInt("pos", currentStep);
    }

    /**
     * Gates moves to another step. The real-name check from the cached service icons comes first.
     * Otherwise the caller asks for a period warning or a security tip, and either is shown as a
     * confirm dialog before the step changes. Choosing give up, or the authentication dialog,
     * leaves the current page in place.
     */
    @Override
    public void onStepRequested(final int craftStep, String informationOfPeriod, boolean willShowPeriodDialog, boolean securityTip) {
        //Check real name authentication here, return if user not authenticated.
        ArrayList<HomeEntity.FunctionIconsEntity> iconsEntities = (ArrayList<HomeEntity.FunctionIconsEntity>) DataUtils.loadList(this, ServiceFragment.cacheKey, HomeEntity.FunctionIconsEntity.class);

        // Default "1" means no real-name check is needed when no matching icon is found.
        String isRealName = "1";
        boolean isBreak = false;
        // Scans each icon group's items for the first hopLink containing the keyword for this
        // appointment type. For example, type 1 matches "appointExamination", and that item's
        // isRealName then decides the check. The labelled break exits both loops on the first
        // match.
        for (HomeEntity.FunctionIconsEntity pd : iconsEntities) {

            for (HomeEntity.FunctionIconsEntity fd : pd.listItem) {
                String type = "appointImmunity";
                if (appointType == 0){
                    type = "appointImmunity";
                }else if (appointType == 1){
                    type = "appointExamination";
                }
                if (!TextUtils.isEmpty(fd.hopLink)&& fd.hopLink.contains(type)){
                    isRealName = fd.isRealName;
                    String isLogin = fd.isLogin;
                    isBreak = true;
                    break;
                }
            }
            if (isBreak) break;
        }

        // The check applies only when moving to step 2, the baby step. For example, an
        // unidentified user with isRealName "0" gets the authentication dialog and stays on the
        // current page.
        if (craftStep == 2 && !UserManager.getInstance().isIdentified() && "0".equals(isRealName)){
            ViewUtils.showConfirmDialog(this, null, "实名认证以后，继续进行预约", "去实名", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(VaccineAppointActivity.this,AuthChooseActivity.class));
                }
            }, "放弃预约", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }else if (willShowPeriodDialog) {
            // An empty period text skips the dialog and advances at once, even when the dialog was
            // requested.
            if (!TextUtils.isEmpty(informationOfPeriod)) {
                ViewUtils.showConfirmDialog(this, null, "该时段本社区接种： " + informationOfPeriod + "请您确定是否继续预约？", "继续预约", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showStep(craftStep);
                    }
                }, "放弃预约", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            } else {
                showStep(craftStep);
            }
        } else if (securityTip && !TextUtils.isEmpty(informationOfPeriod)) {
            ViewUtils.showConfirmDialog(this, null, informationOfPeriod, "继续预约", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showStep(craftStep);
                }
            }, "放弃预约", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        } else {
            // No dialog applies, so the requested step is shown directly.
            showStep(craftStep);
        }
    }

    /**
     * Stores only the chosen date and period; the time page requests the next step on its own.
     */
    @Override
    public void onDateSelected(AppointDateEntity dateInfo, String period) {
        submitInfo.reservationDate = dateInfo.year_day_time;
        submitInfo.reservationWeek = dateInfo.week;
        submitInfo.reservationTimePeriod = period;
    }

    /**
     * Besides copying the baby into submitInfo, this keeps its street codes for the hospital
     * search. It also passes the certificate number ahead to the parents page, which must already
     * be instantiated for the tag lookup.
     */
    @Override
    public void onBabySubmitted(BabyEntity babyInfo) {
        submitInfo.childId = babyInfo.childId;
        submitInfo.childName = babyInfo.name;
        submitInfo.childGender = babyInfo.sex;
        submitInfo.childCertificateType = babyInfo.certificateTypeIdx;
        submitInfo.childCertificateNumber = babyInfo.documentNumber;

        presentStreet = babyInfo.presentStreetCode;
        permanentStreet = babyInfo.permanentStreetCode;

        String tag = fragmentTags.get(3);
        VaccineAppointFragment2 f2 = (VaccineAppointFragment2) getSupportFragmentManager().findFragmentByTag(tag);
        f2.setChildCertificateNumber(babyInfo.documentNumber);
    }

    /**
     * Sets the organisation code on the time page (position 1), so the slots offered there belong
     * to the hospital just chosen.
     */
    @Override
    public void onHospitalSelected(HospitalEntity selectedHospital, List<String> checkedHospitalStreetCode) {
        submitInfo.hospitalId = selectedHospital.menuId;
        submitInfo.hospitalName = selectedHospital.name;
        submitInfo.checkedHospitalStreetCode = checkedHospitalStreetCode;

        String tag = fragmentTags.get(1);
        AppointTimeFragment f2 = (AppointTimeFragment) getSupportFragmentManager().findFragmentByTag(tag);
        f2.setOrgCode(selectedHospital.menuId);
    }

    /**
     * Mother and father fields are copied into submitInfo, and only the mother's present street
     * code is kept.
     */
    @Override
    public void onParentsSubmitted(MotherInfo motherInfo, FatherInfo fatherInfo) {
        submitInfo.motherName = motherInfo.name;
        submitInfo.motherCardNo = motherInfo.certificateType;
        submitInfo.motherDocumentNumber = motherInfo.certificateNumber;
        submitInfo.motherTelephone = motherInfo.mobile;
        submitInfo.motherPresentStreetCode = motherInfo.presentStreetCode;
        submitInfo.fatherName = fatherInfo.name;
        submitInfo.fatherCardNo = fatherInfo.certificateType;
        submitInfo.fatherDocumentNumber = fatherInfo.certificateNumber;
        submitInfo.fatherTelephone = fatherInfo.mobile;
        //做缓存
        VaccineSubmitCache submitCache = new VaccineSubmitCache();
        // The whole submitInfo is cached under the child's id, the id that loadVaccineInfo
        // receives when step 3 is shown.
        submitCache.saveVaccineSubmitInfo(submitInfo.childId, submitInfo);
    }

    @Override
    public void onStepChanged(int step) {
        showStep(step);
    }

    /**
     * Each step sets the progress label as step + 1 of 5 and clears the title-bar actions. It then
     * moves the pager without animation and hands the fragment for that page the data collected so
     * far. An index outside 0 to 4 does nothing.
     */
    private void showStep(int step) {
        switch (step) {
            case 0:
                stepProgressView.setStepInfo(step + 1, "选择预约医院", "", 5);
                titleBar.removeAllActions();
                titleBar.addAction(new TitleBar.Action(R.mipmap.ic_search_white) {
                    @Override
                    public void performAction(View v) {
                        Intent intent = new Intent(VaccineAppointActivity.this, HospitalSearchActivity.class);
                        // The search screen gets "1" for vaccination and "4" for health check, the
                        // same codes given to the time fragment.
                        intent.putExtra("from", appointType == 0 ? "1" : "4");
                        intent.putExtra("presentStreet", presentStreet);
                        intent.putExtra("permanentStreet", permanentStreet);
                        startActivity(intent);
                    }
                });
                // Posts a StopScrollEvent on the default EventBus each time the hospital page is
                // shown.
                EventBus.getDefault().post(new StopScrollEvent());
                setCurrentStep(0);
                break;
            case 1:
                stepProgressView.setStepInfo(step + 1, "选择预约时间", "", 5);
                titleBar.removeAllActions();
                setCurrentStep(1);
                break;
            case 2:
                stepProgressView.setStepInfo(step + 1, "选择或添加宝宝", "", 5);

                // The baby page receives the chosen hospital id before the pager moves, so the
                // page for position 2 must already have been instantiated and tagged.
                VaccineAppointFragment f1 = (VaccineAppointFragment) getSupportFragmentManager().findFragmentByTag(fragmentTags.get(2));
                f1.setAreaCode(submitInfo.hospitalId);

                titleBar.removeAllActions();
                setCurrentStep(2);
                break;
            case 3:
                stepProgressView.setStepInfo(step + 1, "完善父母信息", "", 5);
                titleBar.removeAllActions();
                setCurrentStep(3);
                // The parents page first loads cached data for the child and then receives the
                // current submitInfo.
                VaccineAppointFragment2 f2 = (VaccineAppointFragment2) getSupportFragmentManager().findFragmentByTag(fragmentTags.get(3));
                f2.loadVaccineInfo(submitInfo.childId);
                f2.setSubmitInfo(submitInfo);

                break;
            case 4:
                stepProgressView.setStepInfo(step + 1, "预约信息确认", "", 5);
                titleBar.removeAllActions();
                setCurrentStep(4);
                // The confirmation page renders the fully accumulated submitInfo.
                String tag = fragmentTags.get(4);
                AppointFragment f3 = (AppointFragment) getSupportFragmentManager().findFragmentByTag(tag);
                f3.showVaccineInfo(submitInfo);
                break;
        }
    }

    /**
     * Moves the pager without a scroll animation and keeps currentStep in sync; other code changes
     * pages only through this method.
     */
    public void setCurrentStep(int step) {
        viewPager.setCurrentItem(step, false);
        currentStep = step;
    }

    /**
     * Returns appointType, 0 or 1 from the launching intent, not the page index held in
     * currentStep.
     */
    @Override
    public int getCurrentStep() {
        return this.appointType;
    }

    /**
     * The system back key follows the title-bar arrow, closing on step 0 and otherwise stepping
     * back. It does not hide the soft keyboard.
     */
    @Override
    public void onBackPressed() {
        if (currentStep == 0) finish();
        else showStep(currentStep - 1);
    }

    /**
     * Supplies the five fixed pages. It reuses a fragment already in the FragmentManager under the
     * recorded tag and creates one only when none is found.
     */
    private class VaccinePagerAdapter extends FragmentPagerAdapter {

        /**
         * Kept so getItem can look up fragments by the recorded tags.
         */
        private FragmentManager fragmentManager;
        public VaccinePagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int i) {
            // Looks for the fragment recorded for this position first, so the fragments restored
            // after recreation are reused.
            String tag = fragmentTags.get(i);
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            // Pages 1 and 4 depend on appointType. Any value other than 0 or 1 leaves fragment
            // null for those positions.
            if (fragment == null) {
                switch (i) {
                    case 0:
                        fragment = HospitalListFragment.newInstance(VaccineAppointActivity.this, 1);
                        break;
                    case 1:
                        if (appointType == 0) {
                            fragment = AppointTimeFragment.newInstance(VaccineAppointActivity.this, 2, "1", false, "");
                        } else if (appointType == 1) {
                            fragment = AppointTimeFragment.newInstance(VaccineAppointActivity.this, 2, "4", false, "");
                        }
                        break;
                    case 2:
                        fragment = new VaccineAppointFragment();
                        break;
                    case 3:
                        fragment = new VaccineAppointFragment2();
                        break;
                    case 4:
                        if (appointType == 0) {
                            fragment = AppointFragment.newInstance("vaccine_appoint", "", "", false);
                        } else if (appointType == 1) {
                            fragment = AppointFragment.newInstance("ettj_appoint", "", "", false);
                        }

                        break;
                }
            }
            return fragment;
        }

        /**
         * Whichever fragment the base adapter attaches or reuses, its tag is stored for this
         * position. That keeps showStep and the callbacks able to reach the live instance.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);

            fragmentTags.put(position, fragment.getTag());

            return fragment;
        }

        /**
         * The fixed count matches the five cases in getItem and showStep.
         */
        @Override
        public int getCount() {
            return 5;
        }

    }
}
