/*
 * Shows the detail screen for one folic-acid appointment. It reads the appointment id, type, menu
 * id and status from the launching intent, asks PatientApi for a status-dependent warm prompt and
 * for the appointment record, and renders that record into the views. bindDetail fills the views
 * and stores the record's status in currentStatus, which onClick later reads to decide what the
 * single reorder button does. Status 2 sends the user into a new appointment flow prefilled from a
 * server lookup, and status 1 opens a questionnaire. The record is fetched again on every resume,
 * so returning from either flow redraws the screen.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime.myappoint;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.LifecycleCallback;
import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.util.IdCardUtil;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.entity.AppointmentWarmPrompt;
import com.belvalin.hs.healthcloudcp.patient.entity.FolicRebookEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.MyAppointDetailEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.VerifyResultEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.YslqReappointEntity;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.PatientInfoFormatter;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.yslq.YslqAppointActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.MyYslqQuestionActivity;

public class MyFolicAcidAppointDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView orderStatusView;
	private TextView orderNoView;
	private TextView babyNameView;
	private TextView babyNameTitleView;
	private TextView typeView;
	private TextView typeTitleView;
	private TextView hospitalView;
	private TextView officeView;
	private TextView timeView;
	private FrameLayout cancelDividerLayout;
	private LinearLayout cancelLayout;
	private TextView cancelReasonView;
	private LinearLayout tipsLayout;
	private TextView tipsContentView;
	private LinearLayout buttonLayout;
	private TextView cancelButtonView;
	private TextView changeTimeButtonView;
	private View idCardLayout;
	private TextView idCardView;
	private View reorderLayout;
	private Button reorderButton;
	private TextView cancelTitleView;

	/**
	 * Created once in onInitialize and reused for both the detail request and the warm-prompt
	 * request.
	 */
	private PatientApi appointApi;

	private String appointId;
	/**
	 * Last record delivered by a successful load, null until then; the status-2 reorder path reads
	 * its orderNum and forwards the whole record.
	 */
	private MyAppointDetailEntity detailEntity;
	private int appointType;
	private String menuId;
	/**
	 * Copy of the bound record's status, written by bindDetail and read by onClick; it starts at
	 * 0, which matches neither reorder branch until a record with status 1 or 2 is bound.
	 */
	private int currentStatus = 0;

	/**
	 * Raw STATUS extra; only the values "0" and "1" change the prompt parameters below.
	 */
	private String appointStatusParam;
	private int promptType;
	private int promptFlag;


	private void bindViews() {
		orderStatusView = (TextView) findViewById(R.id.tv_order_status);
		orderNoView = (TextView) findViewById(R.id.tv_no);
		babyNameView = (TextView) findViewById(R.id.tv_baby_name);
		babyNameTitleView = (TextView) findViewById(R.id.tv_baby_name_title);
		typeView = (TextView) findViewById(R.id.tv_type);
		typeTitleView = (TextView) findViewById(R.id.tv_type_title);
		hospitalView = (TextView) findViewById(R.id.tv_appoint_hospital);
		officeView = (TextView) findViewById(R.id.tv_appoint_office);
		timeView = (TextView) findViewById(R.id.tv_appoint_time);
		cancelDividerLayout = (FrameLayout) findViewById(R.id.divider_cancel);
		cancelLayout = (LinearLayout) findViewById(R.id.ll_appoint_cancel);
		cancelReasonView = (TextView) findViewById(R.id.tv_appoint_cancel);
		cancelTitleView = (TextView) findViewById(R.id.tv_appoint_cancel_title);
		tipsLayout = (LinearLayout) findViewById(R.id.ll_tips);
		tipsContentView = (TextView) findViewById(R.id.tv_tips_content);
		buttonLayout = (LinearLayout) findViewById(R.id.ll_btn);
		cancelButtonView = (TextView) findViewById(R.id.btn_cancel);
		changeTimeButtonView = (TextView) findViewById(R.id.btn_change_time);
		idCardLayout = findViewById(R.id.ll_idcard);
		idCardView = (TextView) findViewById(R.id.tv_idcard);
		reorderButton = (Button) findViewById(R.id.btn_reorder);
		reorderLayout = findViewById(R.id.fl_reorder);
	}

	/**
	 * Requests the record for appointId and appointType; a null result leaves the screen and the
	 * stored record untouched, otherwise the record is kept and redrawn.
	 */
	private void loadDetail() {
		appointApi.checkAppointmentDate(appointId, appointType,
				new ViewCallback<MyAppointDetailEntity>(this) {
					@Override
					public void onSuccess(MyAppointDetailEntity detailEntity) {
						super.onSuccess(detailEntity);
						if (detailEntity == null) {
							return;
						}
						MyFolicAcidAppointDetailActivity.this.detailEntity = detailEntity;
						bindDetail(detailEntity);
					}

					// The retry hook reissues the same request, so every retry repeats with the
					// same id and type.
					@Override
					public void onRetry() {
						super.onRetry();
						loadDetail();
					}
				});
	}

	@Override
	protected void onInitialize(Bundle savedInstanceState) {
		appointApi = new PatientApi();
		appointId = getIntent().getStringExtra("id");
		// A missing type extra falls back to 1.
		appointType = getIntent().getIntExtra("type", 1);
		menuId = getIntent().getStringExtra("MENUID");

		appointStatusParam = getIntent().getStringExtra("STATUS");

		// Maps the status string to the prompt request: "0" gives type 1 flag 0, and "1" gives
		// type 0 flag 1. Any other value, including null, leaves both at their default 0 and
		// leaves the tips panel's visibility as the layout set it.
		if("0".equals(appointStatusParam)){
			promptType = 1;
			promptFlag = 0;
			tipsLayout.setVisibility(View.VISIBLE);
		}else if("1".equals(appointStatusParam)){
			promptType = 0;
			promptFlag = 1;
			tipsLayout.setVisibility(View.VISIBLE);
		}
		loadWarmPrompt("孕期保健科", menuId, promptType, promptFlag);
		// Binding a freshly built entity first gives the views initial content before the network
		// reply arrives.
		bindDetail(new MyAppointDetailEntity());
		loadDetail();
	}

	/**
	 * Redraws the screen from one record and remembers its status; the three helpers at the end
	 * map that status to colours and a label.
	 */
	private void bindDetail(MyAppointDetailEntity detailEntity) {
		orderStatusView.setBackgroundColor(getResources().getColor(
				getBackgroundColorRes(detailEntity)));
		orderStatusView.setTextColor(getResources().getColor(
				getTextColorRes(detailEntity)));
		orderStatusView.setText(getStatusText(detailEntity));

		orderNoView.setText(detailEntity.orderNum);
		babyNameView.setText(detailEntity.name);
        babyNameTitleView.setText("申请人姓名");
		typeTitleView.setText("证件类型");
		// The ID-type label is derived from cardNo, while the number itself comes from
		// documentNumber and is formatted by IdCardUtil.
		typeView.setText(PatientInfoFormatter.getIdTypeName(detailEntity.cardNo));
		idCardLayout.setVisibility(View.VISIBLE);
		idCardView.setText(IdCardUtil.formatIdCard(detailEntity.documentNumber));
		// Hospital name and address go on two lines. The time line below joins the date, a space,
		// then the week and time with no separator; for example, date "D", week "W" and time "T"
		// give "D WT".
		hospitalView.setText(detailEntity.hospitalName + "\n"
				+ detailEntity.hospitalAddress);
		officeView.setText(detailEntity.department);
		timeView.setText(detailEntity.reservationDate + " "
				+ detailEntity.week + detailEntity.reservationTime);
		// The reason divider and the reason section appear only for status 2.
		cancelDividerLayout
				.setVisibility(detailEntity.status == 2 ? View.VISIBLE
						: View.GONE);
		cancelLayout.setVisibility(detailEntity.status == 2 ? View.VISIBLE
				: View.GONE);

		currentStatus = detailEntity.status;

		// Status 2 shows the rejection reason and turns the reorder button into a rebooking
		// action, and status 1 turns it into a questionnaire entry; other statuses leave the
		// reorder row as it was.
		if (currentStatus == 2) {
			cancelTitleView.setText("未通过原因");
			cancelReasonView.setText(detailEntity.reason);

			reorderLayout.setVisibility(View.VISIBLE);
			reorderButton.setText("重新预约");
		} else if (currentStatus == 1) {
			reorderLayout.setVisibility(View.VISIBLE);
			reorderButton.setText("问卷调查");
		}

	    // The cancel and change-time buttons are hidden for every status.
	    buttonLayout.setVisibility(View.GONE);
	}

	/**
	 * Fetches the prompt text for the given department, menu, type and flag. The tips text is
	 * replaced only when the reply's warmPrompt is non-empty, so an empty reply keeps whatever the
	 * view already shows.
	 */
	private void loadWarmPrompt(String department, String menuId, int type, int flag){
		appointApi.getWarmPromptByStatus(menuId, department, type, flag, new ToastCallback<AppointmentWarmPrompt>(){
			@Override
			public void onSuccess(AppointmentWarmPrompt res){
				super.onSuccess(res);
				if(!TextUtils.isEmpty(res.warmPrompt)){
					tipsContentView.setText(res.warmPrompt);
				}
			}

			// Returning false opts this request out of the base callback's toast.
			@Override
			public boolean shouldShowToast() {
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.btn_cancel:
            break;
        case R.id.btn_change_time:
            break;
        // Branches on currentStatus as last bound, so the action matches the label bindDetail gave
        // the button.
        case R.id.btn_reorder:
			if (currentStatus == 2) {
				// Looks up rebooking data for this order number, then copies the family member's
				// fields one by one into the personnel record of a new reappoint entity before
				// opening the appointment flow.
				new PatientApi().checkFolicReservation(detailEntity.orderNum, new LifecycleCallback<FolicRebookEntity>(this) {
					@Override
					public void onSuccess(FolicRebookEntity res) {
						super.onSuccess(res);

						YslqReappointEntity reappointEntity = new YslqReappointEntity();
						VerifyResultEntity personnelInformationDto = reappointEntity.personnelInformationDto;
						personnelInformationDto.xm = res.familyMemberDto.name;
						personnelInformationDto.xb = res.familyMemberDto.sex;
						personnelInformationDto.csrq = res.familyMemberDto.birthDate;
						personnelInformationDto.sjhm = res.familyMemberDto.mobile;
						personnelInformationDto.mz = res.familyMemberDto.nation;
						personnelInformationDto.gj = res.familyMemberDto.nationality;
						personnelInformationDto.whmc = res.familyMemberDto.educationName;
						personnelInformationDto.wh = res.familyMemberDto.education;
						personnelInformationDto.zymc = res.familyMemberDto.jobName;
						personnelInformationDto.zy = res.familyMemberDto.job;
						personnelInformationDto.jzdzxxxx = res.familyMemberDto.presentAllAddress;//居住地详细地址
						personnelInformationDto.jzdz = res.familyMemberDto.presentAddress;//居住地址
						personnelInformationDto.jzdjw = res.familyMemberDto.presentAddressCodeName;//居住地居委
						personnelInformationDto.jzdjwbm = res.familyMemberDto.anPresentAddressCode;
						personnelInformationDto.jzdxng = res.familyMemberDto.presentStreetName;//居住地乡镇
						personnelInformationDto.jzdxngbm = res.familyMemberDto.presentStreetCode;
						personnelInformationDto.jzdxia = res.familyMemberDto.presentDistrictName;//居住地县区
						personnelInformationDto.jzdxiabm = res.familyMemberDto.anPresentDistrictCode;
						personnelInformationDto.hjdzxxxx = res.familyMemberDto.permanentAllAddress;
						personnelInformationDto.hkdz = res.familyMemberDto.permanentAddress;
						personnelInformationDto.hjdjw = res.familyMemberDto.permanentAddressCodeName;
						personnelInformationDto.hjdjwbm = res.familyMemberDto.anPermanentAddressCode;
						personnelInformationDto.hjdxng = res.familyMemberDto.permanentStreetName;
						personnelInformationDto.hjdxngbm = res.familyMemberDto.permanentStreetCode;
						personnelInformationDto.hjdxia = res.familyMemberDto.permanentDistrictName;
						personnelInformationDto.hjdxiabm = res.familyMemberDto.anPermanentDistrictCode;
						personnelInformationDto.informationSources = res.familyMemberDto.informationSources;
						// Card type and number are carried over as well, so the new booking starts
						// with the same identity document.
						personnelInformationDto.zjlx = res.familyMemberDto.cardType;
						personnelInformationDto.zjhm = res.familyMemberDto.cardNum;

						// The new appointment screen receives the old record under "detail" and
						// the prefilled data under "reappoint_info".
						startActivity(new Intent(MyFolicAcidAppointDetailActivity.this,YslqAppointActivity.class)
						.putExtra("detail",detailEntity)
						.putExtra("reappoint_info",reappointEntity));
					}
				});
			} else if (currentStatus == 1) {
				// Opens the questionnaire with the folic-acid origin marker and this appointment's
				// id.
				Intent intent = new Intent(this, MyYslqQuestionActivity.class);
				intent.putExtra(MyYslqQuestionActivity.EXTRA_FROM,
						MyYslqQuestionActivity.FROM_YSLQ);
				intent.putExtra("id", appointId);
				startActivity(intent);
			}
			break;
		}

	}

	/**
	 * Reloading on every resume redraws the screen after the user returns from the rebooking or
	 * questionnaire screen; on first launch this follows the load already started in onInitialize.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadDetail();
	}

	/**
	 * Inflates the shared detail layout, binds the views and registers this activity as the click
	 * listener for all three buttons.
	 */
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_my_appoint_detail);
		titleBar.setTitle("预约详情");

		bindViews();

		cancelButtonView.setOnClickListener(this);
		changeTimeButtonView.setOnClickListener(this);

		reorderButton.setOnClickListener(this);
	}

	/**
	 * Status 0 and 1 share one background colour, and every other status, including 2, gets the
	 * second one; getTextColorRes follows the same split.
	 */
	private int getBackgroundColorRes(MyAppointDetailEntity detailEntity) {
		if (detailEntity.status == 0) {
			return R.color.sbc6;
		} else if (detailEntity.status == 1) {
			return R.color.sbc6;
		} else {
			return R.color.sbc5;
		}
	}

	private int getTextColorRes(MyAppointDetailEntity detailEntity) {
		if (detailEntity.status == 0) {
			return R.color.tc5;
		} else if (detailEntity.status == 1) {
			return R.color.tc5;
		} else {
			return R.color.stc2;
		}
	}

	/**
	 * Maps status 0 to pending review, 1 to approved and any other value to not approved. For
	 * example, status 2 yields the not-approved label with an sbc5 background and stc2 text.
	 */
	private String getStatusText(MyAppointDetailEntity detailEntity) {
		if (detailEntity.status == 0) {
			return "预约单状态：待审核";
		} else if (detailEntity.status == 1) {
			return "预约单状态：已通过";
		} else {
			return "预约单状态：未通过";
		}
	}

}
