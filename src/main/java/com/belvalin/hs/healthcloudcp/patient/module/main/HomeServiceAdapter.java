/*
 * Shows one page of home service icons in a RecyclerView. The full list is shared across pages,
 * and pageIndex and pageSize pick this adapter's slice, so row p maps to list index p + pageIndex
 * * pageSize. bindService fills each cell with a name, an optional recommend label and an icon.
 * Its click handler checks, in order, whether the service is unavailable, needs login or needs
 * real-name verification, and otherwise opens it. Opening a service switches the main tab, opens a
 * URL or starts the sub-service screen.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.HomeEntity;
import com.belvalin.hs.healthcloudcp.patient.module.MainActivity;
import com.belvalin.hs.healthcloudcp.patient.module.auth.AuthChooseActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.service.SubServiceActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.PwdLoginActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.VerifyCodeLoginActivity;

import java.util.List;

public class HomeServiceAdapter extends RecyclerView.Adapter {

    /**
     * Used to start activities and also cast to MainActivity and Activity in the click handler, so
     * it must be an Activity, and a MainActivity for the more link.
     */
    private Context context;
    private List<HomeEntity.FunctionIconsEntity> allServices;
    private List<HomeEntity.FunctionIconsEntity> services;
    private final LayoutInflater inflater;

    private int pageSize;
    private int pageIndex;
    private ImageLoader imageLoader;

    public HomeServiceAdapter(Context context, List<HomeEntity.FunctionIconsEntity> datas, int pageIndex,
                              int pageSize) {
        this.context = context;
        this.allServices = datas;
        this.pageSize = pageSize;
        this.services = datas;
        this.pageIndex = pageIndex;
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getItemCount() {
        // A full page reports pageSize and the last page reports the remainder; for example, 10
        // services with pageSize 8 gives 8 on page 0 and 10 - 8 = 2 on page 1. With 16 services,
        // page 1 gets 16 - 8 = 8 from the else branch.
        return (services.size() > ((pageIndex + 1) * pageSize) ? pageSize : (services.size() - (pageIndex * pageSize)));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createServiceViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindService((ServiceViewHolder) holder, i);
    }

    @Override
    public long getItemId(int position) {
        // Returns the absolute list index rather than the page-local position.
        return position + pageIndex * pageSize;
    }

    public void bindService(ServiceViewHolder holder, final int position) {
        // Converts the page-local position to its index in the shared list, using the same offset
        // as getItemId.
        int itemPosition = position + pageIndex * pageSize;
        final HomeEntity.FunctionIconsEntity service = this.services.get(itemPosition);
        holder.titleView.setText(service.name);
        // The recommend label is hidden when recommendTitle is empty, so a recycled holder does
        // not keep an earlier label.
        if (TextUtils.isEmpty(service.recommendTitle)) {
            holder.recommendText.setVisibility(View.GONE);
        } else {
            holder.recommendText.setVisibility(View.VISIBLE);
            holder.recommendText.setText(service.recommendTitle);
        }

        imageLoader.display(holder.icon, service.thumb, ImageLoader.ImageSize.CUSTOM);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order: enable equal to "1" blocks the service with a
                // notice before any login or real-name check.
                if ("1".equals(service.enable)) {
                    ViewUtils.showToast(context, "服务暂未开通，敬请关注");
                } else if ("0".equals(service.isLogin) && !UserManager.getInstance().isLoggedIn()) {
                    Context context = HomeServiceAdapter.this.context;
                    boolean pwdLogin = DataUtils.getBoolean(context, "key_has_pwd_login", false);
                    boolean verifyCodeLogin = DataUtils.getBoolean(context, "key_has_verifycode_login", false);
                    if (pwdLogin) {
                        HomeServiceAdapter.this.context.startActivity(new Intent(HomeServiceAdapter.this.context, PwdLoginActivity.class));
                    } else if (verifyCodeLogin) {
                        HomeServiceAdapter.this.context.startActivity(new Intent(HomeServiceAdapter.this.context, VerifyCodeLoginActivity.class));
                    } else {
                        HomeServiceAdapter.this.context.startActivity(new Intent(HomeServiceAdapter.this.context, PwdLoginActivity.class));
                    }

                } else if ("0".equals(service.isRealName) && !UserManager.getInstance().isIdentified()) {
                    // Reached when neither earlier check matched; isRealName "0" with an
                    // unverified user offers to open AuthChooseActivity, and the cancel listener
                    // does nothing more.
                    ViewUtils.showConfirmDialog(context, null, "您还未实名，请先去实名！",
                            "去实名", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, AuthChooseActivity.class));
                                }
                            }, "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });

                } else {
                    // A "more" link switches the host MainActivity to tab 1, which requires
                    // context to be a MainActivity.
                    if ("more".equals(service.hoplink)) {
                        ((MainActivity) context).showTab(1);
                    } else if ("3".equals(service.serviceType)) {
                        // serviceType "3" opens hopLink as a URL; nothing happens when hopLink is
                        // empty.
                        if (!TextUtils.isEmpty(service.hopLink)) {
                            StringBuilder url = new StringBuilder(service.hopLink);
                            // Only the service named 家医服务 gets the device IMEI appended, so a link
                            // ending in ?a=1 becomes ?a=1&imei= followed by the IMEI.
                            if ("家医服务".equals(service.name)) {
                                url.append("&imei=" + DeviceUtils2.getImei(context));
                            }
                            IntentUtil.openUrl(context, url.toString());
                        }
                    } else {
                        // Any other service opens the sub-service screen with its id, its name and
                        // an is-home flag of "0".
                        Intent jumpIntent = new Intent(HomeServiceAdapter.this.context, SubServiceActivity.class);
                        jumpIntent.putExtra(SubServiceActivity.EXTRA_SERVICE_ID, service.id);
                        jumpIntent.putExtra(SubServiceActivity.EXTRA_SERVICE_NAME, service.name);
                        jumpIntent.putExtra(SubServiceActivity.EXTRA_IS_HOME, "0");
                        ((Activity) context).startActivity(jumpIntent);
                    }
                }
            }
        });
    }

    /**
     * Inflates with attachToRoot false so that the RecyclerView adds the item view itself;
     * viewType is not used because there is only one cell layout.
     */
    public ServiceViewHolder createServiceViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.home_service_item, parent, false);
        return new ServiceViewHolder(itemView);
    }

    /**
     * Holds the cell views, looked up once per inflated item; container receives the click
     * listener.
     */
    class ServiceViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView, recommendText;
        private ImageView icon;
        private LinearLayout container;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.home_service_func);
            icon = (ImageView) itemView.findViewById(R.id.home_service_func_img);
            titleView = (TextView) itemView.findViewById(R.id.home_service_func_title);
            recommendText = (TextView) itemView.findViewById(R.id.txt_recommendtitle);
        }

    }

}
