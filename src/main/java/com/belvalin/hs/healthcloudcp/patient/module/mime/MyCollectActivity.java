/*
 * Shows the user's favourite articles with paging, swipe-to-delete and a way to open each one.
 * loadArticles pages through ArticleApi into articleList, builds the adapter on the first
 * non-empty result and enables load-more from the response. Swiping a row reveals a delete item,
 * and confirming the delete calls cancelFavorite, which posts an ArticleFavorChangeEvent on
 * success. onEvent handles those events by removing the article from the list or putting back the
 * last opened one, so the list is edited in place instead of being reloaded.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.callback.ViewCallback;
import com.belvalin.hs.healthcloud.common.util.IntentUtil;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.common.view.PullToRefreshView;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.OnSwipeMenuItemClickListener;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenu;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenuBridge;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenuCreator;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenuItem;
import com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview.SwipeMenuRecyclerView;
import com.belvalin.hs.healthcloudcp.patient.BaseActivity;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.ArticleApi;
import com.belvalin.hs.healthcloudcp.patient.entity.ArticleItem;
import com.belvalin.hs.healthcloudcp.patient.entity.ArticleListResponse;
import com.belvalin.hs.healthcloudcp.patient.entity.event.ArticleFavorChangeEvent;
import com.belvalin.hs.healthcloudcp.patient.module.WebViewActivity;
import com.belvalin.hs.healthcloudcp.patient.module.main.article.ArticleAdapter;

import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

public class MyCollectActivity extends BaseActivity
		implements PullToRefreshView.FooterRefreshListener, PullToRefreshView.HeaderRefreshListener {
	/**
	 * Accumulated list and paging state; it is created in onInitialize before the first load.
	 */
	private ArticleListResponse articleList;

	private SwipeMenuRecyclerView recyclerView;
	private ArticleAdapter adapter;
	private PullToRefreshView refreshView;

	/**
	 * Records the last article opened and its row, which onEvent uses to reinsert that article in
	 * the same place.
	 */
	private ArticleItem selectedArticle;
	private int selectedIndex;

	private void cancelFavorite(final ArticleItem article) {
		ArticleApi articleApi = new ArticleApi();
		// Called only from the delete confirmation, on an article taken from the favourites list.
		articleApi.toggleArticleFavorite(article.id,article.url, new ToastCallback<String>() {

			@Override
			public void onStart() {
				super.onStart();
				ViewUtils.showLoadingDialog(MyCollectActivity.this);
			}

			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				/* eventbus : notify the rest part of the app that collections have been canceled */
				EventBus.getDefault().post(new ArticleFavorChangeEvent(article.id, false));
				// The row is not removed here; removal is left to onEvent's handling of such
				// events.
				recyclerView.smoothCloseMenu();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				ViewUtils.dismissLoadingDialog(MyCollectActivity.this);
			}
		});
	}

	private void loadArticles(final int mode) {
		// Mode 2 sends the saved paging parameters to fetch the next page, while modes 0 and 1
		// send none.
		HashMap<String, String> params = mode == 2 ? articleList.more_params : null;
		ArticleApi articleApi = new ArticleApi();
		articleApi.getFavoriteArticles(params, new ViewCallback<ArticleListResponse>(this, mode) {
			@Override
			public void onSuccess(ArticleListResponse response) {
				super.onSuccess(response);
				articleList.refresh(mode, response);
				// An empty result shows the no-favourites state and leaves any existing adapter
				// untouched.
				if (articleList.isListEmpty()) {
					showEmptyStateWithIcon(true, "您还没有收藏", R.mipmap.ic_no_data);
				} else {
					if (adapter == null) {
						adapter = new ArticleAdapter(MyCollectActivity.this, articleList.getList());
						adapter.setItemClickListener(itemClickListener);
						recyclerView.setAdapter(adapter);
					} else {
						adapter.setData(articleList.getList());
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (mode == 2) {
					refreshView.finishLoadMore();
				} else {
					refreshView.finishRefresh();
				}
				// Footer loading stays enabled only while the response reports more pages.
				refreshView.setLoadMoreEnable(articleList.more);
			}

			@Override
			public void onRetry() {
				super.onRetry();
				// A retry reloads with mode 0.
				loadArticles(0);
			}
		});
	}

	private void setupSwipeMenu() {
		// Needs recyclerView to be assigned already, which is why initViews calls it last.
		recyclerView.setSwipeMenuCreator(menuCreator);
		recyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
	}

	@Override
	protected void onInitialize(Bundle savedInstanceState) {
		articleList = new ArticleListResponse();
		loadArticles(0);
	}

	@Override
	protected void initViews() {
		titleBar.setTitle("我的收藏");
		setContentView(R.layout.activity_my_collect);
		refreshView = (PullToRefreshView) findViewById(R.id.pull_view);
		recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		refreshView.setLoadMoreEnable(true);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		setupSwipeMenu();
	}

	/**
	 * Called when more items are requested
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		loadArticles(2);
	}

	/**
	 * Called when a refresh is requested
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		loadArticles(1);
	}

	public void onEvent(ArticleFavorChangeEvent event) {
		if (!event.isFavor) {
			List<ArticleItem> articleItems = articleList.getList();
			// Only the first row with a matching id is removed; the method returns right after, so
			// the shrinking list never disturbs the loop bound.
			for (int i = 0, s = articleItems.size(); i < s; ++i) {
				ArticleItem articleItem = articleItems.get(i);
				if (articleItem.id.equals(event.id)) {
					articleList.getList().remove(i);
					adapter.notifyDataSetChanged();
					// Once the last row is gone, a no-data view replaces the list, and tapping it
					// reloads with mode 0.
					if (articleList.getList().size() == 0) {
						ViewUtils.showNoData(refreshView, "您还没有收藏", R.mipmap.ic_no_data, new View.OnClickListener() {
							@Override public void onClick(View v) {
								loadArticles(0);
							}
						});
					}
					return;
				}
			}
		} else {
			// isFavor true for the last opened article reinserts it at its old row when it is no
			// longer listed. An article removed and then favourited again while open therefore
			// comes back in place.
			if (selectedIndex >= 0 && selectedArticle != null && selectedArticle.id.equals(event.id)
					&& !isListed(selectedArticle)) {
				// The index is clamped to the current size: with selectedIndex 5 and three rows
				// left, the article goes to index 3, the end of the list.
				articleList.getList().add(Math.min(selectedIndex, articleList.getList().size()), selectedArticle);
				adapter.notifyDataSetChanged();
				// Removes the no-data notice that may have appeared when the list emptied.
				ViewUtils.clearNotice(refreshView);
			}
		}
	}

	/**
	 * Linear search by id over the rows loaded so far.
	 */
	private boolean isListed(ArticleItem article) {
		for (ArticleItem item : articleList.getList()) {
			if (item.id.equals(article.id)) {
				return true;
			}
		}
		return false;
	}

	private ArticleAdapter.ItemClickListener itemClickListener = new ArticleAdapter.ItemClickListener() {
		@Override
		public void onItemClick(int position) {
			// Once the list is non-empty, position is used directly as its index.
			if (articleList != null && articleList.getList().size() > 0) {
				selectedArticle = articleList.getList().get(position);
				selectedIndex = position;
				// contentType "2" opens the in-app web view with the WeChat content URL and the
				// article id; any other value opens the plain url through IntentUtil.
				if ("2".equals(selectedArticle.contentType)) {
					new WebViewActivity.WebViewBuilder(MyCollectActivity.this)
							.setUrl(selectedArticle.contentUrlForWeChat)
							.setContentInfo(selectedArticle.id, "article")
							.start();
				} else {
					IntentUtil.openUrl(MyCollectActivity.this, selectedArticle.url);
				}
			}
		}
	};

	private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
		@Override
		public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
			// Adds one delete item on the right side of every row and leaves the left menu empty.
			rightMenu.addMenuItem(
					new SwipeMenuItem(MyCollectActivity.this)
							.setBackground(R.drawable.bg_swpie_delete)
							.setIcon(R.mipmap.ic_sliding_delete)
							.setWidth(ViewUtils.dpToPx(65))
							.setTextColor(0xffffffff)
			);
		}
	};

	private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
		@Override
		public void onItemClick(SwipeMenuBridge menuBridge, final int position, int menuPosition, int direction) {
			final ArticleItem articleItem = articleList.getList().get(position);
			ViewUtils.showConfirmDialog(MyCollectActivity.this,
					"提示",
					"您确定要删除该文章收藏吗？",
					"确定",
					new View.OnClickListener() {
						@Override public void onClick(View v) {
							// The row is taken at the swipe, so the confirmed delete applies to
							// the article that was swiped.
							cancelFavorite(articleItem);
						}
					});
		}
	};
}
