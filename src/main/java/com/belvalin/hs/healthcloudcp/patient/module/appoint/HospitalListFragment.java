/*
 * Lists the hospitals for one appointment step, optionally narrowed to a street picked in
 * StreetItemActivity, and sends the chosen hospital to the host. Lists load in initData, on each
 * onPageShown, after a street pick, and on a footer pull for more. A footer load appends using the
 * previous response's more_params, and any other load replaces the lists. Tapping a row passes the
 * hospital and its street codes to the host's select listener and asks the step listener for
 * nextStep3.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.entity.HospitalData;
import com.belvalin.hs.healthcloudcp.patient.entity.HospitalEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.event.StopScrollEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class HospitalListFragment extends AppointStepFragment {

    private PullToRefreshView refreshView;
    private BaseRecyclerView hospitalRecycler;
    private AppointStepListener callback;
    private AppointSelectListener listener;
    /**
     * Step number requested from the host after a hospital is tapped, taken from the "next_step"
     * argument.
     */
    private int nextStep3;
    private HospitalAdapter hospitalAdapter;
    private PatientApi appointApi;
    private HospitalData hospitalData;
    private LinearLayout listLayout;
    private String fromType;
    /**
     * allHospitals backs the adapter; recommendHospitals fills and clears with it across pages.
     */
    public List<HospitalEntity> allHospitals = new ArrayList<>();
    public List<HospitalEntity> recommendHospitals = new ArrayList<>();
    private RelativeLayout streetLayout;
    /**
     * Street code picked in StreetItemActivity; it stays null until a pick is made.
     */
    private String streetCode;
    private TextView streetText;

    public static HospitalListFragment newInstance(Context context, int nextStep3){
        HospitalListFragment hospitalListFragment = new HospitalListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("next_step", nextStep3);
        hospitalListFragment.setArguments(bundle);

        return hospitalListFragment;
    }

    private void refreshLists(){
        updateFooter();
        updateHospitalAdapter();
    }

    /**
     * Builds the adapter once over allHospitals and afterwards only passes the list again, so rows
     * are added or replaced in place.
     */
    private void updateHospitalAdapter(){
        if (hospitalAdapter == null){
            hospitalAdapter = new HospitalAdapter(activity, allHospitals);
            hospitalRecycler.setAdapter(hospitalAdapter);
        }else {
            hospitalAdapter.setData(allHospitals);
        }
    }

    private void updateFooter(){
    }

    /**
     * type 2 appends the next page, and any other type replaces the lists; the type also goes to
     * ViewCallback along with listLayout.
     */
    private void loadHospitals(int type){
        Map moreParams = null;
        if (type == 2){
            // Needs an earlier response in hospitalData, so only the footer, which onFinish
            // enables after a response, calls this with type 2.
            moreParams = hospitalData.more_params;
        }
        // This local shadows the field: it is "10" once a street is chosen and empty before, while
        // the field itself goes as the third argument.
        String streetCode = TextUtils.isEmpty(this.streetCode)?"":"10";
        appointApi.checkHospitalList(streetCode,"", this.streetCode, moreParams, new ViewCallback<HospitalData>(listLayout, type) {
            @Override
            public void onSuccess(HospitalData hospitalData) {
                super.onSuccess(hospitalData);
                if (hospitalData != null){
                    HospitalListFragment.this.hospitalData = hospitalData;
                }else {
                    return;
                }
                // An empty page shows the empty state and leaves the hospitals already loaded in
                // the lists.
                if (hospitalData.allList.isEmpty()){
                    showEmptyState(true);
                }else {
                    if (type != 2){
                        allHospitals.clear();
                        recommendHospitals.clear();
                    }
                    allHospitals.addAll(hospitalData.allList);
                    recommendHospitals.addAll(hospitalData.recommendList);
                    refreshLists();
                }
            }

            @Override
            public void onRetry() {
                super.onRetry();
                loadHospitals(0);
            }

            // Stops the footer spinner after every outcome, and enables load-more only when the
            // last response reports more.
            @Override
            public void onFinish() {
                super.onFinish();
                refreshView.finishLoadMore();
                if (HospitalListFragment.this.hospitalData != null){
                    refreshView.setLoadMoreEnable(HospitalListFragment.this.hospitalData.more);
                }

            }

            @Override
            public boolean shouldShowToast() {
                return false;
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle bundle) {
        rootView = inflater.inflate(R.layout.fragment_vaccine_appointment_3, null);
        return rootView;
    }

    @Override
    protected void initView() {
        listLayout = (LinearLayout) rootView.findViewById(R.id.ll_hospital_list);
        refreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_to_refresh_view);
        hospitalRecycler = (BaseRecyclerView) rootView.findViewById(R.id.base_recycler_view);
        streetLayout = (RelativeLayout) rootView.findViewById(R.id.rl_street);
        streetText = (TextView) rootView.findViewById(R.id.txt_street);

        streetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1000 is the one onActivityResult checks before reading the street.
                Intent intent = new Intent(activity, StreetItemActivity.class);
                startActivityForResult(intent, 1000);
            }
        });
        // Pull-down refresh stays off, and load-more stays off until a response reports more
        // pages.
        refreshView.setRefreshEnable(false);
        refreshView.setLoadMoreEnable(false);
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.FooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadHospitals(2);
            }
        });
        if (hospitalRecycler != null) {
            // Freezing stops the RecyclerView's own layout updates and scrolling; freezeList
            // applies it again when a StopScrollEvent arrives.
            hospitalRecycler.setLayoutFrozen(true);
        }
        hospitalRecycler.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                if (callback != null) {
                    if (listener != null){
                        List<String> backList = new ArrayList<>();
                        backList.clear();
                        // Copies the hospital's street codes into a new list before handing it to
                        // the listener.
                        backList.addAll(hospitalAdapter.getItem(position).streetCode);
                        listener.onHospitalSelected(hospitalAdapter.getItem(position), backList);
                    }
                    // The step is requested even if the host implements no select listener.
                    callback.onStepRequested(nextStep3, null, false, false);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A street pick stores the code, shows its name and reloads with type 0, which replaces
        // the current lists.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000){
            streetCode = data.getStringExtra("street_code");
            String name = data.getStringExtra("street_name");
            streetText.setText(name);
            loadHospitals(0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (AppointStepListener) context;
        // fromType comes from the host type: step 0 gives "1", step 1 gives "4",
        // YslqAppointListener gives "2" and MzjdAppointListener gives "3".
        if (context instanceof BabyAppointListener){
            if (((BabyAppointListener)context).getCurrentStep() == 0){
                fromType = "1";
            }else if (((BabyAppointListener)context).getCurrentStep() == 1) {
                fromType = "4";
            }
            listener = (BabyAppointListener) context;
        }else if (context instanceof YslqAppointListener){
            listener = (YslqAppointListener) context;
            fromType = "2";
        }else if (context instanceof MzjdAppointListener){
            listener = (MzjdAppointListener) context;
            fromType = "3";
        }else {
            return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPageShown() {
        // Reloads every time the page is shown, replacing the lists.
        loadHospitals(1);
    }

    public void freezeList() {
        if (hospitalRecycler != null) {
            hospitalRecycler.setLayoutFrozen(true);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The API must exist before the first load.
        appointApi = new PatientApi();
        loadHospitals(0);
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        nextStep3 = bundle.getInt("next_step");
    }

    /**
     * EventBus delivers StopScrollEvent here through the onEvent name.
     */
    public void onEvent(StopScrollEvent sse) {
        freezeList();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate, so a destroyed fragment gets no more events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
