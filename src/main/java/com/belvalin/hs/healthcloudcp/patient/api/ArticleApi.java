/*
 * Wraps the article endpoints: categories, article detail, favorite toggling, articles by category
 * and the user's favorites. Each call builds RequestParams and passes them with the caller's
 * callback to an HttpClient. The favorite calls take the uid from UserManager's current user, so
 * getUser must return a user or they throw before sending.
 */
package com.belvalin.hs.healthcloudcp.patient.api;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;

import java.util.Map;

public class ArticleApi {
	
	private HttpClient httpClient = new HttpClient();
	
	/**
	 * 获取文章分类列表
	 */
	public void getArticleCategories(ToastCallback callback) {
        RequestParams params = new RequestParams();
        httpClient.get("https://203.0.113.10/health-user/api/home/article/categoryList", params, callback);
	}

    /**
     * 获取文章内容
     */
	public void getArticleInfo(String articleId, ToastCallback callback) {
		RequestParams params = new RequestParams();
		params.put("id", articleId);
		HttpClient client = new HttpClient();
        client.get("https://203.0.113.10/health-user/api/home/article/info",
                params, callback);
	}

    /**
     * 切换是否收藏
     */
	public void toggleArticleFavorite(String articleId, String uid, ToastCallback callback) {
		RequestParams params = new RequestParams();
        params.put("uid", UserManager.getInstance().getUser().uid);
		params.put("id", articleId);
		HttpClient client = new HttpClient();
        client.post("https://203.0.113.10/health-user/api/articleFavorite/addAndDel",
                params, callback);
	}

    /**
     * 获取文章列表
     */
	public void getArticlesByCategory(String categoryId,
			Map<String, String> parameters, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.putAll(parameters);
        // categoryId is added after the caller's map has been copied in.
        params.put("categoryId", categoryId);
        httpClient.get("https://203.0.113.10/health-user/api/home/article/findArticleByCategroyId", params, callback);
	}

    /**
     * 获取收藏文章列表
     */
	public void getFavoriteArticles(Map<String, String> parameters, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("uid", UserManager.getInstance().getUser().uid);
        // parameters is optional here: with a null map the request carries only uid.
        if(parameters!=null){
            params.putAll(parameters);
        }
        httpClient.get("https://203.0.113.10/health-user/api/articleFavorite/list", params, callback);
	}
}
