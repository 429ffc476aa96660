/*
 * Answers service-catalogue queries synchronously from two local caches: the service-tab list in
 * DataUtils and the services of the cached home data. Searches walk the whole tree, parent before
 * children, and keep entries with a non-empty hopLink whose name contains the trimmed keyword.
 * Lookups by id search depth-first and stop at the first match.
 */
package com.belvalin.hs.healthcloudcp.patient.api;

import android.text.TextUtils;

import com.belvalin.hs.healthcloud.common.callback.ResponseCallback;
import com.belvalin.hs.healthcloud.common.exception.ApiException;
import com.belvalin.hs.healthcloud.common.util.DataUtils;
import com.belvalin.hs.healthcloudcp.patient.BaseApp;
import com.belvalin.hs.healthcloudcp.patient.cache.HomeDataCache;
import com.belvalin.hs.healthcloudcp.patient.entity.HomeDataEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.HomeEntity;
import com.belvalin.hs.healthcloudcp.patient.entity.SubService;
import com.belvalin.hs.healthcloudcp.patient.module.main.ServiceFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务目录。没有单独的接口：这里读的是本地缓存的服务列表——
 * 服务 tab（ServiceFragment）把首页接口返回的服务图标树按 ServiceFragment.cacheKey 存进 DataUtils，
 * 首页（HomeFragment）把首页数据存进 HomeDataCache，其中 services 是首页的服务图标。
 * 搜索按名称包含关键字在树里过滤，子服务按 id 在树里查找。回调在调用线程上依次收到 onStart、结果、onFinish。
 */
public class ServiceRepository {

    /**
     * 服务 tab 缓存的服务列表里搜索（首页搜索“全部”页中的服务部分）
     */
    public void getFunctionIcons(String keyword, ResponseCallback<HomeEntity.FunctionIconsEntity> callback) {
        // Gives exactly the same results as searchServices.
        searchServices(keyword, callback);
    }

    /**
     * 服务 tab 缓存的服务列表里搜索
     */
    public void searchServices(String keyword, ResponseCallback<HomeEntity.FunctionIconsEntity> callback) {
        deliverList(search(loadServiceList(), keyword), callback);
    }

    /**
     * 首页缓存的服务图标里搜索
     */
    public void searchHomeFunctions(String keyword, ResponseCallback<HomeEntity.FunctionIconsEntity> callback) {
        deliverList(search(loadHomeServices(), keyword), callback);
    }

    /**
     * 某项服务的子服务：该项的 listItem，横幅取该项的 imgUrl 和 hoplink。
     * isHome 为 "0" 时从首页服务图标进入，先在首页缓存里找，否则先在服务 tab 的缓存里找。
     */
    public void getSubService(String serviceId, String isHome, ResponseCallback<SubService> callback) {
        HomeEntity.FunctionIconsEntity service;
        // With the constant on the left, a null isHome does not fail; it falls through to the
        // branch that searches the service-tab cache first.
        if ("0".equals(isHome)) {
            service = find(loadHomeServices(), serviceId);
            if (service == null) {
                service = find(loadServiceList(), serviceId);
            }
        } else {
            service = find(loadServiceList(), serviceId);
            if (service == null) {
                service = find(loadHomeServices(), serviceId);
            }
        }

        // The lookup has already finished here; onStart, the result and onFinish are called back
        // to back before returning.
        callback.onStart();
        if (service == null) {
            // A missing id is reported as an error with code 1000, and onFinish still follows.
            callback.onError(new ApiException(1000, "服务暂未开通，敬请关注"));
        } else {
            SubService subService = new SubService();
            subService.banner = new HomeDataEntity.Banner();
            subService.banner.imgUrl = service.imgUrl;
            subService.banner.hoplink = service.hoplink;
            // itemList is the same list object as the found service's listItem, not a copy.
            subService.itemList = service.listItem;
            callback.onSuccess(subService);
        }
        callback.onFinish();
    }

    private List<HomeEntity.FunctionIconsEntity> loadServiceList() {
        // Both search and find treat a null list as empty, whatever this returns.
        return DataUtils.loadList(BaseApp.getInstance(), ServiceFragment.cacheKey, HomeEntity.FunctionIconsEntity.class);
    }

    private List<HomeEntity.FunctionIconsEntity> loadHomeServices() {
        // A fresh HomeDataCache is made on each call; missing data or missing services give an
        // empty list.
        HomeDataEntity homeData = new HomeDataCache().getHomeData();
        if (homeData == null || homeData.services == null) {
            return new ArrayList<>();
        }
        return homeData.services;
    }

    /**
     * 能打开的服务（hopLink 不为空）中名称包含关键字的，按树的先序排列
     */
    private List<HomeEntity.FunctionIconsEntity> search(List<HomeEntity.FunctionIconsEntity> services, String keyword) {
        List<HomeEntity.FunctionIconsEntity> result = new ArrayList<>();
        // A null keyword becomes "", and since every string contains "", a null or blank keyword
        // returns all openable services; a keyword of " ab " is matched as "ab".
        String key = keyword == null ? "" : keyword.trim();
        collect(services, key, result);
        return result;
    }

    private void collect(List<HomeEntity.FunctionIconsEntity> services, String keyword, List<HomeEntity.FunctionIconsEntity> result) {
        if (services == null) {
            return;
        }
        for (HomeEntity.FunctionIconsEntity service : services) {
            // Children are searched whether or not their parent matched: a parent with no hopLink
            // still yields its child named "xaby" for the keyword "ab".
            if (!TextUtils.isEmpty(service.hopLink) && service.name != null && service.name.contains(keyword)) {
                result.add(service);
            }
            collect(service.listItem, keyword, result);
        }
    }

    private HomeEntity.FunctionIconsEntity find(List<HomeEntity.FunctionIconsEntity> services, String id) {
        if (services == null || id == null) {
            return null;
        }
        for (HomeEntity.FunctionIconsEntity service : services) {
            // A node is checked before its subtree, and its whole subtree before its later
            // siblings; with duplicate ids, the first in that order wins.
            if (id.equals(service.id)) {
                return service;
            }
            HomeEntity.FunctionIconsEntity child = find(service.listItem, id);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private void deliverList(List<HomeEntity.FunctionIconsEntity> list, ResponseCallback<HomeEntity.FunctionIconsEntity> callback) {
        callback.onStart();
        // An empty result is still delivered through onListSuccess, never as an error.
        callback.onListSuccess(list);
        callback.onFinish();
    }
}
