/*
 * Shows a fixed two-entry list of follow-up categories in a pull-to-refresh recycler view, and
 * opens the matching follow-up list when an entry is tapped. initViews inflates the layout, looks
 * up the views and wires the click and pull listeners; onInitialize then builds the item list and
 * attaches the adapter, so it relies on initViews having already assigned recyclerView. A tap
 * checks the login state first: signed-in users go to the category screen, others go to a login
 * screen chosen from two stored flags. Pull gestures only close the refresh indicators, because
 * the list never changes after it is built.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseListAdapter;
import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.BaseRecyclerView;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.UserManager;
import com.belvalin.hs.healthcloudcp.patient.module.follow.pregnancy.PregnancyFollowListActivity;
import com.belvalin.hs.healthcloudcp.patient.module.mime.myfollow.FolicFollowListMeActivity;

import java.util.ArrayList;
import java.util.List;

public class MyFollowUpActivity extends BaseActivity {

    private PullToRefreshView refreshView;
    private BaseRecyclerView recyclerView;
    private FollowUpAdapter adapter;
    private ArrayList<FollowUpItem> items;


    @Override
    protected void onInitialize(Bundle savedInstanceState) {

        // Position in this list is what the click listener switches on: index 0 opens the folic
        // list and index 1 opens the pregnancy list, so the order must match the switch below.
        items = new ArrayList<>();
        items.add(new FollowUpItem(R.mipmap.ic_me_folic, "叶酸随访"));
        items.add(new FollowUpItem(R.mipmap.ic_me_pregnancy, "孕期随访"));
        // A second call only swaps the data into the existing adapter instead of building a new
        // one.
        if (adapter == null) {
            adapter = new FollowUpAdapter(this, items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(items);
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_pull_to_reflash_list);
        titleBar.setTitle("我的随访");
        refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
        recyclerView = (BaseRecyclerView) findViewById(R.id.brv_list);

        // Navigation depends only on the tapped position, not on the item stored at it.
        recyclerView.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id) {
                if (UserManager.getInstance().isLoggedIn()) {
                    switch (position) {
                        case 0:
                            startActivity(new Intent(MyFollowUpActivity.this, FolicFollowListMeActivity.class));
                            break;
                        case 1:
                            // The "FROM" extra set to "MY" lets the pregnancy list know it was
                            // opened from this screen.
                            startActivity(new Intent(MyFollowUpActivity.this, PregnancyFollowListActivity.class).putExtra("FROM", "MY"));
                            break;
                        // Positions 2 and 3 show a toast instead of opening a screen.
                        case 2:
                            ViewUtils.showToast(MyFollowUpActivity.this, "服务暂未开通，敬请关注");
                            break;
                        case 3:
                            ViewUtils.showToast(MyFollowUpActivity.this, "服务暂未开通，敬请关注");
                            break;

                        default:
                            break;
                    }
                } else {
                    // Not logged in: open the login screen the user used last
                    boolean hasPwdLogin = DataUtils.getBoolean(MyFollowUpActivity.this, "key_has_pwd_login", false);
                    boolean hasVerifyCodeLogin = DataUtils.getBoolean(MyFollowUpActivity.this, "key_has_verifycode_login", false);

                    // The password flag is checked first, so when both flags are true the password
                    // login opens. When neither is set it falls back to the password login as
                    // well, so only a stored verify-code flag alone leads to
                    // VerifyCodeLoginActivity.
                    if (hasPwdLogin) {
                        startActivity(new Intent(MyFollowUpActivity.this, PwdLoginActivity.class));
                    } else if (hasVerifyCodeLogin) {
                        startActivity(new Intent(MyFollowUpActivity.this, VerifyCodeLoginActivity.class));
                    } else {
                        startActivity(new Intent(MyFollowUpActivity.this, PwdLoginActivity.class));
                    }
                }
            }
        });

        refreshView.setOnHeaderRefreshListener(new PullToRefreshView.HeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                loadData(1);
            }
        });
        refreshView.setOnFooterRefreshListener(new PullToRefreshView.FooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                loadData(2);
            }
        });
    }

    /**
     * Both pull directions end here: the header passes 1 and the footer passes 2, but type is not
     * read. Both the load-more and refresh states are finished at once, so either gesture closes
     * straight away.
     */
    private void loadData(int type) {
        refreshView.finishLoadMore();
        refreshView.finishRefresh();
    }


    /**
     * Immutable in use: it pairs a drawable resource id with the title text that the view holder
     * shows.
     */
    public class FollowUpItem {

        public int iconRes;
        public String title;

        public FollowUpItem(int iconRes, String title) {
            this.iconRes = iconRes;
            this.title = title;
        }
    }

    /**
     * Creates and binds only FollowUpViewHolder, using the item_my_appoint row layout and the data
     * list inherited from BaseListAdapter.
     */
    public class FollowUpAdapter extends BaseListAdapter<FollowUpItem, RecyclerView.ViewHolder> {

        public FollowUpAdapter(Context context, List<FollowUpItem> data) {
            super(context, data);
        }

        public class FollowUpViewHolder extends RecyclerView.ViewHolder {

            private ImageView icon;
            private TextView title;

            public FollowUpViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.iv_icon);
                title = (TextView) itemView.findViewById(R.id.tv_name);
            }

            public void bind(FollowUpItem data) {
                icon.setImageResource(data.iconRes);
                title.setText(data.title);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast cannot fail, because onCreateViewHolder only ever returns holders made by
            // createItemHolder.
            bindHolder((FollowUpViewHolder) holder, position);
        }

        public FollowUpViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return new FollowUpViewHolder(inflater.inflate(R.layout.item_my_appoint, parent, false));
        }

        public void bindHolder(FollowUpViewHolder holder, int position) {
            // The position indexes straight into the adapter's data list, so it must be below the
            // list size that the base adapter reports.
            FollowUpItem item = data.get(position);
            holder.bind(item);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }
    }
}
