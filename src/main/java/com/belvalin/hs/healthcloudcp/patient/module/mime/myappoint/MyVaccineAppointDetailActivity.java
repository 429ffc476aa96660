/*
 * Shows the detail screen for one vaccination appointment. The launching intent supplies the id,
 * type, menu id and status; PatientApi supplies the record and a warm-prompt text; and bindDetail
 * renders the record. The record's status sets the header colours and label and decides whether
 * the reason, tips and button sections show, while the titles follow the appointment type. The
 * cancel and change-time buttons open separate screens with the stored record, and a cancel event
 * triggers a reload so the screen reflects the new status.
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

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.entity.AppointmentWarmPrompt;
import com.belvalin.hs.healthcloudcp.patient.entity.MyAppointDetailEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.event.AppointCancelEvent;
import com.belvalin.hs.healthcloudcp.patient.module.mime.MyAppointActivity;

public class MyVaccineAppointDetailActivity extends BaseActivity implements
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

	private PatientApi appointApi;

	private String appointId;
	/**
	 * Last record from a successful load, null until then; onClick uses the null to ignore taps.
	 */
	private MyAppointDetailEntity detailEntity;
	private int appointType;
	private String menuId;

	/**
	 * Folic-acid and fetus types get the ID-type title; every other type gets the appointment-type
	 * title.
	 */
	private String getTypeTitle() {
		if (MyAppointActivity.AppointType.FOLIC_ACID_GET.getCode() == appointType
				|| MyAppointActivity.AppointType.FETUS.getCode() == appointType) {
			return "证件类型";
		}
		return "预约类型";
	}

	/**
	 * Folic-acid gives an applicant title, fetus a record-holder title, and both vaccine and
	 * child-check a baby-name title; an unmatched type yields an empty title.
	 */
	private String getNameTitle() {
		if (MyAppointActivity.AppointType.FOLIC_ACID_GET.getCode() == appointType) {
			return "申请人姓名";
		} else if (MyAppointActivity.AppointType.FETUS.getCode() == appointType) {
			return "建档人姓名";
		} else if (MyAppointActivity.AppointType.VACCINE.getCode() == appointType) {
			return "宝宝姓名";
		} else if (MyAppointActivity.AppointType.CHILD_CHECKED.getCode() == appointType) {
			return "宝宝姓名";
		}
		return "";
	}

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
	 * Requests the record for appointId and appointType. A null result is ignored; otherwise the
	 * record is stored and redrawn. The retry hook reissues the same request.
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
						MyVaccineAppointDetailActivity.this.detailEntity = detailEntity;
						bindDetail(detailEntity);
					}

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
		appointType = getIntent().getIntExtra("type", 1);
		menuId = getIntent().getStringExtra("MENUID");
		// Binding an empty entity first gives the views initial content before the reply arrives.
		bindDetail(new MyAppointDetailEntity());
		loadDetail();

		String appointStatus = getIntent().getStringExtra("STATUS");
		// STATUS "4" selects prompt type 2; "0", any other value and a missing extra all give 0.
		int promptType = 0;
		if("0".equals(appointStatus)){
			promptType = 0;
		}else if("4".equals(appointStatus)){
			promptType = 2;
		}
		loadWarmPrompt("预防保健科", menuId, promptType);
	}

	private void bindDetail(MyAppointDetailEntity detailEntity) {
		orderStatusView.setBackgroundColor(getResources().getColor(
				getBackgroundColorRes(detailEntity)));
		orderStatusView.setTextColor(getResources().getColor(
				getTextColorRes(detailEntity)));
		orderStatusView.setText(getStatusText(detailEntity));

		orderNoView.setText(detailEntity.orderNum);
		babyNameTitleView.setText(getNameTitle());
		babyNameView.setText(detailEntity.name);
		typeTitleView.setText(getTypeTitle());
		// The type value is fixed text, whatever appointType is.
		typeView.setText("预防接种");
		idCardLayout.setVisibility(View.GONE);
		hospitalView.setText(detailEntity.hospitalName + "\n"
				+ detailEntity.hospitalAddress);
		officeView.setText(detailEntity.department);
		timeView.setText(detailEntity.reservationDate + " "
				+ detailEntity.week + detailEntity.reservationTime);
		// Status 2 or 3 shows the reason section and its text; other statuses hide it and leave
		// the reason view untouched.
		boolean isCancelVisible = detailEntity.status == 2
				|| detailEntity.status == 3;
		cancelDividerLayout.setVisibility(isCancelVisible ? View.VISIBLE
				: View.GONE);
		cancelLayout.setVisibility(isCancelVisible ? View.VISIBLE : View.GONE);
		if (isCancelVisible) {
			cancelReasonView.setText(detailEntity.reason);
		}

		// Tips show for status 0 or 4 (see isCancelVisible), and the action buttons only for a
		// status-0 record that canReappoint allows.
		tipsLayout.setVisibility(isCancelVisible(detailEntity) ? View.VISIBLE
				: View.GONE);
		buttonLayout.setVisibility(canReappoint(detailEntity) ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * Fetches the prompt text for the department, menu and type. The tips text changes only when
	 * the reply is non-empty, and this callback opts out of the base class's toast.
	 */
	private void loadWarmPrompt(String department, String menuId, int type){
		appointApi.getWarmPrompt(menuId, department, type, new ToastCallback<AppointmentWarmPrompt>(){
			@Override
			public void onSuccess(AppointmentWarmPrompt res){
				super.onSuccess(res);
				if(!TextUtils.isEmpty(res.warmPrompt)){
					tipsContentView.setText(res.warmPrompt);
				}
			}

			@Override
			public boolean shouldShowToast() {
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Before the first successful load there is no record to pass on, so taps do nothing.
		if (detailEntity == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_cancel:
			// The cancellation screen gets the record id plus a cancel-type marker.
			startActivity(new Intent(MyVaccineAppointDetailActivity.this,
					MyAppointCancelActivity.class).putExtra("key_id",
							detailEntity.id).putExtra("CANCLE_TYPE", "CANCLE_TYPE_YS"));
			break;
		case R.id.btn_change_time:
			// The modify screen receives the whole record, type 0 and a flag set to true.
			startActivity(new Intent(MyVaccineAppointDetailActivity.this,
					MyAppointModifyActivity.class).putExtra("key_detail",
					detailEntity).putExtra("type", 0).putExtra("APPOINT_MODIFY", true));
			break;
		}
	}

	/**
	 * Has no direct caller in this class; when handed an AppointCancelEvent it reloads, so a
	 * cancellation made elsewhere shows up in the status.
	 */
	@SuppressWarnings("unused")
	public void onEvent(AppointCancelEvent event) {
		loadDetail();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_my_appoint_detail);
		titleBar.setTitle("预约详情");

		bindViews();

		cancelButtonView.setOnClickListener(this);
		changeTimeButtonView.setOnClickListener(this);
	}

	/**
	 * Despite its name, this decides tips-panel visibility: it is true for status 0 or 4.
	 */
	private boolean isCancelVisible(MyAppointDetailEntity detailEntity) {
		return detailEntity.status == 0 || detailEntity.status == 4;
	}

	/**
	 * True only for status 0 when isCreatDay is not "1"; a null isCreatDay also passes, because
	 * equals is called on the literal.
	 */
	private boolean canReappoint(MyAppointDetailEntity detailEntity) {
		return detailEntity.status == 0 && !"1".equals(detailEntity.isCreatDay);
	}

	/**
	 * Status 0 uses sbc6, status 4 uses sbc5, and status 1 and every other value use bc4;
	 * getTextColorRes mirrors this with tc5, stc2 and tc0.
	 */
	private int getBackgroundColorRes(MyAppointDetailEntity detailEntity) {
		if (detailEntity.status == 0) {
			return R.color.sbc6;
		} else if (detailEntity.status == 1) {
			return R.color.bc4;
		} else if (detailEntity.status == 4) {
			return R.color.sbc5;
		} else {
			return R.color.bc4;
		}
	}

	private int getTextColorRes(MyAppointDetailEntity detailEntity) {
		if (detailEntity.status == 0) {
			return R.color.tc5;
		} else if (detailEntity.status == 1) {
			return R.color.tc0;
		} else if (detailEntity.status == 4) {
			return R.color.stc2;
		} else {
			return R.color.tc0;
		}
	}

	/**
	 * Status 0 reads as booked, 1 as vaccinated, 4 as missed, and any other value, such as 2 or 3,
	 * as cancelled. For example, status 3 gives the cancelled label with a bc4 background, tc0
	 * text and the reason section shown.
	 */
	private String getStatusText(MyAppointDetailEntity detailEntity) {
		if (detailEntity.status == 0) {
			return "预约单状态：已预约";
		} else if (detailEntity.status == 1) {
			return "预约单状态：已接种";
		} else if (detailEntity.status == 4) {
			return "预约单状态：已爽约";
		} else {
			return "预约单状态：已取消";
		}
	}

}
