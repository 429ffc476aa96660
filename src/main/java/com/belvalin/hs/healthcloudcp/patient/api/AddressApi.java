/*
 * Serves address data two ways. getAddress and queryAddresses read from a DictionaryCache created
 * with the instance, the latter by parent code. fetchByUpperDmxz sends a GET through an HttpClient
 * that is built lazily and hands the reply to the caller's callback.
 */
package com.belvalin.hs.healthcloudcp.patient.api;

import com.belvalin.hs.healthcloud.common.callback.ToastCallback;
import com.belvalin.hs.healthcloud.common.util.HttpClient;
import com.belvalin.hs.healthcloudcp.patient.cache.DictionaryCache;
import com.belvalin.hs.healthcloudcp.patient.entity.DBData;

import java.util.List;

/**
 * 地址管理
 */
public class AddressApi {

    private HttpClient httpClient;

    private DictionaryCache addressDao = new DictionaryCache();

    /**
     * Builds the client on the first call and returns the same client on later calls, so
     * local-only lookups never create one.
     */
    private HttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new HttpClient();
        }

        return httpClient;
    }

    public List<DBData.AddressInfo> queryAddresses(String parentCode) {
        return addressDao.getAddressesByParent(parentCode);
    }

    public void fetchByUpperDmxz(String dmxz, ToastCallback callback) {
        RequestParams params = new RequestParams();
        params.put("upperDmxz", dmxz);
        getHttpClient().get("https://203.0.113.10/health-user/api/common/getByUpperDmxz", params, callback);
    }

    public DBData.AddressInfo getAddress(String code) {
        return addressDao.getAddressInfo(code);
    }
}
