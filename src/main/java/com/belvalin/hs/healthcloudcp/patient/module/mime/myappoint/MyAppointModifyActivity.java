/*
 * Lets the user move an existing appointment to a new date and time. It first shows a time-picking
 * fragment, then swaps in a confirmation fragment that receives the stored appointment detail with
 * the newly picked date. The intent supplies the type, the modify flag and the serialized detail.
 * Type 0 is vaccination and type 1 is child checkup; the type picks the title, the fragment
 * arguments and the wording of any warning. fragmentShown records which fragment is on screen, so
 * the back key and the title-bar left button either finish the activity or return to the time
 * picker.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime.myappoint;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.AppointDateEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.BabyEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.FatherInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.HospitalEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.MotherInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.MyAppointDetailEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.VaccineSubmitInfo;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.AppointFragment;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.AppointStepListener;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.AppointTimeFragment;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.BabyAppointListener;

import java.util.List;

public class MyAppointModifyActivity extends BaseActivity implements AppointStepListener, BabyAppointListener {
    /**
     * Read from the "type" extra in onInitialize, defaulting to 0; only 0 and 1 pick a fragment
     * variant or a title.
     */
    private int type;

    //普通预约大类型——根据参数区分初始化fragment
    private AppointTimeFragment infoFragment;
    private AppointFragment stepFragment;
    /**
     * 0 while infoFragment is in root_view and 1 once stepFragment has replaced it; both back
     * handlers branch on it.
     */
    private int fragmentShown = 0;
    private MyAppointDetailEntity detail;
    private boolean isModify;
    /**
     * These three fields are filled only by onDateSelected and overwrite the matching fields of
     * the copied detail in submitAppoint, so they stay null until a date is picked.
     */
    private String reservationDate;
    private String reservationWeek;
    private String reservationTimePeriod;

    /**
     * The detail copy carries the old booking, and only the reservation date, week and period are
     * replaced. The call to stepFragment is posted 300 ms later because the replace transaction is
     * committed asynchronously just before this method runs.
     */
    private void submitAppoint() {
        final VaccineSubmitInfo info = buildSubmitInfo();
        info.reservationDate = reservationDate;
        info.reservationTimePeriod = reservationTimePeriod;
        info.reservationWeek = reservationWeek;
        titleBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                stepFragment.showVaccineInfo(info);
            }
        }, 300);
    }

    private VaccineSubmitInfo buildSubmitInfo() {
        return detail.copy2SubmitInfo();
    }

    @Override
    public void onStepRequested(int currentStep, String offDayWarm, boolean isOffDay, boolean isLoadedHosPital) {
        // Set to 1 only where stepFragment is actually shown, so "放弃预约" or backing out of the
        // dialog leaves it at 0.
        if (stepFragment == null) {
            // The step fragment is created once and reused on later requests: "vaccine_appoint"
            // for type 0, "ettj_appoint" for type 1.
            switch (type) {
                case 0:
                    stepFragment = AppointFragment.newInstance("vaccine_appoint", "", "", false);
                    break;
                case 1:
                    stepFragment = AppointFragment.newInstance("ettj_appoint", "", "", false);
                    break;
                default:
                    break;
            }

        }
        // A non-empty offDayWarm first opens a confirm dialog, and only its continue button swaps
        // fragments and submits. The return stops the direct path below from running as well. Type
        // 0 wraps the warning in a sentence, while type 1 shows it as given.
        if (type == 0){
            if (!TextUtils.isEmpty(offDayWarm)) {
                ViewUtils.showConfirmDialog(this, null, "该时段本社区接种： " + offDayWarm+ "请您确定是否继续预约？", "继续预约", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragmentShown = 1;
                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.root_view, stepFragment)
                                .commit();
                        submitAppoint();
                    }
                }, "放弃预约", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                return ;
            }
        }else if (type == 1){
            if (!TextUtils.isEmpty(offDayWarm)) {
                ViewUtils.showConfirmDialog(this, null, offDayWarm, "继续预约", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragmentShown = 1;
                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.root_view, stepFragment)
                                .commit();
                        submitAppoint();
                    }
                }, "放弃预约", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                return ;
            }
        }
        // Reached when offDayWarm is empty, or when type is neither 0 nor 1.
        fragmentShown = 1;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.root_view, stepFragment)
                .commit();
        submitAppoint();
    }

    @Override
    public void onParentsSubmitted(MotherInfo mother, FatherInfo father) {

    }

    @Override
    public void onHospitalSelected(HospitalEntity hospital, List<String> pickedOffDays) {

    }

    @Override
    public void onDateSelected(AppointDateEntity date, String time) {
        // Only stores the picked values, which are not used until the next submitAppoint.
        reservationDate = date.year_day_time;
        reservationWeek = date.week;
        reservationTimePeriod = time;
    }

    @Override
    public void onStepChanged(int currentStep) {
        // Goes back to the time picker and calls onInitialize again. That rereads the intent
        // extras and schedules another refreshOrg, while the non-null infoFragment is reused
        // rather than rebuilt.
        fragmentShown = 0;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_view, infoFragment)
                .commit();
        onInitialize(null);
    }

    @Override
    public int getCurrentStep() {
        // Reports the appointment type (0 or 1), not a step index.
        return type;
    }

    @Override
    public void onBabySubmitted(BabyEntity baby) {

    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        type = getIntent().getIntExtra("type", 0);
        // The modify flag and the old reservationDate are both handed to the time fragment below.
        isModify = getIntent().getBooleanExtra("APPOINT_MODIFY", false);
        if (type == 0){
            titleBar.setTitle("预防接种预约");
        }else if (type == 1){
            titleBar.setTitle("儿童体检预约");
        }

        detail = (MyAppointDetailEntity) getIntent().getSerializableExtra("key_detail");
        // The time fragment gets this activity as its listener, -1, a code string ("1" for
        // vaccination, "4" for child checkup), the modify flag and the original date.
        if (infoFragment == null) {
            switch (type) {
                case 0:
                    infoFragment = AppointTimeFragment.newInstance(this, -1, "1", isModify,detail.reservationDate);
                    break;
                case 1:
                    infoFragment = AppointTimeFragment.newInstance(this, -1, "4", isModify,detail.reservationDate);
                    break;
                default:
                    break;
            }

        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_view, infoFragment)
                .commit();
        // A loading dialog covers the first 300 ms, after which the fragment is asked to load
        // organisations for the detail's hospitalId.
        ViewUtils.showLoadingDialog(this);
        titleBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.dismissLoadingDialog(MyAppointModifyActivity.this);
                infoFragment.refreshOrg(detail.hospitalId);
            }
        }, 300);

    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_my_appoint_modify);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors onBackPressed: it finishes from the time picker and otherwise returns to
                // it.
                if (fragmentShown == 0) {
                    finish();
                } else {
                    fragmentShown = 0;
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.root_view, infoFragment)
                            .commit();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so from the confirmation fragment the back key returns to the time
        // picker instead of closing the activity.
        if (fragmentShown == 0) {
            finish();
        } else {
            fragmentShown = 0;
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.root_view, infoFragment)
                    .commit();
        }
    }
}
