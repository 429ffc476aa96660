/*
 * Holds one page of list results with a more flag, parameters for the next request and free-form
 * extras. refresh merges a newly fetched page into this object, and getList stands in an empty
 * list for a null content.
 */
package com.belvalin.hs.healthcloud.common.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseListResponse<T> {
    private List<T> content;

    public boolean more;
    public HashMap<String, String> more_params;

    public JSONObject extras;

    /**
     * Converts extras to the requested class through fastjson and returns null when there are no
     * extras; this method's T is separate from the class's T.
     */
    public <T> T getExtraData(Class<T> tClass) {
        if (extras == null) {
            return null;
        }

        return JSON.toJavaObject(extras, tClass);
    }

    @JSONField(serialize = false, deserialize = false)
    public List<T> getList() {
        return content == null ? new ArrayList<T>() : content;
    }

    public boolean isListEmpty() {
        return getList() == null || getList().isEmpty();
    }

    // event 2 appends the next page to the current list
    public int refresh(int event, BaseListResponse<T> response) {
        // A null response with event 2 keeps the current state, while any other event clears it;
        // both cases return 0.
        if (response == null) {
            if (event != 2) {
                this.more = false;
                this.more_params = null;
                this.content = null;
                this.extras = null;
            }

            return 0;
        } else {
            this.more = response.more;
            this.more_params = response.more_params;
            this.extras = response.extras;
            // The paging fields above are taken from the new response in both branches; event 2
            // returns the size of the appended page, e.g. 5 for five new items.
            if (event == 2) {
                getList().addAll(response.getList());
                return response.getList().size();
            } else {
                this.content = response.getList();
                return 0;
            }
        }
    }

    public void setContent(JSONArray array) {
        // Uses the first type argument of the declared superclass, so a subclass extending
        // BaseListResponse<Share> gets a List<Share>; on a plain BaseListResponse the superclass
        // is not parameterized and content is left unchanged.
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) superclass;
            Class<?> tmpClass = (Class<?>) parameterizedType.getActualTypeArguments()[0];
            content = JSON.parseArray(array.toString(), (Class<T>) tmpClass);
        }
    }
}
