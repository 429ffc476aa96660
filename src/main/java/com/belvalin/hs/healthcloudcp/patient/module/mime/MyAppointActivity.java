/*
 * Lists five fixed appointment kinds and routes a tap to the matching booking flow. initViews
 * inflates the list with refresh and load-more turned off. onInitialize then sets the adapter and
 * the click listener, so it depends on recyclerView having already been assigned by initViews. The
 * adapter is built from appointTypes in array order, so a clicked position indexes straight back
 * into that array. Registration fetches a booking URL from PatientApi and opens it, while every
 * other kind starts AppointActivity with its type code and a title.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseListAdapter;
import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.entity.AppointmentRegistEntity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.myappoint.AppointActivity;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class MyAppointActivity extends BaseActivity implements BaseRecyclerView.OnItemClickListener{
	private BaseRecyclerView recyclerView;
	private PullToRefreshView refreshView;

	/**
	 * Sets the display order of the list: row position equals array index here, independent of
	 * each type's code.
	 */
	private AppointType[] appointTypes = new AppointType[]{
			AppointType.REGISTRATION,
			AppointType.FOLIC_ACID_GET,
			AppointType.FETUS,
			AppointType.VACCINE,
			AppointType.CHILD_CHECKED
	};
	/**
	 * Holds the last URL returned by the registration lookup; it stays set after the first success
	 * and is read by shouldShowToast.
	 */
	private String appointUrl;

	@Override
	protected void onInitialize(Bundle savedInstanceState) {
		setupAdapter(0);
		recyclerView.setOnItemClickListener(this);
	}

	@Override
	protected void initViews() {
		titleBar.setTitle("我的预约");
		setContentView(R.layout.activity_pull_to_reflash_list);
		refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
		recyclerView = (BaseRecyclerView) findViewById(R.id.brv_list);

		refreshView.setLoadMoreEnable(false);
		refreshView.setRefreshEnable(false);
	}

	private void setupAdapter(int mode) {
		recyclerView.setAdapter(new AppointAdapter(this, Arrays.asList(appointTypes)));
	}

	private void openAppointment() {
		PatientApi patientApi = new PatientApi();
		patientApi.getWdyyghAddress(new ToastCallback<AppointmentRegistEntity>(){
			@Override
			public void onSuccess(AppointmentRegistEntity registEntity) {
				super.onSuccess(registEntity);
				appointUrl = registEntity.wdyyghUrl;
				// An empty or missing URL opens nothing.
				if (!TextUtils.isEmpty(appointUrl)) {
					IntentUtil.openUrl(MyAppointActivity.this, appointUrl);
				}
			}

			@Override
			public void onError(Exception e) {
				super.onError(e);
			}

			@Override
			public boolean shouldShowToast() {
				// Once a non-empty URL has been stored, toasts are suppressed on this and later
				// calls, since appointUrl is never cleared.
				if (!TextUtils.isEmpty(appointUrl)) {
					return false;
				}

				return true;
			}
		});
	}

	@Override
	public void onItemClick(RecyclerView v, View itemView, int position, long id) {
		AppointType appointType = appointTypes[position];
		// Compares codes, so REGISTRATION (code 5) is the only type that does not go to
		// AppointActivity; tapping row 3, for example, gives VACCINE, which sends type 1 and the
		// title "预防接种预约".
		if (AppointType.REGISTRATION.getCode() == appointType.getCode()) {
			openAppointment();
		} else {
			startActivity(new Intent(this, AppointActivity.class)
					.putExtra("type", appointType.getCode())
					.putExtra("title", appointType.getTitle() + "预约"));
		}
	}

	/**
	 * Each kind carries a numeric code, passed on as the "type" extra, and a display title; the
	 * codes do not follow declaration order.
	 */
	public enum AppointType implements Serializable {
		REGISTRATION(5, "预约挂号"),
		FOLIC_ACID_GET(2, "叶酸领取"),
		FETUS(3, "母子建档"),
		VACCINE(1, "预防接种"),
		CHILD_CHECKED(4, "儿童体检");

		private int code;
		private String title;

		AppointType(int code, String title) {
			this.code = code;
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public int getCode() {
			return code;
		}
	}

	private class AppointAdapter extends BaseListAdapter {
		public AppointAdapter(Context context, List<AppointType> data) {
			super(context, data);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The cast holds because createItemViewHolder only ever returns an AppointViewHolder.
			bindItem((AppointViewHolder) holder, position);
		}

		public void bindItem(AppointViewHolder holder, int position) {
			AppointType appointType = (AppointType) data.get(position);
			holder.nameView.setText(appointType.title);
			// Picks the icon by type; a type left out of this switch would keep the icon the
			// recycled holder last showed.
			switch (appointType) {
				case REGISTRATION:
					holder.iconView.setImageResource(R.mipmap.ic_my_appoint_registration);
					break;
				case FOLIC_ACID_GET:
					holder.iconView.setImageResource(R.mipmap.ic_my_appoint_folic_acid_get);
					break;
				case FETUS:
					holder.iconView.setImageResource(R.mipmap.ic_my_appoint_fetus);
					break;
				case VACCINE:
					holder.iconView.setImageResource(R.mipmap.ic_my_appoint_child_checked);
					break;
				case CHILD_CHECKED:
					holder.iconView.setImageResource(R.mipmap.ic_my_appoint_vaccine);
					break;
			}
		}

		public AppointViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
			// Inflated without attaching, because RecyclerView attaches the row itself.
			return new AppointViewHolder(inflater.inflate(R.layout.item_my_appoint, parent, false));
		}
	}

	private class AppointViewHolder extends RecyclerView.ViewHolder{
		private ImageView iconView;
		private TextView nameView;
		public AppointViewHolder(View itemView) {
			super(itemView);
			iconView = (ImageView)itemView.findViewById(R.id.iv_icon);
			nameView = (TextView)itemView.findViewById(R.id.tv_name);
		}
	}
}
