/*
 * Shows the bookable days for an appointment as a horizontal row of radio buttons and the time
 * slots of the checked day as a list, then hands control to the next step. Dates load through
 * PatientApi once an org code is set, from setOrgCode, refreshOrg or a RefreshTimeEvent. Rendering
 * them checks one button, and the group's listener then fetches that day's slots. Tapping an open
 * slot sets timeSelected and reports the day and slot to the host's select listener. The next
 * button needs that selection and, unless fromType is "1" or "4", the ticked tips checkbox, before
 * asking the host for step nextStep2.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.DividerItemDecoration;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.entity.AppointDateEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.AppointDateResponse;
import com.belvalin.hs.healthcloudcp.patient.entity.AppointTimeEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.AppointTimeResponse;
import com.belvalin.hs.healthcloudcp.patient.entity.AppointmentWarmPrompt;
import com.belvalin.hs.healthcloudcp.patient.entity.event.RefreshTimeEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;

public class AppointTimeFragment extends AppointStepFragment implements View.OnClickListener {

    private HorizontalScrollView scrollView;
    private RadioGroup dateGroup;
    private Button nextButton;
    private CheckBox confirmCheckBox;
    private TextView contentText;
    private TextView tipsText;
    private BaseRecyclerView timeRecycler;

    /**
     * Step number passed to the host's onStepRequested when the user moves on, taken from the
     * "next_step" argument.
     */
    private int nextStep2;
    /**
     * Appointment kind code sent with both date and time queries; "1" and "4" hide the tips and
     * skip the tips check, and "2" and "3" pick the department for the warm prompt.
     */
    private String fromType;
    /**
     * Earlier reservation date as text; renderDates calls replace on it, so it must be non-null by
     * the time dates arrive.
     */
    private String reservationDate;
    private boolean isModify;
    private String orgCode;
    private String vaccineName;
    /**
     * Mirrors the confirm checkbox; onClick forces it true for fromType "1" and "4", whose
     * checkbox is hidden.
     */
    private boolean tipsChecked = false;
    /**
     * Required host interface, cast in onAttach; selectListener below is optional and stays null
     * if the host implements none of the three listener types.
     */
    private AppointStepListener callback;
    private AppointSelectListener selectListener;
    private AppointTimeAdapter timeAdapter;
    private PatientApi appointApi;
    /**
     * Last non-empty date response; each date button's view id is its index into this list.
     */
    private AppointDateResponse dateResponse;
    private AppointDateEntity selectedDate;
    AppointTimeEntity selectedTime;
    /**
     * True only after a tap on a slot with is_work 1 and a status other than 1; every date load
     * and date change resets it, and submit refuses to proceed while it is false.
     */
    private boolean timeSelected;
    /**
     * Lets only the first non-empty slot load scroll the date row.
     */
    private boolean needScroll = true;

    /**
     * Arguments are passed through setArguments, and the override below copies them into fields at once. So
     * fromType and isModify are already set before the view is built.
     */
    public static AppointTimeFragment newInstance(Context context, int nextStep, String fromType, boolean isModify, String reservationDate) {
        AppointTimeFragment appointTimeFragment = new AppointTimeFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("next_step", nextStep);
        bundle.putString("from_type", fromType);
        bundle.putBoolean("isAppointModify", isModify);
        bundle.putString("reservationDate", reservationDate);
        appointTimeFragment.setArguments(bundle);

        return appointTimeFragment;
    }

    /**
     * Builds one radio button per date and uses the list index as the view id, which the group's
     * check listener later uses to index dateResponse.
     */
    private void renderDates(List<AppointDateEntity> list) {
        String dateNow = reservationDate;

        // Normalises reservationDate: three fixed characters become '-', '-' and ' ', the result
        // is trimmed, and a parse-and-format round trip gives the month and day two digits; if
        // parsing fails, the trimmed text is kept as it is.
        String replace = dateNow.replace((char) 24180, '-');
        String replace2 = replace.replace((char) 26376, '-');
        String replace3 = replace2.replace((char) 26085, ' ');
        String trim = replace3.trim();
        String str = "yyyy-MM-dd";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(str);
            trim = simpleDateFormat.format(simpleDateFormat.parse(trim));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int size = list.size();
        // Clears buttons from an earlier load, so a reload does not append a second row.
        dateGroup.removeAllViews();
        for(int i = 0; i < size; i++) {
            final AppointDateEntity dateEntity = list.get(i);
            RadioButton radioButton = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.item_appoint_date, dateGroup, false);
            radioButton.setText(dateEntity.week + "\n" + dateEntity.day_time);
            radioButton.setId(i);
            // 修改预约
            if (isModify){
                if (trim.equals(list.get(i).year_day_time)) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }

            }else {
                if (i == 0){
                    radioButton.setChecked(true);
                }else {
                    radioButton.setChecked(false);
                }
            }

            // 控制 当前显示日期大于预约日期的七天以上 并且 当前显示日期不能小于预约日期
            if (isModify){
                if (daysBetween(trim,dateEntity.year_day_time) > 6
                    || dateToSeconds(dateEntity.year_day_time) < dateToSeconds(trim)){
                        radioButton.setEnabled(false);
                        radioButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.sbc1));
                        radioButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.tc4));
                }
            }
            // Adding a button that is already checked makes the RadioGroup take it as checked and
            // call its listener, which loads that day's slots.
            dateGroup.addView(radioButton);
        }
    }

    /**
     * Moves on only after an open slot was tapped; the two booleans tell the host whether fromType
     * is "1" or "4".
     */
    private void submit() {
        if (timeSelected){
            if (callback != null){
                callback.onStepRequested(nextStep2, vaccineName, "1".equals(fromType), "4".equals(fromType));
            }
        }else {
            ViewUtils.showToast((Context) activity,"请选择预约时间段");
        }
    }

    /**
     * Fills the tips text from the server; the toast is suppressed, and an empty prompt leaves the
     * layout's text unchanged.
     */
    private void loadWarmPrompt(String keshi, String orgCode) {
        appointApi.getWarmPrompt(orgCode, keshi, 0, new ToastCallback<AppointmentWarmPrompt>() {
            @Override
            public boolean shouldShowToast() {
                return false;
            }

            @Override
            public void onSuccess(AppointmentWarmPrompt response) {
                super.onSuccess(response);
                if (!TextUtils.isEmpty(response.warmPrompt)) {
                    contentText.setText(response.warmPrompt);
                }
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    private void showTimes(List<AppointTimeEntity> list) {
        if (timeAdapter == null){
            timeAdapter = new AppointTimeAdapter(activity, list);
            timeRecycler.setAdapter(timeAdapter);
        }else {
            timeAdapter.setData(list);
        }
    }

    /**
     * Does nothing without an org code; otherwise it clears the slot choice and fetches the days.
     * A non-empty list is stored and rendered, an empty list shows the empty state, and a null
     * response changes nothing.
     */
    private void loadDates(int type) {
        if (TextUtils.isEmpty(orgCode)){
            return;
        }
        timeSelected = false;
        appointApi.getAppointmentDates(orgCode, fromType, new ViewCallback<AppointDateResponse>(this, type) {
            @Override
            public void onRetry() {
                super.onRetry();
                // A retry reloads with type 0 instead of the type the load first used.
                AppointTimeFragment.this.loadDates(0);
            }

            @Override
            public void onSuccess(AppointDateResponse response) {
                super.onSuccess(response);
                if (response != null){
                    if (response.getList() != null && response.getList().size() > 0){
                        AppointTimeFragment.this.dateResponse = response;
                        renderDates(response.getList());
                        AppointTimeFragment.this.selectedDate = response.getList().get(0);
                    } else {
                        showEmptyState(true);
                    }
                }
            }
        });
    }

    /**
     * Fetches the slots for one yyyy-MM-dd day; the loading dialog opens in onStart and closes in
     * onFinish, whatever the outcome.
     */
    private void loadTimes(String dataTime) {
        appointApi.getAppointmentTimes(orgCode, dataTime, fromType, new ToastCallback<AppointTimeResponse>() {
            @Override
            public void onStart() {
                super.onStart();
                ViewUtils.showLoadingDialog(activity);
            }

            @Override
            public void onSuccess(AppointTimeResponse response) {
                super.onSuccess(response);
                if (response != null && !response.isListEmpty()){
                    AppointTimeFragment.this.showTimes(response.getList());
                    //滑动到中间
                    if (needScroll){
                        // Scrolls the checked button toward the middle: if dpToPx(50) is 150, the
                        // screen is 1080 wide and index 10 is checked, the row scrolls by 1500 -
                        // 540 = 960 pixels.
                        int windowsWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
                        int meWidth = ViewUtils.dpToPx(50);
                        int checkedId = dateGroup.getCheckedRadioButtonId();
                        int scrollVal =  (meWidth*checkedId) - (windowsWidth/2);
                        scrollView.smoothScrollBy(scrollVal,0);
                    }
                    // Cleared only after a non-empty response, so later date taps leave the row
                    // where the user put it.
                    needScroll = false;
                } else if (timeAdapter != null) {
                    timeAdapter.setData(new ArrayList<AppointTimeEntity>());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ViewUtils.dismissLoadingDialog(activity);
            }
        });
    }

    /**
     * 计算两个日期相差的天数
     * @param Time1 起始日期，格式 yyyy-MM-dd
     * @param Time2 结束日期，格式 yyyy-MM-dd
     * @return Time2 与 Time1 相差的天数
     */
    public int daysBetween(String Time1, String Time2) {
        // The millisecond difference is turned into whole days by integer division, which
        // truncates toward zero: a day seven days after Time1 gives 7, the same day gives 0, and
        // an earlier day gives a negative count.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date D1 = null;
        Date D2 =null;
        try {
            D1 = sdf.parse(Time1);
            D2 = sdf.parse(Time2);
        }catch(ParseException e){
            e.printStackTrace();
        }

        //毫秒数相减
        int days = (int)(((D2.getTime() - D1.getTime())/(1000*60*60*24)));
        return days;
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle bundle) {
        rootView = inflater.inflate(R.layout.fragment_vaccine_appointment_4, null);
        return rootView;
    }

    @Override
    protected void initView() {
        // Relies on rootView from createView, so it has to run after it.
        scrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizontal_scroll);
        confirmCheckBox = (CheckBox) rootView.findViewById(R.id.cb_confirm_appointment_tips);
        contentText = (TextView) rootView.findViewById(R.id.tv_appointment_content);
        tipsText = (TextView) rootView.findViewById(R.id.tv_appointment_tips);
        dateGroup = (RadioGroup) rootView.findViewById(R.id.rg_date_container);
        timeRecycler = (BaseRecyclerView) rootView.findViewById(R.id.recycler_view);
        timeRecycler.addItemDecoration(new DividerItemDecoration(activity, 1, R.color.bc9, 1));
        timeRecycler.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                // Only a slot with is_work 1 and a status other than 1 can be chosen; any other
                // tap clears the choice and keeps the earlier marks.
                selectedTime = timeAdapter.getItem(position);
                vaccineName = selectedTime.vaccineNames;
                if (selectedTime != null && selectedTime.is_work == 1 && selectedTime.status != 1){
                    timeSelected = true;
                    if (selectListener != null){
                        selectListener.onDateSelected(selectedDate, selectedTime.timeShowOut);
                    }
                    // Shows and checks the radio only on the tapped row; this walks the adapter's
                    // radioButtons list by item index.
                    for (int i = 0; i < timeAdapter.getItemCount(); i++){
                        RadioButton radioButton = timeAdapter.radioButtons.get(i);
                        if (i == position){
                            radioButton.setVisibility(View.VISIBLE);
                            radioButton.setChecked(true);
                        }else {
                            radioButton.setVisibility(View.INVISIBLE);
                            radioButton.setChecked(false);
                        }
                    }
                }else {
                    timeSelected = false;
                }
            }
        });
        dateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ignores callbacks for any button other than the one the group now reports as
                // checked.
                if (AppointTimeFragment.this.dateGroup.getCheckedRadioButtonId() != checkedId) {
                    return;
                }
                // A new day invalidates the slot choice, so every row mark is hidden and unchecked
                // before the new slots load.
                if (timeAdapter != null){
                    for (int i = 0; i < timeAdapter.getItemCount(); i++){
                        if (timeAdapter.radioButtons != null && timeAdapter.radioButtons.size() > 0){
                            RadioButton radioButton = timeAdapter.radioButtons.get(i);
                            radioButton.setVisibility(View.INVISIBLE);
                            radioButton.setChecked(false);
                        }
                    }
                }
                timeSelected = false;
                // Works because renderDates gave each button its list index as id.
                selectedDate = dateResponse.getList().get(checkedId);
                loadTimes(selectedDate.year_day_time);
            }
        });
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        // These kinds show no tips, and onClick skips the tips check for the same two codes.
        if ("1".equals(fromType) || "4".equals(fromType)) {
            confirmCheckBox.setVisibility(View.GONE);
            tipsText.setVisibility(View.GONE);
            contentText.setVisibility(View.GONE);
        }
        confirmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppointTimeFragment.this.tipsChecked = isChecked;
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement AppointStepListener, or this cast throws a ClassCastException.
        callback = (AppointStepListener) context;
        if (context instanceof BabyAppointListener){
            selectListener = (BabyAppointListener) context;
        }else if (context instanceof YslqAppointListener){
            selectListener = (YslqAppointListener) context;
        }else if (context instanceof MzjdAppointListener){
            selectListener = (MzjdAppointListener) context;
        }else {
            return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registered here and unregistered in onDestroy. Every RefreshTimeEvent reloads the dates.
        EventBus.getDefault().register(this);
    }

    public void setOrgCode(String orgCode) {
        // Reloads only when no code is stored yet or the code changes, so a second call with the
        // same non-empty code does nothing. The warm prompt loads only for fromType "2" and "3".
        if (TextUtils.isEmpty(this.orgCode) || (!TextUtils.isEmpty(this.orgCode) && !this.orgCode.equals(orgCode))){
            this.orgCode = orgCode;
            loadDates(1);
            String keshi = "";
            if ("2".equals(fromType)) {
                keshi = "孕期保健科";
            }else if ("3".equals(fromType)){
                keshi = "妇幼保健科";
            }else {
                return;
            }
            loadWarmPrompt(keshi, this.orgCode);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // appointApi is created here and every load uses it, so setOrgCode, refreshOrg and refresh
        // events must come after this step.
        nextButton.setEnabled(true);
        appointApi = new PatientApi();
    }

    /**
     * Unlike setOrgCode, this reloads even when the code is unchanged, and it does not load the
     * warm prompt.
     */
    public void refreshOrg(String orgCode){
        this.orgCode = orgCode;
        loadDates(1);
    }

    /**
     * Returns the whole seconds since the epoch for local midnight of a yyyy-MM-dd day, or 0 if
     * parsing fails.
     */
    public long dateToSeconds(String str_date) {
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
        long total = 0;
        try {
            long time = sdf.parse(str_date).getTime();
            String l = String.valueOf(time / 1000);
            total = Long.parseLong(l);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return total;
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // Reads every argument right away, so the bundle must be non-null.
        nextStep2 = bundle.getInt("next_step");
        fromType = bundle.getString("from_type");
        isModify = bundle.getBoolean("isAppointModify");
        reservationDate = bundle.getString("reservationDate");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next:
                // The tips are hidden for these kinds, so the confirmation is treated as given.
                if ("1".equals(fromType) || "4".equals(fromType)) {
                    tipsChecked = true;
                }
                if (tipsChecked){
                    submit();
                }else {
                    ViewUtils.showToast((Context) activity,"请确认已阅读温馨提示内容");
                }
                break;
            default:
                break;
        }
    }

    /**
     * EventBus finds this handler through its onEvent name and RefreshTimeEvent parameter type.
     */
    public void onEvent(RefreshTimeEvent rte){
        loadDates(1);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
