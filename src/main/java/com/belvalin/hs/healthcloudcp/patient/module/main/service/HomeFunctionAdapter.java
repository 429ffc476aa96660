/*
 * Renders the home screen's function tiles from a list of entries and decides what a tap on each
 * tile does. getView inflates one of two row layouts, chosen by bigLayout, and keeps each row's
 * views in a ViewHolder stored as the row's tag. It binds the icon and title unless the entry is
 * the placeholder. The click handler checks conditions in a fixed order: placeholder, disabled
 * service, required login, then required real-name identification. Only then does it route by
 * level: level 2 opens SubServiceActivity, and level 3 opens the entry's hopLink, sometimes only
 * after a server-side appointment check.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.entity.BaseResponse;
import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.HomeEntity;
import com.belvalin.hs.healthcloudcp.patient.module.auth.AuthChooseActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.PwdLoginActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.VerifyCodeLoginActivity;

import java.util.List;

class HomeFunctionAdapter extends BaseAdapter {

    /**
     * Tiles whose name equals this value get no icon or title bound, and a tap on them returns at
     * once.
     */
    static public String PLACEHOLDER_NAME = "PLACE_HOLDER";

    /**
     * Stores the caller's list reference, so changes the caller makes to that list show up after
     * the next notify.
     */
    private final List<HomeEntity.FunctionIconsEntity> items;
    /**
     * Picks the row layout and, for level-2 taps, whether the context is launched through
     * SubServiceActivity.launchActivity or a plain startActivity.
     */
    private boolean bigLayout = false;
    private final Context context;

    private ImageLoader imageLoader;

    /**
     * The context must be an Activity for level-2 taps, and a SubServiceActivity when bigLayout is
     * true, because the click handler casts it to those types.
     */
    public HomeFunctionAdapter(boolean bigLayout, Context context, List<HomeEntity.FunctionIconsEntity> functionIconsEntities) {
        this.bigLayout = bigLayout;
        this.context = context;
        items = functionIconsEntities;

        // A single loader is created here and used for every row's icon.
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow the list order rather than the entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final HomeFunctionAdapter.ViewHolder viewHolder;
        // Only inflates when there is no recycled view; the holder saved with setTag lets recycled
        // rows skip the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (bigLayout) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_subservice_big_gridview, parent, false);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_healthy_type_gridview, parent, false);
            }
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.img_type);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_type);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (HomeFunctionAdapter.ViewHolder) convertView.getTag();

        }

        final HomeEntity.FunctionIconsEntity function = items.get(position);
        if (!PLACEHOLDER_NAME.equals(function.name)) {
            imageLoader.display(viewHolder.icon, function.thumb, ImageLoader.ImageSize.CUSTOM);

            viewHolder.title.setText(function.name);
        }

        // A fresh listener is attached on every bind so that a recycled row's taps act on the
        // entry now at this position, not the one it showed before.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PLACEHOLDER_NAME.equals(function.name)) {
                    return;
                }
                // 服务已关闭
                if ("1".equals(function.enable)) {
                    ViewUtils.showToast(context, R.string.service_is_closed);
                    return;
                }

                // isVcpOrder is true when hopLink contains one of the four appointment markers,
                // for example a link containing "appointImmunity". Such entries skip the real-name
                // check further down.
                boolean isVcpOrder = false;
                if (!TextUtils.isEmpty(function.hopLink)) {
                    if (TextUtils.isEmpty(function.hopLink) || function.hopLink.contains("appointFolic") ||
                            function.hopLink.contains("appointArchives") || function.hopLink.contains("appointImmunity") || function.hopLink.contains("appointExamination")) {
                        isVcpOrder = true;
                    }
                }
                // When isLogin is "0" and no user is logged in, the tap only opens a login screen
                // and ends; the user has to tap the tile again after logging in.
                if ("0".equals(function.isLogin) && !UserManager.getInstance().isLoggedIn()) {

                    // Both flags default to false, so password login is used when neither is
                    // stored and also when both are set; verification-code login is used only when
                    // its flag alone is set.
                    boolean hasPwdLogin = DataUtils.getBoolean(context, "key_has_pwd_login", false);
                    boolean hasVerifyCodeLogin = DataUtils.getBoolean(context, "key_has_verifycode_login", false);

                    // 判断走哪种登录
                    if (hasPwdLogin) {
                        context.startActivity(new Intent(context, PwdLoginActivity.class));
                    } else if (hasVerifyCodeLogin) {
                        context.startActivity(new Intent(context, VerifyCodeLoginActivity.class));
                    } else {
                        context.startActivity(new Intent(context, PwdLoginActivity.class));
                    }

                } else {

                    //是否实名认证
                    if (!isVcpOrder && "0".equals(function.isRealName) && !UserManager.getInstance().isIdentified()) {
                        // The confirm button opens AuthChooseActivity; the cancel listener does
                        // nothing, so no appointment flow starts.
                        ViewUtils.showConfirmDialog(context, null, "实名认证以后，继续进行预约", "去实名", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                context.startActivity(new Intent(context, AuthChooseActivity.class));
                            }
                        }, "放弃预约", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //cancel
                            }
                        });
                    } else {
                        // Level 2 passes the id and name, plus "1" as EXTRA_IS_HOME, to the
                        // sub-service screen. Levels other than 2 and 3 fall through, and the tap
                        // does nothing.
                        if (function.level == 2) {
                            Intent intent = new Intent(context, SubServiceActivity.class);
                            intent.putExtra(SubServiceActivity.EXTRA_SERVICE_ID, function.id);
                            intent.putExtra(SubServiceActivity.EXTRA_SERVICE_NAME, function.name);
                            intent.putExtra(SubServiceActivity.EXTRA_IS_HOME, "1");
                            // With bigLayout the adapter sits inside SubServiceActivity, so the
                            // launch goes through that activity's launchActivity with true.
                            if (bigLayout) {
                                ((SubServiceActivity) context).launchActivity(intent, true);
                            } else {
                                ((Activity) context).startActivity(intent);
                            }
                        } else if (function.level == 3) {

                            // An entry with an empty hopLink does nothing on tap.
                            if (!TextUtils.isEmpty(function.hopLink)) {
                                final StringBuilder builder = new StringBuilder(function.hopLink);
                                // For the entry named 家医服务, the device IMEI is appended with "&".
                                // It therefore only forms a separate query parameter when hopLink
                                // already holds a "?".
                                if ("家医服务".equals(function.name)) {
                                    builder.append("&imei=");
                                    builder.append(DeviceUtils2.getImei(context));
                                }
                                // The code sent to the appointment check is "4" for 儿童体检 and "1"
                                // for 预防接种; it stays "" for other names, which never reach the
                                // check.
                                String type = "";
                                if ("儿童体检".equals(function.name)) {
                                    type = "4";
                                } else if ("预防接种".equals(function.name)) {
                                    type = "1";
                                }

                                /**
                                 * 处理儿童体检与预防接种的入口，判断是否有预约
                                 */
                                if ("儿童体检".equals(function.name) || "预防接种".equals(function.name)) {
                                    // The check runs asynchronously with its toast suppressed. The
                                    // builder is final and complete by now, so the callback opens
                                    // the same URL that would have been built here.
                                    new PatientApi().checkAppointmentReservation(type, new ToastCallback<Boolean>() {
                                        @Override
                                        public boolean shouldShowToast() {
                                            return false;
                                        }

                                        @Override
                                        public void onResponse(BaseResponse baseResponse) {
                                            super.onResponse(baseResponse);
                                            // Code 1000 shows the server's message and keeps the
                                            // page closed; any other code opens the link.
                                            if (baseResponse.code == 1000) {
                                                ViewUtils.showToast(context, baseResponse.msg);
                                                return;
                                            } else {
                                                IntentUtil.openUrl(context, builder.toString());
                                            }
                                        }
                                    });
                                    // Returns so that the synchronous openUrl below doesn't also
                                    // fire; these two entries open their page only from the
                                    // callback.
                                    return;
                                }

                                IntentUtil.openUrl(context, builder.toString());
                            }
                        }
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the three child views of one row; an instance is created only when a row is first
     * inflated.
     */
    class ViewHolder {
        private LinearLayout itemLayout;
        private ImageView icon;
        private TextView title;
    }
}
