/*
 * Lists the user's family members in two swipeable lists, children and adults, filled from one
 * getFamilyList request with QUERY_TYPE_ALL. initViews binds the views and swipe menus;
 * onInitialize then builds adapters over childList and adultList and loads the data, and onResume
 * and BabyChangeEvent reload it. Both lists are shared with their adapters and are cleared and
 * refilled in place, so adapters and swipe or edit listeners index the same objects. A swipe
 * offers delete: the member is removed from the server, then from the local list, and updateViews
 * redraws. A row tap opens AddBabyInfoActivity in edit mode.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.OnSwipeMenuItemClickListener;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenu;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenuBridge;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenuCreator;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenuItem;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenuRecyclerView;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PatientApi;
import com.belvalin.hs.healthcloudcp.patient.entity.BabyInfo;
import com.belvalin.hs.healthcloudcp.patient.entity.FamilyEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.event.BabyChangeEvent;
import com.belvalin.hs.healthcloudcp.patient.module.appoint.vaccine.AddBabyInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class BabyListActivity extends BaseActivity {
    /**
     * Of these query constants, the shown screen itself passes only QUERY_TYPE_ALL, as the first
     * argument of getFamilyList.
     */
    public static String QUERY_TYPE_KEY = "QUERY_TYPE";
    public static String QUERY_TYPE_ALL = "0";
    public static String QUERY_TYPE_CHILD = "1";
    public static String QUERY_TYPE_ADULT = "2";
    public static String QUERY_TYPE_BOTH = "3";
    // The parent pickers of the vaccine booking: adult women (mother) or adult men (father).
    public static String QUERY_TYPE_MOTHER = "4";
    public static String QUERY_TYPE_FATHER = "5";

    private TextView childTitleText;
    private TextView adultTitleText;

    private LinearLayout addBabyLayout;

    private SwipeMenuRecyclerView childRecyclerView;
    private SwipeMenuRecyclerView adultRecyclerView;

    private BabyInfoAdapter childAdapter;
    private BabyInfoAdapter adultAdapter;

    private PatientApi familyService;

    /**
     * These list objects are handed to the adapters in onInitialize; loadFamily keeps the same
     * instances, clearing and refilling them, so adapter positions match these lists.
     */
    private List<BabyInfo> childList = new ArrayList<>();
    private List<BabyInfo> adultList = new ArrayList<>();

    /**
     * Shared by both recycler views; every row gets one right-side delete item, 80dp wide and as
     * tall as the row.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(BabyListActivity.this)
                    .setBackground(R.drawable.bg_swpie_delete)
                    .setText("删除")
                    .setTextColor(getResources().getColor(R.color.tc0))
                    .setTextSize(18)
                    .setWidth(ViewUtils.dpToPx(80))
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

            rightMenu.addMenuItem(deleteItem);
        }
    };


    /**
     * Uses the swipe position as an index into childList, so the list must be in adapter order. A
     * status of "1" blocks deletion with a toast; otherwise a confirm dialog calls deleteMember,
     * and cancel does nothing.
     */
    private OnSwipeMenuItemClickListener childSwipeItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position, int menuPosition, int direction) {
            final BabyInfo babyInfo = childList.get(position);
            if ("1".equals(babyInfo.status)) {
                ViewUtils.showToast(BabyListActivity.this, "您已预约接种，请预约结束后删除宝宝");
            } else {
                ViewUtils.showConfirmDialog(BabyListActivity.this, "", "确定要删除该宝宝吗？", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteMember(babyInfo, "child");
                    }
                }, "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, false);
            }
        }
    };

    /**
     * Same rule as the child listener, applied to adultList and deleting with type "adult".
     */
    private OnSwipeMenuItemClickListener adultSwipeItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position, int menuPosition, int direction) {
            final BabyInfo babyInfo = adultList.get(position);
            if ("1".equals(babyInfo.status)) {
                ViewUtils.showToast(BabyListActivity.this, "您已预约接种，请预约结束后删除成员");
            } else {
                ViewUtils.showConfirmDialog(BabyListActivity.this, "", "确定要删除该成员吗？", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteMember(babyInfo, "adult");
                    }
                }, "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, false);
            }
        }
    };

    /**
     * Opens the editor with "type" set to "edit" and the tapped BabyInfo as the "baby_info" extra;
     * the null check skips a null entry in the list.
     */
    private BabyInfoAdapter.ItemClickListener childEditListener = new BabyInfoAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            BabyInfo babyInfo = childList.get(position);
            if (babyInfo != null) {
                Intent intent = new Intent(BabyListActivity.this, AddBabyInfoActivity.class);
                intent.putExtra("type", "edit");
                intent.putExtra("baby_info", babyInfo);
                startActivity(intent);
            }
        }
    };

    private BabyInfoAdapter.ItemClickListener adultEditListener = new BabyInfoAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            BabyInfo babyInfo = adultList.get(position);
            if (babyInfo != null) {
                Intent intent = new Intent(BabyListActivity.this, AddBabyInfoActivity.class);
                intent.putExtra("type", "edit");
                intent.putExtra("baby_info", babyInfo);
                startActivity(intent);
            }
        }
    };

    /**
     * Relies on initViews having already found both recycler views, since setAdapter is called on
     * them here.
     */
    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        childAdapter = new BabyInfoAdapter(BabyListActivity.this, childList, true);
        childRecyclerView.setAdapter(childAdapter);
        childAdapter.setItemClickListener(childEditListener);

        adultAdapter = new BabyInfoAdapter(BabyListActivity.this, adultList, true);
        adultRecyclerView.setAdapter(adultAdapter);
        adultAdapter.setItemClickListener(adultEditListener);

        familyService = new PatientApi();
        // familyService has to be created before loadFamily, because loadFamily calls it straight
        // away.
        loadFamily(0);
    }

    /**
     * Reloads with mode 1, where other callers pass 0; ViewCallback receives the mode along with
     * this activity.
     */
    public void onEvent(BabyChangeEvent babyChangeEvent) {
        refreshFamily();
    }

    private void refreshFamily() {
        loadFamily(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //加载家庭成员列表
        loadFamily(0);
    }

    /**
     * type decides which local list loses the entry after the server confirms. List.remove(Object)
     * matches by equals, so the passed object must equal an element of that list. A loading dialog
     * covers the request from onStart to onFinish.
     */
    private void deleteMember(final BabyInfo info, final String type) {
        familyService.deleteFamilyMember(info.id, new ToastCallback<Object>() {

            @Override
            public void onStart() {
                super.onStart();
                ViewUtils.showLoadingDialog(BabyListActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ViewUtils.dismissLoadingDialog(BabyListActivity.this);
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                if ("adult".equals(type)) {
                    BabyListActivity.this.adultList.remove(info);
                } else if ("child".equals(type)) {
                    BabyListActivity.this.childList.remove(info);
                }
                updateViews();
            }
        });
    }

    /**
     * A null entity leaves both lists and the views unchanged. Otherwise entity.adultList and
     * entity.childList must be non-null, because addAll would throw on null.
     */
    private void loadFamily(final int mode) {
        familyService.getFamilyList(QUERY_TYPE_ALL, new ViewCallback<FamilyEntity>(BabyListActivity.this, mode) {
            @Override
            public void onSuccess(FamilyEntity entity) {
                super.onSuccess(entity);
                if (entity != null) {
                    if (childList == null) {
                        childList = new ArrayList<>();
                    }
                    if (adultList == null) {
                        adultList = new ArrayList<>();
                    }
                    adultList.clear();
                    childList.clear();
                    adultList.addAll(entity.adultList);
                    childList.addAll(entity.childList);

                    // A new empty-state view is inflated on every successful load; its add link
                    // opens FamilyRelationActivity, the same screen as the add-member row.
                    final View emptyView = View.inflate(BabyListActivity.this, R.layout.layout_empty_family, null);
                    final TextView addFamilyText = (TextView) emptyView.findViewById(R.id.tv_add_family);
                    addFamilyText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(BabyListActivity.this, FamilyRelationActivity.class));
                        }
                    });

                    // The empty state shows only when both lists are empty; one child and no
                    // adults, for example, counts as not empty.
                    final boolean isEmpty = childList.isEmpty() && adultList.isEmpty();
                    showEmptyStateView(isEmpty, emptyView);

                    updateViews();
                }
            }

            @Override
            public void onRetry() {
                super.onRetry();
                // A retry reloads with mode 0, whatever mode the failed load used.
                loadFamily(0);
            }
        });
    }

    /**
     * Runs after every load and delete so that each section's title and rows match its list. An
     * empty list hides the title and still notifies its adapter, so removed rows disappear.
     */
    private void updateViews() {

        if (!childList.isEmpty()) {
            childTitleText.setVisibility(View.VISIBLE);
            childAdapter.setBabies(childList);
            // The child list gets a fixed height of 80dp per row; three children, for example,
            // give 240dp. The adult list keeps the height its layout gives it.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(80) * childList.size());
            childRecyclerView.setLayoutParams(linearParams);
            childRecyclerView.refresh();
        } else {
            childTitleText.setVisibility(View.GONE);
            childAdapter.notifyDataSetChanged();
        }

        if (!adultList.isEmpty()) {
            adultTitleText.setVisibility(View.VISIBLE);
            adultAdapter.setBabies(adultList);
            adultRecyclerView.refresh();
        } else {
            adultTitleText.setVisibility(View.GONE);
            adultAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Must run after both recycler views are found; the same menu creator serves both lists, but
     * each list gets its own delete listener.
     */
    private void setupSwipeMenus() {
        childRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        childRecyclerView.setSwipeMenuItemClickListener(childSwipeItemClickListener);
        adultRecyclerView.setSwipeMenuCreator(swipeMenuCreator);
        adultRecyclerView.setSwipeMenuItemClickListener(adultSwipeItemClickListener);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_baby_list);
        titleBar.setTitle("我的家庭");

        adultTitleText = (TextView) findViewById(R.id.txt_adult);
        childTitleText = (TextView) findViewById(R.id.txt_child);

        addBabyLayout = (LinearLayout) findViewById(R.id.ll_add_baby);
        addBabyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BabyListActivity.this, FamilyRelationActivity.class));
            }
        });

        childRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view_child);
        childRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off on both lists, so they don't start nested scrolls of
        // their own.
        childRecyclerView.setNestedScrollingEnabled(false);

        adultRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view_adult);
        adultRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adultRecyclerView.setNestedScrollingEnabled(false);

        setupSwipeMenus();
    }
}
