/*
 * Renders appointment rows in a RecyclerView, using one row layout for every appointment kind.
 * Each row shows the order number, name, hospital, department and a combined date, weekday and
 * time string, plus a status label. The label's text and colour come from the adapter-wide type
 * and status fields, not from the item, so every row shows the same label. setStatus changes that
 * shared value for rows bound after the call. The type also picks the heading of the name column.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime.myappoint;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseListAdapter;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.MyAppointResponse;
import com.belvalin.hs.healthcloudcp.patient.module.mime.MyAppointActivity;

import java.util.List;

public class MyAppointAdapter extends BaseListAdapter<MyAppointResponse.MyAppointEntity, MyAppointAdapter.MyAppointViewHolder> {

    /**
     * Appointment kind code, compared against the MyAppointActivity.AppointType codes; it is set
     * only in the constructor.
     */
    private int type;
    /**
     * Status code shared by all rows; it is not read from each item.
     */
    private int status;

    public MyAppointAdapter(Context context, List<MyAppointResponse.MyAppointEntity> data, int type, int status) {
        super(context, data);
        this.type = type;
        this.status = status;
    }

    /**
     * Picks a label from one of three tables chosen by type: folic acid or fetus, vaccine, or
     * anything else. A status the chosen table lacks falls to the case-0 label; e.g. status 3
     * under the folic-acid type has no case 3, so it hits default and shows 待审核.
     */
    private String stateText() {
        String stateTxt;
        if (MyAppointActivity.AppointType.FOLIC_ACID_GET.getCode() == type || MyAppointActivity.AppointType.FETUS.getCode() == type) {
            switch (status) {
                case 1:
                    stateTxt = "已通过";
                    break;
                case 2:
                    stateTxt = "未通过";
                    break;
                case 0:
                default:
                    stateTxt = "待审核";
                    break;
            }
        } else if (MyAppointActivity.AppointType.VACCINE.getCode() == type) {
            switch (status) {
                case 1:
                    stateTxt = "已接种";
                    break;
                case 2:
                    stateTxt = "已取消";
                    break;
                case 3:
                    stateTxt = "已爽约";
                    break;
                case 0:
                default:
                    stateTxt = "已预约";
                    break;
            }
        } else {
            switch (status) {
                case 1:
                    stateTxt = "已体检";
                    break;
                case 2:
                    stateTxt = "已取消";
                    break;
                case 3:
                    stateTxt = "已爽约";
                    break;
                case 0:
                default:
                    stateTxt = "已预约";
                    break;
            }

        }
        return stateTxt;
    }

    /**
     * Follows stateText's first branch, but vaccine and all other types share one else branch, so
     * they get the same colours. Folic acid and fetus: 1 and 0 give tc5, 2 gives stc2. Others: 1
     * and 2 give tc3, 3 gives stc2, and 0 or unknown give tc5.
     */
    private int stateColor() {
        int stateColor;
        if (MyAppointActivity.AppointType.FOLIC_ACID_GET.getCode() == type || MyAppointActivity.AppointType.FETUS.getCode() == type) {
            switch (status) {
                case 1:
                    stateColor = context.getResources().getColor(R.color.tc5);
                    break;
                case 2:
                    stateColor = context.getResources().getColor(R.color.stc2);
                    break;
                case 0:
                default:
                    stateColor = context.getResources().getColor(R.color.tc5);
                    break;
            }
        } else {
            switch (status) {
                case 1:
                    stateColor = context.getResources().getColor(R.color.tc3);
                    break;
                case 2:
                    stateColor = context.getResources().getColor(R.color.tc3);
                    break;
                case 3:
                    stateColor = context.getResources().getColor(R.color.stc2);
                    break;
                case 0:
                default:
                    stateColor = context.getResources().getColor(R.color.tc5);
                    break;
            }
        }
        return stateColor;
    }

    @Override
    public MyAppointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MyAppointViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Reads the item from the base class's data list, so position must lie inside that list.
     */
    public void bindItem(MyAppointViewHolder holder, int position) {
        holder.bind(data.get(position));
    }

    /**
     * viewType is ignored; every row inflates the same layout, attached to parent only for layout
     * params.
     */
    public MyAppointViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new MyAppointViewHolder(inflater.inflate(R.layout.item_my_appoint_vaccine, parent, false));
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * A non-static inner class, so bind can read the adapter's type and status fields directly.
     */
    class MyAppointViewHolder extends RecyclerView.ViewHolder {
        private TextView tvNo;
        private TextView tvState;
        private TextView tvName;
        private TextView tvHospital;
        private TextView tvOffice;
        private TextView tvTime;

        /**
         * Heading views whose text is set on every bind rather than taken from the layout.
         */
        private TextView tvNameTitle;
        private TextView tvHospitalTitle;
        private TextView tvDepartmentTitle;
        private TextView tvTimeTitle;

        public MyAppointViewHolder(View itemView) {
            super(itemView);
            tvNo = (TextView) itemView.findViewById(R.id.tv_no);
            tvState = (TextView) itemView.findViewById(R.id.tv_state);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvHospital = (TextView) itemView.findViewById(R.id.tv_appoint_hospital);
            tvOffice = (TextView) itemView.findViewById(R.id.tv_appoint_office);
            tvTime = (TextView) itemView.findViewById(R.id.tv_appoint_time);

            tvNameTitle = (TextView) itemView.findViewById(R.id.tv_name_title);
            tvHospitalTitle = (TextView) itemView.findViewById(R.id.tv_hospital_title);
            tvDepartmentTitle = (TextView) itemView.findViewById(R.id.tv_department_title);
            tvTimeTitle = (TextView) itemView.findViewById(R.id.tv_time_title);

        }

        public void bind(MyAppointResponse.MyAppointEntity item) {
            tvNo.setText(item.orderNum);
            tvName.setText(item.name);
            tvHospital.setText(item.hospitalName);
            tvOffice.setText(item.department);
            // Date and weekday are separated by a space, but weekday and time are joined directly:
            // "D", "W" and "T" give "D WT". String concatenation turns a null field into the text
            // "null".
            String to = item.reservationDate + " " + item.week + item.reservationTime;
            tvTime.setText(to);
            // Text and colour are computed on each bind from the adapter's current type and
            // status, so a bind after setStatus shows the new state.
            tvState.setText(stateText());
            tvState.setTextColor(stateColor());

            // Folic-acid and fetus lists head the name column with 申请人姓名; every other type uses
            // 宝宝姓名.
            if (MyAppointActivity.AppointType.FOLIC_ACID_GET.getCode() == type
                    || MyAppointActivity.AppointType.FETUS.getCode() == type) {
                tvNameTitle.setText("申请人姓名");
            } else {
                tvNameTitle.setText("宝宝姓名");
            }
            tvHospitalTitle.setText("预约医院");
            tvDepartmentTitle.setText("科室");
            tvTimeTitle.setText("预约时间");

        }

    }

}
