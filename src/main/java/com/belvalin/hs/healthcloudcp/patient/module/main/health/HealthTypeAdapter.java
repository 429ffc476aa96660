/*
 * Fills a grid of health service entries, each an icon and a title, and opens an entry's URL on
 * tap. Before opening, it checks that the service is open and, for entries that need
 * certification, that the user is identified and has passed an SMS code check within the last 24
 * hours. getView binds each cell and installs the click handler that makes these checks. When a
 * check is due, showVerifyDialog builds a code dialog and stores its views in fields that
 * sendVerifySms, showCountdown and verifyCode then use, so those three only work after a dialog
 * has been shown. A successful check writes the current time under the "CHECK_CODE" preference,
 * which the next tap reads.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.health;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.IdCardUtil;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.ClearEditText;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.entity.HealthProjectTypeEntity;
import com.belvalin.hs.healthcloudcp.patient.module.auth.AuthChooseActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.CountdownManager;

import java.util.List;

class HealthTypeAdapter extends BaseAdapter {
    /**
     * These three views belong to the most recently shown verification dialog and are replaced
     * each time showVerifyDialog runs.
     */
    private TextView sendSmsView;
    private RelativeLayout countLayout;
    private ClearEditText codeInput;
    private final Context context;
    private final List<HealthProjectTypeEntity.Children> items;
    private final ImageLoader preferenceHelper;
    private LayoutInflater inflater;

    class TypeHolder {
        private LinearLayout itemLayout;
        private ImageView iconView;
        private TextView titleView;
    }

    public HealthTypeAdapter(Context context, List<HealthProjectTypeEntity.Children> items) {
        this.context = context;
        this.items = items;
        this.preferenceHelper = new ImageLoader(context);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Sends a code to the signed-in user's stored mobile number. If IdCardUtil rejects the number,
     * it shows a toast and sends no request.
     */
    private void sendVerifySms() {
        final String phone = UserManager.getInstance().getUser().mobile;
        if (IdCardUtil.isValidMobile(phone)) {
            UserManager.getInstance().sendSms(phone, UserManager.loginTypeMax, new ToastCallback<JSONObject>() {
                @Override
                public void onStart() {
                    super.onStart();
                    ViewUtils.showLoadingDialog((Activity)context);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    ViewUtils.dismissLoadingDialog((Activity)context);
                    // The countdown starts only if the callback's dataLoaded flag is set when the
                    // request finishes; otherwise the send view stays visible.
                    if (dataLoaded) {
                        showCountdown();
                    }
                }
            });
        } else {
            ViewUtils.showToast(context,"手机号不正确");
        }
    }

    private void verifyCode(int itemType, final String url) {
        String phone = UserManager.getInstance().getUser().mobile;
        // Reads the code typed into the current dialog; an empty code stops here with a toast and
        // no request.
        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code)){
            Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        UserManager.getInstance().checkSmsCode(phone, code, itemType, new ToastCallback<JSONObject>() {
            @Override
            public void onStart() {
                super.onStart();
                ViewUtils.showLoadingDialog((Activity)context);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                try {
                    // Only a true "result" records the time and opens the URL. If reading the
                    // field throws, the exception is printed and nothing is recorded or opened.
                    if (jsonObject.getBoolean("result")) {
                        // Saved as a millisecond string so that getView can parse it with
                        // Long.parseLong and compare it with the current time.
                        DataUtils.putString(context, "CHECK_CODE", String.valueOf(System.currentTimeMillis()));
                        IntentUtil.openUrl(context, url);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ViewUtils.dismissLoadingDialog((Activity)context);
            }
        });
    }

    private void showVerifyDialog(final String url) {
        View dialogView = inflater.inflate(R.layout.dialog_health_verification, null, false);
        final TextView countView = (TextView) dialogView.findViewById(R.id.health_tv_count);
        sendSmsView = (TextView) dialogView.findViewById(R.id.health_tv_sendSms);
        countLayout = (RelativeLayout) dialogView.findViewById(R.id.health_rl_count);
        codeInput = (ClearEditText) dialogView.findViewById(R.id.health_edit_verifycode);
        // The confirm button runs the code check with loginTypeMax, the same type sendVerifySms
        // uses when sending; the cancel button has an empty listener.
        ViewUtils.showCustomConfirmDialog(context, null, dialogView, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyCode(UserManager.loginTypeMax, url);
            }
        }, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        }, false);

        // This listener and startCountdown in showCountdown use the same key, "key_health", so
        // both must change together.
        CountdownManager.getInstance().setListener("key_health", new CountdownManager.CountdownListener() {
            @Override
            public void onFinished() {
                sendSmsView.setVisibility(View.VISIBLE);
                sendSmsView.setText("重新获取");
                countLayout.setVisibility(View.GONE);
                // When the countdown ends, the send view comes back with a retry label, and the
                // input's right padding returns to 85 dp, the value used while the send view
                // shows.
                codeInput.setPadding(codeInput.getPaddingLeft(),codeInput.getPaddingTop(), ViewUtils.dpToPx(85),codeInput.getPaddingBottom());
            }

            @Override
            public void onTick2(long millisUntilFinished) {
                // Integer division drops the remainder, so 59,400 ms left shows as "59s".
                countView.setText(millisUntilFinished / 1000 + "s");
            }
        });
        sendSmsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendVerifySms();
            }
        });
    }

    private void showCountdown(){
        sendSmsView.setVisibility(View.GONE);
        countLayout.setVisibility(View.VISIBLE);
        // Right padding drops to 51 dp while the countdown shows; onFinished raises it again to 85
        // dp.
        codeInput.setPadding(codeInput.getPaddingLeft(),codeInput.getPaddingTop(), ViewUtils.dpToPx(51),codeInput.getPaddingBottom());
        CountdownManager.getInstance().startCountdown("key_health");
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the holder stored as the tag of a recycled cell, so findViewById runs only when a
        // cell is first inflated.
        TypeHolder holder = null;
        if (null == convertView) {
            holder = new TypeHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_healthy_type_gridview, parent, false);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img_type);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        } else {
            holder = (TypeHolder) convertView.getTag();
        }

        final HealthProjectTypeEntity.Children child = items.get(position);
        preferenceHelper.display(holder.iconView, child.ico);
        holder.titleView.setText(child.menuName);
        // A new listener is set on every bind so that it captures the child at this position, and
        // a recycled cell never opens the previous entry.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the exact string "0" counts as closed; a null or any other value lets the
                // tap go on.
                if ("0".equals(child.service)) {
                    ViewUtils.showToast(context, R.string.service_is_closed);
                } else {
                    // 需认证的项目：先实名认证，且每24小时需短信验证一次
                    String url = child.url;
                    // A null certification is not "0", so such entries also need identification
                    // and the code check.
                    if (!"0".equals(child.certification)) {
                        if (!UserManager.getInstance().isIdentified()) {
                            ViewUtils.showConfirmDialog(context, null, "您好，查看健康档案，需要您先实名认证", "去实名", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    context.startActivity(new Intent(context, AuthChooseActivity.class));
                                }
                            }, "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                            return;
                        }
                        // An empty stored value leaves time at 0, so the difference equals the
                        // current time and the dialog is shown. A non-empty value must parse as a
                        // long, or parseLong throws.
                        String checkTime = DataUtils.getString(context, "CHECK_CODE");
                        long time = 0;
                        if (!TextUtils.isEmpty(checkTime)){
                            time = Long.parseLong(checkTime);
                        }
                        // The limit is 24 × 60 × 60 × 1000 = 86,400,000 ms. For example, a check
                        // saved at 1,000,000 ms makes the dialog reappear from 86,401,000 ms on.
                        if (System.currentTimeMillis() - time >= 24 * 60 * 60 * 1000){
                            showVerifyDialog(url);
                            return;
                        }
                    }
                    // Reached when the entry needs no certification or the last check is under 24
                    // hours old.
                    IntentUtil.openUrl(context, url);
                }
            }
        });
        return convertView;
    }
}
