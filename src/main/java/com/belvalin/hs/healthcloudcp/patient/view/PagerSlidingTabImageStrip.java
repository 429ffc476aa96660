/*
 * Shows family members as a horizontally scrolling row of tappable tabs, each a circular avatar
 * with an optional relation name below it. setViewPager clears the row, builds one tab per member
 * through addTab, then lets updateTabStyles mark the tab at selectedPosition. A tap on a tab
 * stores its index in selectedPosition, restyles every tab and scrolls the row to centre that tab.
 * Only then is the listener told, so the listener sees the strip already updated.
 */
package com.belvalin.hs.healthcloudcp.patient.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.util.ImageLoader;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.CircleImageView;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.FamilyMemberHeadResponse;

import java.util.ArrayList;

/**
 * 家庭成员头像标签栏：每个成员一个圆形头像（下方是关系名），点中的头像不透明，其余半透明。
 * 放不下时可横向滚动。
 */
public class PagerSlidingTabImageStrip extends HorizontalScrollView {

    /**
     * Told the index of a tapped tab; not called when setViewPager resets the selection to the
     * first tab.
     */
    public interface TabClickListener {
        void onTabSelected(int position);
    }

    private static final int AVATAR_SIZE_DP = 48;

    private final LinearLayout tabsContainer;
    private final ImageLoader imageLoader;
    private TabClickListener tabClickListener;
    /**
     * Index of the opaque tab, shared by the click handlers and updateTabStyles; reset to 0 on
     * each rebuild.
     */
    private int selectedPosition;

    public PagerSlidingTabImageStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabImageStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the container to the strip's width when the tabs are narrower,
        // so scrolling applies only when the tabs overflow.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // One loader serves every avatar of this strip.
        imageLoader = new ImageLoader(context);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 按成员列表重建全部标签，选中第一个。头像取 avatar 地址，没有地址时用 resId，都没有时显示默认头像。
     */
    public void setViewPager(ArrayList<FamilyMemberHeadResponse.FamilyMemberHeadEntity> members) {
        // Removing the old tabs first keeps each tab's child index equal to its list index, which
        // updateTabStyles and scrollToTab rely on.
        tabsContainer.removeAllViews();
        selectedPosition = 0;
        if (members == null) {
            return;
        }
        for (int i = 0; i < members.size(); i++) {
            addTab(i, members.get(i));
        }
        updateTabStyles();
    }

    public void setOnItemClickLinstener(TabClickListener listener) {
        this.tabClickListener = listener;
    }

    /**
     * position is captured by the click handler; the tab is appended at the end, so it matches its
     * child index only because setViewPager adds tabs in order into an emptied container.
     */
    private void addTab(final int position, FamilyMemberHeadResponse.FamilyMemberHeadEntity member) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(LinearLayout.VERTICAL);
        tab.setGravity(Gravity.CENTER);
        int padding = ViewUtils.dpToPx(8);
        // Vertical padding is half the horizontal one by integer division; for example 24 px
        // across gives 12 px top and bottom.
        tab.setPadding(padding, padding / 2, padding, padding / 2);

        CircleImageView avatarView = new CircleImageView(getContext());
        int size = ViewUtils.dpToPx(AVATAR_SIZE_DP);
        tab.addView(avatarView, new LinearLayout.LayoutParams(size, size));
        // Remote avatar first, with the default picture handed to the loader; a non-zero resId
        // second; the default picture otherwise. An empty address counts as none.
        if (!TextUtils.isEmpty(member.avatar)) {
            imageLoader.display(avatarView, member.avatar, R.mipmap.ic_default_user);
        } else if (member.resId != 0) {
            avatarView.setImageResource(member.resId);
        } else {
            avatarView.setImageResource(R.mipmap.ic_default_user);
        }

        // Without a relation name the tab holds only the avatar, which the tab's CENTER gravity
        // keeps centred.
        if (!TextUtils.isEmpty(member.relation_name)) {
            TextView nameView = new TextView(getContext());
            nameView.setText(member.relation_name);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            nameView.setTextColor(Color.parseColor("#666666"));
            nameView.setGravity(Gravity.CENTER);
            tab.addView(nameView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is stored before restyling, since updateTabStyles reads it; a tap on
                // the tab already selected still scrolls and notifies.
                selectedPosition = position;
                updateTabStyles();
                scrollToTab(position);
                if (tabClickListener != null) {
                    tabClickListener.onTabSelected(position);
                }
            }
        });
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            // setSelected drives any state-dependent drawables in the tab, while alpha dims the
            // other tabs to half.
            tab.setSelected(i == selectedPosition);
            tab.setAlpha(i == selectedPosition ? 1f : 0.5f);
        }
    }

    private void scrollToTab(int position) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Puts the tab's centre at the strip's centre: a tab at left 300 px, 100 px wide, in a
            // 500 px strip gives 300 - (500 - 100) / 2 = 100. HorizontalScrollView keeps the
            // target inside its scroll range, so tabs near either end scroll only as far as the
            // row allows.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }
}
