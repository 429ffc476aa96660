/*
 * Static Android UI helpers: unit conversion, dialogs built on a full-screen style, a single
 * reused toast, press-tint feedback, and notice views (loading, no data, network error) placed
 * inside a container. A notice view is tagged with its type plus the container's hash code, so
 * removeNotice can find it again. Showing a notice hides every other child, and clearNotice
 * removes notices and makes all children visible again. Two static weak references hold shared
 * state: the current loading dialog, which showLoadingDialog replaces and dismissLoadingDialog or
 * release clears, and the last toast, which showToast reuses. The view and dialog calls belong on
 * the main thread, as Android requires.
 */
package com.belvalin.hs.healthcloud.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvalin.hs.healthcloud.common.AppResources;
import com.belvalin.hs.healthcloud.common.view.MenuDialog;

import java.lang.ref.WeakReference;

public class ViewUtils {
    // Notice view types; added to the container's hash code to form the view tag
    private static final int TYPE_LOADING = 16777200;
    private static final int TYPE_NO_DATA = 16777201;
    private static final int TYPE_NETWORK_ERROR = 16777202;

    public static int spToPx(float sp) {
        // Uses system-wide metrics rather than an app context, so the font scale is the device's.
        // Example: 14sp at scaledDensity 2.75 gives 38.5 + 0.5 = 39.0, which becomes 39.
        final float scale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    public static int dpToPx(int dp)
    {
        // Adding 0.5 before truncation rounds to nearest. Example: 10dp at density 2.625 gives
        // 26.25 + 0.5, which truncates to 26.
        return (int)(dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static Dialog showBottomDialog(Activity activity, View contentView)
    {
        return showBottomDialog(activity, contentView, false);
    }

    /**
     * fullScreenWidth only controls the height: when true the window is 40% of the screen height,
     * otherwise it wraps the content. The width is always the full screen width.
     */
    public static Dialog showBottomDialog(Activity activity, View contentView, boolean fullScreenWidth)
    {
        Dialog mask = null;

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mask = new MenuDialog(activity, AppResources.Style.menuDialog);
        mask.setContentView(contentView, params);

        Window dialogWindow = mask.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DeviceUtils2.getScreenWidth();
        if (fullScreenWidth) {
            // Example: a 2000px-tall screen gives a height of 800px.
            lp.height = (int) (DeviceUtils2.getScreenHeight() * 0.4);
        }
        // Offsets and margins are zeroed so that, with bottom gravity, the sheet sits flush
        // against the bottom edge.
        lp.x = 0;
        lp.y = 0;
        lp.verticalMargin = 0;
        lp.horizontalMargin = 0;

        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);

        mask.show();
        return mask;
    }

    private static WeakReference<Dialog> loadingDialogRef;

    public static Dialog showLoadingDialog(Activity context)
    {
        return showLoadingDialog(context, null);
    }


    /**
     * Returns null without showing anything when the activity is null or finishing. An empty or
     * null msg falls back to the default loading string.
     */
    public static Dialog showLoadingDialog(Activity context, String msg)
    {
        Dialog dialog = null;
        if (context != null && !context.isFinishing())
        {
            // Dismisses any previously tracked loading dialog first, so at most one is tracked;
            // the reference is then replaced by the new dialog.
            ViewUtils.dismissLoadingDialog(context);
            dialog = new Dialog(context, AppResources.Style.FullScreenDialog);
            // The reference is weak, so the static field does not keep the dialog, or the activity
            // behind it, reachable.
            loadingDialogRef = new WeakReference<>(dialog);
            LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = inflate.inflate(AppResources.Layout.dialog_loading, null);
            // The content is half the screen width wide, e.g. 540px on a 1080px screen.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(DeviceUtils2.getScreenWidth() / 2,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView txt_loading = (TextView) contentView.findViewById(AppResources.Id.txtv_loading_text);
            if(TextUtils.isEmpty(msg))
            {
                txt_loading.setText(AppResources.Strings.dialog_loading);
            }
            else
            {
                txt_loading.setText(msg);
            }
            dialog.setContentView(contentView, lp);
            dialog.show();
        }

        return dialog;
    }

    public static Dialog showDialog(Context context, View view)
    {
        return showDialog(context, view, 0);
    }

    public static Dialog showDialog(Context context, View view, int width) {
        return showDialog(context, view, width, false);
    }

    /**
     * width 0 means "use the default". The dialog is returned even when it is not shown, which
     * happens when the context is not an Activity or the activity is finishing.
     */
    public static Dialog showDialog(Context context, View view, int width, boolean isCancelable) {
        Dialog dialog = new Dialog(context, AppResources.Style.FullScreenDialog);
        // Multiplies before dividing so integer division loses less. Example: 1080 * 5 / 6 = 900.
        width = width == 0 ? DeviceUtils2.getScreenWidth() * 5 / 6 : width;
        dialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(isCancelable);
        // The back key always cancels; isCancelable only decides whether a touch outside does too.
        dialog.setCancelable(true);
        if (context instanceof Activity)
        {
            Activity activity = (Activity)context;
            if (activity != null && !activity.isFinishing()) {
                dialog.show();
            }
        }

        return dialog;
    }

    public static Dialog showConfirmDialog(Context context, String message, final OnClickListener okListener)
    {
        return showConfirmDialog(context, null, message, null, okListener, null, null);
    }


    /**
     * The caller's view must contain the confirm title, left button and right button ids, because
     * findViewById results are used without null checks. An empty title, ok or cancel text falls
     * back to the default strings.
     */
    public static Dialog showCustomConfirmDialog(Context context, String title, View view, String ok, final OnClickListener okListener, String cancel, final OnClickListener cancelListener, boolean isTitleVisible) {
        final Dialog dialog = showDialog(context, view);
        TextView txtTitle = (TextView)view.findViewById(AppResources.Id.tv_confirm_title);
        Button btnCancel = (Button)view.findViewById(AppResources.Id.btn_confirm_left);
        Button btnOk = (Button)view.findViewById(AppResources.Id.btn_confirm_right);

        if (isTitleVisible) {
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(TextUtils.isEmpty(title) ? context.getString(AppResources.Strings.notice) : title);
        } else {
            txtTitle.setVisibility(View.GONE);
        }

        setPressFeedback(btnCancel);
        setPressFeedback(btnOk);

        btnCancel.setText(TextUtils.isEmpty(cancel) ? context.getString(AppResources.Strings.cancel) : cancel);
        btnOk.setText(TextUtils.isEmpty(ok) ? context.getString(AppResources.Strings.ok) : ok);

        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses before calling the listener, so the listener runs with the dialog
                // already closed and can open another one.
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });

        btnOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });

        return dialog;
    }

    public static Dialog showConfirmDialog(Context context, String title, String message, String ok, final OnClickListener okListener)
    {
        return showConfirmDialog(context, title, message, ok, okListener, null, null);
    }

    public static Dialog showConfirmDialog(Context context, String title, String message, String ok, final OnClickListener okListener,
            String cancel, final OnClickListener cancelListener) {
        return showConfirmDialog(context, title, message, ok, okListener, cancel, cancelListener, true);
    }

    /**
     * Inflates the shared confirm layout, then wires the left button as cancel and the right one
     * as ok. Each button dismisses the dialog before calling its listener, and a null listener
     * just closes the dialog.
     */
    public static Dialog showConfirmDialog(Context context, String title, String message, String ok, final OnClickListener okListener,
            String cancel, final OnClickListener cancelListener, boolean isTitleVisible)
    {
        View view = LayoutInflater.from(context).inflate(AppResources.Layout.layout_confirm, null);
        final Dialog dialog = showDialog(context, view);
        TextView txtTitle = (TextView)view.findViewById(AppResources.Id.tv_confirm_title);
        TextView txtContent = (TextView)view.findViewById(AppResources.Id.tv_confirm_msg);
        Button btnCancel = (Button)view.findViewById(AppResources.Id.btn_confirm_left);
        Button btnOk = (Button)view.findViewById(AppResources.Id.btn_confirm_right);

        if (isTitleVisible) {
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(TextUtils.isEmpty(title) ? context.getString(AppResources.Strings.notice) : title);
        } else {
            txtTitle.setVisibility(View.GONE);
        }
        txtContent.setText(message);
        btnCancel.setText(TextUtils.isEmpty(cancel) ? context.getString(AppResources.Strings.cancel) : cancel);
        btnOk.setText(TextUtils.isEmpty(ok) ? context.getString(AppResources.Strings.ok) : ok);
        btnCancel.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancelListener != null)
                {
                    cancelListener.onClick(v);
                }
            }
        });

        btnOk.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (okListener != null)
                {
                    okListener.onClick(v);
                }
            }
        });
        return dialog;
    }

    private static WeakReference<Toast> toastRef;

    /**
     * 创建按压响应的监听器
     * @param colorId 如果是imageview，
     *                那么会改变image的颜色再添加回直接背景色
     *                那么 如果普通的view避免设置过背景
     * @return  按压响应监听器
     */
    public static View.OnTouchListener createPressFeedbackListener(final int colorId, final Context context) {
        // Tints on press and clears the tint on release or cancel. onTouch returns false so the
        // view's own click handling still receives the events.
        return new OnTouchListener() {
            // Picks the drawable to tint in this order: an ImageView's image, then a TextView's
            // first non-null compound drawable (left, top, right, bottom), then the view's
            // background. With none of these it does nothing.
            private void setFeedback(final View view, boolean feedback) {
                Drawable target = null;
                if (view instanceof ImageView) {
                    target = ((ImageView)view).getDrawable();
                } else if (view instanceof TextView) {
                    Drawable[] ds = ((TextView)view).getCompoundDrawables();
                    for(int i = 0; i < ds.length; i++) {
                        if (ds[i] != null) {
                            target = ds[i];
                            break;
                        }
                    }
                }
                if (target == null) {
                    target = view.getBackground();
                }

                if (target == null) {
                    return;
                }

                // The tint is applied only when the view is also selected; a press on an
                // unselected view takes the clear branch instead.
                if (feedback && view.isSelected())
                {
                    target.setColorFilter(context.getResources().getColor(colorId), PorterDuff.Mode.MULTIPLY);
                    view.invalidate();
                    // Clears the tint itself after 120 ms, so a press that never delivers
                    // ACTION_UP still does not stay tinted.
                    view.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            setFeedback(view, false);
                        }
                    }, 120);
                } else {
                    target.clearColorFilter();
                    view.invalidate();
                }
            }

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setFeedback(v, true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setFeedback(v, false);
                }
                return false;
            }
        };


    }

    /**
     * When text is empty, the default message follows the type: no data gets notice_no_data,
     * network error gets notice_load_error, and any other type gets the loading string.
     */
    private static View createNoticeView(ViewGroup container, Drawable drawable, String text, int type)
    {
        View view = LayoutInflater.from(container.getContext()).inflate(
                AppResources.Layout.layout_notice, null);
        TextView msg = (TextView)view.findViewById(AppResources.Id.text_notice_tip);
        msg.setPadding(dpToPx(10), 0, dpToPx(10), 0);
        msg.setGravity(Gravity.CENTER);
        final ImageView img = (ImageView)view.findViewById(AppResources.Id.img_notice);
        if (TextUtils.isEmpty(text)) {
            msg.setText(type == TYPE_NO_DATA ? AppResources.Strings.notice_no_data : (type == TYPE_NETWORK_ERROR ? AppResources.Strings.notice_load_error : AppResources.Strings.loading));
        } else {
            msg.setText(text);
        }

        img.setImageDrawable(drawable);
        return view;
    }

    /**
     * Returns true only if a view carrying this container's tag for the type was found and
     * removed. The tag is cleared so the detached view no longer matches a later lookup.
     */
    private static boolean removeNotice(ViewGroup container, int type)
    {
        boolean handled = false;
        // The tag is a boxed Integer, and findViewWithTag compares by equals, so the same int sum
        // computed in addNoticeView matches here.
        View v = container.findViewWithTag(type + container.hashCode());
        if (v != null)
        {
            container.removeView(v);
            v.setTag(null);
            handled = true;
        }

        return handled;
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs a focused view for its window token; without focus there is nothing to hide and
        // the call is skipped.
        if (imm.isActive() && activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);

        }
    }

    public static void showToast(Context context, int resId)
    {
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String msg)
    {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * A resource id of 0 means "no drawable" on that side. Bounds are set to each drawable's
     * minimum size because setCompoundDrawables draws nothing for a drawable without bounds.
     */
    public static void setCompoundDrawables(final Context context, TextView view, int left, int top, int right, int bottom) {
        if (context == null) {
            return;
        }
        Drawable leftDrawable = null;
        Drawable rightDrawable = null;
        Drawable topDrawable = null;
        Drawable bottomDrawable = null;

        Resources res = context.getResources();

        try{
            if (left != 0) {
                leftDrawable = res.getDrawable(left);
                leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            }
            if (top != 0) {
                topDrawable = res.getDrawable(top);
                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            }
            if (right != 0) {
                rightDrawable = res.getDrawable(right);
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            }
            if (bottom != 0) {
                bottomDrawable = res.getDrawable(bottom);
                bottomDrawable.setBounds(0, 0, bottomDrawable.getMinimumWidth(), bottomDrawable.getMinimumHeight());
            }
        } catch (Resources.NotFoundException nfe) {}

        view.setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
    }

    /**
     * Empty messages are ignored. A live toast is reused by changing its text and duration, so
     * rapid calls update one toast instead of queueing several.
     */
    private static void showToast(Context context, String msg, int duration)
    {
        if (TextUtils.isEmpty(msg))
        {
            return;
        }
        Toast toast = null;
        if (toastRef != null && toastRef.get() != null)
        {
            toast = toastRef.get();
            toast.setText(msg);
            toast.setDuration(duration);
        }
        else
        {
            toast = Toast.makeText(context, msg, duration);
            toastRef = new WeakReference<>(toast);

        }
        toast.show();
    }

    public static void setPressFeedback(View v) {
        if (v == null) {
            return;
        }

        // Every view set up this way gets the tc3 tint color.
        v.setOnTouchListener(createPressFeedbackListener(AppResources.Color2.tc3, v.getContext()));
    }

    public static void clearNotice(ViewGroup container)
    {
        if (container == null)
        {
            return;
        }
        boolean hasChanged = false;
        // Uses |= rather than || so all three removals run even after one has succeeded.
        hasChanged |= removeNotice(container, TYPE_LOADING);
        hasChanged |= removeNotice(container, TYPE_NO_DATA);
        hasChanged |= removeNotice(container, TYPE_NETWORK_ERROR);
        // Children are made visible again only if a notice was actually removed, so a container
        // with no notice keeps its children's visibility as it is.
        if (hasChanged) {
            showChildren(container);
        }
    }

    public static void showNoData(ViewGroup container, OnClickListener onClickListener) {
        showNoData(container, "", onClickListener);
    }

    /**
     * Any custom view is tagged as the loading type, so a later showLoading or clearNotice removes
     * it.
     */
    public static void showCustomView(ViewGroup container, View view) {
        removeNotice(container, TYPE_LOADING);
        removeNotice(container, TYPE_NO_DATA);
        removeNotice(container, TYPE_NETWORK_ERROR);
        hideChildren(container);

        addNoticeView(container, view, TYPE_LOADING, null);
    }

    /**
     * Runs clearNotice before hideChildren on purpose. clearNotice may make every child visible
     * again, so hiding has to come after it, and the new notice is added last so that it alone
     * stays visible.
     */
    private static void addNoticeView(ViewGroup container, View v, int type, OnClickListener onClickListener) {
        clearNotice(container);
        hideChildren(container);
        v.setTag(type + container.hashCode());
        // The notice fills the container.
        container.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (onClickListener != null) {
            v.setOnClickListener(onClickListener);
        } else {
            // With no click listener, the notice consumes every touch so nothing reacts while it
            // is shown.
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    public static void showCustomNoData(ViewGroup container, View view, OnClickListener onClickListener) {
        if (container == null) {
            return;
        }
        clearNotice(container);
        hideChildren(container);

        addNoticeView(container, view, TYPE_NO_DATA, onClickListener);
    }

    public static void showNoData(ViewGroup container, String text, OnClickListener onClickListener) {
        showNoData(container, text, 0, onClickListener);
    }

    public static void showLoading(ViewGroup container, String text) {
        if (container == null) {
            return;
        }

        // The animation is started before the view is attached; the notice view then displays it
        // through its image.
        AnimationDrawable anim = (AnimationDrawable)container.getResources().getDrawable(AppResources.Anim.ic_page_load_anim);
        View view = createNoticeView(container, anim, text, TYPE_LOADING);
        anim.start();
        showCustomView(container, view);
    }

    /**
     * resourceId 0 selects the default no-data image.
     */
    public static void showNoData(ViewGroup container, String text, int resourceId, OnClickListener onClickListener) {
        Drawable drawable = container.getResources().getDrawable(resourceId == 0 ? AppResources.Drawable2.ic_no_data : resourceId);
        View view = ViewUtils.createNoticeView(container, drawable, text, TYPE_NO_DATA);

        showCustomNoData(container, view, onClickListener);
    }

    /**
     * Hides every current child, notice views included. It does not record earlier visibility, so
     * showChildren cannot restore children that were deliberately hidden.
     */
    public static void hideChildren(ViewGroup container) {
        for(int i = 0; i < container.getChildCount(); i++)
        {
            View child = container.getChildAt(i);
            if (child.getVisibility() != View.GONE)
            {
                child.setVisibility(View.GONE);
            }
        }
    }

    public static void showCustomNetworkError(ViewGroup container, View view, OnClickListener onClickListener) {
        if (container == null) {
            return;
        }
        clearNotice(container);
        hideChildren(container);

        addNoticeView(container, view, TYPE_NETWORK_ERROR, onClickListener);
    }

    /**
     * resourceId 0 selects the default network-failure image.
     */
    public static void showNetworkError(ViewGroup container, String text, int resourceId, OnClickListener onClickListener) {
        Drawable drawable = container.getResources().getDrawable(resourceId == 0 ? AppResources.Drawable2.ic_network_failed : resourceId);
        View view = ViewUtils.createNoticeView(container, drawable, text, TYPE_NETWORK_ERROR);
        showCustomNetworkError(container, view, onClickListener);
    }

    /**
     * Acts only if the passed activity is not finishing. It does not check that the tracked dialog
     * belongs to that activity, so it dismisses whichever loading dialog is tracked.
     */
    public static void dismissLoadingDialog(Activity context) {
        if (context != null && !context.isFinishing() && loadingDialogRef != null && loadingDialogRef.get() != null) {
            try {
                // Exceptions from dismiss are swallowed, and the finally block always drops the
                // reference, so a failed dismiss does not leave a stale entry.
                loadingDialogRef.get().dismiss();
            } catch (Exception e) {
            } finally {
                loadingDialogRef.clear();
                loadingDialogRef = null;
            }
        }
    }

    /**
     * Called from onDestroy: dismisses and forgets the tracked loading dialog when it belongs to
     * this activity, even though the activity is finishing.
     */
    public static void release(Activity activity) {
        // Does nothing if no loading dialog is tracked or the dialog has already been collected.
        Dialog dialog = loadingDialogRef == null ? null : loadingDialogRef.get();
        if (dialog == null) {
            return;
        }
        Context owner = dialog.getContext();
        // A dialog's context is usually a ContextThemeWrapper around the activity, so the loop
        // unwraps base contexts until it reaches this activity. It stops at the first context that
        // is not a ContextWrapper, or at a null base context.
        while (owner != activity && owner instanceof android.content.ContextWrapper) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        // Only a dialog owned by this activity is dismissed. A dialog from another activity stays
        // tracked.
        if (owner == activity) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            } finally {
                loadingDialogRef.clear();
                loadingDialogRef = null;
            }
        }
    }

    public static Dialog showAlertDialog(Context context, String message, OnClickListener onOkListener) {
        return showAlertDialog(context, "提示", message, "确定", onOkListener);
    }

    /**
     * Reuses the confirm layout as a single-button alert by hiding the left button and its
     * divider. An empty title hides the title view; otherwise the title's visibility is left as
     * the layout sets it.
     */
    public static Dialog showAlertDialog(Context context, String title, String message, String iKnow, OnClickListener onOkListener) {
        View view = LayoutInflater.from(context).inflate(AppResources.Layout.layout_confirm, null);
        final Dialog dialog = showDialog(context, view);
        TextView txtTitle = (TextView)view.findViewById(AppResources.Id.tv_confirm_title);
        TextView txtContent = (TextView)view.findViewById(AppResources.Id.tv_confirm_msg);
        Button btnCancel = (Button)view.findViewById(AppResources.Id.btn_confirm_left);
        Button btnOk = (Button)view.findViewById(AppResources.Id.btn_confirm_right);

        if (TextUtils.isEmpty(title)) {
            txtTitle.setVisibility(View.GONE);
        } else {
            txtTitle.setText(title);
        }
        txtContent.setText(message);

        setPressFeedback(btnOk);

        btnCancel.setVisibility(View.GONE);
        view.findViewById(AppResources.Id.di_confirm_line).setVisibility(View.GONE);
        btnOk.setText(TextUtils.isEmpty(iKnow) ? context.getString(AppResources.Strings.ok) : iKnow);
        btnOk.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                // Dismisses first, then calls the listener, if there is one.
                dialog.dismiss();
                if (onOkListener != null)
                {
                    onOkListener.onClick(v);
                }
            }
        });
        return dialog;
    }

    /**
     * Sets every child to VISIBLE, including children that were GONE before a notice hid them.
     */
    public static void showChildren(ViewGroup container) {
        for(int i = 0; i < container.getChildCount(); i++)
        {
            View child = container.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                child.setVisibility(View.VISIBLE);
            }
        }
    }

}
